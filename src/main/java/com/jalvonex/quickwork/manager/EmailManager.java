/*
 * Sends plain-text mail through a fixed SMTP host and sender address, with the port taken from a
 * system property. Each sendMail call builds its own session properties, so nothing is shared
 * between sends except the constant settings.
 */
package com.jalvonex.quickwork.manager;

import java.io.IOException;
import java.util.Date;
import java.util.Properties;

import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

/**
 * 发送邮件
 */
public class EmailManager {

	/** SMTP服务器 */
	private static final String SMTP_HOST = "smtp.mail.example";
	/** Port 25 unless the system property mail.smtp.port names another. */
	private static final String SMTP_PORT = System.getProperty("mail.smtp.port", "25");
	/** 发件人 */
	private static final String FROM = "quickwork@mail.example";
	private static EmailManager emailManager = null;

	private EmailManager() {
	}

	public static EmailManager getInstance() {
		if (emailManager == null) {
			emailManager = new EmailManager();
		}
		return emailManager;
	}

	/**
	 * 发送文本邮件
	 */
	public void sendMail(String to, String subject, String content)
			throws MessagingException, IOException {
		Properties props = new Properties();
		props.put("mail.smtp.host", SMTP_HOST);
		props.put("mail.smtp.port", SMTP_PORT);
		MimeMessage message = new MimeMessage(Session.getInstance(props));
		message.setFrom(new InternetAddress(FROM));
		// to may hold several addresses separated by commas; a malformed one makes parse throw
		// AddressException, which is a MessagingException.
		message.setRecipients(Message.RecipientType.TO, InternetAddress.parse(to));
		message.setSubject(subject, "UTF-8");
		message.setText(content, "UTF-8");
		message.setSentDate(new Date());
		// Transport.send connects and sends synchronously, so the caller blocks until the server
		// accepts the message or a MessagingException is thrown.
		Transport.send(message);
	}
}
