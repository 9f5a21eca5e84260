/*
 * Manages workflow work items: creates them for an activity's participants, lets users draw
 * (claim), finish, clone, transfer, suspend, resume or terminate them, and builds the SQL filter,
 * home page JSON and button JSON around them. The public create resolves participants with
 * getParticipantUsers, then calls the private create, which inserts each item and fires node
 * events, while sendNotice notifies each user. finish stores the result in the process's relevant
 * data and may finish the whole activity. clone and transfer first require
 * checkIfCurrentParticipant to pass, then add new items through appendParticipant. Every event
 * lookup goes through fireEvents, which reloads the item, so an item must already be inserted
 * before any event fires for it.
 */
package com.melrivex.quicksilver.wfinstance.service.impl;

import com.melrivex.common.advanced.db.dataset.DataSet;
import com.melrivex.common.basic.exception.BusinessException;
import com.melrivex.common.basic.type.ParamSql;
import com.melrivex.common.basic.util.ArrayUtil;
import com.melrivex.common.basic.util.Cast;
import com.melrivex.common.basic.util.FormatUtil;
import com.melrivex.common.basic.util.JsonUtil;
import com.melrivex.common.basic.util.ListUtil;
import com.melrivex.common.basic.util.ReflectUtil;
import com.melrivex.common.basic.util.StringUtil;
import com.melrivex.quicksilver.base.service.impl.EntityServiceImpl;
import com.melrivex.quicksilver.base.type.DaoContext;
import com.melrivex.quicksilver.base.type.ServiceContext;
import com.melrivex.quicksilver.constant.QsParameter;
import com.melrivex.quicksilver.constant.QsPrivilege;
import com.melrivex.quicksilver.constant.QsQuerySchema;
import com.melrivex.quicksilver.homepage.HomepageItemHome;
import com.melrivex.quicksilver.i18n.TextResourceHome;
import com.melrivex.quicksilver.layout.ListHome;
import com.melrivex.quicksilver.log.BusinessLogHome;
import com.melrivex.quicksilver.message.NoticeHome;
import com.melrivex.quicksilver.privilege.Privilege;
import com.melrivex.quicksilver.privilege.PrivilegeTypeHome;
import com.melrivex.quicksilver.query.QuerySchemaHome;
import com.melrivex.quicksilver.unit.UnitHome;
import com.melrivex.quicksilver.unit.util.PlaceHolderContext;
import com.melrivex.quicksilver.unit.util.PlaceHolderUtil;
import com.melrivex.quicksilver.user.DepartmentHome;
import com.melrivex.quicksilver.user.RoleHome;
import com.melrivex.quicksilver.user.UserHome;
import com.melrivex.quicksilver.user.model.UserModel;
import com.melrivex.quicksilver.wfdefinition.WfButtonHome;
import com.melrivex.quicksilver.wfdefinition.WfEventHome;
import com.melrivex.quicksilver.wfdefinition.WfLineHome;
import com.melrivex.quicksilver.wfdefinition.WfNodeHome;
import com.melrivex.quicksilver.wfdefinition.WfVersionHome;
import com.melrivex.quicksilver.wfdefinition.model.ParticipantDefinition;
import com.melrivex.quicksilver.wfdefinition.model.ParticipantItemDefinition;
import com.melrivex.quicksilver.wfdefinition.model.WfEventModel;
import com.melrivex.quicksilver.wfdefinition.model.WfLineModel;
import com.melrivex.quicksilver.wfdefinition.model.WfNodeModel;
import com.melrivex.quicksilver.wfdefinition.model.WfVersionModel;
import com.melrivex.quicksilver.wfdefinition.type.ParticipantSource;
import com.melrivex.quicksilver.wfinstance.DeputyHome;
import com.melrivex.quicksilver.wfinstance.WfActivityHome;
import com.melrivex.quicksilver.wfinstance.WfProcessHome;
import com.melrivex.quicksilver.wfinstance.WorkItemHome;
import com.melrivex.quicksilver.wfinstance.dao.WfActivityDao;
import com.melrivex.quicksilver.wfinstance.dao.WorkItemDao;
import com.melrivex.quicksilver.wfinstance.model.ParticipantModel;
import com.melrivex.quicksilver.wfinstance.model.WfActivityModel;
import com.melrivex.quicksilver.wfinstance.model.WfProcessLineModel;
import com.melrivex.quicksilver.wfinstance.model.WfProcessModel;
import com.melrivex.quicksilver.wfinstance.model.WorkItemModel;
import com.melrivex.quicksilver.wfinstance.service.WorkItemService;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Work item service built on the generic entity service, bound to the work item unit and model
 * class.
 */
public class WorkItemServiceImpl extends EntityServiceImpl<WorkItemModel> implements WorkItemService {
    public WorkItemServiceImpl() {
        super(WorkItemHome.UNIT_ID, WorkItemModel.class);
    }

    @Override
    public void create(ServiceContext sc, UUID activityId) {
        DaoContext dc = sc.getDaoContext();
        WfActivityDao activityDao = WfActivityHome.getDao();
        WfActivityModel activity = activityDao.getItem(dc, activityId);
        UUID processId = activity.getProcessId();
        WfProcessModel process = WfProcessHome.getDao().getItem(dc, processId);
        // The most recent process line ending at this activity's code; null means there is no
        // incoming line to check for a jump.
        WfProcessLineModel processLine = activityDao.getLatestInLine(dc, process.getId(), activity.getCode());
        UUID jumpUserId = null;
        String jumpResult = null;
        if (processLine != null) {
            UUID versionId = process.getVersionId();
            WfLineModel line = WfLineHome.getDao().getItem(dc, versionId, processLine.getCode());
            if (line.supportJump()) {
                jumpResult = line.getJumpResult();
                WfNodeModel node = WfNodeHome.getDao().optItem(dc, versionId, processLine.getFrom());
                // A Start source node is handled by the process initiator, and a Manual one by its
                // latest participant; any other node type leaves jumpUserId null, so no jump
                // happens.
                if (node.getType().equals("Start")) {
                    jumpUserId = process.getUserId();
                } else if (node.getType().equals("Manual")) {
                    jumpUserId = WorkItemHome.getDao().getLatestParticipantId(dc, processId, line.getFrom());
                }
                // The jump is kept only when that user is the one acting now, because the
                // automatic finish below runs as the current user and finish requires that user to
                // pass checkIfCurrentParticipant.
                if ((jumpUserId != null) && !jumpUserId.equals(sc.getUserId())) jumpUserId = null;
            }
        }
        WfNodeModel node = WfNodeHome.getDao().getItem(dc, activity.getNodeId());
        UserModel[] users = getParticipantUsers(sc, process, activityId, node.getParticipantDefinition());
        // Several users on a node without multi-work-item support share one NotDrawn item. The
        // exception is when the jump user is among them: then only that user gets a Drawn item,
        // which is finished at once, and the other candidates get no item at all.
        if ((users.length > 1) && !node.isMultiWorkItem()) {
            if (jumpUserId != null) {
                for (UserModel user : users) {
                    if (user.getId().equals(jumpUserId)) {
                        UUID workItemId = create(sc, process, node, activity, new UserModel[]{user}, null);
                        finish(sc, workItemId, jumpResult, null);
                        return;
                    }
                }
            }
            UUID workItemId = create(sc, process, node, activity, users, null);
            for (UserModel user : users) sendNotice(sc, process, activity, workItemId, user.getId(), null);
        } else {
            // One Drawn item per user. This path also covers the single-user case, even when the
            // node is not multi-work-item.
            UUID jumpWorkItemId = null;
            for (UserModel user : users) {
                UUID workItemId = create(sc, process, node, activity, new UserModel[]{user}, null);
                // equals on a real user id with a null jumpUserId is false, so when there is no
                // jump every user is notified.
                if (user.getId().equals(jumpUserId))
                    jumpWorkItemId = workItemId;
                else
                    sendNotice(sc, process, activity, workItemId, user.getId(), null);
            }
            // The finish runs only after every item exists, because finish checks isAllFinished
            // for the activity. Finishing inside the loop could see only the items created so far
            // and close the activity too early.
            if (jumpWorkItemId != null) finish(sc, jumpWorkItemId, jumpResult, null);
        }
    }

    /**
     * Inserts one work item for the given users, registers them as participants and fires the
     * creation events. fromType is null for normal creation and "Clone" or "Transfer" when called
     * from appendParticipant. Returns the new item's id.
     */
    private UUID create(ServiceContext sc, WfProcessModel process, WfNodeModel node, WfActivityModel activity, UserModel[] users, String fromType) {
        DaoContext dc = sc.getDaoContext();
        UUID processId = process.getId();
        UUID activityId = activity.getId();
        UUID nodeId = node.getId();
        WorkItemModel workItem = new WorkItemModel();
        workItem.setName(node.getName());
        workItem.setActivityCode(node.getCode());
        workItem.setWorkflowId(process.getWorkflowId());
        workItem.setVersionId(node.getVersionId());
        workItem.setNodeId(nodeId);
        workItem.setProcessId(processId);
        workItem.setActivityId(activityId);
        workItem.setProcessUserId(process.getUserId());
        workItem.setEntityId(process.getEntityId());
        workItem.setEntityUnitId(process.getEntityUnitId());
        workItem.setCreateTime(new Date());
        // The deputing start time is now plus a number of hours. A node whose depute mode is
        // "CustomHours" uses its own hour count; any other mode uses the global parameter. For
        // example, with 24 hours an item created at 09:00 becomes due at 09:00 the next day.
        // processDeputableItems later reads this time.
        boolean isCustom = "CustomHours".equals(node.getDeputeMode());
        int deputeHours = isCustom ? node.getDeputeHours() : QsParameter.getDeputeHours();
        Calendar c = Calendar.getInstance();
        c.add(Calendar.HOUR_OF_DAY, deputeHours);
        workItem.setDeputingStartTime(c.getTime());
        // Starts out not deputable. getWhereSql only lets deputies see an item once FDeputable is
        // 1.
        workItem.setDeputable(false);
        workItem.setFromType(fromType);
        // For clone and transfer, records the acting user's name as the sender shown on the new
        // item.
        if ("Clone".equals(fromType) || "Transfer".equals(fromType))
            workItem.setFromUserName(UserHome.getDao().getItem(dc, sc.getUserId()).getName());
        UUID[] userIds = new UUID[users.length];

        // A single user receives the item already drawn. Several users share a NotDrawn item until
        // one of them calls draw.
        if (users.length == 1) {
            workItem.setStatus("Drawn");
            workItem.setDrawTime(new Date());
            workItem.setParticipantName(users[0].getName());
            userIds[0] = users[0].getId();
        } else {
            workItem.setStatus("NotDrawn");
            String[] userNames = new String[users.length];
            for (int i = 0; i < users.length; i++) {
                userIds[i] = users[i].getId();
                userNames[i] = users[i].getName();
            }
            String participantName = StringUtil.join(userNames, "|");
            // Caps the joined names at 100 characters. A 130-character join keeps its first 97
            // characters plus "...", giving exactly 100.
            if (participantName.length() > 100)
                participantName = participantName.substring(0, 97) + "...";
            workItem.setParticipantName(participantName);
        }
        UUID workItemId = WorkItemHome.getDao().insert(dc, workItem);
        // The id returned by insert is copied onto the model because addParticipants receives the
        // whole model. The flag passed to addParticipants is true exactly when the item was
        // created Drawn.
        workItem.setId(workItemId);
        WorkItemHome.getDao().addParticipants(dc, workItem, userIds, userIds.length == 1);

        // Must follow the insert, because fireEvents reloads the item by id to find its version
        // and node.
        fireEvents(sc, null, workItemId, "OnWorkItemCreateAfter");

        // Fires one event per participant. The placeholder context names that user and points the
        // system message at the work item itself, adding the activity's timeout only when one is
        // set.
        for (UUID userId : userIds) {
            PlaceHolderContext phc = new PlaceHolderContext(sc);
            phc.setEntity("participant", UserHome.UNIT_ID, userId);
            phc.setValue("participantUserId", userId);
            phc.setValue("SystemMessageUnitId", WorkItemHome.UNIT_ID);
            phc.setValue("SystemMessageEntityId", workItemId);
            if (activity.getTimeoutTime() != null)
                phc.setValue("SystemMessageTimeoutTime", activity.getTimeoutTime());
            fireEvents(sc, phc, workItemId, "OnParticipantCreateAfter");
        }
        return workItemId;
    }

    /**
     * Sends the version's configured work item notice to a single user. The placeholders describe
     * the process, activity, work item and business entity. Here the system message points at the
     * business entity, not at the work item. A null comment becomes an empty string.
     */
    private void sendNotice(ServiceContext sc, WfProcessModel process, WfActivityModel activity, UUID workItemId, UUID userId, String comment) {
        DaoContext dc = sc.getDaoContext();
        PlaceHolderContext context = new PlaceHolderContext(sc);
        context.setEntity("process", WfProcessHome.UNIT_ID, process.getId(), process);
        context.setEntity("activity", WfActivityHome.UNIT_ID, activity.getId(), activity);
        context.setEntity("workItem", WorkItemHome.UNIT_ID, workItemId);
        context.setEntity("entity", process.getEntityUnitId(), process.getEntityId());
        context.setValue("comment", comment == null ? "" : comment);
        context.setValue("SystemMessageUnitId", process.getEntityUnitId());
        context.setValue("SystemMessageEntityId", process.getEntityId());
        if (activity.getTimeoutTime() != null)
            context.setValue("SystemMessageTimeoutTime", activity.getTimeoutTime());
        WfVersionModel version = WfVersionHome.getDao().getItem(dc, process.getVersionId());
        UUID[] userIds = {userId};
        UUID noticeId = version.getWorkItemNoticeId();
        Set<String> medias = version.getWorkItemNoticeMedias();
        NoticeHome.getService().sendNotice(sc, userIds, noticeId, context, medias);
    }

    @Override
    public ParamSql getWhereSql(ServiceContext sc, UUID privilegeTypeId) {
        boolean isRead = privilegeTypeId.equals(PrivilegeTypeHome.READ);
        if (isRead) {
            if (Privilege.hasGlobalPrivilege(sc, QsPrivilege.WORKITEM_READ_ALL)) return null;
        }
        UUID userId = sc.getUserId();
        StringBuilder sb = new StringBuilder();
        List<Object> args = new ArrayList<>();
        sb.append(" FHandleUserId = ?");
        sb.append(" or exists (");
        sb.append(" select * from TwParticipant");
        sb.append(" where FWorkItemId = TwWorkItem.FId and (");
        sb.append(" FUserId = ?");
        sb.append(" or");
        // The FDeputable check applies only to the deputy sub-select. The not-on-guard branch
        // added below does not depend on it.
        sb.append(" TwWorkItem.FDeputable = 1 and FUserId in (select FUserId from TwDeputy where FDeputyId = ?)");
        // The arguments are added in the same order as the three ? marks written so far.
        ListUtil.addAll(args, userId, userId, userId);
        List<UUID> notOnGuardUserIds = DeputyHome.getDao().getUserIdsNotOnGuard(sc.getDaoContext(), sc.getUserId());
        if (!notOnGuardUserIds.isEmpty()) {
            // Adds one marker per id, for example two ids give "?,?", followed by those ids in the
            // same order.
            sb.append(" or FUserId in (").append(StringUtil.join("?", notOnGuardUserIds.size(), ",")).append(")");
            ListUtil.addAll(args, notOnGuardUserIds);
        }
        sb.append(" )");
        sb.append(" )");
        // Other privilege types, such as write, only ever get the personal filter above.
        if (isRead) {
            if (Privilege.hasGlobalPrivilege(sc, QsPrivilege.WORKITEM_READ_DEPARTMENT)) {
                // Each use of subQuery carries two markers (the department and its descendants).
                // It is used four times below, which is why eight copies of the department id are
                // added.
                String subQuery = "( select FId from TsUser where FDepartmentId = ? or FDepartmentId in ( select FDescendantId from TsDepartmentAd where FAncestorId = ? ))";
                sb.append(" or FHandleUserId in ").append(subQuery);
                sb.append(" or exists (");
                sb.append(" select * from TwParticipant");
                sb.append(" where FWorkItemId = TwWorkItem.FId and (");
                sb.append(" FUserId in ").append(subQuery);
                sb.append(" or");
                sb.append(" TwWorkItem.FDeputable = 1 and FUserId in (");
                sb.append(" select FUserId from TwDeputy where FDeputyId in ").append(subQuery);
                sb.append(" )");
                sb.append(" or");
                sb.append(" FUserId in (");
                sb.append(" select TsUser.FId ");
                sb.append(" from TsUser inner join TwDeputy on TsUser.FId = TwDeputy.FUserId");
                sb.append(" where TsUser.FOnGuard=0 and TwDeputy.FDeputyId in ").append(subQuery);
                sb.append(" )");
                sb.append(" )");
                sb.append(" )");
                UUID deptId = sc.getDepartmentId();
                ListUtil.addAll(args, deptId, deptId, deptId, deptId, deptId, deptId, deptId, deptId);
            }
        }
        return new ParamSql(sb.toString(), args);
    }

    /**
     * Resolves the user list for a node from its participant definition source. Each source fills
     * the list in its own way. An unknown source, a missing value or an empty result ends in the
     * NoParticipant exception. The result is returned with duplicates removed.
     */
    private UserModel[] getParticipantUsers(ServiceContext sc, WfProcessModel process, UUID activityId, ParticipantDefinition pd) {
        DaoContext dc = sc.getDaoContext();
        List<UserModel> users = new ArrayList<>();

        if (pd.getSource().equals("Initiator"))
            users.add(UserHome.getDao().getItem(dc, process.getUserId()));
        else if (pd.getSource().equals("List")) {
            for (ParticipantItemDefinition item : pd.getListItems()) {
                String type = item.getType();
                // List items of type User add one user, while Role and Department add their
                // enabled users. Any other item type is skipped.
                if (type.equals("User")) {
                    users.add(UserHome.getDao().getItem(dc, item.getValue()));
                } else if (type.equals("Role")) {
                    ListUtil.addAll(users, RoleHome.getDao().getEnabledUsers(dc, item.getValue()));
                } else if (type.equals("Department")) {
                    ListUtil.addAll(users, DepartmentHome.getDao().getEnabledUsers(dc, item.getValue()));
                }
            }
        } else if (pd.getSource().equals("Executor")) {
            // Executor reuses the participants of an earlier node in this process, identified by
            // its node code.
            users = WfActivityHome.getDao().getParticipantUsers(dc, process.getId(), pd.getNodeCode());
        } else if (pd.getSource().equals("RelevantData")) {
            Object data = WfProcessHome.getDao().getRelevantData(dc, process.getId(), pd.getRelevantData());
            if (data != null) {
                UUID[] ids;
                // The relevant data value may be an array of user ids or a single id; each element
                // is converted with Cast.toUuid.
                if (data.getClass().isArray()) {
                    ids = new UUID[Array.getLength(data)];
                    for (int i = 0; i < ids.length; i++) ids[i] = Cast.toUuid(Array.get(data, i));
                } else {
                    ids = new UUID[]{Cast.toUuid(data)};
                }
                users = UserHome.getDao().getItemsById(dc, ids);
            }
        } else if (pd.getSource().equals("Field")) {
            // A field name starting with "D:" holds a department. For example, "D:deptField" reads
            // deptField and returns that department's enabled users. Without the prefix, the value
            // is a "|"-separated list of user ids.
            boolean isDepartment = pd.getField().startsWith("D:");
            String field = isDepartment ? pd.getField().substring(2) : pd.getField();
            PlaceHolderContext context = getPlaceHolderContext(sc, process);
            Object value = PlaceHolderUtil.getValues(new String[]{field}, context)[0];
            if (!StringUtil.isEmpty(value)) {
                if (isDepartment) {
                    users = DepartmentHome.getDao().getEnabledUsers(dc, Cast.toUuid(value));
                } else {
                    UUID[] userIds = StringUtil.splitUuid(value.toString(), "|");
                    users = UserHome.getDao().getItemsById(dc, userIds);
                }
            }
        } else if (pd.getSource().equals("Sql")) {
            PlaceHolderContext context = getPlaceHolderContext(sc, process);
            // The definition's SQL has its placeholders turned into parameters before the DAO runs
            // it.
            ParamSql ps = PlaceHolderUtil.replaceForSql(pd.getSql(), context);
            users = WfActivityHome.getDao().getParticipantUsers(dc, ps.getSql(), ps.getParameterArray());
        } else if (pd.getSource().equals("JavaClass")) {
            // The configured class is instantiated by name and must implement ParticipantSource.
            ParticipantSource wps = (ParticipantSource) ReflectUtil.newInstance(pd.getJavaClass());
            users = wps.getParticipants(sc, process.getId(), activityId);
        }
        if ((users == null) || (users.size() == 0))
            throw new BusinessException("Wf.WorkItem.NoParticipant");
        // remove duplicate users, keeping the first occurrence of each
        Map<UUID, Integer> counts = new HashMap<>();
        for (UserModel user : users) {
            UUID userId = user.getId();
            counts.put(userId, counts.containsKey(userId) ? counts.get(userId) + 1 : 1);
        }
        // Walks backwards so that removing an element never shifts an index still to be visited.
        // For example, [A,B,A,C,A] starts with A counted 3. Index 4 is removed (count drops to 2),
        // index 2 is removed (count drops to 1), and index 0 stays, leaving [A,B,C].
        for (int i = users.size() - 1; i >= 0; i--) {
            UUID userId = users.get(i).getId();
            if (counts.get(userId) > 1) {
                users.remove(i);
                counts.put(userId, counts.get(userId) - 1);
            }
        }
        return (UserModel[]) ArrayUtil.toArray(UserModel.class, users);
    }

    /**
     * Placeholder context for Field and Sql participant sources. The business entity is added only
     * when the process has an entity unit.
     */
    private PlaceHolderContext getPlaceHolderContext(ServiceContext sc, WfProcessModel process) {
        PlaceHolderContext context = new PlaceHolderContext(sc);
        context.setEntity("process", WfProcessHome.UNIT_ID, process.getId(), process);
        if (process.getEntityUnitId() != null)
            context.setEntity("entity", process.getEntityUnitId(), process.getEntityId());
        return context;
    }

    @Override
    public JSONArray getHomepageTodoListDataJson(ServiceContext sc, DataSet<WorkItemModel> ds) {
        JSONArray json = new JSONArray();
        for (WorkItemModel workItem : ds) {
            JSONObject object = new JSONObject();
            JsonUtil.put(object, "id", workItem.getId());
            JsonUtil.put(object, "name", workItem.getName());
            JsonUtil.put(object, "status", workItem.getStatus());
            JsonUtil.put(object, "time", FormatUtil.formatDateTime(workItem.getCreateTime()));
            JsonUtil.put(object, "processName", workItem.getString("FProcessName"));
            JsonUtil.put(object, "processUserName", workItem.getString("FProcessUserName"));
            json.put(object);
        }
        return json;
    }

    @Override
    public JSONObject getHandleInformation(ServiceContext sc, UUID workItemId, boolean handleOnly) {
        DaoContext dc = sc.getDaoContext();
        WorkItemModel workItem = WorkItemHome.getDao().getItem(dc, workItemId);
        JSONObject json = new JSONObject();
        JSONObject args = new JSONObject();
        String status = workItem.getStatus();
        if (status.equals("NotDrawn") || status.equals("Drawn")) {
            JsonUtil.put(args, "workItemId", workItemId);
        } else if (handleOnly) {
            throw new BusinessException("Wf.WorkItem.FinishedOrInterrupted");
        }
        UUID userId = sc.getUserId();
        boolean isInParticipant = WorkItemHome.getDao().isInParticipant(dc, workItemId, userId);
        if (!isInParticipant && !userId.equals(UserHome.ADMINISTRATOR))
            throw new BusinessException("Wf.WorkItem.DrawnByOthers");
        WfProcessModel process = WfProcessHome.getDao().getItem(dc, workItem.getProcessId());
        WfNodeModel node = WfNodeHome.getDao().getItem(dc, workItem.getNodeId());
        // A node with url type "Custom" opens its own page; every other node opens the generic
        // entity info page.
        if ("Custom".equals(node.getUrlType())) JsonUtil.put(json, "url", node.getUrl());
        else JsonUtil.put(json, "url", "Qs.Entity.Info.page");
        String unitCode = UnitHome.getDao().getItem(dc, process.getEntityUnitId()).getCode();
        // The mobile page code is the entity unit's code plus ".MobileForm"; for example, unit
        // code "Order" gives "Order.MobileForm".
        JsonUtil.put(json, "mobilePageCode", unitCode + ".MobileForm");
        JsonUtil.put(args, "unitCode", unitCode);
        JsonUtil.put(args, "entityId", process.getEntityId());
        JsonUtil.put(json, "processId", workItem.getProcessId());
        JsonUtil.put(json, "args", args);
        return json;
    }

    @Override
    public JSONArray getToolBarJson(ServiceContext sc, String status, UUID nodeId) {
        DaoContext dc = sc.getDaoContext();
        JSONArray json = new JSONArray();
        if ("NotDrawn".equals(status)) {
            JSONObject item = new JSONObject();
            JsonUtil.put(item, "control", "Button");
            JsonUtil.put(item, "id", "Draw");
            JsonUtil.put(item, "icon", "quicksilver/image/16/Hand.png");
            JsonUtil.put(item, "text", TextResourceHome.getText("Wf.WorkItem.Draw"));
            JsonUtil.put(item, "onclick", "EntityForm.drawWorkItem");
            json.put(item);
        } else if ("Drawn".equals(status)) {
            WfNodeModel node = WfNodeHome.getDao().getItem(dc, nodeId);
            JsonUtil.putAll(json, WfButtonHome.getService().getToolBarJson(sc, nodeId));
            if (node.supportClone() || node.supportTransfer()) {
                JSONArray subItems = new JSONArray();
                if (node.supportClone()) {
                    JSONObject subItem = new JSONObject();
                    JsonUtil.put(subItem, "icon", "quicksilver/image/16/StampPlus.png");
                    JsonUtil.put(subItem, "text", TextResourceHome.getText("Wf.WorkItem.Clone"));
                    JsonUtil.put(subItem, "onclick", "EntityForm.cloneWorkItem");
                    subItems.put(subItem);
                }
                if (node.supportTransfer()) {
                    JSONObject subItem = new JSONObject();
                    JsonUtil.put(subItem, "icon", "quicksilver/image/16/StampArrow.png");
                    JsonUtil.put(subItem, "text", TextResourceHome.getText("Wf.WorkItem.Transfer"));
                    JsonUtil.put(subItem, "onclick", "EntityForm.transferWorkItem");
                    subItems.put(subItem);
                }
                JSONObject item = new JSONObject();
                // The combo has no action of its own (dropOnly) and reuses the clone icon
                // whichever entries it holds.
                JsonUtil.put(item, "control", "ComboButton");
                JsonUtil.put(item, "icon", "quicksilver/image/16/StampPlus.png");
                JsonUtil.put(item, "dropOnly", true);
                JsonUtil.put(item, "items", subItems);
                json.put(item);
            }
        }
        JSONObject item = new JSONObject();
        JsonUtil.put(item, "control", "Button");
        JsonUtil.put(item, "id", "ViewWorkflow");
        JsonUtil.put(item, "icon", "quicksilver/image/unit/Workflow.png");
        JsonUtil.put(item, "onclick", "EntityForm.viewFlowCharts");
        json.put(item);
        return json;
    }

    @Override
    public JSONArray getMobileButtonsJson(ServiceContext sc, String status, UUID nodeId) {
        DaoContext dc = sc.getDaoContext();
        JSONArray json = new JSONArray();
        if ("NotDrawn".equals(status)) {
            JSONObject item = new JSONObject();
            JsonUtil.put(item, "id", "DrawWorkItem");
            JsonUtil.put(item, "text", TextResourceHome.getText("Wf.WorkItem.Draw"));
            JsonUtil.put(item, "onclick", "Qs.EntityForm.doDrawWorkItem");
            json.put(item);
        } else if ("Drawn".equals(status)) {
            WfNodeModel node = WfNodeHome.getDao().getItem(dc, nodeId);
            JsonUtil.putAll(json, WfButtonHome.getService().getMobileButtonsJson(sc, nodeId));
            if (node.supportClone()) {
                JSONObject item = new JSONObject();
                JsonUtil.put(item, "id", "CloneWorkItem");
                JsonUtil.put(item, "text", TextResourceHome.getText("Wf.WorkItem.Clone"));
                JsonUtil.put(item, "onclick", "Qs.EntityForm.doCloneWorkItem");
                json.put(item);
            }
            if (node.supportTransfer()) {
                JSONObject item = new JSONObject();
                JsonUtil.put(item, "id", "TransferWorkItem");
                JsonUtil.put(item, "text", TextResourceHome.getText("Wf.WorkItem.Transfer"));
                JsonUtil.put(item, "onclick", "Qs.EntityForm.doTransferWorkItem");
                json.put(item);
            }
        }
        JSONObject item = new JSONObject();
        JsonUtil.put(item, "id", "ViewWorkflow");
        JsonUtil.put(item, "text", TextResourceHome.getText("Wf.Process.ViewDetail"));
        JsonUtil.put(item, "onclick", "Qs.EntityForm.doViewProcessDetail");
        json.put(item);
        return json;
    }

    @Override
    public void draw(ServiceContext sc, UUID workItemId) {
        DaoContext dc = sc.getDaoContext();
        WorkItemDao dao = WorkItemHome.getDao();
        String status = dao.getItem(dc, workItemId).getStatus();
        if (!status.equals("NotDrawn"))
            throw new BusinessException("Wf.WorkItem.AlreadyDrawn");
        UUID userId = sc.getUserId();
        boolean isInParticipant = dao.isInParticipant(dc, workItemId, userId);
        if (!isInParticipant && !userId.equals(UserHome.ADMINISTRATOR))
            throw new BusinessException("Wf.WorkItem.UserNotParticipantOrDeputy");
        // isInParticipant is evaluated once and reused, so the path chosen here matches the
        // permission check above.
        if (isInParticipant) dao.draw(dc, workItemId, sc.getUserId());
        else dao.drawByAdministrator(dc, workItemId);
        WorkItemModel workItem = new WorkItemModel();
        workItem.setStatus("Drawn");
        workItem.setDrawTime(new Date());
        workItem.setParticipantName(sc.getUserName());
        dao.update(dc, workItemId, workItem);

        PlaceHolderContext phc = new PlaceHolderContext(sc);
        phc.setEntity("participant", UserHome.UNIT_ID, userId);
        fireEvents(sc, phc, workItemId, "OnWorkItemDrawAfter");
    }

    @Override
    public void finish(ServiceContext sc, UUID workItemId, String result, String comment) {
        DaoContext dc = sc.getDaoContext();
        WorkItemModel workItem = WorkItemHome.getDao().getItem(dc, workItemId);
        ParticipantModel participant = checkIfCurrentParticipant(sc, workItemId);
        WorkItemModel model = new WorkItemModel();
        UUID participantUserId = participant.getUserId();
        // When someone other than the participant finishes the item, the stored name fills the
        // deputy template with the acting user's name first and the participant's name second.
        if (!participantUserId.equals(sc.getUserId())) {
            UserModel deputedUser = UserHome.getService().getItem(sc, participantUserId);
            String template = TextResourceHome.getText("Wf.Deputy.OneDeputeAnother");
            String participantName = StringUtil.formatByIndex(template, new Object[]{sc.getUserName(), deputedUser.getName()});
            model.setParticipantName(participantName);
        } else {
            model.setParticipantName(sc.getUserName());
        }
        model.setHandleUserId(sc.getUserId());
        model.setStatus("Finished");
        model.setEndTime(new Date());
        model.setResult(result);
        model.setComment(comment);
        WorkItemHome.getDao().update(dc, workItemId, model);
        // The relevant data key is the activity code plus "Result". For example, activity
        // "Approve" stores its result under "ApproveResult".
        String relevantDataKey = workItem.getActivityCode() + "Result";
        WfProcessHome.getService().setRelevantData(sc, workItem.getProcessId(), relevantDataKey, result);
        fireEvents(sc, null, workItemId, "OnWorkItemFinishAfter");
        WfNodeModel node = WfNodeHome.getDao().optItem(dc, workItem.getVersionId(), workItem.getActivityCode());
        // Without a configured expected result, "Agree" is expected. Any other result, for example
        // "Reject", finishes the activity at once, even if other items are still open. A matching
        // result waits until every item of the activity is finished.
        String expectedResult = StringUtil.coalesce(node.getExpectedResult(), "Agree");
        if (!expectedResult.equals(result)
                || WorkItemHome.getDao().isAllFinished(dc, workItem.getActivityId()))
            WfActivityHome.getService().finish(sc, workItem.getActivityId());
        UUID unitId = workItem.getEntityUnitId();
        UUID entityId = workItem.getEntityId();
        // The business log entry is written only when the item is tied to a business entity.
        if ((unitId != null) && (entityId != null))
            BusinessLogHome.getService().log(sc, result, unitId, entityId, comment);
    }

    @Override
    public void resume(ServiceContext sc, UUID workItemId) {
        DaoContext dc = sc.getDaoContext();
        boolean isParticipantDrawn = WorkItemHome.getDao().isParticipantDrawn(dc, workItemId);
        WorkItemModel workItem = new WorkItemModel();
        workItem.setStatus(isParticipantDrawn ? "Drawn" : "NotDrawn");
        WorkItemHome.getDao().update(dc, workItemId, workItem);
        fireEvents(sc, null, workItemId, "OnWorkItemResumeAfter");
    }

    @Override
    public void suspend(ServiceContext sc, UUID workItemId) {
        DaoContext dc = sc.getDaoContext();
        WorkItemModel workItem = new WorkItemModel();
        workItem.setStatus("Suspended");
        WorkItemHome.getDao().update(dc, workItemId, workItem);
        fireEvents(sc, null, workItemId, "OnWorkItemSuspendAfter");
    }

    @Override
    public void terminate(ServiceContext sc, UUID workItemId) {
        DaoContext dc = sc.getDaoContext();
        WorkItemModel workItem = new WorkItemModel();
        workItem.setStatus("Terminated");
        workItem.setEndTime(new Date());
        WorkItemHome.getDao().update(dc, workItemId, workItem);
        fireEvents(sc, null, workItemId, "OnWorkItemTerminateAfter");
    }

    @Override
    public void clone(ServiceContext sc, UUID workItemId, UUID[] userIds, String comment) {
        DaoContext dc = sc.getDaoContext();
        WorkItemModel workItem = WorkItemHome.getDao().getItem(dc, workItemId);
        checkIfCurrentParticipant(sc, workItemId);
        checkIfParticipentAlreadyExist(sc, workItem.getActivityId(), userIds);
        appendParticipant(sc, workItem, "Clone", userIds, comment);
        UUID unitId = workItem.getEntityUnitId();
        UUID entityId = workItem.getEntityId();
        if ((unitId != null) && (entityId != null))
            BusinessLogHome.getService().log(sc, "AppendParticipant", unitId, entityId, comment);
    }

    @Override
    public void transfer(ServiceContext sc, UUID workItemId, UUID userId, String comment) {
        DaoContext dc = sc.getDaoContext();
        WorkItemModel workItem = WorkItemHome.getDao().getItem(dc, workItemId);
        checkIfCurrentParticipant(sc, workItemId);
        checkIfParticipentAlreadyExist(sc, workItem.getActivityId(), new UUID[]{userId});
        WorkItemModel model = new WorkItemModel();
        model.setToUserName(UserHome.getDao().getItem(dc, userId).getName());
        model.setStatus("Finished");
        model.setResult("Transfer");
        model.setHandleUserId(sc.getUserId());
        model.setComment(comment);
        model.setEndTime(new Date());
        WorkItemHome.getDao().update(dc, workItemId, model);
        appendParticipant(sc, workItem, "Transfer", new UUID[]{userId}, comment);
        UUID unitId = workItem.getEntityUnitId();
        UUID entityId = workItem.getEntityId();
        if ((unitId != null) && (entityId != null))
            BusinessLogHome.getService().log(sc, "Transfer", unitId, entityId, comment);
    }

    /**
     * Validates that the item is Drawn, has exactly one participant, and that this participant has
     * drawn it. The caller must be that participant, the administrator, or a user isInParticipant
     * accepts for the item. Returns the participant so finish can tell a deputy apart from the
     * participant.
     */
    private ParticipantModel checkIfCurrentParticipant(ServiceContext sc, UUID workItemId) {
        DaoContext dc = sc.getDaoContext();
        WorkItemModel workItem = WorkItemHome.getDao().getItem(dc, workItemId);
        if (!workItem.getStatus().equals("Drawn"))
            throw new BusinessException("Wf.WorkItem.NotDrawn");
        List<ParticipantModel> participants = WorkItemHome.getDao().getParticipants(dc, workItemId);
        if (participants.size() != 1) throw new BusinessException("Wf.WorkItem.InvalidParticipantCount");
        ParticipantModel participant = participants.get(0);
        if (!participant.isDrawn())
            throw new BusinessException("Wf.WorkItem.NotDrawn");
        UUID userId = sc.getUserId();
        if (!participant.getUserId().equals(userId) && !userId.equals(UserHome.ADMINISTRATOR)
                && !WorkItemHome.getDao().isInParticipant(dc, workItemId, userId))
            throw new BusinessException("Wf.WorkItem.UserNotParticipantOrDeputy");
        return participant;
    }

    /**
     * Creates one single-user Drawn item per target user, marked with fromType, and notifies that
     * user with the comment. The clone or transfer event is fired on the original item, not on the
     * new one. Its context names both the operator and the participant.
     */
    private void appendParticipant(ServiceContext sc, WorkItemModel workItem, String fromType, UUID[] userIds, String comment) {
        DaoContext dc = sc.getDaoContext();
        WfProcessModel process = WfProcessHome.getDao().getItem(dc, workItem.getProcessId());
        WfActivityModel activity = WfActivityHome.getDao().getItem(dc, workItem.getActivityId());
        // The node is looked up by version and activity code, so the new items belong to the same
        // node definition as the original.
        WfNodeModel node = WfNodeHome.getDao().optItem(dc, workItem.getVersionId(), workItem.getActivityCode());
        for (UUID userId : userIds) {
            UserModel[] users = new UserModel[]{UserHome.getDao().getItem(dc, userId)};
            UUID id = create(sc, process, node, activity, users, fromType);
            sendNotice(sc, process, activity, id, userId, comment);

            PlaceHolderContext phc = new PlaceHolderContext(sc);
            phc.setEntity("operator", UserHome.UNIT_ID, sc.getUserId());
            phc.setEntity("participant", UserHome.UNIT_ID, userId);
            phc.setValue("operatorUserId", sc.getUserId());
            phc.setValue("participantUserId", userId);
            phc.setValue("comment", comment);
            if (fromType.equals("Clone"))
                fireEvents(sc, phc, workItem.getId(), "OnParticipantCloneAfter");
            else if (fromType.equals("Transfer"))
                fireEvents(sc, phc, workItem.getId(), "OnParticipantTransferAfter");
        }
    }

    /**
     * Loads the events configured for the item's version, node and occasion, then fires them for
     * the item. phc may be null when an event needs no extra placeholders.
     */
    private void fireEvents(ServiceContext sc, PlaceHolderContext phc, UUID workItemId, String occasion) {
        DaoContext dc = sc.getDaoContext();
        WorkItemModel workItem = WorkItemHome.getDao().getItem(dc, workItemId);
        List<WfEventModel> events = WfEventHome.getDao().getItems(dc, workItem.getVersionId(), workItem.getNodeId(), occasion);
        WfEventHome.getService().fire(sc, phc, WorkItemHome.UNIT_ID, workItemId, events);
    }

    /**
     * Fails on the first user who already takes part in the activity, putting that user's name in
     * the message.
     */
    private void checkIfParticipentAlreadyExist(ServiceContext sc, UUID activityId, UUID[] userIds) {
        DaoContext dc = sc.getDaoContext();
        for (UUID userId : userIds)
            if (WfActivityHome.getDao().isInParticipant(dc, activityId, userId)) {
                String userName = UserHome.getDao().getItem(dc, userId).getName();
                throw new BusinessException("Wf.Activity.ParticipantAlreadyExist", new Object[]{userName});
            }
    }

    @Override
    public DataSet<WorkItemModel> getHomepageTodoItems(ServiceContext sc) {
        DaoContext dc = sc.getDaoContext();
        UUID listId = ListHome.getDao().getItem(dc, WorkItemHome.UNIT_ID, HomepageItemHome.PAGE_ID).getId();
        String[] select = ListHome.getDao().getSqlSelect(dc, listId, sc.getUserId());
        ParamSql ps = QuerySchemaHome.getService().getSqlWhere(sc, WorkItemHome.UNIT_ID, QsQuerySchema.WORKITEM_TODO);
        String[] order = {"FCreateTime desc"};
        return WorkItemHome.getDao().getItems(dc, select, ps.getSql(), order, ps.getParameterArray());
    }

    @Override
    public void processDeputableItems(ServiceContext sc) {
        DaoContext dc = sc.getDaoContext();
        WorkItemDao dao = WorkItemHome.getDao();
        // One instant is read and passed both to the query and to setDeputed, so the items
        // selected and the items marked share a single cutoff.
        Date startTime = new Date();
        for (ParticipantModel participant : dao.getParticipantsForNewDeputableItems(dc, startTime)) {
            WfProcessModel process = WfProcessHome.getDao().getItem(dc, participant.getProcessId());
            WfActivityModel activity = WfActivityHome.getDao().getItem(dc, participant.getActivityId());
            // Each deputy of the participant is notified about the work item; the participant is
            // not notified again.
            for (UUID deputyId : DeputyHome.getDao().getDeputyIdsByUserId(dc, participant.getUserId())) {
                UUID workItemId = participant.getWorkItemId();
                sendNotice(sc, process, activity, workItemId, deputyId, null);
            }
        }
        dao.setDeputed(dc, startTime);
    }
}
