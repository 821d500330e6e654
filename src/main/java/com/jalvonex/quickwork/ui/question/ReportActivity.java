/*
 * Shows a report dialog with a list of reasons and returns the chosen reason's numeric code to the
 * caller. init reads two extras. The isReport extra marks the item as already reported when
 * nonzero, and the adapter flag shows either the answer-incomplete or the question-incomplete
 * button. Every button shares one onClick that dispatches on its tag string, so each button's tag
 * in the layout must parse as an int.
 */
package com.jalvonex.quickwork.ui.question;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.jalvonex.quickwork.R;
import com.jalvonex.quickwork.config.KeyVaules;
import com.jalvonex.quickwork.ui.ActivitySupport;
import com.jalvonex.quickwork.util.CustomToast;

public class ReportActivity extends ActivitySupport implements View.OnClickListener{
	public static final String TAG = "ReportActivity";
	@ViewInject(R.id.ll_report_item)
	private LinearLayout ll_report_item;
	@ViewInject(R.id.ll_report_detail)
	private LinearLayout ll_report_detail;
	
	/**
	 * 无意义
	 */
	@ViewInject(R.id.bt_report_no_mean)
	private Button bt_report_no_mean;
	
	/**
	 * 不善良
	 */
	@ViewInject(R.id.bt_report_no_good)
	private Button bt_report_no_good;
	/**
	 * 脏话
	 */
	@ViewInject(R.id.bt_report_dirty_words)
	private Button bt_report_dirty_words;

	/**
	 * 抢答赚魔豆
	 */
	@ViewInject(R.id.bt_report_make_bean)
	private Button bt_report_make_bean;
	/**
	 * 广告
	 */
	@ViewInject(R.id.bt_report_make_ad)
	private Button bt_report_make_ad;
	/**
	 * 其他
	 */
	@ViewInject(R.id.bt_report_item_other)
	private Button bt_report_item_other;
	/**
	 * 取消
	 */
	@ViewInject(R.id.bt_report_item_cancle)
	private Button bt_report_item_cancle;
	
	/**
	 * 取消
	 */
	@ViewInject(R.id.bt_report_cancel)
	private Button bt_report_cancel;
	/**
	 * 确定
	 */
	@ViewInject(R.id.bt_report_confirm)
	private Button bt_report_confirm;
	

	@ViewInject(R.id.bt_report_ques_no_full)
	private Button bt_report_ques_no_full;
	
	@ViewInject(R.id.bt_report_ans_no_full)
	private Button bt_report_ans_no_full;
	
	/**
	 * True when the caller passed a nonzero isReport; it affects only the branch for tag 100.
	 */
	private boolean isReported; 

	/**
	 * Chooses which incomplete-content button is visible and which already-reported message is
	 * shown.
	 */
	boolean isfromadapter;
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.question_report_layout);
		ViewUtils.inject(this);
		init();
	}
	
	private void init(){
		isReported = getIntent().getIntExtra("isReport", 0) != 0 ? true : false;
		isfromadapter = getIntent().getBooleanExtra(KeyVaules.KEY_IN_FROM_ADAPTER,false);
		
		if (isfromadapter) {
			bt_report_ans_no_full.setVisibility(View.VISIBLE);
			bt_report_ques_no_full.setVisibility(View.GONE);
		}else{
			bt_report_ques_no_full.setVisibility(View.VISIBLE);
			bt_report_ans_no_full.setVisibility(View.GONE);
		}
		bt_report_no_mean.setOnClickListener(this);
		bt_report_no_good.setOnClickListener(this);
		bt_report_dirty_words.setOnClickListener(this);
		bt_report_make_bean.setOnClickListener(this);
		bt_report_make_ad.setOnClickListener(this);
		bt_report_item_other.setOnClickListener(this);
		bt_report_item_cancle.setOnClickListener(this);
		bt_report_confirm.setOnClickListener(this);
		bt_report_cancel.setOnClickListener(this);
		bt_report_ques_no_full.setOnClickListener(this);
		bt_report_ans_no_full.setOnClickListener(this);
		
	}
	@Override
	public void onClick(View v) {
		// 按钮的tag: 99取消, 100其他, 其余为举报类型
		int tagvalue = Integer.parseInt((String) v.getTag());
		// Tag 99 closes without setting a result.
		if (99 == tagvalue) {
			finish();
		}else if (100 == tagvalue) {
			// If already reported, a toast is shown and the screen closes. Otherwise the reason
			// list is swapped for the detail panel and no result is set yet.
			if (isReported) {
				if (isfromadapter) {
					CustomToast.showToast(ReportActivity.this,R.string.report_answer_exists, Toast.LENGTH_SHORT);
				}else {
					CustomToast.showToast(ReportActivity.this,R.string.report_exists, Toast.LENGTH_SHORT);
				}
				finish();
			}else {
				ll_report_detail.setVisibility(View.VISIBLE);
				ll_report_item.setVisibility(View.GONE);
			}
		}else {
			// Any other tag is the report type. It goes back on the launching intent itself, so
			// the caller receives its own extras plus key_report_type under result code 9. For
			// example, a tag of "3" returns 3.
			getIntent().putExtra("key_report_type", tagvalue);
			setResult(9,getIntent());
			finish();	
		}
	}
	@Override
	public void onBackPressed() {
		finish();
		super.onBackPressed();
	}
	
}
