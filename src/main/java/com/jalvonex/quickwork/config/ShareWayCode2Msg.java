/*
 * Turns a share source type, one of five eight-digit codes, into a short share-way code "0" to
 * "4". It then turns that short code into the label of the share target. Lookups chain: a source
 * code first goes through shareWayMap, and the result goes into shareWayNameMap.
 */
package com.jalvonex.quickwork.config;

import java.util.HashMap;
import java.util.Map;

public class ShareWayCode2Msg {
	public static final String QQ = "63000000";
	public static final String WEIXIN = "63111111";
	public static final String QZONE = "63222222";
	public static final String FRIENDS = "63333333";
	public static final String SINAWEIBO = "63444444";
	
	/**
	 * Keyed by the long source codes above; the values are the short codes used as keys in
	 * shareWayNameMap.
	 */
	public static Map<String, String> shareWayMap = new HashMap<String, String>();

	/**
	 * Keyed by the short codes "0" to "4", not by the long source codes.
	 */
	public static Map<String, String> shareWayNameMap = new HashMap<String, String>();
	static {
		shareWayMap.put(QZONE, "2");
		shareWayMap.put(QQ, "0");
		shareWayMap.put(WEIXIN, "1");
		shareWayMap.put(FRIENDS, "3");
		shareWayMap.put(SINAWEIBO, "4");
		shareWayNameMap.put("0", "QQ好友");
		shareWayNameMap.put("1", "微信好友");
		shareWayNameMap.put("2", "QQ空间好友");
		shareWayNameMap.put("3", "朋友圈好友");
		shareWayNameMap.put("4", "新浪微博好友");
	}

	/**
	 * True only for the five source codes listed above; null or any other value gives false.
	 */
	public static boolean isShareUser(String sourceType) {
		String type = shareWayMap.get(sourceType);
		return type != null;
	}

	/**
	 * Returns "" for an unknown code. For example, WEIXIN gives "1", and getShareWayName("1") then
	 * gives "微信好友".
	 */
	public static String getShareWay(String sourceType) {

		String type = shareWayMap.get(sourceType);
		return type == null ? "" : type;
	}
	/**
	 * Expects a short code from getShareWay. Passing a long source code here returns "".
	 */
	public static String getShareWayName(String sourceType){

		String typeName = shareWayNameMap.get(sourceType);
		return typeName == null ? "" : typeName;
		
	}
}
