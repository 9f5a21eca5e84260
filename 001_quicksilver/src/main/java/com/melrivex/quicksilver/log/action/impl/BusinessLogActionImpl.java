/*
 * Serves business-log pages on top of the generic entity action, letting read rights on a related
 * entity stand in for the normal access check. getListData and getListWhere read the same pair,
 * the masterEntityId argument and the page's master unit id: the first decides whether access
 * checks are switched off, the second narrows rows to that entity. prepareForm applies the same
 * test per log record, and prepareSlaveList adds a cached refresh toolbar.
 */
package com.melrivex.quicksilver.log.action.impl;

import com.melrivex.common.basic.type.ParamSql;
import com.melrivex.common.basic.util.JsonUtil;
import com.melrivex.quicksilver.base.action.impl.EntityActionImpl;
import com.melrivex.quicksilver.base.type.ActionContext;
import com.melrivex.quicksilver.base.type.DaoContext;
import com.melrivex.quicksilver.base.type.DataResult;
import com.melrivex.quicksilver.base.type.PageResult;
import com.melrivex.quicksilver.base.type.ServiceContext;
import com.melrivex.quicksilver.i18n.TextResourceHome;
import com.melrivex.quicksilver.log.BusinessLogHome;
import com.melrivex.quicksilver.log.action.BusinessLogAction;
import com.melrivex.quicksilver.log.model.BusinessLogModel;
import com.melrivex.quicksilver.privilege.Privilege;
import com.melrivex.quicksilver.privilege.PrivilegeTypeHome;

import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * BusinessLog Action类
 *
 */
public class BusinessLogActionImpl extends EntityActionImpl<BusinessLogModel> implements BusinessLogAction {

    /**
     * Toolbar built on the first prepareSlaveList call and then shared by every instance, so the
     * button text is looked up only once.
     */
    private static JSONObject toolBarJson = null;

    public BusinessLogActionImpl() {
        super(BusinessLogHome.UNIT_ID, BusinessLogModel.class);
    }

    @Override
    public DataResult getListData(ActionContext ac) {
        JSONObject args = ac.getArguments();
        ServiceContext sc = ac.getServiceContext();
        UUID entityId = JsonUtil.getUuid(args, "masterEntityId", null);
        UUID unitId = ac.getPage().getMasterUnitId();
        // Only when both ids are present and the user holds READ on that master entity is the
        // access check switched off; otherwise the parent's normal checks apply.
        if (unitId != null && entityId != null && Privilege.hasEntityPrivilege(sc, unitId, PrivilegeTypeHome.READ, entityId)) {
            sc.setCheckAccess(false);
        }
        return super.getListData(ac);
    }

    @Override
    public PageResult prepareForm(ActionContext ac) {
        ServiceContext sc = ac.getServiceContext();
        DaoContext dc = ac.getDaoContext();
        JSONObject args = ac.getArguments();
        UUID logId = JsonUtil.getUuid(args, "entityId", null);
        if (logId != null) {
            BusinessLogModel log = BusinessLogHome.getDao().getItem(dc, logId);
            // Pairs line up by index: position 0 is the log's own unit and entity, position 1 its
            // master, and the own pair is tried first.
            UUID[] unitIds = new UUID[]{log.getUnitId(), log.getMasterUnitId()};
            UUID[] entityIds = new UUID[]{log.getEntityId(), log.getMasterEntityId()};
            for (int i = 0; i < unitIds.length; i++) {
                // The first pair with both ids set and READ granted turns off the access check;
                // for example, a log with no own entity id but a readable master entity still
                // opens.
                if (unitIds[i] != null && entityIds[i] != null &&
                        Privilege.hasEntityPrivilege(sc, unitIds[i], PrivilegeTypeHome.READ, entityIds[i])) {
                    sc.setCheckAccess(false);
                    break;
                }
            }
        }
        return super.prepareForm(ac);
    }

    @Override
    protected ParamSql getListWhere(ActionContext ac) {
        JSONObject args = ac.getArguments();
        UUID entityId = JsonUtil.getUuid(args, "masterEntityId", null);
        UUID unitId = ac.getPage().getMasterUnitId();
        // With a master entity id E, a row matches when E is either its entity or its master
        // entity, so entries logged against E directly or under E as master both appear.
        if (unitId != null && entityId != null) {
            return new ParamSql("FEntityId = ? or FMasterEntityId = ?", entityId, entityId);
        }
        return super.getListWhere(ac);
    }

    @Override
    public PageResult prepareSlaveList(ActionContext ac) {
        PageResult result = super.prepareList(ac);
        if (toolBarJson == null) {
            JSONObject button = new JSONObject();
            JsonUtil.put(button, "control", "Button");
            JsonUtil.put(button, "text", TextResourceHome.getText("Qs.ToolItem.Refresh"));
            JsonUtil.put(button, "icon", "quicksilver/image/16/Refresh.png");
            JsonUtil.put(button, "onclick", "EntityList.doRefresh");
            JSONArray right = new JSONArray().put(button);
            toolBarJson = JsonUtil.put(new JSONObject(), "right", right);
        }
        result.putClientValue("toolBarJson", toolBarJson);
        return result;
    }

}
