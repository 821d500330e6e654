/*
 * Asks whether to abandon the current challenge. no_quit_img logs an event and, when online, runs
 * RequestGiveUpTask. That task POSTs the saved challenge ID and, on status "1-001", returns result
 * code 2 and finishes. yes_quit_img and the back key just close the screen without setting a
 * result.
 */
package com.jalvonex.quickwork.ui.studygod;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.jalvonex.quickwork.R;
import com.jalvonex.quickwork.config.ErrorCode2Msg;
import com.jalvonex.quickwork.ui.ActivitySupport;
import com.jalvonex.quickwork.util.CustomToast;

import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class QuitChallengeActivity extends ActivitySupport implements View.OnClickListener{

	public static final String TAG = "QuitChallengeActivity";
	
	@ViewInject(R.id.no_quit_img)
	private ImageView no_quit_btn;
	@ViewInject(R.id.yes_quit_img)
	private ImageView yes_quit_btn;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.studygod_quit_challenge_layout);
		ViewUtils.inject(this);
		
		no_quit_btn.setOnClickListener(this);
		yes_quit_btn.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.no_quit_img:
			StatService.onEvent(QuitChallengeActivity.this, "xb_select_giveup_ok","学霸-选题页-放弃任务提示-放弃");
			// When offline, the click does nothing beyond the logged event.
			if (hasInternetConnected()) {
				new RequestGiveUpTask().execute();
			}
			break;
		case R.id.yes_quit_img:
			StatService.onEvent(QuitChallengeActivity.this, "xb_select_giveup_cancel","学霸-选题页-放弃任务提示-继续挑战");
			finish();
			break;
		default:
			break;
		}
	}
	
	@Override
	public void onBackPressed() {
		finish();
		super.onBackPressed();
	}
	
	/**
	 * doInBackground runs the POST off the main thread; onPostExecute handles the outcome on the
	 * main thread, where toasts and finish are allowed.
	 */
	class RequestGiveUpTask extends AsyncTask<String, Integer, String>{

		@Override
		protected String doInBackground(String... params) {
			Map<String, String> map = new HashMap<String, String>();
			map.put("challengeId", spUtil.getChallengeID());
			HttpResponse response = HttpUtils.getInstance().sendHttpPost("http://api.example/Super/Rise/GiveUpChallenge", map, false);
			// The body is returned only for HTTP 200. A null response, another status code or a
			// failure reading the entity all yield null.
			if(response!=null&&response.getStatusLine().getStatusCode()==200){
				try {
					return EntityUtils.toString(response.getEntity(),"UTF-8");
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			return null;
		}
		
		@Override
		protected void onPostExecute(String result) {
			// A null result means the request itself failed, so a generic retry toast is shown.
			if(result==null){
				CustomToast.showToast(QuitChallengeActivity.this, "网络请求失败，请稍后重试", Toast.LENGTH_SHORT);
				return;
			}
			if(result!=null&&validateSession(result)){
				try {
					JSONObject jsonObject = new JSONObject(result);
					if("1-001".equals(jsonObject.getString("status"))){
						setResult(2);
						finish();
					}else{
						// Any non-success status is turned into a message by ErrorCode2Msg and the
						// screen stays open for another try.
						CustomToast.showToast(QuitChallengeActivity.this, ErrorCode2Msg.getDefaultError(jsonObject.getString("status")), Toast.LENGTH_SHORT);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}
}
