// Stand-in for ShareSDK's entry class: hands out the platform named by its NAME.
package cn.sharesdk.framework;

import android.content.Context;

import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.tencent.weibo.TencentWeibo;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

public class ShareSDK {
	public static void initSDK(Context context) {
	}

	public static void stopSDK(Context context) {
	}

	/** Platform ids as task/QuesShareTask reads them: QQ 1, SinaWeibo 2, TencentWeibo 3, Wechat 5, WechatMoments 6, QZone 7. */
	public static Platform getPlatform(Context context, String name) {
		Platform[] all = { new QQ(), new QZone(), new SinaWeibo(), new TencentWeibo(), new Wechat(), new WechatMoments() };
		for (Platform p : all) {
			if (p.getName().equals(name)) {
				return p;
			}
		}
		return null;
	}
}
