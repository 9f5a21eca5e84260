/*
 * Tracks an online session of a user: user id, language id, login and last-access times, session,
 * socket and IP address. The language is held in the record as FLanguageId. Its code is looked up
 * through LanguageHome and kept in a field. The user name and browser-closed flag are plain fields
 * and are never put into the record.
 */
package com.melrivex.quicksilver.user.model;

import com.melrivex.common.advanced.db.dataset.Record;
import com.melrivex.quicksilver.base.model.EntityModel;
import com.melrivex.quicksilver.base.type.DaoContext;
import com.melrivex.quicksilver.i18n.LanguageHome;

import java.sql.ResultSet;
import java.util.Date;
import java.util.UUID;

import org.json.JSONObject;

public class OnlineUserModel extends EntityModel
{
    private static final long serialVersionUID = 1L;

    private String language;
    private String userName;
    private boolean browserClosed;

    /**
     * Both times are set from the same Date instance, so a new session starts with equal login and
     * last-access times. The other constructors leave both times to the source data.
     */
    public OnlineUserModel()
    {
        Date now = new Date();
        setLoginTime(now);
        setLastAccessTime(now);
    }

    public OnlineUserModel(Record r)
    {
        super(r);
    }

    public OnlineUserModel(ResultSet rs)
    {
        super(rs);
    }

    public OnlineUserModel(JSONObject json)
    {
        super(json);
    }

    public UUID getUserId()
    {
        return getUuid("FUserId");
    }

    public void setUserId(UUID userId)
    {
        put("FUserId", userId);
    }

    public String getUserName()
    {
        return userName;
    }

    public void setUserName(String userName)
    {
        this.userName = userName;
    }

    /**
     * The code is resolved lazily from FLanguageId through the default DaoContext and then kept in
     * the field. Later changes to FLanguageId made without setLanguage are not picked up.
     */
    public String getLanguage()
    {
        if (language == null)
        {
            DaoContext dc = DaoContext.getDefaultInstance();
            language = LanguageHome.getDao().getItem(dc, this.getLanguageId()).getCode();
        }
        return language;
    }

    /**
     * Both the code field and the FLanguageId looked up for that code are updated. A code with no
     * matching language fails on the getId() call.
     */
    public void setLanguage(String language)
    {
        this.language = language;
        DaoContext dc = DaoContext.getDefaultInstance();
        put("FLanguageId", LanguageHome.getDao().getItem(dc, language).getId());
    }

    private UUID getLanguageId()
    {
        return getUuid("FLanguageId");
    }

    public Date getLoginTime()
    {
        return getDate("FLoginTime");
    }

    public void setLoginTime(Date loginTime)
    {
        put("FLoginTime", loginTime);
    }

    public Date getLastAccessTime()
    {
        return getDate("FLastAccessTime");
    }

    public void setLastAccessTime(Date lastAccessTime)
    {
        put("FLastAccessTime", lastAccessTime);
    }

    public String getSessionId()
    {
        return getString("FSessionId");
    }

    public void setSessionId(String sessionId)
    {
        put("FSessionId", sessionId);
    }

    public String getSocketId()
    {
        return getString("FSocketId");
    }

    public void setSocketId(String socketId)
    {
        put("FSocketId", socketId);
    }

    public String getIpAddress()
    {
        return getString("FIpAddress");
    }

    public void setIpAddress(String ipAddress)
    {
        put("FIpAddress", ipAddress);
    }

    public boolean isBrowserClosed()
    {
        return browserClosed;
    }

    public void setBrowserClosed(boolean browserClosed)
    {
        this.browserClosed = browserClosed;
    }
}
