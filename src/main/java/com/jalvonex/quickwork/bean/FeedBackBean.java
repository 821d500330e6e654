/*
 * Collects feedback text with a user ID, a contact code and device details, all held as Strings
 * behind getters and setters.
 */
package com.jalvonex.quickwork.bean;

public class FeedBackBean {
                      
    private String QQ_CODE;
    private String FeedBack;
    private String User_ID;
    /**
     * Screen sizes are Strings rather than numbers, so callers must convert them, and no setter
     * checks the format.
     */
    private String Screen_Height;
    private String Screen_Width;
    private String Device_Model;
    private String OS_Version;
    private String SDK_Version;
	
	public String getQQ_CODE() {
		return QQ_CODE;
	}
	public void setQQ_CODE(String qQ_CODE) {
		// The assignment needs no this. because the parameter differs in case from the field, as
		// qQ_CODE does from QQ_CODE; renaming a parameter to match its field would turn the line
		// into a self-assignment.
		QQ_CODE = qQ_CODE;
	}
	public String getUser_ID() {
		return User_ID;
	}
	public void setUser_ID(String user_ID) {
		User_ID = user_ID;
	}
	public String getFeedBack() {
		return FeedBack;
	}
	public void setFeedBack(String feedBack) {
		FeedBack = feedBack;
	}
	public String getScreen_Height() {
		return Screen_Height;
	}
	public void setScreen_Height(String screen_Height) {
		Screen_Height = screen_Height;
	}
	public String getScreen_Width() {
		return Screen_Width;
	}
	public void setScreen_Width(String screen_Width) {
		Screen_Width = screen_Width;
	}
	public String getDevice_Model() {
		return Device_Model;
	}
	public void setDevice_Model(String device_Model) {
		Device_Model = device_Model;
	}
	public String getOS_Version() {
		return OS_Version;
	}
	public void setOS_Version(String oS_Version) {
		OS_Version = oS_Version;
	}
	public String getSDK_Version() {
		return SDK_Version;
	}
	public void setSDK_Version(String sDK_Version) {
		SDK_Version = sDK_Version;
	}
	
}
