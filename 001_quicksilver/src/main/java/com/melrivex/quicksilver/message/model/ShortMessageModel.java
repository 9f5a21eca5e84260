/*
 * Record of one short message: it is loaded through the usual four constructors, or built from a
 * ShortMessageInfo in Sending status and then updated through setters for status, returned text
 * and error.
 */
package com.melrivex.quicksilver.message.model;

import com.melrivex.common.advanced.db.dataset.Record;
import com.melrivex.quicksilver.base.model.EntityModel;
import com.melrivex.quicksilver.message.type.ShortMessageInfo;

import java.sql.ResultSet;
import java.util.Date;

import org.json.JSONObject;

/**
 * 短信记录
 */
public class ShortMessageModel extends EntityModel {
	private static final long serialVersionUID = 1L;

	public ShortMessageModel() {
		super();
	}

	public ShortMessageModel(Record r) {
		super(r);
	}

	public ShortMessageModel(ResultSet rs) {
		super(rs);
	}

	public ShortMessageModel(JSONObject json) {
		super(json);
	}

	/**
	 * Stamps FSendTime with the current clock at construction and starts FStatus at Sending; the
	 * outcome is written later through setStatus, setReturnContent and setErrorMessage.
	 */
	public ShortMessageModel(ShortMessageInfo info) {
		put("FUserId", info.getUserId());
		put("FMobile", info.getMobile());
		put("FContent", info.getContent());
		put("FSendTime", new Date());
		put("FStatus", "Sending");
	}

	public void setStatus(String status) {
		put("FStatus", status);
	}

	public void setReturnContent(String returnContent) {
		put("FReturnContent", returnContent);
	}

	public void setErrorMessage(String errorMessage) {
		put("FErrorMessage", errorMessage);
	}

}
