package com.melrivex.quicksilver.message.dao;

import com.melrivex.quicksilver.base.dao.EntityDao;
import com.melrivex.quicksilver.base.type.DaoContext;
import com.melrivex.quicksilver.message.model.MarqueeModel;
import com.melrivex.quicksilver.message.model.MarqueePublishRangeModel;

import java.util.List;
import java.util.UUID;

/**
 * Data access for marquee announcements and their publish range rows. Status moves from Waiting to
 * Active when the start time is reached, and from Active to Timeout when the end time is reached.
 */
public interface MarqueeDao extends EntityDao<MarqueeModel> {

    /**
     * 获取公告的发布范围集合
     *
     * @param dc
     * @param marqueeId
     * @return
     */
    List<MarqueePublishRangeModel> getPublishRange(DaoContext dc, UUID marqueeId);

    /**
     * 设置公告的发布范围
     *
     * @param dc
     * @param marqueeId
     * @param range
     */
    void setPublishRange(DaoContext dc, UUID marqueeId, MarqueePublishRangeModel[] range);

    /**
     * 获取公告发布范围内，且当前在线的用户Id集合
     *
     * @param dc
     * @param marqueeId
     * @return
     */
    List<UUID> getPublishUserIds(DaoContext dc, UUID marqueeId);

    /**
     * 更新待生效和即将失效的公告项状态
     *
     * @param dc
     * @return
     */
    List<UUID> updateTimeoutItems(DaoContext dc);

    /**
     * 获取用户发布范围内的生效公告
     */
    List<MarqueeModel> getActiveItems(DaoContext dc, UUID userId);
}
