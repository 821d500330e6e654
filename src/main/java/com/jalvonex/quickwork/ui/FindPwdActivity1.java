/*
 * Runs the first step of password recovery: it fetches a captcha image in the background, lets the
 * user type an account number and the captcha, and posts both to the server. Two AsyncTask inner
 * classes share the activity's fields. getverify and posttask are non-null only while their task
 * is pending, so they stop a second request of the same kind from starting. A reply with status
 * "1-001" opens FindPwdActivity2 with the account number and the phone and message from the reply;
 * every other parsed status shows a toast.
 */
package com.jalvonex.quickwork.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.method.HideReturnsTransformationMethod;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.jalvonex.quickwork.R;
import com.jalvonex.quickwork.config.ErrorCode2Msg;
import com.jalvonex.quickwork.util.CustomToast;
import com.jalvonex.quickwork.util.LogUtil;
import com.jalvonex.quickwork.view.LodingDialog;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

/** 找回密码第一步 */
public class FindPwdActivity1 extends ActivitySupport implements
		View.OnFocusChangeListener, View.OnClickListener {
	// 根布局
	@ViewInject(R.id.ll_container)
	private LinearLayout ll_container;
	// 标题和返回
	@ViewInject(R.id.header_tv_back)
	private TextView header_tv_back;
	@ViewInject(R.id.header_tv_title)
	private TextView header_tv_title;
	// 魔方号码
	@ViewInject(R.id.et_mofang_num)
	private EditText et_mofang_num;
	// 验证码
	@ViewInject(R.id.et_check_num)
	private EditText et_check_num;
	@ViewInject(R.id.iv_verify_img)
	private ImageView iv_verify_img;
	// 下一步
	@ViewInject(R.id.bt_next_step)
	private Button bt_next_step;
	// 加载验证码的异步任务
	private GetVerifyTask getverify;
	/**
	 * Stays false until the first captcha load finishes, so taps on the image are ignored while
	 * that load runs. It is set at once when no load can start on open.
	 */
	private boolean verifyclickable;// 判断是否可以点击
	// 提交数据的异步任务
	private PostDataTask posttask;

	public static final String TAG = "FindPwdActivity1";
	private Intent intent;
	private String userId;// 魔方号
	private LodingDialog loadingDialog;// 自定义加载Dialog

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.find_password1);
		// Injection must come before initview, because the @ViewInject fields stay null until this
		// call fills them.
		ViewUtils.inject(this);
		initdata();
		initview();
	}

	private void initdata() {
		// getverify is always null on first creation, so the else branch runs only without a
		// connection. It enables taps on the image so the user can load the captcha later.
		if (hasInternetConnected() && getverify == null) {
			// 获取验证码图片
			getverify = new GetVerifyTask();
			getverify.execute();
		} else {
			verifyclickable = true;
		}
	}

	private void initview() {
		// PostDataTask shows and dismisses this dialog, so submitting relies on initview having
		// run first.
		loadingDialog = LodingDialog.createDialog(this);

		header_tv_back.setText("登录");
		header_tv_title.setText("找回密码");
		// 设置验证码输入框的显示的文字直接可见
		et_check_num.setTransformationMethod(HideReturnsTransformationMethod
				.getInstance());
		// 添加监听器
		header_tv_back.setOnClickListener(this);
		iv_verify_img.setOnClickListener(this);
		et_mofang_num.setOnFocusChangeListener(this);
		bt_next_step.setOnClickListener(this);
		// Tapping empty space moves focus to the container, which makes onFocusChange restore the
		// account field's hint, and hides the keyboard. Returning false lets the touch continue to
		// other handlers.
		ll_container.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				/* 隐藏软键盘 */
				ll_container.setFocusable(true);
				ll_container.setFocusableInTouchMode(true);
				ll_container.requestFocus();
				InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(
						et_mofang_num.getWindowToken(), 0);
				return false;
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.header_tv_back:
			// 跳转到登录界面
			intent = new Intent(this, LoginActivity.class);
			startActivity(intent);
			finish();
			break;
		case R.id.iv_verify_img:
			// Without a connection the tap does nothing. A non-null getverify means a reload is
			// still pending, so the user gets a warning instead of a second request.
			if (verifyclickable && hasInternetConnected()) {// 可以结合网络再次获取验证码
				if (getverify == null) {
					// 重新获取验证码图片
					getverify = new GetVerifyTask();
					getverify.execute();
				} else {
					CustomToast.showToast(this, "正在加载,请勿重复点击", 0);
				}
			}
			break;
		case R.id.bt_next_step:
			// 获取魔方号和验证码编号
			String mofangnum = et_mofang_num.getText().toString().trim();
			String verifynum = et_check_num.getText().toString().trim();

			// The input was trimmed, so whitespace-only input such as "   " becomes "" and is
			// rejected here.
			if (mofangnum == null || "".equals(mofangnum)) {
				CustomToast.showToast(this, "请输入您的魔方号", 0);
				et_mofang_num.requestFocus();
			} else if (verifynum == null || "".equals(verifynum)) {
				CustomToast.showToast(this, "请输入验证码", 0);
				et_check_num.requestFocus();
			} else {
				// With no connection the button does nothing and shows no message. posttask stays
				// non-null until the reply arrives or the dialog is cancelled.
				if (hasInternetConnected()) {
					if (posttask == null) {// 任务为空的时候
						// 提交数据
						posttask = new PostDataTask();
						posttask.execute();
					} else {
						CustomToast.showToast(this, "请勿重复点击", 0);
					}
				}
			}

			break;
		default:
			break;
		}
	}

	@Override
	public void onBackPressed() {
		this.finish();
		super.onBackPressed();
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		// Only et_mofang_num registers this listener, so the cast holds. The hint is kept in the
		// view's tag while the field has focus, and is written back when focus leaves.
		EditText et = (EditText) v;
		if (hasFocus) {// 获得焦点
			String hint = et.getHint().toString();
			// 设置tag
			et.setTag(hint);
			// 隐藏hint信息
			et.setHint("");
		} else {// 失去焦点
			String hint = et.getTag().toString();
			// 恢复原来的hint信息
			et.setHint(hint);
		}
	}

	/**
	 * 加载验证码图片
	 *
	 */
	class GetVerifyTask extends AsyncTask<String, Integer, Bitmap> {

		/**
		 * Sends fixed size and style parameters for the captcha. On HTTP 200 it returns the
		 * decoded image; on any other status, a null response or an exception it returns null.
		 * decodeStream also yields null for data it cannot decode.
		 */
		@Override
		protected Bitmap doInBackground(String... params) {
			Map<String, String> map = new HashMap<String, String>();
			map.put("fontsSize", "50");
			map.put("height", "102");
			map.put("width", "330");
			map.put("backPic", "fefedf");
			map.put("op", "3");
			HttpResponse response = HttpUtils.getInstance()
					.getVerifyNumAndUpdatePsw("https://user.app.example/Comm/MakeCaptchas",
							map, false);
			if (response != null
					&& response.getStatusLine().getStatusCode() == 200) {
				try {
					InputStream is = response.getEntity().getContent();
					Bitmap bitmap = BitmapFactory.decodeStream(is);
					is.close();
					return bitmap;
				} catch (Exception e) {
					e.printStackTrace();
					LogUtil.e(TAG, "Exception", e);
					LogUtil.saveLog("BUG反馈_", e);
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(Bitmap result) {
			// On a null result the previous image stays visible. The guard is still cleared so the
			// user can tap again to retry.
			if (result != null) {
				iv_verify_img.setImageBitmap(result);
			}
			verifyclickable = true;
			getverify = null;
		}

	}

	/**
	 * 提交数据的异步任务类
	 *
	 */
	class PostDataTask extends AsyncTask<String, Integer, String> {

		@Override
		protected void onPreExecute() {
			// Cancelling the dialog also cancels the request. A cancelled AsyncTask skips
			// onPostExecute, so posttask is cleared here instead, or the button would stay
			// blocked.
			loadingDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

				@Override
				public void onCancel(DialogInterface dialog) {
					dialog.dismiss();
					if (posttask != null
							&& posttask.getStatus() == AsyncTask.Status.RUNNING) {
						posttask.cancel(true);
					}
					posttask = null;
				}
			});
			loadingDialog.show();
		};

		@Override
		protected String doInBackground(String... params) {
			Map<String, String> map = new HashMap<String, String>();
			// Sends the same trimmed values that onClick checked, under the keys "id" and "code".
			map.put("id", et_mofang_num.getText().toString().trim());
			map.put("code", et_check_num.getText().toString().trim());
			HttpResponse response = HttpUtils
					.getInstance()
					.sendVerifyHttpPost(
							"https://user.app.example/Account/CheckCommonCodes",
							map, false);
			// Any status other than 200, a null response or a read failure returns null.
			// onPostExecute then shows nothing.
			if (response != null
					&& response.getStatusLine().getStatusCode() == 200) {
				try {
					String result = EntityUtils.toString(response.getEntity(),
							"UTF-8");
					return result;
				} catch (Exception e) {
					LogUtil.i(TAG, "解析网络出错");
					e.printStackTrace();
					LogUtil.e(TAG, "Exception", e);
					LogUtil.saveLog("BUG反馈_", e);
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			loadingDialog.dismiss();
			// The guard is cleared before the reply is parsed, so the user can submit again after
			// any outcome, including a parse failure.
			posttask = null;
			if (result != null) {
				JSONObject jsonobj;
				try {
					jsonobj = new JSONObject(result);
					String status = jsonobj.getString("status");
					if ("1-001".equals(status)) {
						// The "result" value is itself a JSON string, so it is parsed a second
						// time to read "phone" and "mes".
						String jsonvalue = jsonobj.getString("result");
						JSONObject jsonresult = new JSONObject(jsonvalue);
						String phonenum = jsonresult.getString("phone");
						String mes = jsonresult.getString("mes");
						userId = et_mofang_num.getText().toString().trim();
						// 此时成功,跳转到找回密码的第二步,并传到用户Id(魔方号码)
						intent = new Intent(FindPwdActivity1.this,
								FindPwdActivity2.class);
						intent.putExtra("userId", userId);
						intent.putExtra("phonenum", phonenum);
						intent.putExtra("mes", mes);
						// This activity is not finished, so going back from step two returns here
						// with the fields still filled.
						startActivity(intent);
					} else if ("2-001".equals(status)) {
						CustomToast
								.showToast(FindPwdActivity1.this,
										R.string.forget_num_error_or_nobind, 0);
					} else {
						// Statuses other than the two handled above are mapped to a message by
						// ErrorCode2Msg.
						CustomToast.showToast(FindPwdActivity1.this,
								ErrorCode2Msg.getDefaultError(status), 0);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					LogUtil.e(TAG, "Exception", e);
					LogUtil.saveLog("BUG反馈_", e);
					CustomToast.showToast(FindPwdActivity1.this, "数据解析失败", 0);
				}
			}
		}

	}
	
	@Override
	public void onDestroy() {
		// Cancelling the running submit stops its onPostExecute from touching the dialog or
		// starting step two after this activity is gone.
		if (posttask != null && posttask.getStatus() == AsyncTask.Status.RUNNING) {
			posttask.cancel(true);
		}
		posttask = null;
		super.onDestroy();
	}
	
}
