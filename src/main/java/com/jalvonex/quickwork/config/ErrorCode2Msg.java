/*
 * Turns server result codes of the form group-number, such as "3-001", into messages the user can
 * read. errorMap covers every listed code. The login, register and report maps give other wording
 * for a few of the same codes, each with its own fallback. The static blocks run in order when the
 * class is first used, so every map is filled before any getter can run.
 */
package com.jalvonex.quickwork.config;

import java.util.HashMap;
import java.util.Map;

/**
 * 错误码 error msg
 * 
 * 
 */
public class ErrorCode2Msg {

	/**
	 * Login wording for a few codes. Filled in the second static block.
	 */
	private static Map<String, String> loginErrorMap;

	/**
	 * Holds only code 3-006, worded for the register screen.
	 */
	private static Map<String, String> registErrorMap;

	/**
	 * Holds only code 6-003, worded for the report screen.
	 */
	private static Map<String, String> reportErrorMap;

	/**
	 * Public and changeable, so callers may read it directly. They then lose the fallback that
	 * getDefaultError adds.
	 */
	public static Map<String, String> errorMap = new HashMap<String, String>();
	static {
		errorMap.put("1-001", "操作成功");
		errorMap.put("2-001", "参数错误");
		errorMap.put("2-002", "验证码错误");
		errorMap.put("2-003", "加密串错误");
		errorMap.put("3-001", "账号或密码错误");
		errorMap.put("2-004", "输入字数过长");
		errorMap.put("3-002", "用户被锁定");
		errorMap.put("3-005", "魔豆不足");
		errorMap.put("3-006", "手机达到注册量");
		errorMap.put("3-007", "失去登录");
		errorMap.put("3-008", "查询用户信息错误");
		errorMap.put("3-009", "修改年级超过限制次数");
		errorMap.put("3-010", "用户未绑定手机");
		errorMap.put("3-011", "用户手机发送短信验证码超过次数限制");
		errorMap.put("3-012", "魔豆添加失败");
		errorMap.put("3-013", "QQ号未绑定魔方号");
		errorMap.put("3-014", "未绑定错误");
		errorMap.put("3-015", "原密码错误");
		errorMap.put("3-016", "该QQ号已经绑定了其他的魔方号");
		errorMap.put("4-001", "查询失败");
		errorMap.put("4-002", "插入失败");
		errorMap.put("4-003", "更新失败");
		errorMap.put("4-004", "删除失败");
		errorMap.put("5-001", "其他错误");
		errorMap.put("6-001", "问题不存在");
		errorMap.put("6-002", "答案不存在");
		errorMap.put("6-003", "该数据已存在");
		errorMap.put("6-004", "该答案已赞过");
		errorMap.put("6-005", "此题已被其他童鞋“得手”啦，下次早点来哦！");
		errorMap.put("6-006", "问题已闭合");
		errorMap.put("6-007", "问题被屏蔽");
		errorMap.put("6-008", "不能重复回答");
		errorMap.put("6-009", "不能回答自己的提问");
		errorMap.put("6-010", "此题已被其他童鞋“得手”啦，下次早点来哦！");
		errorMap.put("7-001", "上传文件为空");
		errorMap.put("7-002", "图片上传失败");
		errorMap.put("8-001", "已经签到过了");

	}

	/**
	 * Falls back to "未知错误". For example, an unlisted code such as "9-999" gives that text.
	 */
	public static String getDefaultError(String errorCode) {
		return getDefaultError(errorCode, "未知错误");
	}

	/**
	 * errorMap has no null key, so a null or unknown code returns defaultMsg.
	 */
	public static String getDefaultError(String errorCode, String defaultMsg) {
		String msg = errorMap.get(errorCode);
		return msg != null ? msg : defaultMsg;
	}

	static {
		loginErrorMap = new HashMap<String, String>();
		loginErrorMap.put("3-001", "账号或密码错误");
		loginErrorMap.put("3-002", "因被多次举报，本号已被冻结。");
		loginErrorMap.put("3-016", "该QQ号已经绑定了其他的魔方号");
	}

	/**
	 * Any code not listed, including null, gets the wrong-password text. For 3-002 the login text
	 * differs from the general one.
	 */
	public static String getLoginError(String errorCode) {
		String msg = loginErrorMap.get(errorCode);
		return msg == null ? "账号或密码错误" : msg;
	}

	static {
		reportErrorMap = new HashMap<String, String>();
		reportErrorMap.put("6-003", "亲，手迟一秒哦，此问题已被举报啦");
	}

	static {
		registErrorMap = new HashMap<String, String>();
		registErrorMap.put("3-006", "一天一个手机的注册量超过3个");
	}

	/**
	 * Only 6-003 has its own text here; every other code gives "未知错误".
	 */
	public static String getReportError(String errorCode) {
		String msg = reportErrorMap.get(errorCode);
		return msg == null ? "未知错误" : msg;
	}

	/**
	 * Only 3-006 has its own text here; every other code gives "系统错误".
	 */
	public static String getRegistError(String errorCode) {
		String msg = registErrorMap.get(errorCode);
		return msg == null ? "系统错误" : msg;
	}
}
