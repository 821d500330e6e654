/*
 * Shows a "level too low" notice when opening study-god mode fails, with a randomly chosen
 * illustration. Its button records a statistics event, opens RushAnswerActivity with pattern 1 and
 * closes this screen, and back simply closes it.
 */
package com.jalvonex.quickwork.ui.studygod;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.jalvonex.quickwork.R;
import com.jalvonex.quickwork.ui.ActivitySupport;
import com.jalvonex.quickwork.ui.question.RushAnswerActivity;
import com.jalvonex.quickwork.util.Tools;

/**
 * 开启学霸失败页面
 */
public class OpenXBFailActivity extends ActivitySupport {

	// 等级不足
	private int[] imgArr = { R.drawable.open_fail_anim1, R.drawable.open_fail_anim2, R.drawable.open_fail_anim3 };

	TextView back, help, tipContent, title;
	ImageView imgTip;
	Button openFail;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_open_xb_fail);
		initView();
	}

	private void initView() {
		title = (TextView) findViewById(R.id.title);
		title.setText("我是学霸");

		help = (TextView) findViewById(R.id.help);
		help.setVisibility(View.GONE);
		back = (TextView) findViewById(R.id.back);
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		imgTip = (ImageView) findViewById(R.id.img_tip);
		// The index from Tools.getRandom(3) must be below 3 to stay within the three entries of
		// imgArr.
		imgTip.setBackgroundResource(imgArr[Tools.getRandom(3)]);
		tipContent = (TextView) findViewById(R.id.tip_content);
		tipContent.setText("级别不足LV.3! 少年当努力，答题做学霸！");
		openFail = (Button) findViewById(R.id.open_fail);
		openFail.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				StatService.onEvent(OpenXBFailActivity.this, "xb_startFailed_goRush", "我是学霸-开启失败-去抢答区");
				Intent intent = new Intent(OpenXBFailActivity.this, RushAnswerActivity.class);
				// The pattern extra is set to 1 for RushAnswerActivity, and finish removes this
				// screen so back does not return to it.
				intent.putExtra("pattern", 1);
				startActivity(intent);
				finish();
			}
		});

	}
}
