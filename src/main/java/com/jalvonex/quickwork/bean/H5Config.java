/*
 * Plain bean for one row of H5 share settings: a row id, the close count limit, and the title,
 * text and picture used when sharing.
 */
package com.jalvonex.quickwork.bean;

/**
 * h5分享配置，对应h5_config表
 */
public class H5Config {
	private int id;
	/** X卡关闭的次数 */
	private int maxCloseCount;
	/**
	 * Title, text and picture are plain strings passed through unchanged, with no checks in this
	 * bean.
	 */
	private String shareTitle;
	private String shareContent;
	private String sharePic;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getMaxCloseCount() {
		return maxCloseCount;
	}

	public void setMaxCloseCount(int maxCloseCount) {
		this.maxCloseCount = maxCloseCount;
	}

	public String getShareTitle() {
		return shareTitle;
	}

	public void setShareTitle(String shareTitle) {
		this.shareTitle = shareTitle;
	}

	public String getShareContent() {
		return shareContent;
	}

	public void setShareContent(String shareContent) {
		this.shareContent = shareContent;
	}

	public String getSharePic() {
		return sharePic;
	}

	public void setSharePic(String sharePic) {
		this.sharePic = sharePic;
	}
}
