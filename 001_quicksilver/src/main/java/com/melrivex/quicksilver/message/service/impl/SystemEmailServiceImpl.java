/*
 * Records each outgoing system email as an entity, then delivers it over SMTP on a separate
 * thread. send fills in a TO recipient from the user record when none is given and inserts the
 * entity before any checks. It then builds an HtmlEmail from the configured SMTP parameters and
 * hands it to a Sender runnable. Errors while building are stored on the entity straight away.
 * Errors during delivery are stored by Sender, which also marks success.
 */
package com.melrivex.quicksilver.message.service.impl;

import com.melrivex.common.basic.util.Base64Util;
import com.melrivex.common.basic.util.StringUtil;
import com.melrivex.quicksilver.application.util.ApplicationUtil;
import com.melrivex.quicksilver.base.service.impl.EntityServiceImpl;
import com.melrivex.quicksilver.base.type.DaoContext;
import com.melrivex.quicksilver.base.type.ServiceContext;
import com.melrivex.quicksilver.constant.QsParameter;
import com.melrivex.quicksilver.message.SystemEmailHome;
import com.melrivex.quicksilver.message.model.SystemEmailModel;
import com.melrivex.quicksilver.message.service.SystemEmailService;
import com.melrivex.quicksilver.message.type.EmailAccount;
import com.melrivex.quicksilver.message.type.EmailInfo;
import com.melrivex.quicksilver.user.UserHome;
import com.melrivex.quicksilver.user.model.UserModel;

import java.util.Objects;
import java.util.UUID;

import org.apache.commons.mail.EmailAttachment;
import org.apache.commons.mail.HtmlEmail;

public class SystemEmailServiceImpl extends EntityServiceImpl<SystemEmailModel> implements SystemEmailService {

    public SystemEmailServiceImpl() {
        super(SystemEmailHome.UNIT_ID, SystemEmailModel.class);
    }

    @Override
    public UUID send(ServiceContext sc, EmailInfo info) {
        DaoContext dc = sc.getDaoContext();

        // The user lookup runs only when TO is empty and a user id is set; CC and BCC are not
        // considered, so a message with only CC addresses still gets the user added to TO. If the
        // user has no email, TO stays empty and the recipient check below decides.
        if (info.getTo().isEmpty() && info.getUserId() != null) {
            UserModel user = UserHome.getDao().getItem(dc, info.getUserId());
            if (!StringUtil.isEmpty(user.getEmail())) {
                info.addTo(user.getEmail(), user.getName());
            }
        }
        // Inserted before the try so that an id exists to mark as failed on any build error below;
        // this same id is returned whether or not sending later succeeds.
        SystemEmailModel model = new SystemEmailModel(info);
        UUID entityId = SystemEmailHome.getDao().insert(dc, model);
        try {
            String server = QsParameter.getSmtpServer();
            String address = QsParameter.getSystemEmail();
            String password = QsParameter.getSystemEmailPassword();
            // A missing server or sender address throws into the catch, which stores the error on
            // the entity instead of raising it to the caller; the password is not checked here.
            if (StringUtil.isEmpty(server)) {
                throw new RuntimeException("SMTP server is empty.");
            }
            if (StringUtil.isEmpty(address)) {
                throw new RuntimeException("System email is empty.");
            }
            HtmlEmail email = new HtmlEmail();
            // Set by any of the three lists, so for example a single BCC address alone is enough
            // to pass the check.
            boolean hasRecipient = false;
            for (EmailAccount account : info.getTo()) {
                email.addTo(account.getEmail(), account.getName());
                hasRecipient = true;
            }
            for (EmailAccount account : info.getCc()) {
                email.addCc(account.getEmail(), account.getName());
                hasRecipient = true;
            }
            for (EmailAccount account : info.getBcc()) {
                email.addBcc(account.getEmail(), account.getName());
                hasRecipient = true;
            }
            if (!hasRecipient) {
                throw new RuntimeException("No recipient(TO/CC/BCC).");
            }
            email.setCharset("UTF-8");
            email.setHostName(server);
            email.setSmtpPort(QsParameter.getSmtpPort());
            email.setFrom(address, QsParameter.getSystemEmailSenderName());
            // A null prefix becomes an empty string through Objects.toString, leaving the subject
            // as info.getSubject() alone.
            email.setSubject(Objects.toString(QsParameter.getSystemEmailSubjectPrefix(), "") + info.getSubject());
            email.setHtmlMsg(info.getContent());
            for (EmailAttachment attachment : info.getAttachments()) {
                email.attach(attachment);
            }
            // Only the exact values "SSL" or "TLS" change the transport; any other value,
            // including null, leaves a plain connection. SSL encrypts from the first connect,
            // while TLS upgrades the connection through STARTTLS.
            String enc = QsParameter.getSmtpEncryption();
            if ("SSL".equals(enc)) {
                email.setSSLOnConnect(true);
            } else if ("TLS".equals(enc)) {
                email.setStartTLSEnabled(true);
            }
            if (QsParameter.isSmtpServerRequireAuthentication()) {
                boolean isBase64 = QsParameter.isEmailAuthenticationWithBase64();
                String loginName = QsParameter.getSystemEmailLoginName();
                // The login falls back to the sender address when no separate login name is set;
                // with the Base64 option both name and password are encoded before
                // setAuthentication.
                String userName = StringUtil.isEmpty(loginName) ? address : loginName;
                String name = isBase64 ? Base64Util.encode(userName) : userName;
                String pass = isBase64 ? Base64Util.encode(password) : password;
                email.setAuthentication(name, pass);
            }
            // Sending on a new thread lets send return at once; the entity keeps its inserted
            // state until Sender records the outcome.
            new Thread(new Sender(entityId, email)).start();
        } catch (Throwable e) {
            SystemEmailHome.getDao().setFailed(dc, entityId, getErrorMessage(e));
        }
        return entityId;
    }

    /**
     * Runs on its own thread with DaoContext.getDefaultInstance(), since it is never given the
     * caller's ServiceContext; it marks the entity success or failed after one send attempt.
     */
    private static class Sender implements Runnable {

        private UUID entityId;
        private HtmlEmail email;

        public Sender(UUID entityId, HtmlEmail email) {
            this.entityId = entityId;
            this.email = email;
        }

        @Override
        public void run() {
            DaoContext dc = DaoContext.getDefaultInstance();
            try {
                email.send();
                SystemEmailHome.getDao().setSuccess(dc, entityId);
            } catch (Throwable e) {
                SystemEmailHome.getDao().setFailed(dc, entityId, getErrorMessage(e));
            }
        }
    }

    /**
     * Message and stack trace joined by a newline; both failure paths store this text on the
     * entity.
     */
    private static String getErrorMessage(Throwable e) {
        return ApplicationUtil.getMessage(e) + "\n" + ApplicationUtil.getStackTrace(e);
    }
}
