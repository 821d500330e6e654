package com.jalvonex.quickwork.util;

import android.content.Context;

import com.jalvonex.quickwork.bean.ShareBean;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

/**
 * 分享：先用init*Share准备好各平台的内容，点击时再用start*Share分享。
 * context实现了PlatformActionListener时由它接收分享结果
 *
 */
public class ShareUtils {
	/** 微信分享网页 */
	private static final int SHARE_WEBPAGE = 4;
	private static ShareUtils instance;
	private ShareBean qq, qzone, sina, weixin, weixinFirend;

	public static ShareUtils getInstance(Context context) {
		if (instance == null) {
			instance = new ShareUtils();
			ShareSDK.initSDK(context);
		}
		return instance;
	}

	public void initQQShare(Context context, ShareBean bean) {
		qq = bean;
	}

	public void initQQSpaceShare(Context context, ShareBean bean) {
		qzone = bean;
	}

	public void ininSinaShare(Context context, ShareBean bean) {
		sina = bean;
	}

	public void initWeiXinShare(Context context, ShareBean bean) {
		weixin = bean;
	}

	public void initWeiXinFirendShare(Context context, ShareBean bean) {
		weixinFirend = bean;
	}

	public void startQQShare(Context context) {
		share(context, QQ.NAME, qq, false);
	}

	public void startQQSpaceShare(Context context) {
		share(context, QZone.NAME, qzone, false);
	}

	public void startSinaShare(Context context) {
		share(context, SinaWeibo.NAME, sina, false);
	}

	public void startWeiXinShare(Context context) {
		share(context, Wechat.NAME, weixin, true);
	}

	public void startWeiXinFirendShare(Context context) {
		share(context, WechatMoments.NAME, weixinFirend, true);
	}

	private void share(Context context, String name, ShareBean bean,
			boolean webpage) {
		Platform platform = ShareSDK.getPlatform(context, name);
		if (context instanceof PlatformActionListener) {
			platform.setPlatformActionListener((PlatformActionListener) context);
		}
		Platform.ShareParams sp = new Platform.ShareParams();
		sp.setTitle(bean.title);
		sp.setTitleUrl(bean.titleUrl);
		sp.setText(bean.text);
		sp.setImagePath(bean.imagePath);
		sp.setImageUrl(bean.imageUrl);
		sp.setSiteUrl(bean.siteUrl);
		sp.setUrl(bean.url);
		if (webpage) {
			sp.setShareType(SHARE_WEBPAGE);
		}
		platform.share(sp);
	}
}
