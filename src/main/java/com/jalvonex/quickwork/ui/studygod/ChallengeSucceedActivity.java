/*
 * Shows the result of a successful challenge round, with a heading chosen by the isLessFive intent
 * extra, and lets the user rest or start a new round. onCreate shows a looping loader and runs
 * GetInfoTask. That task fetches the round result for the stored challenge id, fills the bean
 * counters and elapsed time, sets the static CountDownUtil.isFinish flag when no time is left, and
 * then clears the stored id. The again button posts OpenChallenge, stores the returned id and
 * opens SelectQuestionActivity. Failures show a retry view whose action depends on which request
 * failed, as error's mold argument records.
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

public class ChallengeSucceedActivity extends ActivitySupport implements View.OnClickListener{

	@ViewInject(R.id.textView_rest)private TextView restTv;
	@ViewInject(R.id.textView_again)private TextView againTv;
	@ViewInject(R.id.mainLayout) private RelativeLayout mainLayout;
    /**
     * Heading text set in initData from isLessFive.
     */
    @ViewInject(R.id.textview) private TextView textView;
	private ImgCounterView getBean;
    private ImgCounterView extraGetBean;
    private TextView timeTv;
    @ViewInject(R.id.frame_box) FrameLayout frame_box;
    @ViewInject(R.id.loading_box) View loadbox;
    @ViewInject(R.id.loadingImageView) ImageView loadingImageView;
    private AnimationDrawable animationDrawable;
    private HttpUtils httpUtils;
    private int minute;
    private int second;
    /**
     * Read from the isLessFive intent extra, false when absent; picks the heading and which
     * analytics event ids each button reports.
     */
    private boolean isLessFive;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.challenge_succeed);
		// Injection must follow setContentView so the annotated views exist for initView and
		// initData.
		ViewUtils.inject(this);
		httpUtils = HttpUtils.getInstance();
		initView();
		initData();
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
			// Each button reports a different event id for the under-five and five-question cases.
			if(isLessFive){
				StatService.onEvent(this, "xb_it_lessFive_sd_rest", "学霸-每组盘点-小于5题成功-休息一下");
			}else{
				StatService.onEvent(this, "xb_it_five_sd_rest", "学霸-每组盘点-5题成功-休息一下");
			}
			// When the static isFinish flag is set, both buttons show the time-out notice instead
			// of navigating.
			if(CountDownUtil.isFinish){
				CountDownUtil.showTimeOut(this);
			}else{
				startActivity(new Intent(this,InTaskXBListActivity.class));
				finish();
			}
			break;

		case R.id.textView_again:
			if(isLessFive){
				StatService.onEvent(this, "xb_it_lessFive_sd_continue", "学霸-每组盘点-小于5题成功-继续答题");
			}else{
				StatService.onEvent(this, "xb_it_five_sd_continue", "学霸-每组盘点-5题成功-继续答题");
			}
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
		isLessFive = getIntent().getBooleanExtra("isLessFive", false);
		if(isLessFive){
			textView.setText("算你成功获得5张笑脸!");
		}else{
			textView.setText("成功获得5张笑脸!");
		}
		mainLayout.setVisibility(View.GONE);
		// The loading image's background must be an AnimationDrawable, or this cast fails.
		animationDrawable = (AnimationDrawable) loadingImageView.getBackground();
		loadbox.setVisibility(View.VISIBLE);
		animationDrawable.start();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(resultCode==1&&requestCode==1){
			finish();
		}
	}
	
	public void restartChallenge(){
		if (!hasInternetConnected()) {
			// Offline, no request is sent; mold 1 makes the retry call restartChallenge again.
			error(null, 1, 1);
		} else {
			HttpUtils httpUtils = HttpUtils.getInstance();
			RequestParams params = new RequestParams();
			HttpRequest.HttpMethod requestType = HttpRequest.HttpMethod.POST;
			String url = "http://api.example/Super/Rise/OpenChallenge";
			params = new RequestParams();
			// Unlike ChallengeFailedActivity, this sends an empty challengeId rather than the
			// stored one, which GetInfoTask clears after a successful fetch.
			params.addQueryStringParameter("challengeId","");
			httpUtils.send(requestType, url, params, new RequestCallBack<String>() {
				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
					String result = responseInfo.result;
					if (validateSession(result)) {// 校验登录状态
						try {
							JSONObject ob = new JSONObject(result);
							String status = ob.getString("status");
							// Only status 1-001 continues; any other status is dropped silently,
							// while unparsable JSON shows the retry view.
							if ("1-001".equals(status)) {
								String resultData = ob.getString("result");
								handleSuccess(resultData);
							}
						} catch (JSONException e) {
							error(null, 0, 1);
						}
					}
				}
				@Override
				public void onFailure(HttpException error, String msg) {
					error(null, 0, 1);
				}
			});
		}
		
	}
	
	/**
	 * Stores the returned challenge id and opens SelectQuestionActivity. A parse failure shows the
	 * error view with a restart retry and keeps the activity open.
	 */
	public void handleSuccess(String json){
		try {
			JSONObject ob = new JSONObject(json);
			String P_challengeId = ob.getString("P_challengeId");
			spUtil.setChallengeID(P_challengeId);
			Intent intent = new Intent(ChallengeSucceedActivity.this,SelectQuestionActivity.class);
			startActivity(intent);
			finish();
		} catch (JSONException e) {
			e.printStackTrace();
			error(null, 0, 1);
			// Returning here skips the final finish, so the error view stays on screen.
			return;
		}
		finish();
	}
	
	/**
	 * mold picks the retry action: 1 reruns restartChallenge, and any other value reruns
	 * GetInfoTask.
	 */
	private void error(String msg,int type,final int mold){
		showExceptionView(frame_box, msg,type, new SetText() {		
			@Override
			public void onClick() {
				removeErrorView(frame_box);
				loadbox.setVisibility(View.VISIBLE);
				animationDrawable.start();
				if(mold==1){
					restartChallenge();
				}else{
					new GetInfoTask().execute();
				}
			}
		});
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Consumes the back key, so only the two buttons leave this screen.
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
		    // A null response or any status other than 200 returns null, which onPostExecute turns
		    // into the retry view.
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
			animationDrawable.stop();
			loadbox.setVisibility(View.GONE);
			// The loader is hidden and the layout shown before the result is checked, so a
			// rejected session or non-success status leaves the layout visible with unfilled
			// views.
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
							// For example P_useTime 90 gives minute 1 and second 30, shown as 用时 :
							// 1分30秒.
							minute=time/60;
							second=time%60;
							timeTv.setText("用时 : " + minute + "分" + second + "秒");
							// The flag is only ever set to true here; nothing in this code resets
							// it.
							if(resultObject.getLong("P_leftTime")<=0){
								CountDownUtil.isFinish = true;
							}
							// The stored id is cleared only after a fully parsed success, so a
							// retry after a failure still queries the same challenge.
							spUtil.setChallengeID("");
						}else {
							// ErrorCode2Msg turns the status code into the toast text; the stored
							// id is kept.
							CustomToast.showToast(ChallengeSucceedActivity.this,ErrorCode2Msg.getDefaultError(status), 0);
					     }
					} catch (JSONException e) {
						e.printStackTrace();
						error(null, 0, 0);
					}
				}
			}else{
				error(null, 0, 0);
			}
		}
	}	
}
