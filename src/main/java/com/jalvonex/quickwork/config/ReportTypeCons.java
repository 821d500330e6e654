/*
 * Maps report-reason codes "0" through "7" to their labels. Keys are strings, so an unlisted code
 * gets null from get.
 */
package com.jalvonex.quickwork.config;

import java.util.HashMap;
import java.util.Map;

public class ReportTypeCons {
	public static Map<String,String> reportTypeMap = new HashMap<String, String>();
	
	static{
		reportTypeMap.put("0", "内容无意义");
		reportTypeMap.put("1", "不良信息");
		reportTypeMap.put("2", "污言秽语");
		reportTypeMap.put("3", "刷魔豆");
		reportTypeMap.put("4", "散布广告");
		reportTypeMap.put("5", "其他");
		reportTypeMap.put("6", "提问不完整");
		reportTypeMap.put("7", "回答不完整");
	}
}
