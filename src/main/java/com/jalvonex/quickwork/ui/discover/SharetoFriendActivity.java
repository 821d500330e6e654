package com.jalvonex.quickwork.ui.discover;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.framework.utils.UIHandler;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qq.QQClientNotExistException;
import cn.sharesdk.tencent.weibo.TencentWeibo;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;
import cn.sharesdk.wechat.utils.WechatClientNotExistException;

import com.jalvonex.quickwork.R;
import com.jalvonex.quickwork.manager.MessageTempletManager;
import com.jalvonex.quickwork.task.ShareRewardTask;
import com.jalvonex.quickwork.ui.ActivitySupport;
import com.jalvonex.quickwork.util.CustomToast;

import java.util.HashMap;

/**
 * 爱分享：把应用分享给朋友，分享成功后领取奖励
 */
public class SharetoFriendActivity extends ActivitySupport implements
		PlatformActionListener, Handler.Callback {

	/** 格子位置同时索引images、classnames和platforms */
	private static int[] images = { R.drawable.logo_qq, R.drawable.logo_wechat,
			R.drawable.logo_tencentweibo, R.drawable.logo_sinaweibo,
			R.drawable.logo_wechatmoments };
	private static String[] classnames = { "QQ", "微信", "腾讯微博", "新浪微博", "朋友圈" };
	private static String[] platforms = { QQ.NAME, Wechat.NAME,
			TencentWeibo.NAME, SinaWeibo.NAME, WechatMoments.NAME };

	private String sharetitle;
	private String sharecontent;
	private String downloadurl;
	private String imgurl;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.discover_share);
		TextView back = (TextView) findViewById(R.id.header_tv_back);
		back.setVisibility(View.VISIBLE);
		back.setText("发现");
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		((TextView) findViewById(R.id.header_tv_title)).setText("爱分享");

		MessageTempletManager templet = MessageTempletManager.getInstance(this);
		sharetitle = templet.getShareTitle();
		sharecontent = templet.getRandomShareInfo();
		downloadurl = getResources().getString(R.string.share_download);
		imgurl = getResources().getString(R.string.share_logo_img);
		ShareSDK.initSDK(this);

		GridView classgroup = (GridView) findViewById(R.id.gv_classgroup);
		classgroup.setSelector(new ColorDrawable(0));
		classgroup.setAdapter(new ShareAdapter());
		classgroup.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if (hasInternetConnected()) {
					share(position);
				}
			}
		});
	}

	private void share(int position) {
		Platform platform = ShareSDK.getPlatform(this, platforms[position]);
		if (platform == null) {
			return;
		}
		// 移除已授权的账号
		if (platform.isValid()) {
			platform.removeAccount();
		}
		platform.setPlatformActionListener(this);
		Platform.ShareParams sp = new Platform.ShareParams();
		sp.setTitle(sharetitle);
		sp.setTitleUrl(downloadurl);
		sp.setText(sharecontent);
		sp.setImageUrl(imgurl);
		sp.setSiteUrl(downloadurl);
		sp.setUrl(downloadurl);
		if (position == 2 || position == 3) {
			// 微博的链接放在正文里
			sp.setText(sharecontent + downloadurl);
		} else if (position == 1 || position == 4) {
			sp.setShareType(4);
		}
		platform.share(sp);
		CustomToast.showToast(this, "加载" + classnames[position] + "中", 0);
	}

	@Override
	public void onComplete(Platform platform, int action,
			HashMap<String, Object> res) {
		Message msg = new Message();
		msg.arg1 = 1;
		msg.obj = platform;
		UIHandler.sendMessage(msg, this);
	}

	@Override
	public void onError(Platform platform, int action, Throwable t) {
		t.printStackTrace();
		Message msg = new Message();
		msg.arg1 = 2;
		msg.obj = t;
		UIHandler.sendMessage(msg, this);
	}

	@Override
	public void onCancel(Platform platform, int action) {
	}

	/** arg1：1成功，2失败 */
	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.arg1) {
		case 1:
			new ShareRewardTask(this).execute(((Platform) msg.obj).getId() + "");
			break;
		case 2:
			if (msg.obj instanceof WechatClientNotExistException) {
				CustomToast.showToast(this, R.string.wechat_client_inavailable, 0);
			} else if (msg.obj instanceof QQClientNotExistException) {
				CustomToast.showToast(this, R.string.qq_client_inavailable, 0);
			} else {
				CustomToast.showToast(this, R.string.share_failor, 0);
			}
			break;
		}
		return false;
	}

	private class ShareAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return images.length;
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = View.inflate(SharetoFriendActivity.this,
						R.layout.discover_share_item, null);
			}
			((TextView) convertView.findViewById(R.id.classname))
					.setText(classnames[position]);
			((ImageView) convertView.findViewById(R.id.classimage))
					.setImageResource(images[position]);
			return convertView;
		}
	}
}
