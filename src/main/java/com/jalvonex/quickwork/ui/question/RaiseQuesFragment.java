/*
 * Shows the screen where the user picks how to ask a question, either rush-answer mode or
 * multi-person chat mode, and launches QuizActivity with the matching ques_mode. Each onResume
 * fires two independent GET requests. One fills tv_how_many with a registration count in units of
 * ten thousand; the other decides through chatclickable whether the chat entry may open. The click
 * handler reads chatclickable, so until the second request answers it keeps the true set in
 * onCreateView or the value from the last response.
 */
package com.jalvonex.quickwork.ui.question;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.jalvonex.quickwork.R;
import com.jalvonex.quickwork.ui.BaseFragment;
import com.jalvonex.quickwork.util.CustomToast;

import org.json.JSONObject;

/**
 * 场景选择
 */
public class RaiseQuesFragment extends BaseFragment implements View.OnClickListener {
	@ViewInject(R.id.title)
	private TextView title;
	@ViewInject(R.id.rl_chat_mode)
	private RelativeLayout rl_chat_mode;
	@ViewInject(R.id.rl_qiangda_mode)
	private RelativeLayout rl_qiangda_mode;
	@ViewInject(R.id.tv_how_many)
	private TextView tv_how_many;
	
	/**
	 * Starts true and is reset to true on any parse or network failure; only a parsed count of
	 * exactly 0 sets it false.
	 */
	private boolean chatclickable;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.question_how_raise, container,
				false);
		ViewUtils.inject(this, view);
		title.setText(R.string.hint_my_question);
		rl_qiangda_mode.setOnClickListener(this);
		rl_chat_mode.setOnClickListener(this);
		chatclickable = true;
		return view;
	}

	@Override
	public void onResume() {
		requestRegistNum();
		super.onResume();
	}

	private void requestRegistNum() {

		// Without a connection neither request runs, and both the count text and chatclickable
		// keep their earlier values.
		if (hasInternetConnected()) {
			HttpUtils.getInstance().send(HttpRequest.HttpMethod.GET,
					"http://user.service.example/Account/GetRegistCount", new RequestCallBack<String>() {
						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							String result = responseInfo.result;
							JSONObject jsonobj;
							try {
								jsonobj = new JSONObject(result);
								String status = jsonobj.getString("status");
								// A status other than 1-001 leaves the text as it was; only
								// exceptions and network failure fall back to the default string.
								if ("1-001".equals(status)) {
									String num = jsonobj.getString("result");
									int num1 = Integer.parseInt(num);
									// Integer division truncates: a count of 1234567 shows as
									// "123万", and anything under 10000 shows as "0万".
									int num2 = num1 / 10000;
									tv_how_many.setText(num2 + "万");
								}
							} catch (Exception e) {
								e.printStackTrace();
								tv_how_many
										.setText(R.string.question_home_has_num);
							}
						}

						@Override
						public void onFailure(HttpException error, String msg) {
							tv_how_many
									.setText(R.string.question_home_has_num);
						}
					});

			HttpUtils.getInstance().send(HttpRequest.HttpMethod.GET,
					"http://zuoye.service.example/Iteration/User/GetUserTalkCount",
					new RequestCallBack<String>() {
						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							String result = responseInfo.result;
							JSONObject jsonobj;
							try {
								jsonobj = new JSONObject(result);
								String status = jsonobj.getString("status");
								if ("1-001".equals(status)) {
									String value = jsonobj.getString("result");
									// The result field is itself a JSON string holding a count
									// field, so it is parsed a second time.
									JSONObject valuejson = new JSONObject(value);
									String num = valuejson.getString("count");
									Integer numvalue = Integer.parseInt(num);
									// Only exactly 0 disables chat mode; any other count enables
									// it again.
									if (numvalue == 0) {
										chatclickable = false;
									} else {
										chatclickable = true;
									} 
								}
							} catch (Exception e) {
								e.printStackTrace();
								// A malformed response leaves chat mode allowed.
								chatclickable = true;
							}
						}

						@Override
						public void onFailure(HttpException error, String msg) {
							chatclickable = true;
						}
					});
		}

	}

	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {// ques_mode: 1抢答 3多人对话
		case R.id.rl_qiangda_mode:
			StatService.onEvent(getActivity(), "quizWay_rush_id", "提问方式页面-抢答模式");
			intent = new Intent(getActivity(), QuizActivity.class);
			intent.putExtra("ques_mode", 1);
			startActivity(intent);

			break;
		case R.id.rl_chat_mode:
			// When the latest count was 0, a toast is shown instead of launching; the null check
			// skips it if the fragment is detached from its activity.
			if (chatclickable) {
				StatService.onEvent(getActivity(), "quizWay_challenge_id",
						"提问方式页面-多人挑战");
				intent = new Intent(getActivity(), QuizActivity.class);
				intent.putExtra("ques_mode", 3);
				startActivity(intent);
			} else {
				
				if(getActivity() != null){
					CustomToast.showToast(getActivity(),
							R.string.quiz_chat_no_num, Toast.LENGTH_LONG);
				}
			}

			break;
		default:
			break;
		}

	}

}
