package com.melrivex.quicksilver.message.model;

import com.melrivex.common.advanced.db.dataset.Record;
import com.melrivex.quicksilver.base.model.EntityModel;

import java.sql.ResultSet;

import org.json.JSONObject;

/**
 * 自定义通知
 * <p>
 * A notice built by the calling code rather than one stored in TsNotice: its subject and ready
 * texts go to one user by short message and email (no system message) through
 * NoticeService.sendNotice. An empty text skips that channel.
 */
public class CustomNoticeModel extends EntityModel {
	private static final long serialVersionUID = 1L;

	public CustomNoticeModel() {
		super();
	}

	public CustomNoticeModel(Record r) {
		super(r);
	}

	public CustomNoticeModel(ResultSet rs) {
		super(rs);
	}

	public CustomNoticeModel(JSONObject json) {
		super(json);
	}

	/**
	 * Subject of the email.
	 */
	public String getSubject() {
		return getString("FSubject");
	}

	public void setSubject(String subject) {
		put("FSubject", subject);
	}

	/**
	 * Text of the short message; empty sends none.
	 */
	public String getShortMessageContent() {
		return getString("FShortMessageContent");
	}

	public void setShortMessageContent(String shortMessageContent) {
		put("FShortMessageContent", shortMessageContent);
	}

	/**
	 * HTML content of the email; empty sends none.
	 */
	public String getEmailContent() {
		return getString("FEmailContent");
	}

	public void setEmailContent(String emailContent) {
		put("FEmailContent", emailContent);
	}

}
