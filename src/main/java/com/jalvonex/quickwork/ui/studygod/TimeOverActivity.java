/*
 * Shows a waiting screen whose only button stays disabled while a GET request fetches the
 * promotion result. A "1-001" status parses the result into PROMOTION_RESULT_BEAN and enables the
 * button. A "10-003" status polls again after ten seconds. Any other status, a JSON error, no
 * connection or a network failure goes to handleFail, which closes the screen. Tapping the enabled
 * button sets result code 1, opens PromotionResultActivity with the bean and the isTimeOut flag,
 * and finishes. The back key is swallowed the whole time.
 */
package com.jalvonex.quickwork.ui.studygod;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;

import com.google.gson.Gson;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.jalvonex.quickwork.R;
import com.jalvonex.quickwork.bean.UpGreadResultBean;
import com.jalvonex.quickwork.config.ErrorCode2Msg;
import com.jalvonex.quickwork.ui.ActivitySupport;
import com.jalvonex.quickwork.util.CountDownUtil;
import com.jalvonex.quickwork.util.CustomToast;
import com.jalvonex.quickwork.util.LogUtil;
import com.jalvonex.quickwork.view.LodingDialog;

import org.json.JSONException;
import org.json.JSONObject;

public class TimeOverActivity extends ActivitySupport implements View.OnClickListener{
	
	private Button timeOut;
	private UpGreadResultBean PROMOTION_RESULT_BEAN;
	private LodingDialog loadingDialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.time_over_dialog);
		timeOut = (Button) findViewById(R.id.upGradeResult);
		timeOut.setOnClickListener(this);
		timeOut.setText("加载中，请等待．．．");
		timeOut.setEnabled(false);
		// The first load passes 0 as inittype, and every later poll also passes 0.
		loadData(0);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.upGradeResult:
			// The button is disabled before the new screen starts, so a second tap cannot open
			// another PromotionResultActivity.
			timeOut.setText("加载中，请等待．．．");
			timeOut.setEnabled(false);
			setResult(1);
				Intent intent = new Intent(TimeOverActivity.this, PromotionResultActivity.class);
				intent.putExtra("isTimeOut", true);
				Bundle bundle = new Bundle();
				// Only handleSuccess sets PROMOTION_RESULT_BEAN, and only handleSuccess enables
				// the button, so a click carries the parsed bean.
				bundle.putSerializable("GreadResultBean", PROMOTION_RESULT_BEAN);
				intent.putExtras(bundle);
				startActivity(intent);
				finish();
			break;
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}
	@Override  
	public boolean onKeyDown(int keyCode, KeyEvent event) {  
		// Returning true consumes the back key, so the screen stays open until handleFail or the
		// button closes it.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			return true;
		}  
		return super.onKeyDown(keyCode, event);
	}  
	
	/**
	 * 加载数据 
	 */
	public void loadData(final int inittype){
		if (!hasInternetConnected()) {
			handleFail(getString(R.string.check_connection), inittype, 1);
		} else {
			HttpUtils httpUtils = HttpUtils.getInstance();
			httpUtils.send(HttpRequest.HttpMethod.GET, "http://service.example/Super/Rise/RiseResult",
					null, new RequestCallBack<String>() {
						
						@Override
						public void onFailure(HttpException error, String msg) {
							LogUtil.i("ting", "联网失败"+msg);
							handleFail(getResources().getString(R.string.server_net_error, inittype), inittype, 0);
						}

						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {

							String result = responseInfo.result;
							
							
							if (validateSession(result)) {
								try {
									JSONObject ob = new JSONObject(result);
									// The status string decides the branch: "1-001" means the
									// result is ready, "10-003" means it is not ready yet, and
									// anything else is passed to handleFail as a code.
									if ("1-001".equals(ob.getString("status"))) {
										handleSuccess(ob.getString("result"), inittype);
									} else if("10-003".equals(ob.getString("status"))){
										final Handler handler = new Handler();
										Runnable runnable = new Runnable(){  
											  
									          @Override  
									          public void run() {  
									              // handler自带方法实现定时器  
									            try {  
									              loadData(0);  
									            } catch (Exception e) {  
									                e.printStackTrace();  
									                System.out.println("exception...");  
									            }  
									          }  
									        };  
									        // 1*10*1000 gives 10000 ms, so each "10-003" reply
									        // schedules one more loadData(0) ten seconds later.
									        // Polling continues until a different status arrives.
									        handler.postDelayed(runnable, 1*10*1000);
									} else {
										handleFail(ob.getString("status"), inittype, 0);
									}
								} catch (JSONException e) {
									handleFail("解析异常", inittype, 0);
								}
							}
						}
					});
		}
	}
	
	public void handleSuccess(String json, int inittype ){
		Gson  gson = new Gson();
		UpGreadResultBean bean = gson.fromJson(json, UpGreadResultBean.class);
		
		PROMOTION_RESULT_BEAN = bean;
		timeOut.setText("查看晋级结果");
		timeOut.setEnabled(true);
		
	}
	
	public void handleFail(String message, int inittype,int errortype){
		// The "10-004" code closes the screen without a toast. Every other message is mapped
		// through ErrorCode2Msg and shown first. Both branches reset the same two CountDownUtil
		// flags.
		if("10-004".equals(message)){
			finish();
			CountDownUtil.isFinish = false;
			CountDownUtil.isShow = false;
		}else{
			CustomToast.showToast(TimeOverActivity.this, ErrorCode2Msg.getDefaultError(message), 0);
			finish();
			CountDownUtil.isFinish = false;
			CountDownUtil.isShow = false;
		}
	}

}
