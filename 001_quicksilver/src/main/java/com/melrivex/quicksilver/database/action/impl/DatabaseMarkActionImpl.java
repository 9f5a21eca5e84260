/*
 * Adapts action calls to the database-mark service. Each method takes the service context and JSON
 * arguments from the ActionContext, pulls out the named fields, and hands them to the service
 * found through DatabaseMarkHome.
 */
package com.melrivex.quicksilver.database.action.impl;

import com.melrivex.common.basic.util.JsonUtil;
import com.melrivex.quicksilver.base.action.impl.EntityActionImpl;
import com.melrivex.quicksilver.base.type.ActionContext;
import com.melrivex.quicksilver.base.type.DataResult;
import com.melrivex.quicksilver.base.type.FileResult;
import com.melrivex.quicksilver.base.type.PageResult;
import com.melrivex.quicksilver.base.type.ServiceContext;
import com.melrivex.quicksilver.database.DatabaseMarkHome;
import com.melrivex.quicksilver.database.action.DatabaseMarkAction;
import com.melrivex.quicksilver.database.model.DatabaseMarkModel;

import org.json.JSONObject;

public class DatabaseMarkActionImpl extends EntityActionImpl<DatabaseMarkModel> implements DatabaseMarkAction {
    public DatabaseMarkActionImpl() {
        // Passes the unit id and model class so the inherited entity actions work on database-mark
        // records.
        super(DatabaseMarkHome.UNIT_ID, DatabaseMarkModel.class);
    }

    @SuppressWarnings("rawtypes")
    public DataResult saveConfig(ActionContext ac) {
        ServiceContext sc = ac.getServiceContext();
        JSONObject args = ac.getArguments();
        String[] ignoreTables =
                JsonUtil.getStringArray(args, "ignoreTables");
        JSONObject duplicationConfigsJson = JsonUtil.getJsonObject(args, "duplicationConfigsMap");
        DatabaseMarkHome.getService().saveConfig(sc, ignoreTables, duplicationConfigsJson);
        return null;
    }

    @SuppressWarnings("rawtypes")
    public FileResult exportDiffSqlContent(ActionContext ac) {
        ServiceContext sc = ac.getServiceContext();
        JSONObject args = ac.getArguments();
        // The ids under entityIds go straight to the service, whose file result is returned
        // unchanged.
        String[] entityIds = JsonUtil.getStringArray(args, "entityIds");
        return DatabaseMarkHome.getService().getDiffSqlContent(sc, entityIds);
    }

    public PageResult prepareCompareConfig(ActionContext ac) {
        ServiceContext sc = ac.getServiceContext();
        // The service's configuration JSON is copied key by key into the page's client values.
        JSONObject json = DatabaseMarkHome.getService().getConfigJson(sc);
        return new PageResult().putAllClientValue(json);
    }
}
