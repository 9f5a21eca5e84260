/*
 * Data access for marquee announcements and their publish ranges, built on the generic entity DAO.
 * getRangeWhere supplies the shared predicate that decides which users a marquee reaches.
 * getPublishUserIds, updateTimeoutItems and getActiveItems add this predicate to their queries and
 * bind "All" last for its one placeholder. updateTimeoutItems reads the affected online users
 * before it changes any status.
 */
package com.melrivex.quicksilver.message.dao.impl;

import com.melrivex.common.basic.util.UuidUtil;
import com.melrivex.quicksilver.base.dao.impl.EntityDaoImpl;
import com.melrivex.quicksilver.base.type.DaoContext;
import com.melrivex.quicksilver.message.MarqueeHome;
import com.melrivex.quicksilver.message.dao.MarqueeDao;
import com.melrivex.quicksilver.message.model.MarqueeModel;
import com.melrivex.quicksilver.message.model.MarqueePublishRangeModel;

import java.util.Date;
import java.util.List;
import java.util.UUID;

public class MarqueeDaoImpl extends EntityDaoImpl<MarqueeModel> implements MarqueeDao {

    public MarqueeDaoImpl() {
        super(MarqueeHome.UNIT_ID, MarqueeModel.class);
    }

    @Override
    public List<MarqueePublishRangeModel> getPublishRange(DaoContext dc, UUID marqueeId) {
        String sql = "select * from TsMarqueePublishRange where FMarqueeId = ? order by FType, FName";
        return getExecutor().getObjectList(MarqueePublishRangeModel.class, sql, new Object[]{marqueeId});
    }

    @Override
    public void setPublishRange(DaoContext dc, UUID marqueeId, MarqueePublishRangeModel[] range) {
        // The old range is deleted first so the batch insert leaves exactly the given entries;
        // each new row gets a random id.
        String sql = "delete from TsMarqueePublishRange where FMarqueeId = ?";
        getExecutor().execute(sql, new Object[]{marqueeId});

        sql = "insert into TsMarqueePublishRange set FId=?, FMarqueeId=?, FName=?, FType=?, FEntityId=?";
        Object[][] args = new Object[range.length][];
        for (int i = 0; i < range.length; i++) {
            MarqueePublishRangeModel r = range[i];
            args[i] = new Object[]{
                    UuidUtil.randomUuid(),
                    marqueeId,
                    r.getName(),
                    r.getType(),
                    r.getEntityId()
            };
        }
        getExecutor().executeBatch(sql, args);
    }

    @Override
    public List<UUID> getPublishUserIds(DaoContext dc, UUID marqueeId) {
        // Keeps only users present in TsOnlineUser; distinct drops duplicates when a user matches
        // through several range rows.
        String sql = " select distinct U.FId from TsMarquee M, TsUser U where M.FId = ? " +
                " and exists (select * from TsOnlineUser where FUserId = U.FId) and " + getRangeWhere();
        return getExecutor().getUuidList(sql, new Object[]{marqueeId, "All"});
    }


    @Override
    public List<UUID> updateTimeoutItems(DaoContext dc) {
        // Selects users reached by marquees that are due to switch: Active ones past their end
        // time or Waiting ones past their start time.
        String sql = " select distinct U.FId from TsMarquee M, TsUser U where (M.FStatus = ? and M.FEndTime <= ? or M.FStatus = ? and M.FStartTime <= ?) " +
                "and exists (select * from TsOnlineUser where FUserId = U.FId) and " + getRangeWhere();
        Date now = new Date();
        Object[] args = {"Active", now, "Waiting", now, "All"};
        // This must run before the updates, because afterwards the rows no longer have the
        // statuses it looks for.
        List<UUID> userIds = getExecutor().getUuidList(sql, args);

        // 更新待生效公告
        sql = "update TsMarquee set FStatus = ? where FStatus = ? and FStartTime <= ?";
        getExecutor().execute(sql, new Object[]{"Active", "Waiting", now});

        // 更新即将失效公告
        sql = "update TsMarquee set FStatus = ? where FStatus = ? and FEndTime <= ?";
        // Runs after activation with the same time, so a Waiting marquee starting at 10:00 and
        // ending at 10:05, checked at 10:10, becomes Active and then Timeout in one call.
        getExecutor().execute(sql, new Object[]{"Timeout", "Active", now});

        return userIds;
    }

    /**
     * Matches when M's publish type equals the bound value, when a range row names user U, or when
     * it names U's department or an ancestor of it via TsDepartmentAd; callers must alias their
     * tables as M and U.
     */
    private String getRangeWhere() {
        return "(M.FPublishType = ? or exists (" +
                " select 1 from TsMarqueePublishRange R where FMarqueeId = M.FId and " +
                " (" +
                " FType = 'Qs.User' and FEntityId = U.FId " +
                " or FType = 'Qs.Department' and (FEntityId = U.FDepartmentId or exists " +
                " (select 1 from TsDepartmentAd where FAncestorId = R.FEntityId and FDescendantId = U.FDepartmentId))" +
                ")" +
                "))";
    }


    @Override
    public List<MarqueeModel> getActiveItems(DaoContext dc, UUID userId) {
        String sql = " select distinct M.* from TsMarquee M, TsUser U where M.FStatus = ? and U.FId = ? " +
                "and " + getRangeWhere();
        Object[] args = {"Active", userId, "All"};
        return getExecutor().getObjectList(MarqueeModel.class, sql, args);
    }

}
