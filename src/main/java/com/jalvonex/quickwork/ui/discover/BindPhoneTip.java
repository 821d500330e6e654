/*
 * Shows a prompt asking the user to bind a phone number before claiming a prize, reusing the
 * quit-confirmation layout with new texts. Cancel, Back and the confirm button all close it;
 * confirm first opens BindPhoneActivity.
 */
package com.jalvonex.quickwork.ui.discover;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.jalvonex.quickwork.R;
import com.jalvonex.quickwork.ui.ActivitySupport;
import com.jalvonex.quickwork.ui.settings.BindPhoneActivity;

public class BindPhoneTip extends ActivitySupport implements View.OnClickListener {
	public static final String TAG = "QuitAnswerActivity";

	@ViewInject(R.id.no_quit_btn)
	private Button no_quit_btn;
	@ViewInject(R.id.yes_quit_btn)
	private Button yes_quit_btn;
	@ViewInject(R.id.message)
	private TextView msgTextView;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.evaluate_quit_layout);
		ViewUtils.inject(this);
		// Overrides the layout's texts, since the layout belongs to the quit-answer prompt.
		msgTextView.setText("亲，发奖咋联系？先绑定手机再兑奖哦~");
		no_quit_btn.setText("取消");
		yes_quit_btn.setText("立即绑定");
		no_quit_btn.setOnClickListener(this);
		yes_quit_btn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.no_quit_btn:
			finish();
			break;
		case R.id.yes_quit_btn:
			Intent intent=new Intent();
			intent.setClass(this, BindPhoneActivity.class);
			startActivity(intent);
			// Closing after the launch keeps this prompt out of the back stack once binding
			// starts.
			finish();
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
