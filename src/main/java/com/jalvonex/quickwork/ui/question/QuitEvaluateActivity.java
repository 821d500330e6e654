/*
 * Asks the user to rate an answer. The intent extras are copied into fields once, in onCreate.
 * Declining logs an event and returns result code 2. Accepting forwards those extras to
 * EvaluateActivity, sets MainApplication.IS_REFRESH to true and closes this prompt. Back press
 * simply finishes.
 */
package com.jalvonex.quickwork.ui.question;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.jalvonex.quickwork.MainApplication;
import com.jalvonex.quickwork.R;
import com.jalvonex.quickwork.ui.ActivitySupport;

/**
 * 对话框
 */
public class QuitEvaluateActivity extends ActivitySupport implements View.OnClickListener {

	public static final String TAG = "QuitAnswerActivity";

	@ViewInject(R.id.no_quit_btn)
	private Button no_quit_btn;
	@ViewInject(R.id.yes_quit_btn)
	private Button yes_quit_btn;

	@ViewInject(R.id.message)
	private TextView msgTextView;
	@ViewInject(R.id.message2)
	private TextView msgTextView2;

	private String aid;
	private String qid;
	private String name;
	private String tw_userId;
	private String answer_userId;
	private int moBeanCount;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.evaluate_quit_layout);
		ViewUtils.inject(this);
		msgTextView.setText("有答案了，赏个评价吧!");
		msgTextView2.setText("评价满意返20%魔豆!");
		no_quit_btn.setText("暂不评价");
		yes_quit_btn.setText("现在评价");
		no_quit_btn.setOnClickListener(this);
		yes_quit_btn.setOnClickListener(this);
		initData();
	}

	/**
	 * Missing string extras stay null, and a missing moBeanCount becomes 0.
	 */
	private void initData() {
		aid = getIntent().getStringExtra("aid");
		qid = getIntent().getStringExtra("qid");
		name = getIntent().getStringExtra("name");
		tw_userId = getIntent().getStringExtra("tw_userId");
		answer_userId = getIntent().getStringExtra("answer_userId");
		moBeanCount = getIntent().getIntExtra("moBeanCount", 0);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.no_quit_btn:
			StatService.onEvent(this, "cancel_evaluate_id", "取消评价");
			setResult(2);
			finish();
			break;
		case R.id.yes_quit_btn:
			StatService.onEvent(this, "commit_evaluate_id", "确定评价");
			Intent intent = new Intent(QuitEvaluateActivity.this, EvaluateActivity.class);
			intent.putExtra("aid", aid);
			intent.putExtra("qid", qid);
			intent.putExtra("name", name);
			intent.putExtra("tw_userId", tw_userId);
			// Both of these values are sent as strings, so EvaluateActivity has to read them with
			// getStringExtra. A null answer_userId arrives as the text "null".
			intent.putExtra("answer_userId", answer_userId + "");
			intent.putExtra("moBeanCount", moBeanCount + "");
			// The shared refresh flag is raised only on the accept path, before the rating screen
			// starts.
			MainApplication.IS_REFRESH = true;
			startActivity(intent);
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

}
