package com.jalvonex.quickwork.ui.msg;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.jalvonex.quickwork.R;
import com.jalvonex.quickwork.im.FzClientService;
import com.jalvonex.quickwork.im.MsgSharePrerence;
import com.jalvonex.quickwork.manager.MsgSetManager;
import com.jalvonex.quickwork.ui.ActivitySupport;

/**
 * 功能描述: 消息设置<br>
 */
public class MsgConfigActivity extends ActivitySupport implements
		View.OnClickListener {

	@ViewInject(R.id.header_tv_back)
	private TextView left;
	@ViewInject(R.id.header_tv_title)
	private TextView title;
	@ViewInject(R.id.answerpush)
	private ImageView answerpush;
	@ViewInject(R.id.adoptpush)
	private ImageView adoptpush;
	@ViewInject(R.id.assistmepush)
	private ImageView assistmepush;
	@ViewInject(R.id.syspush)
	private ImageView syspush;
	@ViewInject(R.id.enemy_online_push)
	private ImageView enemy_online_push;
	@ViewInject(R.id.praisepush)
	private ImageView praisepush;
	@ViewInject(R.id.set_shengyin)
	private ImageView set_shengyin;
	@ViewInject(R.id.set_zhendong)
	private ImageView set_zhendong;
	/** 后台（离线）推送：开为2，关为3 */
	@ViewInject(R.id.sysmsgpush)
	private ImageView sysmsgpush;

	private MsgSharePrerence sp;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.settings_msg_config);
		sp = MsgSharePrerence.getInstance(this);
		ViewUtils.inject(this);
		left.setVisibility(View.VISIBLE);
		left.setText("设置");
		title.setText("消息设置");
		left.setOnClickListener(this);
		init();
	}

	private void init() {
		setMode(answerpush, sp.getAcceptAnswerStatus());
		setMode(adoptpush, sp.getAcceptAdoptStatus());
		setMode(assistmepush, sp.getAcceptAssistStatus());
		setMode(syspush, sp.getAcceptSysMsgStatus());
		setMode(enemy_online_push, sp.getEnemyOnline());
		setMode(praisepush, sp.getPraise());
		setMode(set_shengyin, sp.getSoundStatus());
		setMode(set_zhendong, sp.getVibrationsStatus());
		setMode(sysmsgpush, sp.getPushType() != 3);

		answerpush.setOnClickListener(this);
		adoptpush.setOnClickListener(this);
		assistmepush.setOnClickListener(this);
		syspush.setOnClickListener(this);
		enemy_online_push.setOnClickListener(this);
		praisepush.setOnClickListener(this);
		set_shengyin.setOnClickListener(this);
		set_zhendong.setOnClickListener(this);
		sysmsgpush.setOnClickListener(this);
	}

	private void setMode(ImageView modestatus, boolean status) {
		if (status) {
			modestatus.setImageResource(R.drawable.set_checkbox_open);
		} else {
			modestatus.setImageResource(R.drawable.set_checkbox_close);
		}
	}

	@Override
	public void onClick(View v) {
		boolean value;
		switch (v.getId()) {
		case R.id.header_tv_back:
			finish();
			return;
		case R.id.answerpush:
			value = !sp.getAcceptAnswerStatus();
			sp.setAcceptAnswerStatus(value);
			break;
		case R.id.adoptpush:
			value = !sp.getAcceptAdoptStatus();
			sp.setAcceptAdoptStatus(value);
			break;
		case R.id.assistmepush:
			value = !sp.getAcceptAssistStatus();
			sp.setAcceptAssistStatus(value);
			break;
		case R.id.syspush:
			value = !sp.getAcceptSysMsgStatus();
			sp.setAcceptSysMsgStatus(value);
			break;
		case R.id.enemy_online_push:
			value = !sp.getEnemyOnline();
			sp.saveEnemyOnline(value);
			break;
		case R.id.praisepush:
			value = !sp.getPraise();
			sp.savePraise(value);
			break;
		case R.id.set_shengyin:
			value = !sp.getSoundStatus();
			sp.setSoundStatus(value);
			break;
		case R.id.set_zhendong:
			value = !sp.getVibrationsStatus();
			sp.setVibrationsStatus(value);
			break;
		case R.id.sysmsgpush:
			value = sp.getPushType() == 3;
			setPushType(value ? 2 : 3);
			break;
		default:
			return;
		}
		setMode((ImageView) v, value);
	}

	/** 保存推送方式，通知服务器，并重连IM使登录指令带上新的方式 */
	private void setPushType(int pushType) {
		sp.savePushType(pushType);
		MsgSetManager.getInstance(this).setPushType(pushType + "");
		stopService(new Intent(this, FzClientService.class));
		startService(new Intent(this, FzClientService.class));
	}
}
