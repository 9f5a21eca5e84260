/*
 * Serves a generic property list page for one tool item. preparePropertyList gives the page the
 * tool item id as its arguments, together with the names of this class's get, set, delete and
 * export methods. The page then calls those methods, which read the id back as toolItemId.
 * Properties travel under the key data both when loaded and when saved.
 */
package com.melrivex.quicksilver.page.action.impl;

import com.melrivex.common.advanced.db.dataset.DataSet;
import com.melrivex.common.basic.util.JsonUtil;
import com.melrivex.quicksilver.base.action.impl.EntityActionImpl;
import com.melrivex.quicksilver.base.type.ActionContext;
import com.melrivex.quicksilver.base.type.DataResult;
import com.melrivex.quicksilver.base.type.FileResult;
import com.melrivex.quicksilver.base.type.PageResult;
import com.melrivex.quicksilver.base.type.ServiceContext;
import com.melrivex.quicksilver.layout.ExportHome;
import com.melrivex.quicksilver.misc.PropertyHome;
import com.melrivex.quicksilver.misc.model.PropertyModel;
import com.melrivex.quicksilver.page.ToolItemHome;
import com.melrivex.quicksilver.page.action.ToolItemAction;
import com.melrivex.quicksilver.page.model.ToolItemModel;

import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

public class ToolItemActionImpl extends EntityActionImpl<ToolItemModel> implements ToolItemAction {

    public ToolItemActionImpl() {
        super(ToolItemHome.UNIT_ID, ToolItemModel.class);
    }

    @Override
    public PageResult preparePropertyList(ActionContext ac) {
        ServiceContext sc = ac.getServiceContext();
        UUID toolItemId = JsonUtil.getUuid(ac.getArguments(), "masterEntityId");
        PageResult result = new PageResult();
        result.putClientValue("arguments", JsonUtil.put(new JSONObject(), "toolItemId", toolItemId));
        result.putClientValue("titleJson", PropertyHome.getService().getPropertyListTitleJson(sc));
        result.putClientValue("loadMethod", "Qs.ToolItem.getProperties");
        result.putClientValue("saveMethod", "Qs.ToolItem.setProperties");
        result.putClientValue("deleteMethod", "Qs.ToolItem.deleteProperties");
        result.putClientValue("exportMethod", "Qs.ToolItem.exportProperties");
        return result;
    }

    @Override
    public DataResult getProperties(ActionContext ac) {
        ServiceContext sc = ac.getServiceContext();
        JSONObject args = ac.getArguments();
        UUID toolItemId = JsonUtil.getUuid(args, "toolItemId");
        JSONArray data = ToolItemHome.getService().getPropertyListDataJson(sc, toolItemId);
        return new DataResult().put("data", data);
    }

    @Override
    public DataResult setProperties(ActionContext ac) {
        ServiceContext sc = ac.getServiceContext();
        JSONObject args = ac.getArguments();
        UUID toolItemId = JsonUtil.getUuid(args, "toolItemId");
        PropertyModel[] properties = (PropertyModel[]) JsonUtil.getObjectArray(args, "data", PropertyModel.class);
        ToolItemHome.getService().setProperties(sc, toolItemId, properties);
        return null;
    }

    @Override
    public DataResult deleteProperties(ActionContext ac) {
        ServiceContext sc = ac.getServiceContext();
        JSONObject args = ac.getArguments();
        UUID[] propertyIds = JsonUtil.getUuidArray(args, "entityIds");
        ToolItemHome.getService().deleteProperties(sc, propertyIds);
        return null;
    }

    @Override
    public FileResult exportProperties(ActionContext ac) {
        ServiceContext sc = ac.getServiceContext();
        JSONObject args = ac.getArguments();
        UUID toolItemId = JsonUtil.getUuid(args, "toolItemId");
        DataSet<PropertyModel> properties = ToolItemHome.getService().getProperties(sc, toolItemId);
        String content = ExportHome.getService().getSqlText(sc, "TsToolItemProperty", properties);
        return new FileResult("ToolItemProperty.sql", content);
    }

}
