/*
 * Shows a two-button give-up prompt for a discussion challenge and logs the choice as a Baidu
 * StatService event. Only the give-up path sends a result code back.
 */
package com.jalvonex.quickwork.ui.question;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.baidu.mobstat.StatService;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.jalvonex.quickwork.R;
import com.jalvonex.quickwork.ui.ActivitySupport;

/**
 * 对话框
 */
public class QuitAnswerChanllengeActivity extends ActivitySupport implements View.OnClickListener {

	public static final String TAG = "QuitAnswerChanllengeActivity";

	@ViewInject(R.id.no_quit_btn)
	private ImageView no_quit_btn;
	@ViewInject(R.id.yes_quit_btn)
	private ImageView yes_quit_btn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.chat_quit_answer_layout_cg);
		ViewUtils.inject(this);
		no_quit_btn.setOnClickListener(this);
		yes_quit_btn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Logs the give-up event and returns result code 6. The other button and back press finish
		// without calling setResult, so the caller receives a canceled result.
		case R.id.no_quit_btn:
			StatService.onEvent(this, "discuss_giveUp_id", "讨论页面-放弃");
			setResult(6);
			finish();
			break;
		case R.id.yes_quit_btn:
			StatService.onEvent(this, "discuss_no_giveUp_id", "讨论页面-不放弃");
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
