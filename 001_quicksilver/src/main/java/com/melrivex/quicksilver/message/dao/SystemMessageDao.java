package com.melrivex.quicksilver.message.dao;

import com.melrivex.quicksilver.base.dao.EntityDao;
import com.melrivex.quicksilver.base.type.DaoContext;
import com.melrivex.quicksilver.message.model.SystemMessageModel;

import java.util.List;
import java.util.UUID;

/**
 * Per-user reminder messages. A message counts as new only while it is unread, is not flagged as
 * timed out, and its timeout time is null or still in the future.
 */
public interface SystemMessageDao extends EntityDao<SystemMessageModel> {

    /**
     * 将某事项的提醒消息置为已读
     *
     * @param dc
     * @param entityId
     * @return
     */
    boolean read(DaoContext dc, UUID entityId);

    /**
     * 将某用户的全部提醒消息置为已读
     *
     * @param dc
     * @param userId
     */
    void readAll(DaoContext dc, UUID userId);

    /**
     * 获取用户的未读事项
     *
     * @param dc
     * @param userId
     * @return
     */
    List<SystemMessageModel> getTodoItems(DaoContext dc, UUID userId);

    /**
     * 获取用户未读消息条数
     *
     * @param dc
     * @param userId
     * @return
     */
    int getNewItemCount(DaoContext dc, UUID userId);

    /**
     * 清理历史数据
     *
     * @param dc
     */
    void cleanOldData(DaoContext dc);

    /**
     * 刷新提醒消息的超时状态（更新所有用户的消息）
     *
     * @param dc
     * @param userId
     */
    void refreshTimeoutStatus(DaoContext dc, UUID userId);

    /**
     * 删除用户某事项的未读消息
     */
    void deleteNewMessage(DaoContext dc, UUID userId, UUID unitId, UUID entityId);
}
