/*
 * Manages notice templates and delivers notices to users as system messages, SMS and email.
 * sendNotice loads the template on the calling thread, then hands delivery to a new thread and
 * returns without waiting. Delivery failures are only logged. NoticeSender fills placeholders per
 * recipient from a cloned PlaceHolderContext and calls the system message, short message and
 * system email services. CustomNoticeSender sends ready-made text to one user. Both senders
 * install the caller's ServiceContext on their thread first. Updates and deletes clear the whole
 * "qs_notice" cache.
 */
package com.melrivex.quicksilver.message.service.impl;

import com.melrivex.common.advanced.cache.CacheHome;
import com.melrivex.common.basic.util.JsonUtil;
import com.melrivex.common.basic.util.StringUtil;
import com.melrivex.quicksilver.base.service.impl.EntityServiceImpl;
import com.melrivex.quicksilver.base.type.DaoContext;
import com.melrivex.quicksilver.base.type.ServiceContext;
import com.melrivex.quicksilver.constant.QsParameter;
import com.melrivex.quicksilver.message.NoticeHome;
import com.melrivex.quicksilver.message.ShortMessageHome;
import com.melrivex.quicksilver.message.SystemEmailHome;
import com.melrivex.quicksilver.message.SystemMessageHome;
import com.melrivex.quicksilver.message.model.CustomNoticeModel;
import com.melrivex.quicksilver.message.model.NoticeModel;
import com.melrivex.quicksilver.message.model.SystemMessageModel;
import com.melrivex.quicksilver.message.service.NoticeService;
import com.melrivex.quicksilver.message.type.EmailInfo;
import com.melrivex.quicksilver.message.type.ShortMessageInfo;
import com.melrivex.quicksilver.privilege.Privilege;
import com.melrivex.quicksilver.privilege.PrivilegeTypeHome;
import com.melrivex.quicksilver.unit.util.PlaceHolderContext;
import com.melrivex.quicksilver.unit.util.PlaceHolderUtil;
import com.melrivex.quicksilver.user.UserHome;
import com.melrivex.quicksilver.user.model.UserModel;

import java.util.List;
import java.util.Set;
import java.util.UUID;

import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 通知实现类
 */
public class NoticeServiceImpl extends EntityServiceImpl<NoticeModel> implements NoticeService {
	/**
	 * Static so that the static nested sender classes can log through it.
	 */
	private static final Logger logger = LoggerFactory.getLogger(NoticeServiceImpl.class);

	public NoticeServiceImpl() {
		super(NoticeHome.UNIT_ID, NoticeModel.class);
	}

	@Override
	public JSONObject getItemJson(ServiceContext sc, UUID entityId) {
		// READ privilege on the notice is checked before the model is loaded; only the listed
		// template fields are returned.
		Privilege.checkEntityPrivilege(sc, NoticeHome.UNIT_ID, PrivilegeTypeHome.READ, entityId);
		DaoContext dc = sc.getDaoContext();
		NoticeModel model = NoticeHome.getDao().getItem(dc, entityId);
		JSONObject json = new JSONObject();
		JsonUtil.put(json, "FId", entityId);
		JsonUtil.put(json, "FSubject", model.getSubject());
		JsonUtil.put(json, "FSendSystemMessage", model.isSendSystemMessage());
		JsonUtil.put(json, "FSendShortMessage", model.isSendShortMessage());
		JsonUtil.put(json, "FSendEmail", model.isSendEmail());
		JsonUtil.put(json, "FSystemMessageContent", model.getSystemMessageContent());
		JsonUtil.put(json, "FSystemMessageFieldValues", model.getSystemMessageFieldValues());
		JsonUtil.put(json, "FShortMessageContent", model.getShortMessageContent());
		JsonUtil.put(json, "FEmailCc", model.getEmailCc());
		JsonUtil.put(json, "FEmailBcc", model.getEmailBcc());
		JsonUtil.put(json, "FEmailContent", model.getEmailContent());
		return json;
	}

	@Override
	protected void doUpdate(ServiceContext sc, UUID entityId, NoticeModel entity) {
		super.doUpdate(sc, entityId, entity);
		// The whole cache is cleared, not just this notice's entry, so any cached notice is
		// reloaded afterwards.
		CacheHome.getCache("qs_notice").clear();
	}

	@Override
	protected void doDelete(ServiceContext sc, UUID entityId) {
		super.doDelete(sc, entityId);
		CacheHome.getCache("qs_notice").clear();
	}

	@Override
	public void sendNotice(ServiceContext sc, UUID[] userIds, UUID noticeId, PlaceHolderContext context) {
		// Null medias means the notice's own send flags decide which channels are used.
		sendNotice(sc, userIds, noticeId, context, null);
	}

	@Override
	public void sendNotice(ServiceContext sc, UUID[] userIds, UUID noticeId, PlaceHolderContext context, Set<String> medias) {
		DaoContext dc = sc.getDaoContext();
		NoticeModel notice = NoticeHome.getDao().getItem(dc, noticeId);
		// Delivery runs on its own thread, so this returns before any message is sent.
		new Thread(new NoticeSender(sc, userIds, notice, context, medias)).start();
	}

	@Override
	public void sendNotice(ServiceContext sc, UUID userId, CustomNoticeModel notice) {
		DaoContext dc = sc.getDaoContext();
		UserModel user = UserHome.getDao().getItem(dc, userId);
		// The user is loaded on the calling thread; sending happens later on the new thread.
		new Thread(new CustomNoticeSender(sc, user, notice)).start();
	}

	private static class NoticeSender implements Runnable {

		private ServiceContext sc;
		private List<UserModel> users;
		private NoticeModel notice;
		private PlaceHolderContext context;
		private Set<String> medias;

		public NoticeSender(ServiceContext sc, UUID[] userIds, NoticeModel notice, PlaceHolderContext context, Set<String> medias) {
			DaoContext dc = sc.getDaoContext();
			this.sc = sc;
			// The list has one entry per requested id, in order, with null for ids that have no
			// user; the loop below relies on this.
			this.users = UserHome.getDao().optItems(dc, userIds);
			this.notice = notice;
			this.context = context;
			this.medias = medias;
			// The loop walks backwards so that removing entry i shifts only entries already
			// checked, keeping userIds[i] aligned with users.get(i). For ids [a, b, c] with b
			// missing, c is kept, b is logged and removed, and a is kept.
			for (int i = users.size() - 1; i >= 0; i--) {
				if (users.get(i) == null) {
					logger.error("Cannot send notice: user {} does not exist", userIds[i]);
					users.remove(i);
				}
			}
		}

		@Override
		public void run() {
			// Services called on this thread read the ServiceContext from the thread, so the
			// caller's context must be installed first.
			ServiceContext.setThreadInstance(sc);
			// A non-null medias replaces the notice flags entirely. For example, {"Email"} sends
			// only email even if the notice enables system messages, and an empty set sends
			// nothing.
			boolean b = medias != null;
			boolean sendSystemMessage = (b && medias.contains("SystemMessage")) || ((!b) && notice.isSendSystemMessage());
			boolean sendShortMessage = (b && medias.contains("ShortMessage")) || ((!b) && notice.isSendShortMessage());
			boolean sendEmail = (b && medias.contains("Email")) || ((!b) && notice.isSendEmail());
			int n = users.size();
			for (int i = 0; i < n; i++) {
				// The pause comes before every recipient except the first, and only when email is
				// sent. For n users that is n-1 waits; an interruption is logged and sending goes
				// on.
				if (i > 0 && sendEmail) {
					try {
						Thread.sleep(NoticeHome.EMAIL_INTERVAL_MILLIS);
					} catch (InterruptedException e) {
						logger.error("Email interval error.", e);
					}
				}
				UserModel user = users.get(i);
				if (logger.isDebugEnabled()) {
					Object[] args = new Object[] { notice.getId(), user.getId(), sendEmail, sendShortMessage, sendSystemMessage };
					logger.debug("send notice: noticeId={}, userId={}, sendEmail={}, sendSms={}, sendSystemMessage={}", args);
				}
				// Each recipient gets a clone, so the "recipient" entity set for one user never
				// carries over to the next.
				PlaceHolderContext context = this.context.clone();
				context.setEntity("recipient", UserHome.UNIT_ID, user.getId(), user);
				if (sendSystemMessage) {
					// Each channel has its own try block, so a failure on one channel still lets
					// the other channels and the remaining users go ahead.
					try {
						SystemMessageModel model = new SystemMessageModel(user.getId(), notice, context);
						SystemMessageHome.getService().send(sc, model);
					} catch (Throwable e) {
						logger.error("short message send error", e);
					}
				}
				if (sendShortMessage) {
					try {
						String content = PlaceHolderUtil.replaceForText(notice.getShortMessageContent(), context);
						sendShortMessage(sc, user, content);
					} catch (Throwable e) {
						logger.error("short message send error", e);
					}
				}
				if (sendEmail) {
					try {
						// Cc, bcc, subject and body are all placeholder-filled per recipient, so
						// they can depend on the recipient's data.
						String cc = PlaceHolderUtil.replaceForText(notice.getEmailCc(), context);
						String bcc = PlaceHolderUtil.replaceForText(notice.getEmailBcc(), context);
						String subject = PlaceHolderUtil.replaceForText(notice.getSubject(), context);
						String content = PlaceHolderUtil.replaceForText(notice.getEmailContent(), context);
						sendEmail(sc, user, cc, bcc, subject, content);
					} catch (Throwable e) {
						logger.error("email send error", e);
					}
				}
			}
		}
	}

	private static class CustomNoticeSender implements Runnable {

		private ServiceContext sc;
		private UserModel user;
		private CustomNoticeModel notice;

		public CustomNoticeSender(ServiceContext sc, UserModel user, CustomNoticeModel notice) {
			this.sc = sc;
			this.user = user;
			this.notice = notice;
		}

		@Override
		public void run() {
			ServiceContext.setThreadInstance(sc);
			// A channel is used only when its content is non-empty. No placeholders are replaced,
			// no system message is sent, and no interval is applied.
			if (!StringUtil.isEmpty(notice.getShortMessageContent())) {
				String content = notice.getShortMessageContent();
				sendShortMessage(sc, user, content);
			}
			if (!StringUtil.isEmpty(notice.getEmailContent())) {
				String subject = notice.getSubject();
				String content = notice.getEmailContent();
				// Custom notices never carry cc or bcc addresses.
				sendEmail(sc, user, null, null, subject, content);
			}
		}
	}

	private static void sendShortMessage(ServiceContext sc, UserModel user, String content) {
		ShortMessageInfo info = new ShortMessageInfo();
		// The user id is passed along with the mobile, so the short message record is linked to
		// the user.
		info.setUserId(user.getId());
		info.setMobile(user.getMobile());
		info.setContent(content);
		ShortMessageHome.getService().send(sc, info);
	}

	private static void sendEmail(ServiceContext sc, UserModel user, String cc, String bcc, String subject, String content) {
		if (!StringUtil.isEmpty(content)) {
			// Image links relative to the application are made absolute with the system URL so
			// they resolve inside a mail client. For example,
			// src="Qs.DiskFile.ViewImageByPath.file?..." becomes src="<system
			// url>/Qs.DiskFile.ViewImageByPath.file?...".
			String oldSrc = "=\"Qs.DiskFile.ViewImageByPath.file";
			String newSrc = "=\"" + QsParameter.getSystemUrl() + "/Qs.DiskFile.ViewImageByPath.file";
			content = StringUtil.replace(content, oldSrc, newSrc);
		}
		EmailInfo info = new EmailInfo();
		info.setUserId(user.getId());
		info.setSubject(subject);
		info.setContent(content);
		// The only direct recipient is the user's own email address and name.
		info.addTo(user.getEmail(), user.getName());
		if (!StringUtil.isEmpty(cc)) {
			// Commas are turned into semicolons so either separator works: "a@x, b@y;c@z" gives
			// three trimmed cc addresses.
			cc = StringUtil.replace(cc, ",", ";");
			for (String s : StringUtil.split(cc, ";")) {
				info.addCc(s.trim(), null);
			}
		}
		if (!StringUtil.isEmpty(bcc)) {
			bcc = StringUtil.replace(bcc, ",", ";");
			for (String s : StringUtil.split(bcc, ";")) {
				info.addBcc(s.trim(), null);
			}
		}
		SystemEmailHome.getService().send(sc, info);
	}
}
