package com.melrivex.common.advanced.sms;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Properties;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * STAND-IN for an SMS gateway, which can't be had where this project is built and run: nothing is
 * sent. Each message is recorded instead: kept in memory (getSentMessages), logged, and appended
 * as a line (time, mobile, text) to the file that the optional config file (a properties file)
 * names with "outbox.file". Every message with a mobile number is answered as sent (status 1).<br>
 * Replacement of the maker's library, written for this project.
 */
public class RecordingSmsProvider implements SmsProvider {
	private static final Logger logger = LoggerFactory.getLogger(RecordingSmsProvider.class);

	private final List<OutMessage> sent = Collections.synchronizedList(new ArrayList<OutMessage>());
	private String outboxFile;

	@Override
	public void initialize(String configFile) {
		if (configFile == null) {
			return;
		}
		Properties p = new Properties();
		try (InputStream in = new FileInputStream(configFile)) {
			p.load(in);
		}
		catch (IOException e) {
			throw new IllegalStateException("Cannot read SMS config file " + configFile, e);
		}
		outboxFile = p.getProperty("outbox.file");
	}

	@Override
	public OutResult sendMessage(OutMessage message) {
		if (message.getMobile() == null || message.getMobile().trim().isEmpty()) {
			return new OutResult(OutResult.STATUS_FAILED, "no mobile number");
		}
		OutMessage copy = new OutMessage();
		copy.setMobile(message.getMobile());
		copy.setContent(message.getContent());
		sent.add(copy);
		logger.info("SMS stand-in, not sent: to {}: {}", copy.getMobile(), copy.getContent());
		if (outboxFile != null) {
			String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
			String line = time + "\t" + copy.getMobile() + "\t" + String.valueOf(copy.getContent()).replace("\n", "\\n") + "\n";
			synchronized (this) {
				try (Writer w = new OutputStreamWriter(new FileOutputStream(outboxFile, true), StandardCharsets.UTF_8)) {
					w.write(line);
				}
				catch (IOException e) {
					return new OutResult(OutResult.STATUS_FAILED, "cannot record message: " + e.getMessage());
				}
			}
		}
		return new OutResult(OutResult.STATUS_SENT, "recorded by the SMS stand-in, not sent");
	}

	/**
	 * the messages recorded so far, oldest first
	 */
	public List<OutMessage> getSentMessages() {
		synchronized (sent) {
			return new ArrayList<OutMessage>(sent);
		}
	}
}
