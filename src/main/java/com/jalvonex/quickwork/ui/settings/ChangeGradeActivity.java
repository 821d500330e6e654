/*
 * Lets the current user pick a new school grade from a twelve-item grid and submit it to the
 * server. initData turns the stored grade code into a number from 1 to 12, kept in grade as the
 * saved value and copied to inclass as the selection. Grid taps go through CheckGrade and
 * checkEdu, which reject moves more than two grades down or into an earlier school stage, and
 * update inclass only when a move is allowed. The complete button runs RequestCountTask to read
 * how many changes are used, then createDialog asks for confirmation, and setGrade encodes inclass
 * and starts RequestTask, whose success path sends an update message, writes the local database
 * and closes the screen.
 */
package com.jalvonex.quickwork.ui.settings;

import android.content.DialogInterface;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.jalvonex.quickwork.MainApplication;
import com.jalvonex.quickwork.R;
import com.jalvonex.quickwork.bean.User;
import com.jalvonex.quickwork.config.ErrorCode2Msg;
import com.jalvonex.quickwork.im.MsgSendUtil;
import com.jalvonex.quickwork.manager.UserConfigManager;
import com.jalvonex.quickwork.ui.ActivitySupport;
import com.jalvonex.quickwork.util.CustomToast;
import com.jalvonex.quickwork.util.LogUtil;
import com.jalvonex.quickwork.util.StringUtil;
import com.jalvonex.quickwork.view.ConfirmDialog;
import com.jalvonex.quickwork.view.LodingDialog;

import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.StatusLine;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

/**
 * 修改年级
 */
public class ChangeGradeActivity extends ActivitySupport implements
		View.OnClickListener {

	private final static String TAG = "ChangeCradeActivity";
	private User user;
	/**
	 * Saved grade as a number from 1 to 12, parsed once in initData; the adapter highlights this
	 * item and CheckGrade measures moves from it.
	 */
	private int grade;
	private MainApplication mainApplication;

	@ViewInject(R.id.header_btn_ok)
	private Button head_complite;// 标题右边的按钮
	@ViewInject(R.id.header_tv_back)
	private TextView header_tv_back;
	@ViewInject(R.id.gv_grade_item)
	private GridView gridView;
	private ConfirmDialog dialog;
	private UserConfigManager dao;
	/**
	 * 用户的学制标识，决定跨阶段判断的分界年级
	 */
	private int edu;
	private static final String[] gradenames = new String[] { "一年级", "二年级",
			"三年级", "四年级", "五年级", "六年级", "七年级", "八年级", "九年级", "高一", "高二", "高三" };
	private ChangeGradeAdapter adapter;
	/**
	 * Toasts in CheckGrade are shown only while this is 2; onClick sets it to 1 while clearing the
	 * grid so the re-check runs silently, then back to 2.
	 */
	private int firstClick = 2;

	/**
	 * 点击的第几个grid
	 */
	private int clickIndex;
	/**
	 * Changes left this year, set by RequestCountTask as 6 minus the used count; it starts at 0
	 * and keeps its old value if the reply cannot be parsed.
	 */
	private int count;
	private String userGrade;
	private LodingDialog loadingDialog;
	/**
	 * Selected grade number, starting equal to grade; the complete button sends a request only
	 * when the two differ.
	 */
	private int inclass;
	/**
	 * Grade code built from inclass by setGrade, such as "c2", sent to the server and written to
	 * the database.
	 */
	private String convertInclass;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.setting_grade);
		ViewUtils.inject(this);
		loadingDialog = LodingDialog.createDialog(ChangeGradeActivity.this);
		// 使用当前Application作用域
		mainApplication = getMainApplication();

		adapter = new ChangeGradeAdapter();
		gridView.setAdapter(adapter);
		header_tv_back.setOnClickListener(this);
		head_complite.setVisibility(View.VISIBLE);
		head_complite.setText(getResources().getString(R.string.complite));
		head_complite.setOnClickListener(this);
		// The current user must exist before initData runs, since initData reads edu and the grade
		// code from it.
		dao = UserConfigManager.getInstance(this);
		user = dao.queryByisCurrent();
		initData();
	}

	/**
	 * 创建修改年级确认对话框
	 */
	private void createDialog() {
		dialog = ConfirmDialog.createDialog(ChangeGradeActivity.this);
		dialog.setDialogTitle("修改年级");
		// A count of 0 reaches this dialog only when the count reply was not a success status or
		// failed to parse; the dialog then has no cancel button, and confirming does nothing but
		// close it.
		if (count == 0) {
			dialog.setDialogMessage(R.string.no_count);
		} else {
			dialog.setDialogMessage("亲，本年度还有" + count + "次修改权限！是否确认修改？");
			dialog.setOnButton1ClickListener("取消", R.color.text_gray,
					new ConfirmDialog.OnButton1ClickListener() {
						@Override
						public void onClick(View view,
								android.content.DialogInterface dialog) {
							dialog.cancel();
						}
					});
		}
		dialog.setOnButton2ClickListener("确定", R.color.tv_bean_lignt_bg,
				new ConfirmDialog.OnButton2ClickListener() {
					@Override
					public void onClick(View view,
							android.content.DialogInterface dialog) {
						if (!hasInternetConnected()) {
							dialog.cancel();
						} else {
							if (count != 0) {
								setGrade();
							}
							dialog.cancel();
						}
					}
				});
		dialog.show();
	}

	/**
	 * 初始化数据
	 */
	private void initData() {
		if (user != null) {
			edu = user.getEdu();
			userGrade = user.getInclass();
			// The digit after the prefix gives the grade inside its stage, for example "x4" gives
			// 4; the "c" and "g" cases below replace it with the 7 to 12 scale.
			if (userGrade.length() >= 2) {
				grade = Integer.parseInt(userGrade.substring(1, 2));
			} else {
				finish();
			}
			if (userGrade.equals("c1")) {
				grade = 7;
			} else if (userGrade.equals("c2")) {
				grade = 8;
			} else if (userGrade.equals("c3")) {
				grade = 9;
			} else if (userGrade.equals("g1")) {
				grade = 10;
			} else if (userGrade.equals("g2")) {
				grade = 11;
			} else if (userGrade.equals("g3")) {
				grade = 12;
			}

			inclass = grade;
		}
	}

	/**
	 * 页面点击事件
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.header_tv_back:// 返回按钮
			finish();
			break;
		case R.id.header_btn_ok:// 保存设置
			if (hasInternetConnected()) {
				// Nothing is sent when the selection still equals the saved grade.
				if (grade != inclass) {
					loadingDialog.show();
					new RequestCountTask().execute();
				}
			}
			break;
		default:// 每一项
			RelativeLayout ra = (RelativeLayout) v;
			TextView tv = (TextView) ra.getChildAt(0);
			// Tags hold the zero-based grid position, so adding 1 gives grade numbers 1 to 12.
			clickIndex = (Integer) tv.getTag() + 1;
			// An allowed tap first unhighlights all twelve items, then the second check, now
			// silent because firstClick is 1, highlights the tapped one.
			if (!CheckGrade()) {
				inclass = (Integer) tv.getTag() + 1;
				// 清除之前的选中状态
				firstClick = 1;
				for (int i = 0; i < 12; i++) {
					RelativeLayout rt = (RelativeLayout) gridView.getChildAt(i);
					TextView tv1 = (TextView) rt.getChildAt(0);
					tv1.setTextColor(Color.parseColor("#5f6065"));
					tv1.setSelected(false);
				}
			}
			if (!CheckGrade()) {
				firstClick = 2;
				tv.setTextColor(Color.WHITE);
				tv.setSelected(true);
			}
			break;
		}
	}

	/**
	 * 保存年级修改项
	 */
	private void setGrade() {
		// Reverses initData's mapping: 5 becomes "x5", 8 becomes "c2" (8 - 6), 11 becomes "g2" (11
		// - 9).
		if (inclass <= 6) {
			convertInclass = "x" + inclass;
		} else if (inclass > 6 && inclass <= 9) {
			convertInclass = "c" + (inclass - 6);
		} else if (inclass > 9) {
			convertInclass = "g" + (inclass - 9);
		}

		user.setInclass(convertInclass);
		loadingDialog.show();
		if (hasInternetConnected()) {
			new RequestTask().execute();
		} else {
			dismiss();
		}
	}

	/**
	 * 年级选择判断
	 * 
	 * @return true:不允许选择，false:允许选择
	 */
	private boolean CheckGrade() {
		boolean result = false;
		// Only moves to the same or a lower grade are limited; picking any higher grade always
		// returns false.
		if (clickIndex <= grade) {
			// For example saved grade 9 and tap 6 gives 3, which is more than 2, so the tap is
			// rejected.
			if (grade - clickIndex > 2) {// 不能跨阶段、跨2年以上做选择
				// 以下条件执行一次
				if (firstClick == 2) {
					CustomToast.showToast(ChangeGradeActivity.this,
							R.string.select_more_grade, 1000);
				}
				result = true;
			} else if (checkEdu(grade)) {
				// 以下条件执行一次
				if (firstClick == 2) {
					CustomToast.showToast(ChangeGradeActivity.this,
							R.string.select_more_phase, 1000);
				}
				result = true;
			}
		}

		return result;
	}

	/**
	 * 判断是否跨阶段
	 * 
	 * @param iGrade
	 * @return
	 */
	private boolean checkEdu(int iGrade) {
		// Returns true when the tapped grade lies in an earlier stage than iGrade. With edu 0,
		// saved grade 7 and tap 5, 5 is in 2..6 and 7 is above 6, so the tap is rejected. A tap on
		// 1 or above 9 matches no range and returns false.
		boolean result = true;
		if (edu == 0) {
			if (1 < clickIndex && clickIndex <= 6) {
				if (iGrade > 6) {
					return result;
				}
			} else if (6 < clickIndex && clickIndex <= 9) {
				if (iGrade > 9) {
					return result;
				}
			} else if (9 < clickIndex) {

			}
		} else {
			if (1 < clickIndex && clickIndex <= 5) {
				if (iGrade > 5) {
					return result;
				}
			} else if (5 < clickIndex && clickIndex <= 9) {
				if (iGrade > 9) {
					return result;
				}
			} else if (9 < clickIndex) {

			}
		}
		return false;
	}

	/**
	 * 年级修改成功时修改本地数据库
	 */
	private int savedata(final String grade) {
		// Updates the in-memory user of the application and the stored row for this userId; the
		// returned number of changed rows lets RequestTask detect a failed database write.
		mainApplication.getUser_2().setInclass(
				StringUtil.str2ZeroGrade(inclass + ""));
		return dao.updateByField("userId=?", user.getUserId() + "", "inclass",
				convertInclass);
	}

	/**
	 * 年级修改GridView适配器
	 */
	private class ChangeGradeAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return gradenames.length;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@SuppressWarnings("deprecation")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A new item view is inflated on every call instead of reusing convertView, and each
			// one routes clicks to the activity's onClick, which reaches its default branch.
			View view = View.inflate(ChangeGradeActivity.this,
					R.layout.regist_tv_gridview_item, null);
			TextView tv = (TextView) view.findViewById(R.id.textitem);
			tv.setTag(position);
			tv.setText(gradenames[position]);
			tv.setTag(position);
			view.setBackgroundColor(Color.WHITE);
			// Highlights the saved grade, not the current selection, so a rebuilt item shows the
			// value from initData.
			if (grade == position + 1) {
				tv.setTextColor(ChangeGradeActivity.this.getResources()
						.getColor(R.color.white));
				tv.setSelected(true);
			}
			view.setOnClickListener(ChangeGradeActivity.this);
			return view;
		}
	}

	class RequestCountTask extends AsyncTask<String, Integer, String> {
		@Override
		protected String doInBackground(String... arg0) {
			String s = null;
			HttpResponse response = HttpUtils.getInstance()
					.sendHttpGet("http://user.example/Grzx/GetModifyTimes", null, false);
			if (response != null) {
				StatusLine statuLine = response.getStatusLine();
				if (statuLine.getStatusCode() == HttpStatus.SC_OK) {
					try {
						s = EntityUtils.toString(response.getEntity(), HTTP.UTF_8);
					} catch (Exception e) {
						LogUtil.e(TAG, "Exception", e);
						LogUtil.saveLog("BUG反馈_", e);
					}
				}
			}
			return s;
		}

		@Override
		protected void onPostExecute(String result) {

			// An empty reply or a failed session check stops here with no dialog.
			if (StringUtil.isEmpty(result)) {
				dismiss();
				return;
			}
			if (!validateSession(result)) {
				dismiss();
				return;
			}
			try {
				JSONObject jo = new JSONObject(result);
				String state = jo.getString("status");
				if ("1-001".equals(state)) {
					String changeCount = jo.getString("result");
					// The server reports used changes, so a result of "2" leaves 4; a negative
					// result or a count of 0 or less stops with a toast.
					count = 6 - Integer.valueOf(changeCount);

					if (Integer.valueOf(changeCount) < 0 || count <= 0) {
						CustomToast.showToast(ChangeGradeActivity.this,
								R.string.grade_count, Toast.LENGTH_SHORT);
						// 关闭加载动画
						dismiss();
						return;
					}
				}
			} catch (Exception e) {

			}
			// Reached for any status other than "1-001" and after a parse failure too, so the
			// dialog opens with whatever count already holds.
			createDialog();
			// 关闭加载动画
			dismiss();
		}

	}

	class RequestTask extends AsyncTask<String, Integer, String> {
		@Override
		protected String doInBackground(String... arg0) {
			// The grade code is the only varying value; term, the u_wl value and the nine bk
			// fields are sent as fixed values.
			Map<String, String> map = new HashMap<String, String>();
			map.put("u_grade", convertInclass);
			map.put("u_term", String.valueOf(0));
			map.put("u_wl", String.valueOf(2));
			map.put("bk01", "");
			map.put("bk02", "");
			map.put("bk03", "");
			map.put("bk04", "");
			map.put("bk05", "");
			map.put("bk06", "");
			map.put("bk07", "");
			map.put("bk08", "");
			map.put("bk09", "");
			HttpResponse response = HttpUtils.getInstance()
					.sendHttpPost("http://user.example/Grzx/UpdateUserClass", map, false);
			if (response != null) {
				StatusLine statuLine = response.getStatusLine();
				if (statuLine.getStatusCode() == HttpStatus.SC_OK) {
					try {
						return EntityUtils.toString(response.getEntity(), HTTP.UTF_8);
					} catch (Exception e) {
						e.printStackTrace();
						LogUtil.e(TAG, "Exception", e);
						LogUtil.saveLog("BUG反馈_", e);
					}
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			try {
				if (result == null) {
					CustomToast.showToast(ChangeGradeActivity.this,
							R.string.server_error, 1000);
					dismiss();
					return;
				}
				if (!validateSession(result)) {
					dismiss();
					return;
				}
				JSONObject obj = new JSONObject(result);
				String state = obj.getString("status");
				if ("1-001".equals(state)) {
					try {
						// The update message carries the grade number from inclass, while the
						// server request and the database use the code string.
						MsgSendUtil.getInstance(ChangeGradeActivity.this).sendUpdateGrade(
								user.getUserId(), inclass + "");
						int updateByField = savedata(convertInclass);
						// Zero updated rows is turned into an exception so that the catch below
						// shows the server error toast instead of success.
						if (updateByField == 0) {
							throw new RuntimeException(
									"UpdatePwdActivity网络修改成功了，但是本地数据库修改失败");
						}
						CustomToast.showToast(ChangeGradeActivity.this,
								R.string.setting_sucess, Toast.LENGTH_SHORT);
						dismiss();
						finish();
					} catch (Exception e) {
						e.printStackTrace();
						CustomToast.showToast(ChangeGradeActivity.this,
								R.string.server_error, 1000);
					}
				} else {
					// 对应服务器错误代码取得错误信息
					String msg = ErrorCode2Msg.getDefaultError(state);
					CustomToast.showToast(ChangeGradeActivity.this, msg,
							Toast.LENGTH_SHORT);
				}
			} catch (Exception e) {
				CustomToast.showToast(ChangeGradeActivity.this,
						R.string.server_error, 1000);
			}
			// Runs for every outcome that does not return early; after finish() on success,
			// dismiss() skips closing the dialog because the activity is finishing.
			dismiss();
		}
	}

	/**
	 * 关闭加载动画
	 */
	private void dismiss() {
		// The loading dialog is closed only while the activity is not finishing.
		if (ChangeGradeActivity.this != null
				&& !ChangeGradeActivity.this.isFinishing()) {
			loadingDialog.dismiss();
		}
	}

}
