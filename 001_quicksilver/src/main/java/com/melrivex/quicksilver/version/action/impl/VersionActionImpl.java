/*
 * Handles client requests for the version list and form by reading arguments from the
 * ActionContext and passing the work to VersionHome's service. prepareSlaveList reuses the
 * inherited list preparation and attaches a toolbar, while getListWhere narrows that list to the
 * versions of one master record. prepareEntityForm asks the service for the form JSON and flags
 * whether an HtmlBox control appears in it, and restore hands the chosen version id to the
 * service.
 */
package com.melrivex.quicksilver.version.action.impl;

import com.melrivex.common.basic.type.ParamSql;
import com.melrivex.common.basic.util.JsonUtil;
import com.melrivex.quicksilver.base.action.impl.EntityActionImpl;
import com.melrivex.quicksilver.base.type.ActionContext;
import com.melrivex.quicksilver.base.type.DataResult;
import com.melrivex.quicksilver.base.type.PageResult;
import com.melrivex.quicksilver.base.type.ServiceContext;
import com.melrivex.quicksilver.i18n.TextResourceHome;
import com.melrivex.quicksilver.version.VersionHome;
import com.melrivex.quicksilver.version.action.VersionAction;
import com.melrivex.quicksilver.version.model.VersionModel;

import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

public class VersionActionImpl extends EntityActionImpl<VersionModel>
        implements VersionAction {

    /**
     * Built once, on the first prepareSlaveList call, and then shared by every later call and
     * instance, so the button texts resolved at that moment are reused afterwards.
     */
    private static JSONObject toolBarJson = null;

    public VersionActionImpl() {
        super(VersionHome.UNIT_ID, VersionModel.class);
    }

    @Override
    public PageResult prepareEntityForm(ActionContext ac) {
        ServiceContext sc = ac.getServiceContext();
        JSONObject args = ac.getArguments();

        UUID versionId = JsonUtil.getUuid(args, "versionId");
        JSONObject json = VersionHome.getService().getFormJson(sc, versionId);
        PageResult result = new PageResult();
        result.putClientValue("versionId", versionId);
        result.putClientValue("editJson", json);

        // Scans the form's title array and stops at the first entry whose control is HtmlBox; if
        // no entry matches, the flag is left unset.
        JSONArray title = json.optJSONArray("title");
        int n = title.length();
        for (int i = 0; i < n; i++) {
            if (title.optJSONObject(i).optString("control").equals("HtmlBox")) {
                result.setHtmlBoxExists(true);
                break;
            }
        }

        return result;
    }

    @Override
    public PageResult prepareSlaveList(ActionContext ac) {
        PageResult result = super.prepareList(ac);

        // The toolbar holds two right-side buttons, Open and Refresh, and each names a client-side
        // handler function in its onclick entry.
        if (toolBarJson == null) {
            JSONArray right = new JSONArray();
            JSONObject button = new JSONObject();
            JsonUtil.put(button, "control", "Button");
            JsonUtil.put(button, "text",
                    TextResourceHome.getText("Qs.ToolItem.Open"));
            JsonUtil.put(button, "icon", "quicksilver/image/16/Open.png");
            JsonUtil.put(button, "onclick", "VersionList.doOpen");
            right.put(button);

            button = new JSONObject();
            JsonUtil.put(button, "control", "Button");
            JsonUtil.put(button, "text",
                    TextResourceHome.getText("Qs.ToolItem.Refresh"));
            JsonUtil.put(button, "icon", "quicksilver/image/16/Refresh.png");
            JsonUtil.put(button, "onclick", "EntityList.doRefresh");
            right.put(button);
            toolBarJson = JsonUtil.put(new JSONObject(), "right", right);
        }
        result.putClientValue("toolBarJson", toolBarJson);

        return result;
    }

    @Override
    public DataResult restore(ActionContext ac) {
        ServiceContext sc = ac.getServiceContext();
        JSONObject args = ac.getArguments();

        UUID versionId = JsonUtil.getUuid(args, "versionId");
        VersionHome.getService().restore(sc, versionId);

        return null;
    }

    @Override
    protected ParamSql getListWhere(ActionContext ac) {
        JSONObject args = ac.getArguments();
        // The third argument is the default when masterEntityId is absent, so entityId can be
        // null; combined with the master page's unit id, the filter selects the versions of one
        // entity of one unit.
        UUID entityId = JsonUtil.getUuid(args, "masterEntityId", null);
        UUID unitId = ac.getPage().getMasterUnitId();
        return new ParamSql("FUnitId=? and FEntityId=?",
                new Object[] { unitId, entityId });
    }
}
