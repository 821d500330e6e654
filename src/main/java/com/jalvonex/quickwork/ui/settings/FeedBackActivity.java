/*
 * Collects a feedback text and a QQ contact, adds screen size and device and OS details, and posts
 * them as JSON to a feedback endpoint on a background thread. ButtonWatcher keeps the submit
 * button clickable only while both fields hold text, and onFocusChange hides each field's hint
 * while it has focus. Touching the container moves focus away and hides the keyboard. The two
 * contact labels copy their own text to the clipboard when tapped.
 */
package com.jalvonex.quickwork.ui.settings;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.text.ClipboardManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.google.gson.Gson;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.jalvonex.quickwork.R;
import com.jalvonex.quickwork.bean.FeedBackBean;
import com.jalvonex.quickwork.manager.UserConfigManager;
import com.jalvonex.quickwork.ui.ActivitySupport;
import com.jalvonex.quickwork.util.CustomToast;
import com.jalvonex.quickwork.util.StringUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * 反馈界面
 *
 */
@SuppressLint("NewApi")
public class FeedBackActivity extends ActivitySupport implements View.OnClickListener,
		View.OnFocusChangeListener {

	private UserConfigManager dao;

	@ViewInject(R.id.header_tv_title)
	private TextView header_tv_title;
	@ViewInject(R.id.header_tv_back)
	private TextView header_tv_back;
	@ViewInject(R.id.et_feedback)
	private EditText et_feedback;
	@ViewInject(R.id.et_qq_input)
	private EditText et_qq_input;
	@ViewInject(R.id.bt_commit_feedback)
	private Button bt_commit_feedback;
	@ViewInject(R.id.ll_container)
	private LinearLayout ll_container;
	@ViewInject(R.id.tv_weixin_gzh)
	private TextView tv_weixin_gzh;
	@ViewInject(R.id.tv_qq_kefu)
	private TextView tv_qq_kefu;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting_feedback);
		ViewUtils.inject(this);
		dao = UserConfigManager.getInstance(this);
		initview();
	}

	/**
	 * 初始化控件
	 */
	private void initview() {
		header_tv_title.setText(R.string.feed_back);// 设置页面标题
		header_tv_back.setOnClickListener(this);
		bt_commit_feedback.setOnClickListener(this);
		tv_weixin_gzh.setOnClickListener(this);
		tv_qq_kefu.setOnClickListener(this);
		et_feedback.setOnFocusChangeListener(this);
		et_qq_input.setOnFocusChangeListener(this);
		ButtonWatcher wathcer = new ButtonWatcher();
		et_feedback.addTextChangedListener(wathcer);
		et_qq_input.addTextChangedListener(wathcer);
		// Returns false so the touch is not consumed; requesting focus on the container takes
		// focus off both edit fields, which restores their hints through onFocusChange.
		ll_container.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				ll_container.setFocusable(true);
				ll_container.setFocusableInTouchMode(true);
				ll_container.requestFocus();
				// 隐藏软键盘
				InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(et_feedback.getWindowToken(), 0);
				imm.hideSoftInputFromWindow(et_qq_input.getWindowToken(), 0);
				return false;
			}
		});
	}

	/**
	 * 监听页面点击事件
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.header_tv_back:// 返回按钮
			finish();
			break;
		case R.id.bt_commit_feedback:// 提交反馈信息按钮
			// The statistics event is recorded on every tap, before the network and input checks.
			StatService.onEvent(this, "feedBack_commit_id", "反馈-提交");
			if (hasInternetConnected()) {// 检测网络是否连接
				// Checks the trimmed text, so input made only of spaces is rejected here even
				// though ButtonWatcher, which checks untrimmed text, left the button clickable.
				if (StringUtil.isEmpty(et_feedback.getText().toString().trim())) {
					CustomToast.showToast(FeedBackActivity.this,
							R.string.feed_back_error, Toast.LENGTH_SHORT);
					return;
				} else if (StringUtil.isEmpty(et_qq_input.getText().toString().trim())) {
					CustomToast.showToast(FeedBackActivity.this,
							R.string.feed_back_error1, Toast.LENGTH_SHORT);
					return;
				}
				DisplayMetrics dm = new DisplayMetrics();
				getWindowManager().getDefaultDisplay().getMetrics(dm);
				FeedBackBean fbb = new FeedBackBean();
				// Uses the current user from the local database as the sender ID.
				fbb.setUser_ID(dao.queryByisCurrent().getUserId());
				fbb.setFeedBack(et_feedback.getText().toString().trim());
				fbb.setScreen_Height(dm.heightPixels + "");
				fbb.setScreen_Width(dm.widthPixels + "");
				fbb.setDevice_Model(Build.MODEL);
				fbb.setOS_Version(Build.VERSION.RELEASE);
				fbb.setSDK_Version(Build.VERSION.SDK);
				fbb.setQQ_CODE(et_qq_input.getText().toString().trim());
				final Map<String, String> map = new HashMap<String, String>();
				map.put("data", toJson(fbb));
				// The post is not awaited and its response is ignored; the thanks toast and
				// clearing of the fields happen at once whatever the request returns.
				new Thread() {
					@Override
					public void run() {
						HttpUtils.getInstance().sendHttpPost(
								"http://zuoye.example/Iteration/User/FeedBack", map, false);
					}
				}.start();
				CustomToast.showToast(FeedBackActivity.this,
						R.string.friend_notice, Toast.LENGTH_SHORT);
				// Emptying the fields also fires ButtonWatcher, which makes the submit button
				// unclickable again.
				et_feedback.setText("");
				et_qq_input.setText("");
				ll_container.requestFocus();
				InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(et_feedback.getWindowToken(), 0);
				imm.hideSoftInputFromWindow(et_qq_input.getWindowToken(), 0);
			}
			break;
		case R.id.tv_qq_kefu:
			setClipBordContent(tv_qq_kefu.getText().toString());
			CustomToast.showToast(FeedBackActivity.this, "QQ号已复制到粘贴板",
					Toast.LENGTH_SHORT);
			break;
		case R.id.tv_weixin_gzh:
			setClipBordContent(tv_weixin_gzh.getText().toString());
			CustomToast.showToast(FeedBackActivity.this, "微信号已复制到粘贴板",
					Toast.LENGTH_SHORT);
			break;
		}
	}

	/**
	 * 把意见和反馈信息转换成json
	 */
	private String toJson(Object obj) {
		// Gson serializes the bean's fields, and the result is sent under the single form key
		// "data".
		Gson gson = new Gson();
		String reString = gson.toJson(obj);
		return reString;
	}

	/**
	 * 返回键处理
	 */
	@Override
	public void onBackPressed() {
		// Finishes before passing the back press to the base class.
		finish();
		super.onBackPressed();
	}

	private class ButtonWatcher implements TextWatcher {

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			// Runs after each edit of either field, since one watcher is shared by both.
			if (StringUtil.isEmpty(et_feedback.getText().toString())
					|| StringUtil.isEmpty(et_qq_input.getText().toString())) {
				bt_commit_feedback
						.setBackgroundResource(R.drawable.setting_feedback_button_no_click);
				bt_commit_feedback.setClickable(false);
			} else {
				bt_commit_feedback
						.setBackgroundResource(R.drawable.setting_feedback_selector);
				bt_commit_feedback.setClickable(true);
			}
		}

		@Override
		public void afterTextChanged(Editable s) {

		}
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		// On gaining focus the hint is kept in the view's tag and cleared; on losing focus it is
		// restored from that tag, which needs an earlier focus gain to have stored it.
		EditText textView = (EditText) v;
		if (hasFocus) {
			String hintString = textView.getHint().toString();
			textView.setTag(hintString);
			textView.setHint("");
		} else {
			String tag = textView.getTag().toString();
			textView.setHint(tag);
		}
	}

	/**
	 * 复制内容到粘贴板
	 * 
	 * @param str
	 *            复制的内容
	 */
	private void setClipBordContent(String str) {
		@SuppressWarnings("deprecation")
		ClipboardManager cmb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);

		cmb.setText(str);
	}
}
