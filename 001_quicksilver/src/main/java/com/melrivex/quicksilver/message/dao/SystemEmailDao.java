package com.melrivex.quicksilver.message.dao;

import com.melrivex.quicksilver.base.dao.EntityDao;
import com.melrivex.quicksilver.base.type.DaoContext;
import com.melrivex.quicksilver.message.model.SystemEmailModel;

import java.util.UUID;

/**
 * Marks system emails as sent or failed. Both updates match by id alone, whatever the current
 * status is.
 */
public interface SystemEmailDao extends EntityDao<SystemEmailModel> {

    /**
     * 置邮件为发送成功
     *
     * @param dc
     * @param entityId
     */
    void setSuccess(DaoContext dc, UUID entityId);

    /**
     * 置邮件为发送失败
     *
     * @param dc
     * @param entityId
     * @param errorMessage
     */
    void setFailed(DaoContext dc, UUID entityId, String errorMessage);
}
