/*
 * Returns a ParamSql holding a WHERE fragment and its arguments. The SQL text and the argument
 * list are built side by side, so each ? lines up with the next argument in order. The subqueries
 * refer to TwWorkItem columns by table name, so the fragment only works inside a query over
 * TwWorkItem.
 */
package com.melrivex.quicksilver.handler.queryschema;

import com.melrivex.common.basic.type.ParamSql;
import com.melrivex.common.basic.util.ListUtil;
import com.melrivex.common.basic.util.StringUtil;
import com.melrivex.quicksilver.base.type.DaoContext;
import com.melrivex.quicksilver.base.type.ServiceContext;
import com.melrivex.quicksilver.query.type.QuerySchemaSqlGenerator;
import com.melrivex.quicksilver.wfinstance.DeputyHome;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

@Deprecated
public class WorkItemAllSqlGenerator implements QuerySchemaSqlGenerator {
    /*
     * 有权限的TwWorkItem：
     * - 状态是Finished，且用户是经办人
     * - 状态是NotDrawn或Drawn，所属活动状态是Running，且用户是参与者，或用户被参与者委托了，或参与者不在岗
     */
    @Override
    public ParamSql generate(ServiceContext sc, UUID schemaId) {
        DaoContext dc = sc.getDaoContext();
        UUID userId = sc.getUserId();
        // Ids of users for whom the current user acts as deputy.
        List<UUID> deputingUserIds = DeputyHome.getDao().getUserIdsByDeputyId(dc, userId);

        StringBuilder sb = new StringBuilder();
        List<Object> args = new ArrayList<>();

        sb.append(" (FStatus=? and FHandleUserId=?)");
        ListUtil.addAll(args, new Object[] { "Finished", userId });

        sb.append(" or (FStatus in (?, ?)");
        sb.append(" and exists (select * from TwActivity where FId=TwWorkItem.FActivityId and FStatus=?)");
        sb.append(" and exists (");
        sb.append(" select * from TwParticipant where FWorkItemId=TwWorkItem.FId and (FUserId=?");
        // Four arguments, in order, for the two status placeholders, the activity status and the
        // participant user id opened above.
        ListUtil.addAll(args, new Object[] { "NotDrawn", "Drawn", "Running", userId });

        // An empty list skips this branch, so no empty "in ()" is ever produced. Otherwise there
        // is one placeholder per deputing user, e.g. three users give three.
        if (!deputingUserIds.isEmpty()) {
            sb.append(" or TwWorkItem.FDeputable=1");
            sb.append(" and FUserId in (").append(StringUtil.join("?", deputingUserIds.size(), ",")).append(")");
            ListUtil.addAll(args, new Object[] { deputingUserIds });
        }

        // This list is fetched and appended after the deputy branch. Its arguments therefore
        // follow the deputy ids, matching the order of the placeholders.
        List<UUID> notOnGuardUserIds = DeputyHome.getDao().getUserIdsNotOnGuard(dc, userId);
        if (!notOnGuardUserIds.isEmpty()) {
            sb.append(" or FUserId in (").append(StringUtil.join("?", notOnGuardUserIds.size(), ",")).append(")");
            ListUtil.addAll(args, new Object[] { notOnGuardUserIds });
        }

        // Three parentheses close, in order, the participant OR group, the exists subquery and the
        // top-level branch opened by " or (".
        sb.append(")))");
        return new ParamSql(sb.toString(), args);
    }
}
