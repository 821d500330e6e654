/*
 * Reads a punishment message of at least five delimited fields into the person reported, the
 * checker, a content id, a content type and the message text. With fewer fields this constructor
 * assigns nothing, command included. Because split drops trailing empty fields, an empty text also
 * counts as a missing field.
 */
package com.jalvonex.quickwork.bean.im;

/**
 * 接收 处罚 消息
 */
public class RecPunish extends ReceiveBaseBaen {
	/**
	 * 结束原因类型
	 */
	private String reportType;
	/**
	 * 被举报者Mid
	 */
	private String beReporter;
	/**
	 * 举报者Mid
	 */
	private String checker;
	/**
	 * 内容id
	 */
	private String centendId;
	/**
	 * 内容类型
	 */
	private String centendType;

	public RecPunish(String command, String content) {
		String st[] = content.split(split_tag);
		if (st.length >= 5) {
			this.command = command;
			// The first field serves both as the receiver id and as beReporter.
			setReceivId(st[0]);
			this.beReporter = st[0];
			this.checker = st[1];
			this.centendId = st[2];
			this.centendType = st[3];
			this.msgContent = st[4];

		}
	}

	public String getChecker() {
		return checker;
	}

	public void setChecker(String checker) {
		this.checker = checker;
	}

	public String getBeReporter() {
		return beReporter;
	}

	public void setBeReporter(String beReporter) {
		this.beReporter = beReporter;
	}

	public String getReportType() {
		return reportType;
	}

	public void setReportType(String reportType) {
		this.reportType = reportType;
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
