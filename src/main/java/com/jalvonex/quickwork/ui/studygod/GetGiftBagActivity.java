/*
 * Shows the gift bag a user receives on promotion, using the "whereFrom" int and the serialized
 * UpGreadResultBean from the intent. With whereFrom 0 (also the default) the plus sign and second
 * gift are hidden; otherwise the second gift gets a rank bubble background when StudyGodCode has
 * one. The texts show the VIP days and how many people compete for the next rank. OK logs a Baidu
 * stat event and closes the screen.
 */
package com.jalvonex.quickwork.ui.studygod;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.jalvonex.quickwork.R;
import com.jalvonex.quickwork.bean.UpGreadResultBean;
import com.jalvonex.quickwork.config.StudyGodCode;
import com.jalvonex.quickwork.ui.ActivitySupport;

public class GetGiftBagActivity extends ActivitySupport {
	private int whereFrom;//0是晋级对话框过来的
	UpGreadResultBean bean;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_get_gift_bag2);
		initView();
	}
	private void initView(){
	
		Intent intent = getIntent();
		whereFrom = intent.getIntExtra("whereFrom",0);
		// This extra is required: its fields are read below without a null check.
		bean = (UpGreadResultBean)intent.getSerializableExtra("GreadResultBean");
		
		TextView gift1 = (TextView)findViewById(R.id.gift1);//礼包  网址	
		TextView add = (TextView)findViewById(R.id.add);
		TextView gift2 = (TextView)findViewById(R.id.gift2);//礼包  称号 
		TextView num = (TextView)findViewById(R.id.num);
		Button ok = (Button)findViewById(R.id.ok);
		if(whereFrom==0){//晋级过来的 
			
			add.setVisibility(View.GONE);//中间的加号去除
			gift2.setVisibility(View.GONE);
		}else{

			// -1 means no bubble exists for this level, so the background is left as is. The
			// second call normalizes the level through an int, turning "03" into "3"; a
			// non-numeric level throws NumberFormatException.
			if(StudyGodCode.getRightQipao(bean.P_level)!=-1)
			gift2.setBackgroundResource(StudyGodCode.getRightQipao(String.valueOf(Integer.parseInt(bean.P_level))));
		}
		String gift = bean.P_vipDay+"天魔方格VIP会员\n"+"(登录www.homework.example使用)";
		gift1.setText(gift);
		// The target rank is the current level plus one. For example, P_level "2" looks up the
		// name for "3".
		num.setText(bean.P_riseCount+"人正在竞争【"+StudyGodCode.getRankName(String.valueOf(Integer.parseInt(bean.P_level)+1))+"】称号");
		ok.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				StatService.onEvent(GetGiftBagActivity.this, "xb_giftbag_continue",
						"学霸-领取礼包-继续晋级");
				finish();
			}
		});
	}
}
