/*
 * Shows a screen whose only exit is rest_btn. Pressing it logs a statistics event, returns result
 * code 1 to the caller and finishes.
 */
package com.jalvonex.quickwork.ui.studygod;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;

import com.baidu.mobstat.StatService;
import com.jalvonex.quickwork.R;
import com.jalvonex.quickwork.ui.ActivitySupport;

public class QuestionOverActivity extends ActivitySupport implements View.OnClickListener{

	private Button rest_btn;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.question_over_dialog);
		rest_btn = (Button) findViewById(R.id.rest_btn);
		rest_btn.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rest_btn:
			StatService.onEvent(QuestionOverActivity.this, "xb_select_rest_click","学霸-选题页-休息一下");
			setResult(1);
			finish();
			break;
		default:
			break;
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key is consumed and does nothing, so the caller always receives result code 1
		// through the button.
		if(keyCode == KeyEvent.KEYCODE_BACK){
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
