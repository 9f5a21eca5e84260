/*
 * Entity DAO for per-user reminder messages in TsSystemMessage, covering read flags, unread
 * counts, timeout marking and cleanup. A message counts as pending while it is unread, not flagged
 * as timed out, and has either no timeout time or one still in the future. getTodoItems and
 * getNewItemCount share this test, so the count can exceed the ten items listed.
 */
package com.melrivex.quicksilver.message.dao.impl;

import com.melrivex.common.basic.util.DateUtil;
import com.melrivex.quicksilver.base.dao.impl.EntityDaoImpl;
import com.melrivex.quicksilver.base.type.DaoContext;
import com.melrivex.quicksilver.constant.QsParameter;
import com.melrivex.quicksilver.message.SystemMessageHome;
import com.melrivex.quicksilver.message.dao.SystemMessageDao;
import com.melrivex.quicksilver.message.model.SystemMessageModel;

import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SystemMessageDaoImpl extends EntityDaoImpl<SystemMessageModel> implements SystemMessageDao {

    private static final Logger logger = LoggerFactory.getLogger(SystemMessageDaoImpl.class);

    public SystemMessageDaoImpl() {
        super(SystemMessageHome.UNIT_ID, SystemMessageModel.class);
    }

    @Override
    public boolean read(DaoContext dc, UUID entityId) {
        // The FRead = 0 guard makes the result true only on the first read; repeating the call, or
        // passing an unknown id, returns false.
        String sql = "update TsSystemMessage set FRead = 1 where FId = ? and FRead = 0";
        int affectedRows = getExecutor().execute(sql, new Object[]{entityId});
        return affectedRows > 0;
    }

    @Override
    public void readAll(DaoContext dc, UUID userId) {
        String sql = "update TsSystemMessage set FRead = 1 where FUserId = ? and FRead = 0";
        getExecutor().execute(sql, new Object[]{userId});
    }

    @Override
    public List<SystemMessageModel> getTodoItems(DaoContext dc, UUID userId) {
        // Checks FTimeoutTime against now as well as the FTimeout flag, so overdue items are
        // hidden even before refreshTimeoutStatus runs; the newest ten come first.
        String sql = " select * from TsSystemMessage where FUserId = ? and FRead = 0 and FTimeout = 0" +
                " and (FTimeoutTime is null or FTimeoutTime > ?)" +
                " order by FSendTime desc limit 10";
        return getExecutor().getObjectList(SystemMessageModel.class, sql, new Object[]{userId, new Date()});
    }

    @Override
    public int getNewItemCount(DaoContext dc, UUID userId) {
        String sql = " select count(*) from TsSystemMessage where FUserId = ? and FRead = 0 and FTimeout = 0 " +
                "and (FTimeoutTime is null or FTimeoutTime > ?)";
        return getExecutor().getInt(sql, new Object[]{userId, new Date()});
    }

    @Override
    public void cleanOldData(DaoContext dc) {
        // Any failure is logged and swallowed, so a cleanup error never reaches the caller.
        try {
            String sql = "delete from TsSystemMessage where FSendTime < ?";
            // The cutoff is now minus the configured keep days; with 30 days, messages sent more
            // than 30 days ago are deleted.
            Date date = DateUtil.add(new Date(), Calendar.DATE, -QsParameter.getSystemMessageKeepDays());
            getExecutor().execute(sql, new Object[]{date});
        } catch (Throwable e) {
            logger.error("error occurs while cleaning old SystemMessage.", e);
        }
    }

    @Override
    public void refreshTimeoutStatus(DaoContext dc, UUID userId) {
        // Flags overdue messages of all users; rows with no timeout time never match the
        // comparison.
        String sql = "update TsSystemMessage set FTimeout = 1 where FTimeout = 0 and FTimeoutTime <= ?";
        getExecutor().execute(sql, new Object[]{new Date()});
    }

    @Override
    public void deleteNewMessage(DaoContext dc, UUID userId, UUID unitId, UUID entityId) {
        String sql = " delete from TsSystemMessage where FUserId = ? and FUnitId = ? and FEntityId = ? and FRead = 0";
        getExecutor().execute(sql, new Object[]{userId, unitId, entityId});
    }
}
