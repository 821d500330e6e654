/*
 * Lets a user review a report filed against another member: it loads the handling actions this
 * user may take, shows them as buttons, asks for confirmation, and posts the chosen action.
 * onCreate reads the intent and the current user. initView then wires the views and starts two GET
 * requests, one for the reported member's report count and one for the permitted actions. Picking
 * an action stores its tag in handleType and swaps the option area for a confirm area. The confirm
 * button sends handleType together with the report type held in reportTypeV's tag, which the popup
 * list can change.
 */
package com.jalvonex.quickwork.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.jalvonex.quickwork.R;
import com.jalvonex.quickwork.adapter.ReportTypeAdapter;
import com.jalvonex.quickwork.bean.User;
import com.jalvonex.quickwork.config.ErrorCode2Msg;
import com.jalvonex.quickwork.config.KeyVaules;
import com.jalvonex.quickwork.config.ReportTypeCons;
import com.jalvonex.quickwork.im.MsgSendUtil;
import com.jalvonex.quickwork.util.CustomToast;
import com.jalvonex.quickwork.util.LogUtil;
import com.jalvonex.quickwork.util.TextUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CheckReportActivity extends ActivitySupport {
	/**
	 * Filled from the intent in initDatas; reportType is never null because it is built from an
	 * int extra that defaults to 0.
	 */
	private String reportType, informId, beReportorId;
	private LayoutInflater inflater;
	private Context context;
	private User user;
	
	private TextView re_times;
	private LinearLayout btnBox, checkBox, confirmBox;
	private Button cannelBack, cannelConfirm, confrimBtn;
	// 当前的处理方式
	private String handleType;
	/**
	 * Title of the chosen action button, used only to build the confirmation prompt.
	 */
	private String handleText;
	private TextView messageTv, reportTypeV;
	private ImageView ib_down;
	/**
	 * Created by initListView the first time the popup opens and reused after that, so its width
	 * stays at reportTypeV's width at that moment.
	 */
	private PopupWindow pw;
	private View loginwindow;

	/**
	 * Label prefix; its length marks where the count starts in the text passed to
	 * TextUtil.challengeTypeHandle.
	 */
	String tempStr = "被举报人累计次数：";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		inflater = LayoutInflater.from(context);
		setContentView(R.layout.check_report_layout);
		initDatas();
		// initDatas may already have called finish (no logged-in user or a bad intent); returning
		// here keeps initView from starting requests that read user.
		if (isFinishing()) {
			return;
		}
		initView();
	}

	private void initView() {
		if (loginwindow == null) {
			loginwindow = getLayoutInflater().inflate(R.layout.login_select_listview, null);
		}
		btnBox = (LinearLayout) findViewById(R.id.btn_box);
		checkBox = (LinearLayout) findViewById(R.id.check_box);
		confirmBox = (LinearLayout) findViewById(R.id.third_lay);
		re_times = (TextView) findViewById(R.id.re_times);
		cannelBack = (Button) findViewById(R.id.btn_cancel_back);
		cannelConfirm = (Button) findViewById(R.id.btn_cannel_confirm);
		confrimBtn = (Button) findViewById(R.id.confirm_btn);
		messageTv = (TextView) findViewById(R.id.message);
		reportTypeV = (TextView) findViewById(R.id.report_type);
		// Shows a count of 0 until getEffectReportCount replaces it; the range passed runs from
		// the end of the label to the end of the text, covering only the count.
		String defaultTime = tempStr + "0";
		re_times.setText(TextUtil.challengeTypeHandle(defaultTime, getResources().getColor(R.color.nav_bg), tempStr.length(), defaultTime.length()));
		ib_down = (ImageView) findViewById(R.id.ib_down);
		cannelBack.setOnClickListener(canncelOnClick);
		cannelConfirm.setOnClickListener(canncelOnClick);
		ib_down.setOnClickListener(showALlReport);
		confrimBtn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Disabled here and re-enabled in the request callbacks, so a second tap cannot
				// send the action again while one request is in flight.
				v.setEnabled(false);
				handleReport(handleType, v);
			}
		});
		// 如果是呈现举报
		if (reportType != null && ReportTypeCons.reportTypeMap.get(reportType) != null) {
			reportTypeV.setText(ReportTypeCons.reportTypeMap.get(reportType));
			reportTypeV.setTag(reportType);
		}

		// Both requests are asynchronous and their callbacks touch the views found above, so they
		// are started last.
		getEffectReportCount(beReportorId);
		loadAuth();
	}

	private void initDatas() {
		try {
			reportType = getIntent().getIntExtra("key_report_type", 0) + "";
			informId = getIntent().getStringExtra(KeyVaules.KEY_REPOER_ID);
			beReportorId = getIntent().getStringExtra(KeyVaules.KEY_BE_REPORTOR_ID);
			user = mainApplication.getUser_2();
			// Without a user, every request would fail on user.getUserId(), so the screen closes
			// instead.
			if (user == null) {
				finish();
			}
		} catch (Exception e) {
			finish();
		}
	}
	/**
	 * 加载所有操作权限
	 */
	private void loadAuth() {
		HttpUtils utils = HttpUtils.getInstance();
		utils.configTimeout(10000);
		RequestParams params = new RequestParams();
		params.addBodyParameter("mfgId", user.getUserId());
		utils.send(HttpRequest.HttpMethod.GET, "http://api.example/Iteration/Inform/InformLimit", params, new RequestCallBack<String>() {
			
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				String result = responseInfo.result;
				try {
					JSONObject ob = new JSONObject(result);
					String status = ob.getString("status");
					// Any other status only shows a toast and leaves the screen open with no
					// action buttons.
					if ("1-001".equals(status)) {
						JSONArray tempJ = ob.getJSONArray("result");
						btnBox.removeAllViews();
						// Closes when the list is empty or addButtons returns -1, meaning no entry
						// had the tag|title form.
						if (tempJ.length() <= 0 || addButtons(tempJ) < 0) {
							CustomToast.showToast(context, R.string.no_check_auth, Toast.LENGTH_SHORT);
							CheckReportActivity.this.finish();
						}
					} else {
						CustomToast.showToast(context, R.string.load_auth_fail, Toast.LENGTH_SHORT);
					}
				} catch (JSONException e) {
					CustomToast.showToast(context, R.string.load_auth_fail, Toast.LENGTH_SHORT);
					CheckReportActivity.this.finish();
				}
			}
			
			@Override
			public void onFailure(HttpException error, String msg) {
				CheckReportActivity.this.finish();
				CustomToast.showToast(context, R.string.load_auth_fail, Toast.LENGTH_SHORT);
			}
		});
		
	}
	/**
	 * 处理举报
	 * @param handleType
	 */
	private void handleReport(final String handleType, final View btn) {
		HttpUtils utils = HttpUtils.getInstance();
		utils.configTimeout(10000);
		RequestParams params = new RequestParams();
		params.addBodyParameter("informId", informId);
		params.addBodyParameter("handleType", handleType);
		params.addBodyParameter("handleUser", user.getUserId());
		// reportTypeV must carry a tag by now, set either in initView from the intent's type or by
		// a pick in the popup list.
		params.addBodyParameter("informType", reportTypeV.getTag().toString());
		utils.send(HttpRequest.HttpMethod.POST, "http://api.example/Iteration/Inform/CheckInform", params, new RequestCallBack<String>() {
			
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				String result = responseInfo.result;
				// The body is parsed only when validateSession accepts it; otherwise the button is
				// re-enabled and the screen stays.
				if (validateSession(result)) {
					try {
						JSONObject ob = new JSONObject(result);
						String status = ob.getString("status");
						if ("1-001".equals(status)) {
							// Handle type "5" gets a pending-review message instead of the generic
							// success text, and type "4" also sends a message to the reported
							// member through MsgSendUtil.
							if ("5".equals(handleType)) {
								CustomToast.showToast(context, "已提交，等待管理员审核", Toast.LENGTH_SHORT);
							} else {
								CustomToast.showToast(context, R.string.handle_report_suc, Toast.LENGTH_SHORT);
							}
							if ("4".equals(handleType)) {
								MsgSendUtil.getInstance(context).sendColseMid(beReportorId);
							}
						} else if ("6-003".equals(status)) {
							CustomToast.showToast(context, R.string.report_handle_over, Toast.LENGTH_SHORT);
						} else {
							CustomToast.showToast(context, R.string.handle_report_fail, Toast.LENGTH_SHORT);
						}
					} catch (JSONException e) {
						CustomToast.showToast(context, R.string.handle_report_fail, Toast.LENGTH_SHORT);
					}
					// Whatever the status, a reply that passes validateSession ends the screen and
					// reports RESULT_OK to the caller.
					btn.setEnabled(true);
					// 设置该结果
					CheckReportActivity.this.setResult(RESULT_OK);
					CheckReportActivity.this.finish();
				} else {
					btn.setEnabled(true);
				}
			}
			
			@Override
			public void onFailure(HttpException error, String msg) {
				btn.setEnabled(true);
				LogUtil.e("juanq", "", error);
				CheckReportActivity.this.finish();
			}
		});
	}
	
	/**
	 * 获取当前被举报人累计被举报次数
	 * @param mfgId
	 */
	private void getEffectReportCount(String mfgId) {
		// Skipped when offline; the count label then keeps its default of 0.
		if (!hasInternetConnected()) {
			CustomToast.showToast(context, R.string.check_connection, Toast.LENGTH_SHORT);
			return;
		}
		HttpUtils utils = HttpUtils.getInstance();
		utils.configTimeout(10000);
		RequestParams params = new RequestParams();
		params.addBodyParameter("mfgId", mfgId);
		utils.send(HttpRequest.HttpMethod.GET, "http://api.example/Iteration/Inform/InformMfgIDCount", params,
				new RequestCallBack<String>() {
					
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						String result = responseInfo.result;
						try {
							JSONObject ob = new JSONObject(result);
							String status = ob.getString("status");
							if ("1-001".equals(status)) {
								// The count arrives as a string: a result of "3" gives the label
								// followed by "3", with the span covering just that last
								// character.
								String times = ob.getString("result");
								String xx = tempStr + times;
								SpannableString ss = TextUtil.challengeTypeHandle(xx, getResources().getColor(R.color.nav_bg), tempStr.length(), xx.length());
								re_times.setText(ss);
							} else {
								// Unknown statuses show the mapped message with the raw status
								// appended after "--"; parse errors and network failures leave the
								// label unchanged.
								CustomToast.showToast(context, ErrorCode2Msg.getDefaultError(status) + "--" + status, Toast.LENGTH_SHORT);
							}
						} catch (JSONException e) {
						}
					}
					
					@Override
					public void onFailure(HttpException error, String msg) {
					}
				});
	}
	
	/**
	 * 添加操作按钮
	 * @param tempJ
	 */
	private int addButtons(JSONArray tempJ) {
		// Starts at -1 and rises once per button added, so the return value is the button count
		// minus one: three valid entries return 2, none returns -1.
		int i = -1;
		for (int n = 0; n < tempJ.length(); n++) {
			String json = null;
			try {
				json = tempJ.get(n).toString();
			} catch (JSONException e) {
				continue;
			}
			if (json == null) {
				continue;
			}
			// 处理方式类型，按钮的title
			String[] tempStr = json.split("\\|");
			if (tempStr.length >= 2) {
				String tag = tempStr[0];
				String title = tempStr[1];
				// 1.初始化按钮
				Button btn = (Button) inflater.inflate(R.layout.auth_bth, null);
				btn.setText(title);
				// The tag becomes handleType when this button is tapped, and handleReport sends
				// it.
				btn.setTag(tag);
				// 2.给按钮设置点击事件
				btn.setOnClickListener(checkOptionBtnClick);
				// 3.追加到盒子
				btnBox.addView(btn);
				i++;
			}
		}
		return i;
	}
	
	/**
	 * Called each time the popup opens; it re-attaches the row click listener and a fresh
	 * ReportTypeAdapter, and creates pw on first use.
	 */
	private ListView initListView(ListView lv){
		
		lv.setBackgroundDrawable(getResources().getDrawable(R.drawable.gray_square_bottom_corner_bg));
		lv.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Copies both the shown text and the tag of the tapped row into reportTypeV, which
				// handleReport later reads as informType.
				TextView tv = (TextView) view.findViewById(R.id.tv_listview_item_number);
				String dis = (String) tv.getText();
				reportTypeV.setText(dis);
				reportTypeV.setTag(tv.getTag().toString());
				pw.dismiss();
			}
		});
		if (pw == null) {
			pw = new PopupWindow(loginwindow,
					reportTypeV.getWidth(), LayoutParams.WRAP_CONTENT);
			pw.setOutsideTouchable(true);
			pw.setBackgroundDrawable(new BitmapDrawable());
			pw.setFocusable(true);
		}

		lv.setAdapter(new ReportTypeAdapter(context));
		return lv;
	}
	
	/*操作按钮的监听事件*/
	
	private OnClickListener checkOptionBtnClick = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			Button btn = (Button) v;
			if (!hasInternetConnected()) {
				CustomToast.showToast(context, R.string.check_connection, Toast.LENGTH_SHORT);
			} else {
				// Keeps the button's tag for the confirm button and swaps the option area for the
				// confirmation area.
				v.setEnabled(false);
				handleType = (String) v.getTag();
				handleText = (String) btn.getText();
				messageTv.setText("你是否对该举报内容进行" + handleText + "操作");
				checkBox.setVisibility(View.GONE);
				confirmBox.setVisibility(View.VISIBLE);
			}
		}
	};
	
	/**
	 * Both cancel buttons close the whole screen rather than going back to the option list.
	 */
	private OnClickListener canncelOnClick = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			CheckReportActivity.this.finish();
		}
	};
	
	private OnClickListener showALlReport = new OnClickListener() {
		
		@Override
		public void onClick(View arg0) {
			//展示所有的举报类型
			ListView listView = (ListView) loginwindow.findViewById(R.id.list);
			// initListView must run before showAsDropDown because it creates pw the first time.
			ListView mListView = initListView(listView);
			if (mListView != null) {
				mListView.setSelector(new ColorDrawable(Color.TRANSPARENT));
				pw.showAsDropDown(reportTypeV, 0, 0);
			}
		}
	};
}
