/*
 * Entity DAO for notices whose only addition is caching single-item lookups.
 */
package com.melrivex.quicksilver.message.dao.impl;

import com.melrivex.common.advanced.cache.annotation.CacheResult;
import com.melrivex.quicksilver.base.dao.impl.EntityDaoImpl;
import com.melrivex.quicksilver.base.type.DaoContext;
import com.melrivex.quicksilver.message.NoticeHome;
import com.melrivex.quicksilver.message.dao.NoticeDao;
import com.melrivex.quicksilver.message.model.NoticeModel;

import java.util.UUID;

public class NoticeDaoImpl extends EntityDaoImpl<NoticeModel> implements NoticeDao {

    public NoticeDaoImpl() {
        super(NoticeHome.UNIT_ID, NoticeModel.class);
    }

    @Override
    @CacheResult(region = "qs_notice", key = "item/<0.getLanguage()>/<1>")
    public NoticeModel getItem(DaoContext dc, UUID entityId) {
        return super.getItem(dc, entityId);
    }

}
