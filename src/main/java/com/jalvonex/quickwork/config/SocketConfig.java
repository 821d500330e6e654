/*
 * Settings for the long-lived server connection and the push service: app id and key, the address
 * and port of the balance server, and the command codes that open each message. Fields are joined
 * with SEND_TAG when sent. SP_TAG is the regex form of the same four characters, so splitting a
 * received line on SP_TAG gets the fields back.
 */
package com.jalvonex.quickwork.config;

/**
 * @ClassName: SocketConfig
 * @Description: socket 静态变量
 * 
 * 
 */
public interface SocketConfig {
	/**
	 * 小米推送的app_id
	 */
	String APP_ID = "YOUR_MIPUSH_APP_ID";
	/**
	 * Used together with APP_ID when registering with the push service.
	 */
	String APP_KEY = "YOUR_MIPUSH_APP_KEY";

	/**
	 * 负载均衡地址
	 */
	String SOCKET_BALENCE_IP = "im.example";
	/**
	 * Port kept as a string, so it must be parsed before it can be used as a number.
	 */
	String SOCKET_BALENCE_PORT = "80";

	/**
	 * 用户登录指令
	 */
	String LOGIN_COMMOND = "000004";
	/**
	 * 心跳包
	 */
	String SEND_HEAT = "00000501";
	/**
	 * 请求负载均衡地址
	 */
	String SEND_REQ_BALENCE = "000001";
	/**
	 * 用户在通知服务器断开后，需要发送这个通信，请求balence
	 */
	String SEND_REQ_BALENCE_WITH_FAIL = "000003";

	/**
	 * 发送时使用的分隔符
	 */
	String SEND_TAG = "[\\f]";
	/**
	 * 解析时使用的转意分隔符
	 */
	String SP_TAG = "\\[\\\\f\\]";
	/**
	 * 小米推送的标签
	 */
	String MI_TAG = "com.xiaomi.mipushdemo";
	
	/**
	 * 发送：关闭消息
	 */
	String SEND_CLOSE_MID = "000010";
	/**
	 * 发送：求助
	 */
	String SEND_HElP = "010001";
	/**
	 * 收到：关闭消息返回
	 */
	String RECEIVE_ASk_BACK = "010002";

	/**
	 * 收到：求助
	 */
	String RECEIVE_HELP = "010003";

	/**
	 * 发送：通用消息
	 */
	String SEND_BUT_HELP = "010004";
	/**
	 * 发送：重新提问
	 */
	String SEND_QUES_AGAIN = "010008";
	/**
	 * 收到：通用消息
	 */
	String RECEIVE_BUT_HELP = "010009";

	/**
	 * 收到：注册登陆有作业的返回
	 */
	String REGISTER_TO_ZUOYE = "010007";

	/**
	 * 发送：更新等级
	 */
	String SEND_UPDATE_GRAGE = "010010";

	/**
	 * 发送：举报问题
	 */
	String SEND_REPORT = "010012";

	/**
	 * 收到：举报问题
	 */
	String REC_REPORT = "010013";
	
	/**
	 * 收到：敌人上线了
	 */
	String RECEIVE_ENEMY_ONLINE = "010027";
	
	/**
	 * 收到：答案扣能量
	 */
	String RECEIVE_DEDUCT_NL = "010029";
	
	/**
	 * 发送：点赞
	 */
	String SEND_PRAISE = "010032";
	

	/**
	 * 收到：别人点赞
	 */
	String RECEIVE_PRAISE = "010033";
	

	/**
	 * 收到：对战结束
	 */
	String RECEIVE_GAME_OVER = "010031";
	

	/**
	 * 收到：丢失联系
	 */
	String RECEIVE_UTL = "010035";
	
}
