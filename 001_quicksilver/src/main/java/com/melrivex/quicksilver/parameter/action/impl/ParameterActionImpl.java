/*
 * Handles parameter page requests by reading arguments from the action context and passing them to
 * the parameter service held in ParameterHome, which must be set before any call. prepareConfig
 * and save choose between user and system parameters with the isUser flag, and default to user
 * parameters when that argument is absent.
 */
package com.melrivex.quicksilver.parameter.action.impl;

import com.melrivex.common.basic.util.JsonUtil;
import com.melrivex.quicksilver.base.action.impl.BaseActionImpl;
import com.melrivex.quicksilver.base.type.ActionContext;
import com.melrivex.quicksilver.base.type.DataResult;
import com.melrivex.quicksilver.base.type.FileResult;
import com.melrivex.quicksilver.base.type.PageResult;
import com.melrivex.quicksilver.base.type.ServiceContext;
import com.melrivex.quicksilver.parameter.ParameterHome;
import com.melrivex.quicksilver.parameter.action.ParameterAction;

import org.json.JSONObject;

public class ParameterActionImpl extends BaseActionImpl implements ParameterAction
{
    @Override
    public PageResult prepareConfig(ActionContext ac)
    {
        ServiceContext sc = ac.getServiceContext();
        JSONObject args = ac.getArguments();
        // A missing isUser counts as true, so the page edits user parameters unless the client
        // asks for system ones.
        boolean isUser = JsonUtil.getBoolean(args, "isUser", true);
        JSONObject editJson = ParameterHome.getService().getEditJson(sc, isUser);
        PageResult result = new PageResult();
        result.putClientValue("isUser", isUser);
        result.putClientValue("editJson", editJson);
        return result;
    }

    @Override
    public DataResult save(ActionContext ac)
    {
        ServiceContext sc = ac.getServiceContext();
        JSONObject args = ac.getArguments();
        JSONObject data = JsonUtil.getJsonObject(args, "data");
        boolean isUser = JsonUtil.getBoolean(args, "isUser", true);
        if (isUser) {
            ParameterHome.getService().setUserParameters(sc, data);
        }
        else {
            ParameterHome.getService().setSystemParameters(sc, data);
        }
        // Returns null rather than a result object; the service call is the only effect.
        return null;
    }

    @Override
    public FileResult exportSql(ActionContext ac)
    {
        ServiceContext sc = ac.getServiceContext();
        // Only system parameters are exported; the SQL text is served as SystemParameter.sql.
        String sql = ParameterHome.getService().getSystemParameterSqlText(sc);
        return new FileResult("SystemParameter.sql", sql);
    }
}
