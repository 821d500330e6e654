/*
 * Lets the user pick a reward amount for a question from six fixed buttons, checked against their
 * bean balance fetched from the server. onCreate widens the container and binds the buttons. On
 * every onResume with a connection, the balance is requested, and the callback writes it into
 * reward_tv_myBean, sets hasload and hides the progress bar. The click listener parses that same
 * TextView back as the balance, so the callback and the listener share state only through that
 * text and hasload. An allowed choice finishes with result code 2 and the button text under
 * REWARD.
 */
package com.jalvonex.quickwork.ui.question;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.jalvonex.quickwork.R;
import com.jalvonex.quickwork.ui.ActivitySupport;
import com.jalvonex.quickwork.util.CustomToast;
import com.jalvonex.quickwork.util.LogUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 悬赏提问
 */
public class QuizRewardActivity extends ActivitySupport {
	/**
	 * Holds the balance as text; this is the only place the click handler reads the balance from.
	 */
	private TextView reward_tv_myBean;
	private Button reward_btn_five, reward_btn_ten, reward_btn_twenty,
			reward_btn_thirty, reward_btn_forth, reward_btn_fifty;
	private ProgressBar quiz_reward_bar;
	/**
	 * Becomes true once a non-"NL" balance has arrived. Until then every click only shows the
	 * loading toast.
	 */
	private boolean hasload;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.quiz_reward);
		initViews();
	}

	private void initViews() {
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int wh = dm.widthPixels;
		View v = findViewById(R.id.reward_rl_contain);
		ViewGroup.LayoutParams lay1 = v.getLayoutParams();
		lay1.width = wh;
		reward_tv_myBean = (TextView) findViewById(R.id.reward_tv_myBean);
		reward_btn_five = (Button) findViewById(R.id.reward_btn_five);
		reward_btn_forth = (Button) findViewById(R.id.reward_btn_forth);
		reward_btn_ten = (Button) findViewById(R.id.reward_btn_ten);
		reward_btn_twenty = (Button) findViewById(R.id.reward_btn_twenty);
		reward_btn_thirty = (Button) findViewById(R.id.reward_btn_thirty);
		reward_btn_fifty = (Button) findViewById(R.id.reward_btn_fifty);
		quiz_reward_bar = (ProgressBar) findViewById(R.id.quiz_reward_bar);
		reward_btn_five.setOnClickListener(listener);
		reward_btn_ten.setOnClickListener(listener);
		reward_btn_twenty.setOnClickListener(listener);
		reward_btn_thirty.setOnClickListener(listener);
		reward_btn_forth.setOnClickListener(listener);
		reward_btn_fifty.setOnClickListener(listener);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		finish();
		return super.onTouchEvent(event);
	}
	
	@SuppressLint("ShowToast")
	View.OnClickListener listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Button btn = (Button) v;
			// The button's label is the amount, so it has to be an integer string for the valueOf
			// call below.
			final String reward = btn.getText().toString();
			int currentReward = 0;
			// A non-numeric balance text, such as the "-" shown for "NL", leaves currentReward at
			// 0 because the parse exception is swallowed.
			if(!"NL".equals(reward_tv_myBean.getText().toString())){
				try {
					currentReward = Integer.valueOf(reward_tv_myBean.getText().toString());
				} catch (Exception e) { }
			}
			
			final int setReward = Integer.valueOf(reward);
			if(hasload){
				// Example: with a balance of "30", the button "20" passes and returns "20", while
				// the button "50" fails and shows the not-enough-beans toast.
				if(currentReward >= setReward){
					Intent data = new Intent();
					data.putExtra("REWARD", reward);
					setResult(2, data);
					finish();
				} else {
					CustomToast.showToast(QuizRewardActivity.this, R.string.modou_count_empty, Toast.LENGTH_SHORT);
				}
			}else {
				CustomToast.showToast(QuizRewardActivity.this, R.string.modou_count_load, Toast.LENGTH_SHORT);
			}
		}
	};
	
	@Override
	protected void onResume() {
		super.onResume();
		// Refetched on each resume, so coming back to this screen refreshes the balance. With no
		// connection the bar keeps showing and hasload keeps its previous value.
		if (hasInternetConnected()) {
			requestNetWork("http://user.service.example/User/GetUserBean");
		}
	}
	
	private void requestNetWork(final String url) {
		HttpUtils httpUtils = HttpUtils.getInstance();
		RequestParams params = new RequestParams();
		httpUtils.send(HttpRequest.HttpMethod.GET, url, params,
				new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						String result = responseInfo.result;
						String status = null;
						String results = null;
						// validateSession gates all parsing of the body; when it rejects the body,
						// nothing on screen changes.
						if (validateSession(result)) {
							try {
								JSONObject jsonObject = new JSONObject(result);
								status = jsonObject.getString("status");
								results = jsonObject.getString("result");
							} catch (JSONException e) {
								e.printStackTrace();
							}
							if ("1-001".equals(status)) {
								// An "NL" result displays "-" and does not set hasload, so a first
								// load that ends here keeps choices blocked.
								if("NL".equals(results)){
									reward_tv_myBean.setText("-");
								} else {
									reward_tv_myBean.setText(results);
									hasload = true;
								}
								quiz_reward_bar.setVisibility(View.GONE);
							}
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						// Failure is only logged: the progress bar stays visible and hasload is
						// left as it was.
						LogUtil.i("aaa", msg);
					}
				});
	}
}
