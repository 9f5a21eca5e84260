/*
 * Records every outgoing SMS as an entity and sends it on a background thread. send fills in the
 * mobile number from the user if none was given and inserts the row. It then either starts a
 * Sender thread or, when no provider is configured or the mobile is still empty, marks the row
 * Failed with the error text. Sender calls the provider and writes the final status with the
 * provider's reply or the error, truncated to the field sizes. The row id is returned at once in
 * every case.
 */
package com.melrivex.quicksilver.message.service.impl;

import com.melrivex.common.advanced.sms.OutMessage;
import com.melrivex.common.advanced.sms.OutResult;
import com.melrivex.common.advanced.sms.SmsHome;
import com.melrivex.common.advanced.sms.SmsProvider;
import com.melrivex.common.basic.util.StringUtil;
import com.melrivex.quicksilver.application.util.ApplicationUtil;
import com.melrivex.quicksilver.base.service.impl.EntityServiceImpl;
import com.melrivex.quicksilver.base.type.DaoContext;
import com.melrivex.quicksilver.base.type.ServiceContext;
import com.melrivex.quicksilver.message.ShortMessageHome;
import com.melrivex.quicksilver.message.model.ShortMessageModel;
import com.melrivex.quicksilver.message.service.ShortMessageService;
import com.melrivex.quicksilver.message.type.ShortMessageInfo;
import com.melrivex.quicksilver.unit.util.FieldUtil;
import com.melrivex.quicksilver.user.UserHome;

import java.util.UUID;

/**
 * 短信实现类
 */
public class ShortMessageServiceImpl extends EntityServiceImpl<ShortMessageModel> implements ShortMessageService {

	public ShortMessageServiceImpl() {
		super(ShortMessageHome.UNIT_ID, ShortMessageModel.class);
	}

	@Override
	public UUID send(ServiceContext sc, ShortMessageInfo info) {
		DaoContext dc = sc.getDaoContext();
		// An explicit mobile number takes precedence; the user's number is used only when none was
		// given and a user id is present.
		if (StringUtil.isEmpty(info.getMobile()) && info.getUserId() != null) {
			info.setMobile(UserHome.getDao().getItem(dc, info.getUserId()).getMobile());
		}
		ShortMessageModel model = new ShortMessageModel(info);
		// The row is inserted before any check, so every attempt, including failed ones, leaves a
		// record whose id is returned.
		UUID entityId = ShortMessageHome.getDao().insert(dc, model);
		try {
			SmsProvider provider = SmsHome.getProvider();
			if (provider == null) {
				throw new RuntimeException("SMS provider is not set.");
			}
			if (StringUtil.isEmpty(info.getMobile())) {
				throw new RuntimeException("mobile is empty.");
			}
			// The final status is written later by the Sender thread; this method does not wait
			// for it.
			new Thread(new Sender(entityId, info.getMobile(), info.getContent())).start();
		} catch (Throwable e) {
			UUID unitId = ShortMessageHome.UNIT_ID;
			// A new model carrying just the Failed status and the error message is used for the
			// update.
			model = new ShortMessageModel();
			model.setStatus("Failed");
			model.setErrorMessage(FieldUtil.trunc(unitId, "FErrorMessage", getErrorMessage(e)));
			ShortMessageHome.getDao().update(dc, entityId, model);
		}
		return entityId;
	}

	private static class Sender implements Runnable {

		private UUID entityId;
		private String mobile;
		private String content;

		public Sender(UUID entityId, String mobile, String content) {
			this.entityId = entityId;
			this.mobile = mobile;
			this.content = content;
		}

		@Override
		public void run() {
			// The thread has no ServiceContext installed, so it works through the default
			// DaoContext.
			DaoContext dc = DaoContext.getDefaultInstance();
			ShortMessageModel model = new ShortMessageModel();
			// The status starts as Failed and becomes Sent only when the provider reports status
			// 1; any other status or an exception leaves it Failed.
			model.setStatus("Failed");
			UUID unitId = ShortMessageHome.UNIT_ID;
			try {
				OutMessage message = new OutMessage();
				message.setMobile(mobile);
				message.setContent(content);
				OutResult result = SmsHome.getProvider().sendMessage(message);
				if (result.getStatus() == 1) {
					model.setStatus("Sent");
				}
				// The provider's reply is cut to fit the FReturnContent field before it is stored.
				model.setReturnContent(FieldUtil.trunc(unitId, "FReturnContent", result.getContent()));
			} catch (Throwable e) {
				model.setErrorMessage(FieldUtil.trunc(unitId, "FErrorMessage", getErrorMessage(e)));
			}
			ShortMessageHome.getDao().update(dc, entityId, model);
		}
	}

	private static String getErrorMessage(Throwable e) {
		// The error text is the message, a newline and the full stack trace, which is why callers
		// truncate it to the FErrorMessage field.
		return ApplicationUtil.getMessage(e) + "\n" + ApplicationUtil.getStackTrace(e);
	}
}
