/*
 * Log record of one outgoing email. Built from an EmailInfo, it copies the user id, passes the
 * subject, the content and each recipient list through FieldUtil.trunc with the SystemEmailHome
 * unit id, stamps the send time and starts the status at Sending.
 */
package com.melrivex.quicksilver.message.model;

import com.melrivex.common.advanced.db.dataset.Record;
import com.melrivex.common.basic.util.StringUtil;
import com.melrivex.quicksilver.base.model.EntityModel;
import com.melrivex.quicksilver.message.SystemEmailHome;
import com.melrivex.quicksilver.message.type.EmailAccount;
import com.melrivex.quicksilver.message.type.EmailInfo;

import java.sql.ResultSet;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import org.json.JSONObject;

/**
 * 发送邮件记录
 */
public class SystemEmailModel extends EntityModel {
	private static final long serialVersionUID = 1L;

	public SystemEmailModel() {
		super();
	}

	public SystemEmailModel(Record r) {
		super(r);
	}

	public SystemEmailModel(ResultSet rs) {
		super(rs);
	}

	public SystemEmailModel(JSONObject json) {
		super(json);
	}

	public SystemEmailModel(EmailInfo info) {
		// Every text value goes to FieldUtil.trunc under its own field name in this unit, so To,
		// Cc and Bcc are first joined into one string each and then passed in.
		UUID unitId = SystemEmailHome.UNIT_ID;
		put("FUserId", info.getUserId());
		put("FSubject", com.melrivex.quicksilver.unit.util.FieldUtil.trunc(unitId, "FSubject", info.getSubject()));
		put("FContent", com.melrivex.quicksilver.unit.util.FieldUtil.trunc(unitId, "FContent", info.getContent()));
		put("FTo", com.melrivex.quicksilver.unit.util.FieldUtil.trunc(unitId, "FTo", toRecipientText(info.getTo())));
		put("FCc", com.melrivex.quicksilver.unit.util.FieldUtil.trunc(unitId, "FCc", toRecipientText(info.getCc())));
		put("FBcc", com.melrivex.quicksilver.unit.util.FieldUtil.trunc(unitId, "FBcc", toRecipientText(info.getBcc())));
		put("FSendTime", new Date());
		put("FStatus", "Sending");
	}

	/**
	 * Joins accounts with "; ", writing Name<email>, or the bare email when the name is empty. For
	 * example, names N and empty with emails e1 and e2 give N<e1>; e2. A null or empty list
	 * returns null.
	 */
	private String toRecipientText(List<EmailAccount> accounts) {
		if(accounts == null || accounts.isEmpty()) {
			return null;
		}
		StringBuilder sb = new StringBuilder();
		for(EmailAccount account : accounts) {
			if(sb.length() > 0) {
				sb.append("; ");
			}
			if(StringUtil.isEmpty(account.getName())) {
				sb.append(account.getEmail());
			}
			else {
				sb.append(account.getName()).append('<').append(account.getEmail()).append('>');
			}
		}
		return sb.toString();
	}

}
