package com.jalvonex.quickwork.bean;

/**
 * Fields are public and read or written directly; there are no accessors.
 */
public class ShareBean {
	public String title;
	public String titleUrl;
	public String text;
	public String imagePath;
	/** 微信分享 应用地址 */
	public String url;
	/** 微信分享 应用名称 */
	public String site;
	/** 微信分享 应用地址 */
	public String siteUrl;
	/** 分享单张图片 */
	public String imageUrl;

	/** 分享下载地址 */
	private String downloadurl;
}
