/*
 * Returns a ParamSql whose WHERE fragment matches work items in NotDrawn or Drawn status. Each
 * must belong to a Running activity and have a participant who is the current user, a user the
 * current user deputes for, or a user not on guard. The SQL text and the argument list grow
 * together, so the arguments stay in placeholder order.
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
public class WorkItemToDoSqlGenerator implements QuerySchemaSqlGenerator {
    @Override
    public ParamSql generate(ServiceContext sc, UUID schemaId) {
        DaoContext dc = sc.getDaoContext();
        UUID userId = sc.getUserId();
        List<UUID> deputingUserIds = DeputyHome.getDao().getUserIdsByDeputyId(dc, userId);

        StringBuilder sb = new StringBuilder();
        List<Object> args = new ArrayList<>();

        sb.append(" FStatus in (?, ?)");
        sb.append(" and exists (select * from TwActivity where FId=TwWorkItem.FActivityId and FStatus=?)");
        sb.append(" and exists (");
        sb.append(" select * from TwParticipant where FWorkItemId=TwWorkItem.FId and (FUserId=?");
        // The first four arguments fill, in order, the two status values, the activity status and
        // the current user id.
        ListUtil.addAll(args, new Object[] { "NotDrawn", "Drawn", "Running", userId });

        // Deputy ids are added only when present, which avoids an empty IN list. The placeholder
        // count equals the number of ids.
        if (!deputingUserIds.isEmpty()) {
            sb.append(" or TwWorkItem.FDeputable=1");
            sb.append(" and FUserId in (").append(StringUtil.join("?", deputingUserIds.size(), ",")).append(")");
            ListUtil.addAll(args, new Object[] { deputingUserIds });
        }

        // Fetched after the deputy branch so that its arguments come after the deputy ids.
        List<UUID> notOnGuardUserIds = DeputyHome.getDao().getUserIdsNotOnGuard(dc, userId);
        if (!notOnGuardUserIds.isEmpty()) {
            sb.append(" or FUserId in (").append(StringUtil.join("?", notOnGuardUserIds.size(), ",")).append(")");
            ListUtil.addAll(args, new Object[] { notOnGuardUserIds });
        }

        // Two parentheses close the participant OR group and the exists subquery. There is no
        // outer branch to close here.
        sb.append("))");
        return new ParamSql(sb.toString(), args);
    }
}
