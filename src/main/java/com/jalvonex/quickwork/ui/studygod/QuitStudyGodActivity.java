/*
 * Confirms whether to give up the fifth question. no_quit_btn logs the "giveup" event, returns
 * result code 8 and finishes; yes_quit_btn logs the "cancel" event and finishes without a result.
 * The back key also finishes without setting a result.
 */
package com.jalvonex.quickwork.ui.studygod;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.baidu.mobstat.StatService;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.jalvonex.quickwork.R;
import com.jalvonex.quickwork.ui.ActivitySupport;

public class QuitStudyGodActivity extends ActivitySupport implements View.OnClickListener{

	public static final String TAG = "QuitStudyGodActivity";
	@ViewInject(R.id.no_quit_btn)
	private ImageView no_quit_btn;
	@ViewInject(R.id.yes_quit_btn)
	private ImageView yes_quit_btn;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.chat_quit_studygod_layout);
		ViewUtils.inject(this);
		no_quit_btn.setOnClickListener(this);
		yes_quit_btn.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.no_quit_btn:
			StatService.onEvent(QuitStudyGodActivity.this, "xb_giveup_answer_five_giveup","学霸-放弃第五题-放弃");
			// Result code 8 is the only value this screen sets, so a caller can treat any other
			// outcome as not giving up.
			setResult(8);
			finish();		
			break;
		case R.id.yes_quit_btn:
			StatService.onEvent(QuitStudyGodActivity.this, "xb_giveup_answer_five_cancel","学霸-放弃第五题-不放弃");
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
