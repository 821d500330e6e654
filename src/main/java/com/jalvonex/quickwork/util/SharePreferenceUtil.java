package com.jalvonex.quickwork.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.jalvonex.quickwork.config.Constant;

/**
 * 应用配置，存放在"login_set"文件中。每个setter立即提交
 *
 */
public class SharePreferenceUtil {
	private static final String CHALLENGE_ID = "challengeId";

	private Context context;
	private SharedPreferences sp;
	private SharedPreferences.Editor editor;

	public SharePreferenceUtil(Context context) {
		this.context = context;
		sp = context.getSharedPreferences(Constant.LOGIN_SET, Context.MODE_PRIVATE);
		editor = sp.edit();
	}

	/** 没有这个键说明是刚安装，第一次登录 */
	public boolean getisFirst() {
		return sp.getBoolean(Constant.IS_FIRST, true);
	}

	public void setisFirst(boolean isFirst) {
		editor.putBoolean(Constant.IS_FIRST, isFirst).commit();
	}

	public String getPhoneInfo() {
		return sp.getString(Constant.PHONE_INFO, "");
	}

	public void setPhoneInfo(String phoneInfo) {
		editor.putString(Constant.PHONE_INFO, phoneInfo).commit();
	}

	public void setStoragePath(String path) {
		editor.putString(Constant.STORAGE_PATH, path).commit();
	}

	/** 存储根目录下的QuickWork，未设置存储根目录时用应用私有目录 */
	public String getBasePath() {
		return sp.getString(Constant.STORAGE_PATH, context.getFilesDir()
				.getAbsolutePath()) + "/QuickWork";
	}

	public String getBitmapCachePath() {
		return getBasePath() + "/cache/";
	}

	public String getCameraTempPath() {
		return getBasePath() + "/camera/";
	}

	public String getVersionDate() {
		return sp.getString(Constant.VERSION_DATE, "");
	}

	public void setVersionDate(String date) {
		editor.putString(Constant.VERSION_DATE, date).commit();
	}

	public String getH5Date() {
		return sp.getString(Constant.H5_DATE, null);
	}

	public void set5HDate(String date) {
		editor.putString(Constant.H5_DATE, date).commit();
	}

	public String getUpdateTime() {
		return sp.getString(Constant.UPDATETIME, "");
	}

	public void setUpdateTime(String time) {
		editor.putString(Constant.UPDATETIME, time).commit();
	}

	public String getUserCount() {
		return sp.getString(Constant.USER_COUNT, "");
	}

	public void setUserCount(String count) {
		editor.putString(Constant.USER_COUNT, count).commit();
	}

	public String getHasSign() {
		return sp.getString(Constant.HAS_SIGN, "");
	}

	public void setHasSign(String sign) {
		editor.putString(Constant.HAS_SIGN, sign).commit();
	}

	public String getChallengeID() {
		return sp.getString(CHALLENGE_ID, "");
	}

	public void setChallengeID(String id) {
		editor.putString(CHALLENGE_ID, id).commit();
	}

	public boolean getIsSaveModeStatus() {
		return sp.getBoolean(Constant.IS_SAVEMODE_STATUS, false);
	}

	public void setIsSaveModeStatus(boolean status) {
		editor.putBoolean(Constant.IS_SAVEMODE_STATUS, status).commit();
	}

	public boolean getIsShowImgStatus() {
		return sp.getBoolean(Constant.IS_SHOWIMG_STATUS, true);
	}

	public void setIsShowImgStatus(boolean status) {
		editor.putBoolean(Constant.IS_SHOWIMG_STATUS, status).commit();
	}

	public boolean getIsNotWifiSaveStatus() {
		return sp.getBoolean(Constant.IS_NOTWIFISAVE_STATUS, false);
	}

	public void setIsNotWifiSaveStatus(boolean status) {
		editor.putBoolean(Constant.IS_NOTWIFISAVE_STATUS, status).commit();
	}

	/** 某天已分享的次数，只记当天，其它日期为"0" */
	public String getShareCount(String day) {
		if (!day.equals(sp.getString(Constant.SHARE_QUES_ID, ""))) {
			return "0";
		}
		return sp.getString(Constant.SHARE_QUES_TIME, "0");
	}

	public void setShareCount(String day, String count) {
		editor.putString(Constant.SHARE_QUES_ID, day);
		editor.putString(Constant.SHARE_QUES_TIME, count).commit();
	}
}
