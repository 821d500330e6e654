/*
 * Reads a report-result message of six delimited fields: reporter, which doubles as the receiver
 * id, then checker, the success flag, content id, content type and message text. isSuccess is kept
 * as the raw string and is not parsed.
 */
package com.jalvonex.quickwork.bean.im;

/**
 * 接收 举报结果 消息
 */
public class RecReportResult extends ReceiveBaseBaen {
	/**
	 * 接收者Mid
	 */
	private String reporter;
	/**
	 * 举报者ID
	 */
	private String checker;
	/**
	 * 是否成功
	 */
	private String isSuccess;
	/**
	 * 内容id
	 */
	private String centendId;
	/**
	 * 内容类型
	 */
	private String centendType;

	public RecReportResult(String command, String content) {
		String st[] = content.split(split_tag);
		// split drops trailing empty fields, so content whose text field is empty yields five
		// parts and nothing is assigned, command included.
		if (st.length >= 6) {
			this.command = command;
			setReceivId(st[0]);
			this.reporter = st[0];
			this.checker = st[1];
			this.isSuccess = st[2];
			this.centendId = st[3];
			this.centendType = st[4];
			this.msgContent = st[5];

		}
	}

	public String getReporter() {
		return reporter;
	}

	public void setReporter(String reporter) {
		this.reporter = reporter;
	}

	public String getIsSuccess() {
		return isSuccess;
	}

	public void setIsSuccess(String isSuccess) {
		this.isSuccess = isSuccess;
	}

	public String getChecker() {
		return checker;
	}

	public void setChecker(String checker) {
		this.checker = checker;
	}

	public String getCentendId() {
		return centendId;
	}

	public void setCentendId(String centendId) {
		this.centendId = centendId;
	}

	public String getCentendType() {
		return centendType;
	}

	public void setCentendType(String centendType) {
		this.centendType = centendType;
	}

}
