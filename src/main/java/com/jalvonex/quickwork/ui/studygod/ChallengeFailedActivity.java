/*
 * Shows the result of a failed challenge round and lets the user rest or start another round.
 * onCreate hides the main layout behind a looping loader and runs GetInfoTask. That task fetches
 * the round result for the stored challenge id on a background thread, then fills the two bean
 * counters and the elapsed time on the UI thread. A zero or negative remaining time sets the
 * static CountDownUtil.isFinish flag, after which both buttons show the time-out notice instead of
 * navigating. Network and parse failures cover frame_box with a retry view that reruns
 * GetInfoTask.
 */
package com.jalvonex.quickwork.ui.studygod;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.jalvonex.quickwork.R;
import com.jalvonex.quickwork.config.ErrorCode2Msg;
import com.jalvonex.quickwork.ui.ActivitySupport;
import com.jalvonex.quickwork.util.CountDownUtil;
import com.jalvonex.quickwork.util.CustomToast;
import com.jalvonex.quickwork.view.ImgCounterView;

import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class ChallengeFailedActivity extends ActivitySupport implements View.OnClickListener{
	
    @ViewInject(R.id.textView_rest)private TextView restTv;
	@ViewInject(R.id.textView_again)private TextView againTv;
	@ViewInject(R.id.mainLayout) private RelativeLayout mainLayout;
	
    /**
     * Counters looked up in initView rather than injected; GetInfoTask writes the earned values
     * into them.
     */
    private ImgCounterView getBean;
    private ImgCounterView extraGetBean;
    private TextView timeTv; 
    @ViewInject(R.id.frame_box) FrameLayout frame_box;
    @ViewInject(R.id.loading_box) View loadbox;
    @ViewInject(R.id.loadingImageView) ImageView loadingImageView;
    private AnimationDrawable animationDrawable;
    private HttpUtils httpUtils;
    /**
     * Minutes and seconds split from the last P_useTime value.
     */
    private int minute;
    private int second;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.challenge_failed);
		// Injection needs the inflated layout, so it must follow setContentView and precede
		// initView and initData, which use the injected views.
		ViewUtils.inject(this);
		httpUtils = HttpUtils.getInstance();
		initView();
		initData();
		// Runs only after initData has started the loader, which onPostExecute stops.
		new GetInfoTask().execute();
	}

	/**
	 * 初始化控件
	 */
	private void initView() {
		timeTv = (TextView) findViewById(R.id.tv_time);
		getBean = (ImgCounterView) findViewById(R.id.get_bean);
		extraGetBean = (ImgCounterView) findViewById(R.id.extra_get_bean);
		restTv.setOnClickListener(this);
		againTv.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.textView_rest:
			StatService.onEvent(this, "xb_it_fd_rest", "学霸-每组盘点-失败-休息一下");
			// isFinish is a static flag, also set by ChallengeSucceedActivity; here GetInfoTask
			// sets it when P_leftTime is zero or below.
			if(CountDownUtil.isFinish){
				CountDownUtil.showTimeOut(this);
			}else{
				startActivity(new Intent(this,InTaskXBListActivity.class));
				finish();
			}
			break;

		case R.id.textView_again:
			StatService.onEvent(this, "xb_it_fd_continue", "学霸-每组盘点-失败-继续答题");
			if(CountDownUtil.isFinish){
				CountDownUtil.showTimeOut(this);
			}else{
				restartChallenge();
			}
			break;
		default:
			break;
		}
	}
	
	/**
	 * 初始化数据
	 */
	private void initData(){
		mainLayout.setVisibility(View.GONE);
		// The loading image's background must be an AnimationDrawable, or this cast throws
		// ClassCastException.
		animationDrawable = (AnimationDrawable) loadingImageView.getBackground();
		loadbox.setVisibility(View.VISIBLE);
		animationDrawable.start();
	}
	
	public void restartChallenge(){
		if (!hasInternetConnected()) {
			// While offline no request is sent and the retry view appears at once.
			error(null, 1);
		} else {
			HttpUtils httpUtils = HttpUtils.getInstance();
			RequestParams params = new RequestParams();
			HttpRequest.HttpMethod requestType = HttpRequest.HttpMethod.POST;
			String url = "http://api.example/Super/Rise/OpenChallenge";
			params = new RequestParams();
			// The stored challenge id goes in the query string although the method is POST.
			params.addQueryStringParameter("challengeId",spUtil.getChallengeID());
			httpUtils.send(requestType, url, params, new RequestCallBack<String>() {
				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
					String result = responseInfo.result;
					if (validateSession(result)) {// 校验登录状态
						try {
							JSONObject ob = new JSONObject(result);
							String status = ob.getString("status");
							// Only status 1-001 counts as success; any other status, and JSON that
							// fails to parse here, is dropped without a message and leaves the
							// screen unchanged.
							if ("1-001".equals(status)) {
								String resultData = ob.getString("result");
								handleSuccess(resultData);
							}
						} catch (JSONException e) {

						}
					}
				}
				@Override
				public void onFailure(HttpException error, String msg) {
					error(null, 0);
				}
			});
		}
		
	}
	/**
	 * Reads P_challengeId from the result object, stores it as the current challenge and opens
	 * SelectQuestionActivity; a missing key is only logged, and the activity still finishes at the
	 * end.
	 */
	public void handleSuccess(String json){
		try {
			JSONObject ob = new JSONObject(json);
			String P_challengeId = ob.getString("P_challengeId");
			spUtil.setChallengeID(P_challengeId);
			Intent intent = new Intent(ChallengeFailedActivity.this,SelectQuestionActivity.class);
			startActivity(intent);
			finish();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		finish();
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Closes this screen when an activity started with request code 1 returns result code 1.
		if(resultCode==1&&requestCode==1){
			finish();
		}
	}
	/**
	 * Shows the error view in frame_box; its retry removes the view, restarts the loader and
	 * reruns GetInfoTask, whichever request failed.
	 */
	private void error(String msg,int type){
		showExceptionView(frame_box, msg,type, new SetText() {		
			@Override
			public void onClick() {
				removeErrorView(frame_box);
				loadbox.setVisibility(View.VISIBLE);
				animationDrawable.start();
				new GetInfoTask().execute();
			}
		});
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Consumes the back key, so the screen can only be left through its two buttons.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	class GetInfoTask extends AsyncTask<String, Integer, String>{
		@Override
		protected String doInBackground(String... params) {
			Map<String, String> map = new HashMap<String, String>();
			map.put("challengeId", spUtil.getChallengeID());
		    HttpUtils httpUtils = HttpUtils.getInstance();
		    // Fetches the result for the stored challenge id; a null response or any status other
		    // than 200 yields null, which onPostExecute shows as the retry view.
		    HttpResponse response = httpUtils.sendHttpGet("http://api.example/Super/Rise/ChallengeResult", map, false);
		    if(null!=response && response.getStatusLine().getStatusCode()==200){
		    	try {
					return EntityUtils.toString(response.getEntity(), "UTF-8");
				} catch (Exception e) {
					e.printStackTrace();
				}
		    }
		    return null;
		}
		
		@Override
		protected void onPostExecute(String result) {
			// The loader is hidden and the main layout is shown before the result is checked. A
			// rejected session or a bad status still reveals the layout with its views unfilled;
			// unparsable JSON covers it with the retry view.
			animationDrawable.stop();
			loadbox.setVisibility(View.GONE);
			mainLayout.setVisibility(View.VISIBLE);
			if(null!=result){
				if (validateSession(result)) {
					try {
						JSONObject jsonobj = new JSONObject(result);
						String status = jsonobj.getString("status");
						if ("1-001".equals(status)) {
							JSONObject resultObject = jsonobj.getJSONObject("result");
							getBean.setStore(resultObject.getString("P_brains"));
							extraGetBean.setStore(resultObject.getString("P_attachbrains"));
							//使用时间
							int time = resultObject.getInt("P_useTime");
							// For example P_useTime 125 gives minute 2 and second 5, shown as 用时 :
							// 2分5秒.
							minute=time/60;
							second=time%60;
							timeTv.setText("用时 : " + minute + "分" + second + "秒");
							// This code only ever sets the flag to true; nothing here clears it.
							if(resultObject.getLong("P_leftTime")<=0){
								CountDownUtil.isFinish = true;
							}
						}else {
							// ErrorCode2Msg turns the status code into the toast text.
							CustomToast.showToast(ChallengeFailedActivity.this,ErrorCode2Msg.getDefaultError(status), 0);
					     }
					} catch (JSONException e) {
						e.printStackTrace();
						error(null, 0);
					}
				}
			}else{
				error(null, 0);
			}
		}
	}
}
