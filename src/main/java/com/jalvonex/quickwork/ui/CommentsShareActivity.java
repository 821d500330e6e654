/*
 * Shows the ask and answer times of a solved question and how long solving took, and opens a share
 * dialog for it. All values come from string extras of the launching intent: q_time and a_time are
 * shown as hour and minute, d_time fills the headline, and q_sub, d_time and qId are passed on
 * when share is tapped. The running instance is kept in the static mContext and cleared in
 * onDestroy.
 */
package com.jalvonex.quickwork.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalvonex.quickwork.MainApplication;
import com.jalvonex.quickwork.R;
import com.jalvonex.quickwork.ui.studygod.CommentsShareDialogActivity;

public class CommentsShareActivity extends ActivitySupport {
	/**
	 * Static reference to the latest created instance; onDestroy clears it only if it still points
	 * here, so destroying an older instance does not wipe a newer one.
	 */
	public static  Activity mContext;
	private LinearLayout back;
	private Intent getIntent;
	private Button share;
	private TextView solveTime, askTime, timeDifference;
	ImageView bottomBg;
	private ImageView icon;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_share);
		MainApplication.IS_REFRESH = true;
		mContext = this;
		// initView must run first, since it assigns getIntent and the views that initViewData
		// reads.
		initView();
		initViewData();
	}
	@Override
	public void onDestroy() {
		if (mContext == this) {
			mContext = null;
		}
		super.onDestroy();
	}
	private void initViewData() {
		// Takes the part after the first space and splits it on colons, so a value ending in "
		// 09:30:00" shows "09时30分"; a value with no space or colon throws here.
		String[] askTimeText = getIntent.getStringExtra("q_time").split(" ");
		String[] askTimeText1 = askTimeText[1].split(":");
		String[] solveTimeText = getIntent.getStringExtra("a_time").split(" ");
		String[] solveTimeText1 = solveTimeText[1].split(":");
		askTime.setText(askTimeText1[0] + "时" + askTimeText1[1] + "分");
		solveTime.setText(solveTimeText1[0] + "时" + solveTimeText1[1] + "分");
		SpannableString builder1 = new SpannableString(getIntent.getStringExtra("d_time") + " 难题被秒杀");
		// Colors the first three characters, the start of d_time; the appended suffix keeps the
		// text long enough for this range even when d_time is short.
		builder1.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.my_red1)), 0, 3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		timeDifference.setText(builder1);
		
		// Set after initView, so this listener, which also passes qId, replaces the one attached
		// there.
		share.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(CommentsShareActivity.this, CommentsShareDialogActivity.class);
				intent.putExtra("subject", getIntent.getStringExtra("q_sub"));
				intent.putExtra("timeDifference", getIntent.getStringExtra("d_time"));
				intent.putExtra("qid", getIntent.getStringExtra("qId"));
				startActivity(intent);
			}
		});
		back.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	private void initView() {
		getIntent = getIntent();
		solveTime = (TextView) findViewById(R.id.solve_time);
		askTime = (TextView) findViewById(R.id.ask_time);
		timeDifference = (TextView) findViewById(R.id.time_difference);
		share = (Button) findViewById(R.id.share);
		back = (LinearLayout) findViewById(R.id.back_home);
		
		icon = (ImageView) findViewById(R.id.icon);
		RelativeLayout.LayoutParams rp = (android.widget.RelativeLayout.LayoutParams) icon.getLayoutParams();
		// Square icon half the screen width, e.g. 540 px on a 1080 px wide screen.
		rp.width = getPhoneWith() / 2;
		rp.height = rp.width;
		icon.setLayoutParams(rp);
		
		bottomBg = (ImageView) findViewById(R.id.bottom_bg);
		RelativeLayout.LayoutParams layoutParams = (android.widget.RelativeLayout.LayoutParams) bottomBg.getLayoutParams();
		// Keeps a 720:224 ratio to the screen width: 1080 px wide gives 1080 / 720 * 224 = 336 px
		// high.
		layoutParams.height = (int) ((0.0 + getPhoneWith()) / 720 * 224);
		bottomBg.setLayoutParams(layoutParams);
		share.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(CommentsShareActivity.this, CommentsShareDialogActivity.class);
				intent.putExtra("subject", getIntent.getStringExtra("q_sub"));
				intent.putExtra("timeDifference", getIntent.getStringExtra("d_time"));
				startActivity(intent);
			}
		});
	}
}
