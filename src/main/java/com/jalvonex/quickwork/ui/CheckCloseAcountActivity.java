/*
 * Handles a report against an account. The launching Intent supplies the report type, the report
 * id and the reported user's id. The screen shows the report type's label and fetches the number
 * of valid reports against that user, then offers a two-step panel: check_to hides firstBox and
 * shows secBox. yes_close posts opType 1 and no_close posts opType 0 for the report. When the
 * reply passes the session check, the screen sets RESULT_OK and closes, and a successful block
 * also sends a block message through MsgSendUtil.
 */
package com.jalvonex.quickwork.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.jalvonex.quickwork.R;
import com.jalvonex.quickwork.bean.User;
import com.jalvonex.quickwork.config.ErrorCode2Msg;
import com.jalvonex.quickwork.config.KeyVaules;
import com.jalvonex.quickwork.config.ReportTypeCons;
import com.jalvonex.quickwork.im.MsgSendUtil;
import com.jalvonex.quickwork.util.CustomToast;
import com.jalvonex.quickwork.util.LogUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 查封账号
 *
 */
public class CheckCloseAcountActivity extends ActivitySupport implements View.OnClickListener{
	/**
	 * Only checked for presence; a missing user closes the screen.
	 */
	private User user;
	private Context context;
	private LayoutInflater inflater;

	/** 查封账号 */
	private Button checButton;
	/** 确定 */
	private Button confrimBtn;
	/** 取消 btn*/
	private Button canButton1;
	/** 取消 btn*/
	private Button canButton2;
	/**box1 */
	private LinearLayout firstBox;
	/**box2 */
	private LinearLayout secBox;
	/** 当前有效的举报次数 */
	private TextView re_times;
	private TextView reportTypeV;
	private TextView messageTv;
	
	//处理判断
	private Button yesBtn;
	private Button noBtn;
	
	/**
	 * Sent as "informId" when the report is handled.
	 */
	private String informId;
	private String handleText;
	private String handleType;
	private String reportType;
	/**
	 * Used both as the mfgId for the count request and as the target of the block message.
	 */
	private String beReportorId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.context=this;
		inflater=LayoutInflater.from(context);
		setContentView(R.layout.check_close_acount_layout);
		// Must run before initView, which reads reportType and beReportorId.
		initDatas();
		initView();
	}

	private void initView() {
		firstBox = (LinearLayout) findViewById(R.id.first_lay);
		secBox = (LinearLayout) findViewById(R.id.sec_lay);
		reportTypeV=(TextView)findViewById(R.id.report_type);
		re_times = (TextView) findViewById(R.id.re_times);
		canButton1=(Button)findViewById(R.id.btn_cancel_1);
		canButton2=(Button)findViewById(R.id.btn_cancel_2);
		checButton = (Button) findViewById(R.id.check_to);
		confrimBtn=(Button)findViewById(R.id.confirm_btn);
		messageTv=(TextView)findViewById(R.id.message);
		yesBtn=(Button)findViewById(R.id.yes_close);
		noBtn=(Button)findViewById(R.id.no_close);

		canButton1.setOnClickListener(this);
		canButton2.setOnClickListener(this);
		checButton.setOnClickListener(this);
		yesBtn.setOnClickListener(this);
		noBtn.setOnClickListener(this);

		if(reportType!=null&&ReportTypeCons.reportTypeMap.get(reportType)!=null){
			reportTypeV.setText(ReportTypeCons.reportTypeMap.get(reportType));
		}
		
		getEffectReportCount(beReportorId);
	}
	
	private void initDatas() {
		try {
			// The int extra is turned into a map key. For example, 3 becomes "3", and a missing
			// extra becomes "0".
			reportType=getIntent().getIntExtra("key_report_type",0)+"";
			informId = getIntent().getStringExtra(KeyVaules.KEY_REPOER_ID);
			beReportorId = getIntent().getStringExtra(KeyVaules.KEY_BE_REPORTOR_ID);
			user=mainApplication.getUser_2();
			if(user==null){
				finish();
			}
		} catch (Exception e) {
			finish();
		}
	}


	/** opType: 1处理 0不处理 */
	private void handleReport(String handleType,final View view) {
		// Both requests in this class use a 10000 ms timeout.
		HttpUtils httpUtils = HttpUtils.getInstance();
		httpUtils.configTimeout(10000);
		RequestParams params = new RequestParams();
		params.addBodyParameter("informId",informId);
		params.addBodyParameter("opType", handleType);
		httpUtils.send(HttpRequest.HttpMethod.POST, "http://api.example/Iteration/Inform/HandleBlockApply", params,
				new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						String result = responseInfo.result;
						// When the session check rejects the reply, the screen stays open and only
						// the button is re-enabled.
						if(validateSession(result)){
							try {
								JSONObject jsonObj = new JSONObject(result);
								String status=jsonObj.getString("status");
								// "1-001" is success and "6-003" means the report was already
								// handled by someone else; every other status, and unparsable
								// JSON, shows handle_report_fail.
								if ("1-001".equals(status)) {
									CustomToast.showToast(context, R.string.handle_report_suc,0);
									/**发送封号消息*/
									if ("1".equals(handleType)) MsgSendUtil.getInstance(context).sendColseMid(beReportorId);
								}else if("6-003".equals(status)){
									CustomToast.showToast(context, "亲，手迟一秒哦，此问题已被其他管理员处理啦", 0);
								} else {
									CustomToast.showToast(context, R.string.handle_report_fail,0);
								}
							} catch (JSONException e) {
								CustomToast.showToast(context, R.string.handle_report_fail,0);
							}
							// Re-enabled and given RESULT_OK on every parsed outcome, including
							// failures, before the screen closes.
							view.setEnabled(true);
							setResult(RESULT_OK);
							finish();
						} else {
							view.setEnabled(true);
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						// A network failure closes the screen without a toast and without setting
						// a result.
						view.setEnabled(true);
						LogUtil.e("juanq", "", error);
						finish();
					}
				});
	}
	
	
	/**
	 * 获取当前有效的举报次数
	 */
	private void getEffectReportCount(String mfgId) {
		// When offline, no request is made and the count keeps the layout's text.
		if (!hasInternetConnected()) {
			CustomToast.showToast(context, R.string.check_connection,0);
		} else {
			HttpUtils httpUtils = HttpUtils.getInstance();
			httpUtils.configTimeout(10000);
			RequestParams params = new RequestParams();
			params.addBodyParameter("mfgId", mfgId);
			httpUtils.send(HttpRequest.HttpMethod.GET, "http://api.example/Iteration/Inform/InformMfgIDCount", params,
					new RequestCallBack<String>() {
						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							String result = responseInfo.result;
							try {
								JSONObject ob = new JSONObject(result);
								String status = ob.getString("status");
								// A non-success status shows the default message for that code,
								// then "--", then the raw code.
								if (!"1-001".equals(status)) {
									CustomToast.showToast(context, ErrorCode2Msg.getDefaultError(
											status) + "--" + status,0);
								} else {
									String times = ob.getString("result");
									// The server's result string is shown exactly as received.
									re_times.setText(times);
								}

							} catch (JSONException e) {
							}
						}

						// Failures are ignored, leaving re_times unchanged.
						@Override
						public void onFailure(HttpException error, String msg) {
						}
					});
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.check_to:
			// Disabled so the panel swap happens only once.
			checButton.setEnabled(false);
			firstBox.setVisibility(View.GONE);
			secBox.setVisibility(View.VISIBLE);
			break;
		case R.id.btn_cancel_1:
			finish();
			break;
		case R.id.yes_close:
			// Disabled until the reply is handled, so repeated taps cannot send duplicate block
			// requests.
			v.setEnabled(false);
			handleReport("1",v);
			break;
		case R.id.no_close:
			// Declines the block with opType "0"; this button is not disabled while the request
			// runs.
			handleReport("0",v);
			break;
		case R.id.btn_cancel_2:
			// Both cancel buttons close the screen without sending any request or setting a
			// result.
			finish();
			break;
		default:
			break;
		}
	}

}
