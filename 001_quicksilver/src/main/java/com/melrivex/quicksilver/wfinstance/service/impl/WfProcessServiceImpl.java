/*
 * Manages workflow process instances: it creates a process for a workflow, optionally bound to an
 * entity, and moves it through the statuses New, Running, Suspended, Terminated and Finished. Each
 * status change updates the process record, fires the version's events for that occasion and, for
 * suspend, resume and terminate, cascades to the process's activities and work items with access
 * checks turned off. Relevant data is stored per key as JSON text and converted back to typed Java
 * values using the definitions of the process's workflow version. A process must be created before
 * start, which only accepts status New. The remaining methods build JSON for the flow chart, the
 * history list and an entity's process list.
 */
package com.melrivex.quicksilver.wfinstance.service.impl;

import com.melrivex.common.basic.exception.BusinessException;
import com.melrivex.common.basic.type.ParamSql;
import com.melrivex.common.basic.util.Cast;
import com.melrivex.common.basic.util.FormatUtil;
import com.melrivex.common.basic.util.JsonUtil;
import com.melrivex.common.basic.util.StringUtil;
import com.melrivex.quicksilver.base.model.EntityModel;
import com.melrivex.quicksilver.base.service.impl.EntityServiceImpl;
import com.melrivex.quicksilver.base.type.DaoContext;
import com.melrivex.quicksilver.base.type.ServiceContext;
import com.melrivex.quicksilver.constant.QsDictionary;
import com.melrivex.quicksilver.dictionary.DictionaryItemHome;
import com.melrivex.quicksilver.i18n.TextResourceHome;
import com.melrivex.quicksilver.log.BusinessLogHome;
import com.melrivex.quicksilver.message.NoticeHome;
import com.melrivex.quicksilver.operation.EntityEventHome;
import com.melrivex.quicksilver.privilege.Privilege;
import com.melrivex.quicksilver.privilege.PrivilegeTypeHome;
import com.melrivex.quicksilver.registry.Registry;
import com.melrivex.quicksilver.unit.FieldHome;
import com.melrivex.quicksilver.unit.UnitHome;
import com.melrivex.quicksilver.unit.dao.FieldDao;
import com.melrivex.quicksilver.unit.model.FieldModel;
import com.melrivex.quicksilver.unit.model.UnitModel;
import com.melrivex.quicksilver.unit.util.PlaceHolderContext;
import com.melrivex.quicksilver.unit.util.PlaceHolderUtil;
import com.melrivex.quicksilver.wfdefinition.WfEventHome;
import com.melrivex.quicksilver.wfdefinition.WfLineHome;
import com.melrivex.quicksilver.wfdefinition.WfNodeHome;
import com.melrivex.quicksilver.wfdefinition.WfVersionHome;
import com.melrivex.quicksilver.wfdefinition.WorkflowHome;
import com.melrivex.quicksilver.wfdefinition.model.RelevantDataDefinition;
import com.melrivex.quicksilver.wfdefinition.model.WfEventModel;
import com.melrivex.quicksilver.wfdefinition.model.WfLineModel;
import com.melrivex.quicksilver.wfdefinition.model.WfNodeModel;
import com.melrivex.quicksilver.wfdefinition.model.WfVersionModel;
import com.melrivex.quicksilver.wfdefinition.model.WorkflowModel;
import com.melrivex.quicksilver.wfinstance.WfActivityHome;
import com.melrivex.quicksilver.wfinstance.WfProcessHome;
import com.melrivex.quicksilver.wfinstance.WorkItemHome;
import com.melrivex.quicksilver.wfinstance.model.WfProcessModel;
import com.melrivex.quicksilver.wfinstance.model.WorkItemModel;
import com.melrivex.quicksilver.wfinstance.service.WfProcessService;

import java.lang.reflect.Array;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

public class WfProcessServiceImpl extends EntityServiceImpl<WfProcessModel>
        implements WfProcessService {
    /**
     * SimpleDateFormat is not thread-safe, so this shared static instance is only used inside the
     * synchronized block in getJsonValue. The pattern runs from year down to milliseconds, so
     * dates are stored as text rather than as JSON numbers.
     */
    static private final DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss SSS");

    /**
     * Maps the type name of a relevant data definition to the class used to cast parsed values and
     * to build arrays. Integer and Double map to primitive classes, so a stored JSON array of such
     * a type comes back as int[] or double[] rather than a boxed array.
     */
    static private Map<String, Class<?>> relevantDataTypeMap = new HashMap<String, Class<?>>();

    static {
        relevantDataTypeMap.put("String", String.class);
        relevantDataTypeMap.put("Integer", int.class);
        relevantDataTypeMap.put("Double", double.class);
        relevantDataTypeMap.put("Date", Date.class);
        relevantDataTypeMap.put("Object", Object.class);
    }

    /**
     * Binds the base entity service to the process unit and model class, so the inherited create
     * and getWhereSql act on process records.
     */
    public WfProcessServiceImpl() {
        super(WfProcessHome.UNIT_ID, WfProcessModel.class);
    }

    @Override
    public UUID create(ServiceContext sc, UUID workflowId) {
        return create(sc, workflowId, null);
    }

    @Override
    public UUID create(ServiceContext sc, UUID workflowId, UUID entityId) {
        DaoContext dc = sc.getDaoContext();
        WorkflowModel workflow = WorkflowHome.getDao().getItem(dc, workflowId);
        // A workflow whose status is anything other than Enabled is rejected before any record is
        // written.
        if (!workflow.getStatus().equals("Enabled")) {
            throw new BusinessException("Wf.Workflow.NotEnabled");
        }
        UUID unitId = workflow.getUnitId();
        String name = workflow.getName();
        UUID departmentId = null;
        // With an entity the caller needs READ privilege on it, and only one live process per
        // entity is allowed: if the DAO finds one, creation fails.
        if(entityId != null) {
        	Privilege.checkEntityPrivilege(sc, unitId, PrivilegeTypeHome.READ, entityId);
            if (WfProcessHome.getDao().getLiveItem(dc, unitId, entityId) != null) {
                throw new BusinessException("Wf.Process.HasTerminableItem");
            }
            UnitModel unit = UnitHome.getDao().getItem(dc, unitId);
            EntityModel entity = Registry.getEntityDao(unitId).getItem(dc, entityId);
            // The department only comes from the entity when its unit supports departments. It
            // then selects which active version of the workflow is used; without an entity it
            // stays null.
            if(unit.supportDepartment()) {
            	departmentId = entity.getUuid(unit.getDepartmentField());
            }
        	// For a text name field the entity DAO builds the name; otherwise the raw field value
        	// is read from the loaded entity.
        	if(FieldModel.isTextField(unit.getNameField())) {
        		name = Registry.getEntityDao(unitId).getName(dc, entityId);
        	} else {
        		name = entity.getString(unit.getNameField());
        	}
        }
        WfVersionModel version = WfVersionHome.getDao().getActiveItem(dc, workflowId, departmentId);
        String entityEventCode = version.getEntityEventCode();
        // The version's entity event fires Before here, ahead of the insert, and After only once
        // the relevant data defaults are stored, so After handlers can see the complete process.
        if (!StringUtil.isEmpty(entityEventCode)) {
            EntityEventHome.getService().fire(sc, unitId, entityEventCode, "Before", entityId);
        }
        WfProcessModel process = new WfProcessModel();
        // The name is cut to the declared size of the process FName field so it fits the column.
        int nameSize = FieldHome.getDao().getItem(dc, WfProcessHome.UNIT_ID, "FName").getSize();
        process.setName(StringUtil.trunc(name, nameSize));
        process.setWorkflowId(workflowId);
        process.setVersionId(version.getId());
        process.setUserId(sc.getUserId());
        process.setDepartmentId(sc.getDepartmentId());
        process.setStatus("New");
        process.setEntityUnitId(unitId);
        process.setEntityId(entityId);
        process.setCreateTime(new Date());
        // Access checks are turned off for the insert, so a caller who passed the entity READ
        // check can create the process record.
        UUID processId = super.create(sc.notCheckAccess(), process);
        // Every key defined by the version is written, including keys with an empty default. These
        // get a null value, so each defined key has an entry from creation on.
        for (RelevantDataDefinition def : version.getRelevantData()) {
            String text = def.getDefaultValue();
            Object value = StringUtil.isEmpty(text) ? null : JsonUtil.parse(text);
            setRelevantData(sc, processId, def.getKey(), value);
        }
        if (!StringUtil.isEmpty(entityEventCode)) {
            EntityEventHome.getService().fire(sc, unitId, entityEventCode, "After", entityId);
        }
        fireEvents(sc, processId, "OnProcessCreateAfter");
        // The business log entry is only written when the version has a log code. Its description
        // may contain placeholders, which are resolved against the new process and the entity.
        if (!StringUtil.isEmpty(version.getBusinessLogCode())) {
        	String description = version.getBusinessLogDescription();
        	if(!StringUtil.isEmpty(description)) {
        		PlaceHolderContext context = new PlaceHolderContext(sc);
        		context.setEntity("process", WfProcessHome.UNIT_ID, processId);
        		context.setEntity("entity", unitId, entityId);
        		description = PlaceHolderUtil.replaceForText(description, context);
        	}
            BusinessLogHome.getService().log(sc, version.getBusinessLogCode(), unitId, entityId, description);
        }
        return processId;
    }

    @Override
    public UUID createAndStart(ServiceContext sc, UUID workflowId, UUID entityId) {
        UUID processId = create(sc, workflowId, entityId);
        if (processId != null) {
            start(sc, processId);
        }
        return processId;
    }

    @Override
    public UUID createAndStart(ServiceContext sc, String code, UUID entityId) {
        DaoContext dc = sc.getDaoContext();
        UUID workflowId = WorkflowHome.getDao().getItem(dc, code).getId();
        return createAndStart(sc, workflowId, entityId);
    }

    @Override
    public void start(ServiceContext sc, UUID processId) {
        DaoContext dc = sc.getDaoContext();
        WfProcessModel process = WfProcessHome.getDao().getItem(dc, processId);
        if (!process.getStatus().equals("New")) {
            throw new BusinessException("Wf.Process.AlreadyStart");
        }
        // A fresh model holding only the changed fields is passed to update, instead of the loaded
        // one.
        process = new WfProcessModel();
        process.setStatus("Running");
        process.setStartTime(new Date());
        WfProcessHome.getDao().update(dc, processId, process);
        fireEvents(sc, processId, "OnProcessStartAfter");
        WfActivityHome.getService().createAndFinishStartActivity(sc, processId);
    }

    @Override
    public void resume(ServiceContext sc, UUID processId) {
        DaoContext dc = sc.getDaoContext();
        WfProcessModel process = WfProcessHome.getDao().getItem(dc, processId);
        if (!process.getStatus().equals("Suspended")) {
            throw new BusinessException("Wf.Process.CannotResume");
        }
        Privilege.checkEntityPrivilege(sc, WfProcessHome.UNIT_ID,
                PrivilegeTypeHome.MANAGE, processId);
        process = new WfProcessModel();
        process.setStatus("Running");
        WfProcessHome.getDao().update(dc, processId, process);
        fireEvents(sc, processId, "OnProcessResumeAfter");
        // The cascade runs with access checks off, because the caller's MANAGE privilege on the
        // process already covers its activities and work items.
        ServiceContext scn = sc.notCheckAccess();
        for (UUID activityId : WfActivityHome.getDao().getSuspendedActivityIds(dc, processId)) {
            WfActivityHome.getService().resume(scn, activityId);
        }
        for (UUID workItemId : WorkItemHome.getDao().getSuspendedWorkItemIds(dc, processId)) {
            WorkItemHome.getService().resume(scn, workItemId);
        }
        // The log entry is written last, after every cascade step has finished without throwing.
        WfProcessHome.getDao().writeLog(dc, processId,
                sc.getUserId(), "Resume");
    }

    @Override
    public void suspend(ServiceContext sc, UUID processId) {
        DaoContext dc = sc.getDaoContext();
        WfProcessModel process = WfProcessHome.getDao().getItem(dc, processId);
        if (!process.getStatus().equals("Running")) {
            throw new BusinessException("Wf.Process.CannotSuspend");
        }
        Privilege.checkEntityPrivilege(sc, WfProcessHome.UNIT_ID,
                PrivilegeTypeHome.MANAGE, processId);
        process = new WfProcessModel();
        process.setStatus("Suspended");
        WfProcessHome.getDao().update(dc, processId, process);
        fireEvents(sc, processId, "OnProcessSuspendAfter");
        ServiceContext scn = sc.notCheckAccess();
        for (UUID activityId : WfActivityHome.getDao().getRunningActivityIds(dc, processId)) {
            WfActivityHome.getService().suspend(scn, activityId);
        }
        for (UUID workItemId : WorkItemHome.getDao().getRunningWorkItemIds(dc, processId)) {
            WorkItemHome.getService().suspend(scn, workItemId);
        }
        WfProcessHome.getDao().writeLog(dc, processId,
                sc.getUserId(), "Suspend");
    }

    @Override
    public void terminate(ServiceContext sc, UUID processId) {
        DaoContext dc = sc.getDaoContext();
        WfProcessModel process = WfProcessHome.getDao().getItem(dc, processId);
        // The status and version id come from the process as loaded before the update, so the
        // later version lookup does not depend on the changed record.
        String status = process.getStatus();
        if (status.equals("Terminated")
                || status.equals("Finished")) {
            throw new BusinessException("Wf.Process.CannotTerminate");
        }
        Privilege.checkEntityPrivilege(sc, WfProcessHome.UNIT_ID,
                PrivilegeTypeHome.MANAGE, processId);
        WfProcessModel model = new WfProcessModel();
        model.setStatus("Terminated");
        model.setEndTime(new Date());
        model.setTerminatorId(sc.getUserId());
        WfProcessHome.getDao().update(dc, processId, model);
        fireEvents(sc, processId, "OnProcessTerminateAfter");
        ServiceContext scn = sc.notCheckAccess();
        // Activities and work items the DAO reports as running or suspended are terminated here.
        for (UUID activityId : WfActivityHome.getDao().getRunningActivityIds(dc, processId)) {
            WfActivityHome.getService().terminate(scn, activityId);
        }
        for (UUID activityId : WfActivityHome.getDao().getSuspendedActivityIds(dc, processId)) {
            WfActivityHome.getService().terminate(scn, activityId);
        }
        for (UUID workItemId : WorkItemHome.getDao().getRunningWorkItemIds(dc, processId)) {
            WorkItemHome.getService().terminate(scn, workItemId);
        }
        for (UUID workItemId : WorkItemHome.getDao().getSuspendedWorkItemIds(dc, processId)) {
            WorkItemHome.getService().terminate(scn, workItemId);
        }
        // The terminate notice goes out only after all children are terminated. It uses the notice
        // and media set configured on the process's version.
        WfVersionModel version = WfVersionHome.getDao().getItem(dc, process.getVersionId());
        sendNotice(sc, processId, version.getTerminateNoticeId(), version.getTerminateNoticeMedias());
        WfProcessHome.getDao().writeLog(dc, processId,
                sc.getUserId(), "Terminate");
    }

    @Override
    public void terminate(ServiceContext sc, UUID unitId, UUID entityId) {
        DaoContext dc = sc.getDaoContext();
        for (WfProcessModel process : WfProcessHome.getDao()
                .getTerminableItems(dc, unitId, entityId)) {
            terminate(sc, process.getId());
        }
    }

    @Override
    public void finish(ServiceContext sc, UUID processId) {
        DaoContext dc = sc.getDaoContext();
        WfProcessModel process = WfProcessHome.getDao().getItem(dc, processId);
        WfProcessModel model = new WfProcessModel();
        model.setStatus("Finished");
        model.setEndTime(new Date());
        WfProcessHome.getDao().update(dc, processId, model);
        fireEvents(sc, processId, "OnProcessFinishAfter");
        WfVersionModel version = WfVersionHome.getDao().getItem(dc, process.getVersionId());
        sendNotice(sc, processId, version.getFinishNoticeId(), version.getFinishNoticeMedias());
    }

    /**
     * Reloads the process to find its version, collects that version's events for the given
     * occasion with no node filter, and fires them against the process record. It is called after
     * each status update, so the reloaded process already has the new status.
     */
    private void fireEvents(ServiceContext sc, UUID processId, String occasion) {
        DaoContext dc = sc.getDaoContext();
        WfProcessModel process = WfProcessHome.getDao().getItem(dc, processId);
        WfVersionModel version = WfVersionHome.getDao().getItem(dc, process.getVersionId());
        List<WfEventModel> events = WfEventHome.getDao()
                .getItems(dc, version.getId(), null, occasion);
        WfEventHome.getService().fire(sc, null, WfProcessHome.UNIT_ID, processId, events);
    }

    @Override
    public Object getRelevantData(ServiceContext sc, UUID processId, String key) {
        DaoContext dc = sc.getDaoContext();
        WfProcessModel process = WfProcessHome.getDao().getItem(dc, processId);
        WfVersionModel version = WfVersionHome.getDao().getItem(dc, process.getVersionId());
        String value = WfProcessHome.getDao().getRelevantData(dc, processId, key);
        return parseRelevantData(version, key, value);
    }

    @Override
    public Map<String, Object> getRelevantDataMap(ServiceContext sc, UUID processId) {
        DaoContext dc = sc.getDaoContext();
        WfProcessModel process = WfProcessHome.getDao().getItem(dc, processId);
        WfVersionModel version = WfVersionHome.getDao().getItem(dc, process.getVersionId());
        Map<String, Object> map = new HashMap<String, Object>();
        for (Map.Entry<String, String> entry : WfProcessHome.getDao()
                .getRelevantData(dc, processId).entrySet()) {
            map.put(entry.getKey(), parseRelevantData(version, entry.getKey(), entry.getValue()));
        }
        for (WfNodeModel node : WfNodeHome.getDao().getItems(dc, version.getId())) {
            String key = node.getCode() + "Result";
            if (!map.containsKey(key)) {
                map.put(key, null);
            }
        }
        return map;
    }

    /**
     * Empty text gives null. A key with no definition is treated as Object. A JSON array is turned
     * into a typed Java array and any other value is cast directly. For example, with type Integer
     * the text [1,2] gives an int[] holding 1 and 2, while 3 gives 3 cast to int. The loop fills
     * by index, so running it backwards does not change the order.
     */
    private Object parseRelevantData(WfVersionModel version, String key, String value) {
        if (StringUtil.isEmpty(value)) {
            return null;
        }
        RelevantDataDefinition def = version.getRelevantData(key);
        Class<?> type = relevantDataTypeMap.get(def == null ? "Object"
                : def.getType());
        Object object = JsonUtil.parse(value);
        if (!(object instanceof JSONArray)) {
            return Cast.to(type, object);
        } else {
            JSONArray json = (JSONArray)object;
            Object array = Array.newInstance(type, json.length());
            for (int i = json.length() - 1; i >= 0; i--) {
                Array.set(array, i, Cast.to(type, JsonUtil.get(json, i)));
            }
            return array;
        }
    }

    @Override
    public void setRelevantData(ServiceContext sc, UUID processId, JSONObject json) {
        Iterator<?> i = json.keys();
        while (i.hasNext()) {
            String key = i.next().toString();
            setRelevantData(sc, processId, key, json.opt(key));
        }
    }

    @Override
    public void setRelevantData(ServiceContext sc, UUID processId, String key, Object value) {
        DaoContext dc = sc.getDaoContext();
        // serialize the single value through a one-element array, then strip the brackets
        String text = new JSONArray().put(getJsonValue(value)).toString();
        // For example, the value 5 becomes [5] and is stored as 5, while the string x becomes
        // ["x"] and is stored as "x" with its quotes. This keeps the stored text valid JSON that
        // JsonUtil.parse can read back.
        WfProcessHome.getDao().setRelevantData(dc, processId, key, text.substring(1, text.length() - 1));
    }

    /**
     * Arrays, primitive ones included, are converted element by element into Object[] and
     * recursively, so nested arrays and Date elements are handled too. Dates become formatted
     * strings under the formatter's lock, and all other values are returned unchanged.
     */
    private Object getJsonValue(Object javaValue) {
        if (javaValue != null && javaValue.getClass().isArray()) {
            Object[] array = new Object[Array.getLength(javaValue)];
            for (int i = 0; i < array.length; i++) {
                Array.set(array, i, getJsonValue(Array.get(javaValue, i)));
            }
            return array;
        }
        if (javaValue instanceof Date) {
            synchronized (dateFormat) {
                return dateFormat.format(javaValue);
            }
        }
        return javaValue;
    }

    @Override
    public ParamSql getWhereSql(ServiceContext sc, UUID privilegeTypeId) {
        if (privilegeTypeId.equals(PrivilegeTypeHome.READ)) {
            return null;
        }
        return super.getWhereSql(sc, privilegeTypeId);
    }

    @Override
    public JSONObject getChartJson(ServiceContext sc, UUID processId) {
        DaoContext dc = sc.getDaoContext();
        WfProcessModel process = WfProcessHome.getDao().getItem(dc, processId);
        WfVersionModel version = WfVersionHome.getDao().getItem(dc, process.getVersionId());
        JSONArray nodes = new JSONArray();
        Map<String, String> activityStatusMap = WfActivityHome.getDao().getStatusMap(dc, processId);
        for (WfNodeModel model : WfNodeHome.getDao().getItems(dc, version.getId())) {
            JSONObject node = new JSONObject();
            JsonUtil.put(node, "code", model.getCode());
            JsonUtil.put(node, "text", model.getName());
            JsonUtil.put(node, "type", model.getType());
            JsonUtil.put(node, "x", model.getX());
            JsonUtil.put(node, "y", model.getY());
            JsonUtil.put(node, "status", activityStatusMap.get(model.getCode()));
            nodes.put(node);
        }
        JSONArray lines = new JSONArray();
        Set<String> passedLineCodes = WfActivityHome.getDao().getPassedLineCodes(dc, processId);
        for (WfLineModel model : WfLineHome.getDao().getItems(dc, version.getId())) {
            JSONObject line = new JSONObject();
            JsonUtil.put(line, "code", model.getCode());
            JsonUtil.put(line, "text", model.getName());
            JsonUtil.put(line, "isDefault", model.isDefault());
            JsonUtil.put(line, "from", model.getFrom());
            JsonUtil.put(line, "to", model.getTo());
            JsonUtil.put(line, "routes", model.getRoutes());
            JsonUtil.put(line, "status", passedLineCodes.contains(model.getCode()) ? "Pass" : null);
            lines.put(line);
        }
        JSONObject json = new JSONObject();
        JsonUtil.put(json, "nodes", nodes);
        JsonUtil.put(json, "lines", lines);
        return json;
    }

    /**
     * The notice goes only to the user who created the process. Placeholders can refer to the
     * process, which is passed already loaded, and to its entity, which is also exposed as
     * SystemMessageUnitId and SystemMessageEntityId for the message service.
     */
    private void sendNotice(ServiceContext sc, UUID processId, UUID noticeId, Set<String> medias) {
        DaoContext dc = sc.getDaoContext();
        PlaceHolderContext context = new PlaceHolderContext(sc);
        WfProcessModel process = WfProcessHome.getDao().getItem(dc, processId);
        context.setEntity("process", WfProcessHome.UNIT_ID, processId, process);
        context.setEntity("entity", process.getEntityUnitId(), process.getEntityId());
        context.setValue("SystemMessageUnitId", process.getEntityUnitId());
        context.setValue("SystemMessageEntityId", process.getEntityId());
        NoticeHome.getService().sendNotice(sc, new UUID[] {process.getUserId()}, noticeId, context, medias);
    }

    @Override
    public JSONObject getHistoryListJson(ServiceContext sc, UUID processId, boolean showLiveItems) {
        DaoContext dc = sc.getDaoContext();
        JSONArray titleJson = new JSONArray();
        FieldDao fieldDao = FieldHome.getDao();
        JSONObject field = new JSONObject();
        JsonUtil.put(field, "name", "FEndTime");
        JsonUtil.put(field, "title", fieldDao.getFieldTitle(dc, "Wf.WorkItem", "FEndTime"));
        JsonUtil.put(field, "control", "DateBox");
        JsonUtil.put(field, "width", 102);
        JsonUtil.put(field, "align", "center");
        JsonUtil.put(field, "format", "yyyy-MM-dd HH:mm");
        titleJson.put(field);
        field = new JSONObject();
        JsonUtil.put(field, "name", "FName");
        JsonUtil.put(field, "title", fieldDao.getFieldTitle(dc, "Wf.WorkItem", "FName"));
        JsonUtil.put(field, "control", "InputBox");
        JsonUtil.put(field, "width", 125);
        titleJson.put(field);
        field = new JSONObject();
        JsonUtil.put(field, "name", "FParticipantName");
        JsonUtil.put(field, "title",
                fieldDao.getFieldTitle(dc, "Wf.WorkItem", "FParticipantName"));
        JsonUtil.put(field, "control", "InputBox");
        JsonUtil.put(field, "width", 150);
        titleJson.put(field);
        field = new JSONObject();
        FieldModel model = fieldDao.getItem(dc, WorkItemHome.UNIT_ID, "FResult");
        JsonUtil.put(field, "name", "FResult");
        JsonUtil.put(field, "title", model.getTitle());
        JsonUtil.put(field, "control", "InputBox");
        JsonUtil.put(field, "width", 120);
        titleJson.put(field);
        field = new JSONObject();
        JsonUtil.put(field, "name", "FComment");
        JsonUtil.put(field, "title", fieldDao.getFieldTitle(dc, "Wf.WorkItem", "FComment"));
        JsonUtil.put(field, "control", "TextBox");
        JsonUtil.put(field, "width", 150);
        titleJson.put(field);
        JSONObject json = new JSONObject();
        JsonUtil.put(json, "title", titleJson);
        JsonUtil.put(json, "data", getHistoryListDataJson(sc, processId, showLiveItems));
        return json;
    }

    @Override
    public JSONArray getHistoryListDataJson(ServiceContext sc, UUID processId, boolean showLiveItems) {
        DaoContext dc = sc.getDaoContext();
        JSONArray data = new JSONArray();
        for (WorkItemModel workItem : WorkItemHome.getDao().getActivitiesAndWorkItems(dc, processId, showLiveItems)) {
            String participantName = workItem.getParticipantName();
            String fromUserName = workItem.getFromUserName();
            // When the item was transferred or cloned from another user, the matching text
            // template is filled with that user's name in place of ${0} and appended in
            // parentheses. For example, participant A and from-user B give A followed by the
            // filled template in parentheses.
            if (!StringUtil.isEmpty(fromUserName)) {
                boolean isClone = "Clone".equals(workItem.getFromType());
                String code = isClone ? "Wf.WorkItem.CloneTemplate" : "Wf.WorkItem.TransferTemplate";
                String template = TextResourceHome.getText(code);
                participantName += "(" + StringUtil.replace(template, "${0}", fromUserName) + ")";
            }
            JSONObject item = new JSONObject();
            JsonUtil.put(item, "FEndTime", FormatUtil.formatDateTime(workItem.getEndTime(), false));
            JsonUtil.put(item, "FParticipantName", participantName);
            JsonUtil.put(item, "FComment", workItem.getComment());
            String result = workItem.getResult();
            // Entries without a node are process-level log entries: the name shows a dash and the
            // result is looked up in the process log operation dictionary. Entries with a node use
            // the node's name and the work item result dictionary.
            if (workItem.getNodeId() == null) {
                JsonUtil.put(item, "FName", "-");
                if (!StringUtil.isEmpty(result)) {
                    result = DictionaryItemHome.getDao()
                            .getText(dc, QsDictionary.WF_PROCESS_LOG_OPERATION, result);
                }
            } else {
                WfNodeModel node = WfNodeHome.getDao().optItem(dc, workItem.getNodeId());
                // A node that can no longer be found leaves FName out of the row instead of
                // failing.
                if(node != null) {
                    JsonUtil.put(item, "FName", node.getName());
                }
                if (!StringUtil.isEmpty(result)) {
                    result = DictionaryItemHome.getDao()
                            .getText(dc, QsDictionary.WF_WORKITEM_RESULT, result);
                }
                String toUserName = workItem.getToUserName();
                // A target user, for example from a transfer, is appended to the result after a
                // space.
                if (!StringUtil.isEmpty(toUserName)) {
                    result += " " + toUserName;
                }
            }
            JsonUtil.put(item, "FResult", result);
            data.put(item);
        }
        return data;
    }

    @Override
    public JSONArray getEntityProcessListJson(ServiceContext sc, UUID unitId, UUID entityId) {
        DaoContext dc = sc.getDaoContext();
        JSONArray json = new JSONArray();
        for (WfProcessModel process : WfProcessHome.getDao().getEntityProcesses(dc, unitId, entityId)) {
            JSONObject item = new JSONObject();
            JsonUtil.put(item, "FId", process.getId());
            JsonUtil.put(item, "FName", process.getName());
            JsonUtil.put(item, "FStatus", process.getStatus());
            JsonUtil.put(item, "FUserId", process.getUserId());
            JsonUtil.put(item, "FStartTime", process.getStartTime());
            JsonUtil.put(item, "FEndTime", process.getEndTime());
            json.put(item);
        }
        return json;
    }
}
