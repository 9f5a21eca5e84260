/*
 * Serializable holder for one email: TO, CC and BCC recipient lists, subject, HTML content,
 * attachments and an optional user id. Setters copy the given list into a new ArrayList, and a
 * null argument gives an empty list. Getters return the live list, so adding through an add method
 * or through the returned list changes the same data.
 */
package com.melrivex.quicksilver.message.type;

import com.melrivex.common.basic.util.StringUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.apache.commons.mail.EmailAttachment;

public class EmailInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Each list starts empty and setters never make it null, so callers can iterate without null
     * checks.
     */
    private List<EmailAccount> to = new ArrayList<>();

    private List<EmailAccount> cc = new ArrayList<>();

    private List<EmailAccount> bcc = new ArrayList<>();

    private String subject;

    private String content;

    private List<EmailAttachment> attachments = new ArrayList<>();

    /**
     * Used by the email service only when TO is empty, to look up that user's address.
     */
    private UUID userId;

    public List<EmailAccount> getTo() {
        return to;
    }

    public void setTo(List<EmailAccount> to) {
        // Copying means later changes to the caller's list do not reach this object; passing null
        // clears the recipients.
        this.to = new ArrayList<>();
        if (to != null) {
            this.to.addAll(to);
        }
    }

    public void addTo(EmailAccount account) {
        to.add(account);
    }

    public void addTo(String email, String name) {
        to.add(new EmailAccount(email, name));
    }

    public List<EmailAccount> getCc() {
        return cc;
    }

    public void setCc(List<EmailAccount> cc) {
        this.cc = new ArrayList<>();
        if (cc != null) {
            this.cc.addAll(cc);
        }
    }

    public void addCc(EmailAccount account) {
        cc.add(account);
    }

    public void addCc(String email, String name) {
        cc.add(new EmailAccount(email, name));
    }

    public List<EmailAccount> getBcc() {
        return bcc;
    }

    public void setBcc(List<EmailAccount> bcc) {
        this.bcc = new ArrayList<>();
        if (bcc != null) {
            this.bcc.addAll(bcc);
        }
    }

    public void addBcc(EmailAccount account) {
        bcc.add(account);
    }

    public void addBcc(String email, String name) {
        bcc.add(new EmailAccount(email, name));
    }

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public String getContent() {
        // Null or empty content is returned as a single space, so the HTML body handed to the
        // mailer is never empty; the stored field itself keeps whatever was set.
        return StringUtil.isEmpty(content) ? " " : content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public List<EmailAttachment> getAttachments() {
        return attachments;
    }

    public void setAttachments(List<EmailAttachment> attachments) {
        this.attachments = new ArrayList<>();
        if (attachments != null) {
            this.attachments.addAll(attachments);
        }
    }

    public void addAttachment(EmailAttachment attachment) {
        attachments.add(attachment);
    }

    public UUID getUserId() {
        return userId;
    }

    public void setUserId(UUID userId) {
        this.userId = userId;
    }
}
