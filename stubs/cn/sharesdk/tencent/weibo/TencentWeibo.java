// Stand-in for ShareSDK's Tencent Weibo platform.
package cn.sharesdk.tencent.weibo;

import cn.sharesdk.framework.Platform;

public class TencentWeibo extends Platform {
	public static final String NAME = "TencentWeibo";

	public TencentWeibo() {
		super(NAME, 3);
	}
}
