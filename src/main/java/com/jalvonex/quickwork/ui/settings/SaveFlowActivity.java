/*
 * Shows three data-saving switches, loads them from SharePreferenceUtil in init and writes them
 * back in onPause. A click on a switch first turns all three off through clearother and then sets
 * the clicked one to the opposite of its earlier value. As a result, at most one switch is on
 * after any click. Changes are kept only in fields until the activity pauses.
 */
package com.jalvonex.quickwork.ui.settings;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.jalvonex.quickwork.R;
import com.jalvonex.quickwork.ui.ActivitySupport;
import com.jalvonex.quickwork.util.SharePreferenceUtil;

/**
 * 功能描述: 省流量设置<br>
 */
public class SaveFlowActivity extends ActivitySupport implements
		View.OnClickListener {

	@ViewInject(R.id.header_tv_back)
	private TextView left;
	@ViewInject(R.id.header_tv_title)
	private TextView title;
	@ViewInject(R.id.savemodestatus)
	private ImageView savemodestatus;
	@ViewInject(R.id.showimagestatus)
	private ImageView showimagestatus;
	@ViewInject(R.id.notwifisavestatus)
	private ImageView notwifisavestatus;

	private SharePreferenceUtil spUitl;

	private boolean savemode;// 省流量模式
	private boolean showimage; // 是否显示图片
	private boolean notwifisave; // 非wifi网络下不加载图片

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.settings_save_flow);
		spUitl = new SharePreferenceUtil(this);
		// Fills the @ViewInject fields from the layout set just above, so they are null until this
		// runs and must not be used before it.
		ViewUtils.inject(this);
		left.setVisibility(View.VISIBLE);
		title.setText("省流量设置");
		left.setText("个人资料");
		left.setOnClickListener(this);

		init();
	}

	private void init() {
		savemode = spUitl.getIsSaveModeStatus();
		showimage = spUitl.getIsShowImgStatus();
		notwifisave = spUitl.getIsNotWifiSaveStatus();

		setMode(savemodestatus, savemode);
		setMode(showimagestatus, showimage);
		setMode(notwifisavestatus, notwifisave);

		savemodestatus.setOnClickListener(this);
		showimagestatus.setOnClickListener(this);
		notwifisavestatus.setOnClickListener(this);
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
		boolean old;
		switch (v.getId()) {
		case R.id.header_tv_back:
			finish();
			break;
		// For example, with savemode on, clicking it gives old true, clears all and sets it false,
		// leaving every switch off; clicking showimage then turns only showimage on.
		case R.id.savemodestatus:
			old = savemode;
			clearother();
			setMode(savemodestatus, !old);
			savemode = !old;
			break;
		case R.id.showimagestatus:
			old = showimage;
			clearother();
			setMode(showimagestatus, !old);
			showimage = !old;
			break;
		case R.id.notwifisavestatus:
			old = notwifisave;
			clearother();
			setMode(notwifisavestatus, !old);
			notwifisave = !old;
			break;
		}

	}

	/**
	 * 功能描述：设置全部模式为false
	 */
	private void clearother() {
		setMode(savemodestatus, false);
		setMode(showimagestatus, false);
		setMode(notwifisavestatus, false);
		savemode = false;
		showimage = false;
		notwifisave = false;
	}

	@Override
	protected void onPause() {
		// Saving on pause also covers leaving through back or the header, since both finish the
		// activity, which pauses it first.
		spUitl.setIsSaveModeStatus(savemode);
		spUitl.setIsShowImgStatus(showimage);
		spUitl.setIsNotWifiSaveStatus(notwifisave);
		super.onPause();
	}

	/**
	 * 功能描述：物理手机按键的返回事件
	 */
	@Override
	public void onBackPressed() {
		finish();
		super.onBackPressed();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}
}
