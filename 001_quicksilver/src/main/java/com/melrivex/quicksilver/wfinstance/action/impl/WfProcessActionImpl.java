/*
 * Handles client requests for workflow processes. Each method reads its arguments from the JSON in
 * the ActionContext, resolves ids through DAOs where needed, and delegates the work to the
 * WfProcessService reached through WfProcessHome. createAndStart turns a workflow code into a
 * workflow id before starting a process. prepareChartAndDetail loads the process and then gathers
 * chart, history and unit data for the page. Suspend, resume and terminate return null, while the
 * other calls wrap service output in a DataResult or PageResult.
 */
package com.melrivex.quicksilver.wfinstance.action.impl;

import com.melrivex.common.basic.util.JsonUtil;
import com.melrivex.quicksilver.base.action.impl.EntityActionImpl;
import com.melrivex.quicksilver.base.type.ActionContext;
import com.melrivex.quicksilver.base.type.DaoContext;
import com.melrivex.quicksilver.base.type.DataResult;
import com.melrivex.quicksilver.base.type.PageResult;
import com.melrivex.quicksilver.base.type.ServiceContext;
import com.melrivex.quicksilver.unit.UnitHome;
import com.melrivex.quicksilver.wfdefinition.WorkflowHome;
import com.melrivex.quicksilver.wfinstance.WfProcessHome;
import com.melrivex.quicksilver.wfinstance.action.WfProcessAction;
import com.melrivex.quicksilver.wfinstance.model.WfProcessModel;
import com.melrivex.quicksilver.wfinstance.service.WfProcessService;

import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

public class WfProcessActionImpl extends EntityActionImpl<WfProcessModel>
        implements WfProcessAction {
    /**
     * Binds the inherited entity actions to the process unit id and to WfProcessModel.
     */
    public WfProcessActionImpl() {
        super(WfProcessHome.UNIT_ID, WfProcessModel.class);
    }

    @Override
    public DataResult createAndStart(ActionContext ac) {
        ServiceContext sc = ac.getServiceContext();
        DaoContext dc = ac.getDaoContext();
        JSONObject args = ac.getArguments();
        // The workflow is chosen by its code rather than its id; the matching id is looked up
        // below.
        String code = JsonUtil.getString(args, "workflowCode");
        // Unlike the other reads in this class, this one supplies null as the default value, so
        // the service can receive a null entityId.
        UUID entityId = JsonUtil.getUuid(args, "entityId", null);
        // Resolves the workflow code to its id through the workflow DAO before anything is
        // started.
        UUID workflowId = WorkflowHome.getDao().getItem(dc, code).getId();
        UUID processId = WfProcessHome.getService().createAndStart(sc,
                workflowId, entityId);
        // Sends the id of the newly started process back under processId.
        return new DataResult().put("processId", processId);
    }

    @Override
    public PageResult prepareChartAndDetail(ActionContext ac) {
        ServiceContext sc = ac.getServiceContext();
        DaoContext dc = ac.getDaoContext();
        JSONObject args = ac.getArguments();
        // Here the process id arrives under the entityId argument, not the processId key that the
        // other calls in this class read.
        UUID processId = JsonUtil.getUuid(args, "entityId");
        // Loads the process first because its entity id and entity unit id are both needed for the
        // page values set below.
        WfProcessModel process = WfProcessHome.getDao().getItem(dc, processId);
        UUID entityUnitId = process.getEntityUnitId();
        WfProcessService svc = WfProcessHome.getService();
        PageResult result = new PageResult();
        result.putClientValue("processId", processId);
        result.putClientValue("entityId", process.getEntityId());
        result.putClientValue("chartJson", svc.getChartJson(sc, processId));
        // Passes true to getHistoryListJson, the same flag that prepareDetail passes to
        // getHistoryListDataJson.
        result.putClientValue("listJson",
                svc.getHistoryListJson(sc, processId, true));
        // Looks up the unit of the process's linked entity through UnitHome and hands that unit's
        // code to the page.
        result.putClientValue("unitCode",
                UnitHome.getDao().getItem(dc, entityUnitId).getCode());
        return result;
    }

    @Override
    public DataResult prepareDetail(ActionContext ac) {
        ServiceContext sc = ac.getServiceContext();
        JSONObject args = ac.getArguments();
        // Reads processId directly and never loads the process itself, unlike
        // prepareChartAndDetail.
        UUID processId = JsonUtil.getUuid(args, "processId");
        DataResult result = new DataResult();
        // Returns only the history list data, under the key listData.
        result.put("listData", WfProcessHome.getService()
                .getHistoryListDataJson(sc, processId, true));
        return result;
    }

    @Override
    public DataResult resume(ActionContext ac) {
        ServiceContext sc = ac.getServiceContext();
        JSONObject args = ac.getArguments();
        UUID processId = JsonUtil.getUuid(args, "processId");
        WfProcessHome.getService().resume(sc, processId);
        // Returns null, so any outcome shows only through the service's side effects or
        // exceptions.
        return null;
    }

    @Override
    public DataResult suspend(ActionContext ac) {
        ServiceContext sc = ac.getServiceContext();
        JSONObject args = ac.getArguments();
        UUID processId = JsonUtil.getUuid(args, "processId");
        WfProcessHome.getService().suspend(sc, processId);
        // Returns null in the same way as resume and terminate.
        return null;
    }

    @Override
    public DataResult terminate(ActionContext ac) {
        ServiceContext sc = ac.getServiceContext();
        JSONObject args = ac.getArguments();
        UUID processId = JsonUtil.getUuid(args, "processId");
        WfProcessHome.getService().terminate(sc, processId);
        // Returns null; terminate follows the same read, call and return shape as suspend and
        // resume.
        return null;
    }

    @Override
    public DataResult getEntityProcessListJson(ActionContext ac) {
        ServiceContext sc = ac.getServiceContext();
        JSONObject args = ac.getArguments();
        // Both ids are read without a default value, together naming the entity whose processes
        // are listed.
        UUID unitId = JsonUtil.getUuid(args, "unitId");
        UUID entityId = JsonUtil.getUuid(args, "entityId");
        JSONArray json = WfProcessHome.getService().getEntityProcessListJson(sc,
                unitId, entityId);
        // Wraps the service's JSON array under the key list.
        return new DataResult().put("list", json);
    }
}
