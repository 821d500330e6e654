/*
 * Parses server text laid out as a six-character command prefix followed by fields separated by
 * the literal four characters [\f].
 */
package com.jalvonex.quickwork.im;

import com.jalvonex.quickwork.bean.im.RecButHelp;
import com.jalvonex.quickwork.bean.im.RecHelp;

import java.util.HashMap;
import java.util.Map;

/**
 * IM消息通信约定的解析函数
 *
 */
public class MsgApendUtil {
	private static final String TAG="MsgApendUtil";
	private static String send_tag="[\\f]";
	/**
	 * Regex for the literal characters '[', '\', 'f', ']'.
	 */
	private static final String SP_TAG="\\[\\\\f\\]";
	
	/*** 去除命令前缀后的具体消息内容 
	 * @return 
	 *  */
	public static String baseSubContent(String json){
		// Trims first; text shorter than six characters throws StringIndexOutOfBoundsException.
		return json.trim().substring(6);
	}
	/*** 获取前缀命令 
	 * @return 
	 *  */
	public static String baseSubCommand(String json){
		  return json.trim().substring(0, 6);
	}
	/***
	 * 返回服务器IP和端口
	 * @param content
	 * @return
	 */
	public static Map getIpAndSocket(String content){
		  Map map=new HashMap();
		  // For "ABCDEFhost[\f]9000" this gives ip "host" and port 9000; a missing separator or
		  // non-numeric port throws.
		  String result[]=baseSubContent(content).split(SP_TAG);
		  map.put("ip", result[0]);
		  map.put("port", Integer.parseInt(result[1]));
		  return map;
	}
	/*** 获得实际内容 
	 * @param content 
	 * @return
	 *  */
	public static String getContent(String content){
		// 除去包头之后的字符串
		String []c=baseSubContent(content).split(SP_TAG);
		// Returns the last field, or the whole content when there is no separator.
		return c[c.length-1];
	}
	
	/***
	 * 获取传入的帮助信息内容
	 * @param command
	 * @param content
	 * @return
	 */
	public static RecHelp  receiveHelp(String command,String content){
		return new RecHelp(command,content);
	}
	/***
	 * 获取传入的帮助信息内容
	 * @param command
	 * @param content
	 * @return
	 */
	public static RecButHelp  receiveButHelp(String command,String content){
		return new RecButHelp(command, content);
	}
	
	
}
