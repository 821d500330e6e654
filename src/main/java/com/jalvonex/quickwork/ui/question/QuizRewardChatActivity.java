/*
 * Lets the user choose a reward for a multi-person chat question from three fixed buttons, allowed
 * only up to the bean balance the server reports. onCreate sizes the container to screen width and
 * wires the buttons to one listener. Each onResume with a connection fetches the balance; the
 * callback puts it in reward_tv_myBean and sets hasload. The listener later parses that text back
 * to compare against the pressed amount. A valid pick returns result code 2 with the amount string
 * under REWARD.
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
 * 多人聊天悬赏金额选择
 */
public class QuizRewardChatActivity extends ActivitySupport {
	private TextView reward_tv_myBean;
	private ProgressBar quiz_reward_bar;
	/**
	 * False until a balance other than "NL" has been received; while false, a click only shows the
	 * loading toast.
	 */
	private boolean hasload;
	private Button reward_btn_fifty, reward_btn_eighty, reward_btn_hundred;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.quiz_chat_reward);
		initViews();
	}

	private void initViews() {
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		final int wh = dm.widthPixels;
		View v = findViewById(R.id.reward_rl_contain);
		ViewGroup.LayoutParams lay1 = v.getLayoutParams();
		lay1.width = wh;
		reward_tv_myBean = (TextView) findViewById(R.id.reward_tv_myBean);
		reward_btn_fifty = (Button) findViewById(R.id.reward_btn_fifty);
		reward_btn_eighty = (Button) findViewById(R.id.reward_btn_eighty);
		reward_btn_hundred = (Button) findViewById(R.id.reward_btn_hundred);
		quiz_reward_bar = (ProgressBar) findViewById(R.id.quiz_reward_bar);
		reward_btn_fifty.setOnClickListener(listener);
		reward_btn_eighty.setOnClickListener(listener);
		reward_btn_hundred.setOnClickListener(listener);
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		finish();
		// Reached only for touches no child view handled, so tapping outside the panel dismisses
		// it without a result.
		return super.onTouchEvent(event);
	}
	
	@SuppressLint("ShowToast")
	View.OnClickListener listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Button btn = (Button) v;
			final String reward = btn.getText().toString();
			int currentReward = 0;
			// When the text is not a number, including the "-" placeholder, the empty catch keeps
			// currentReward at 0.
			if (!"NL".equals(reward_tv_myBean.getText().toString())) {
				try {
					currentReward = Integer.valueOf(reward_tv_myBean.getText()
							.toString());
				} catch (Exception e) {}
			}

			// The amount is taken from the button label, which must parse as an integer.
			final int setReward = Integer.valueOf(reward);
			if (hasload) {
				// Example: a balance of "80" allows 50 and 80, but pressing 100 shows the
				// not-enough-beans toast and keeps the screen open.
				if (currentReward >= setReward) {
					Intent data = new Intent();
					data.putExtra("REWARD", reward);
					setResult(2, data);
					finish();
				} else {
					CustomToast.showToast(QuizRewardChatActivity.this,
							R.string.modou_count_empty, Toast.LENGTH_SHORT);
				}
			} else {
				CustomToast.showToast(QuizRewardChatActivity.this,
						R.string.modou_count_load, Toast.LENGTH_SHORT);
			}
		}
	};

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, so the balance is refreshed each time the screen comes back;
		// without a connection nothing is requested.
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
						String status = null;
						String result = responseInfo.result;
						String results = null;
						if (validateSession(result)) {
							try {
								JSONObject jsonObject = new JSONObject(result);
								status = jsonObject.getString("status");
								results = jsonObject.getString("result");
							} catch (JSONException e) {
								e.printStackTrace();
							}
							if ("1-001".equals(status)) {
								// "NL" shows "-" and does not set hasload, so it cannot make a
								// choice possible.
								if ("NL".equals(results)) {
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
						// The error is logged only; the screen keeps its earlier balance and
						// loading state.
						LogUtil.i("aaa", msg);
					}
				});
	}
}
