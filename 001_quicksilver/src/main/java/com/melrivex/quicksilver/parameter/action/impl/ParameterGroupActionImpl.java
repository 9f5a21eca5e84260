/*
 * Parameter group actions built on the generic tree entity action and bound to the group unit id
 * and model class, plus a dropdown request served by the group service in ParameterGroupHome.
 */
package com.melrivex.quicksilver.parameter.action.impl;

import com.melrivex.common.basic.util.JsonUtil;
import com.melrivex.quicksilver.base.action.impl.TreeEntityActionImpl;
import com.melrivex.quicksilver.base.type.ActionContext;
import com.melrivex.quicksilver.base.type.DataResult;
import com.melrivex.quicksilver.base.type.ServiceContext;
import com.melrivex.quicksilver.parameter.ParameterGroupHome;
import com.melrivex.quicksilver.parameter.action.ParameterGroupAction;
import com.melrivex.quicksilver.parameter.model.ParameterGroupModel;

import org.json.JSONArray;
import org.json.JSONObject;

public class ParameterGroupActionImpl
        extends TreeEntityActionImpl<ParameterGroupModel>
        implements ParameterGroupAction
{
    public ParameterGroupActionImpl()
    {
        super(ParameterGroupHome.UNIT_ID, ParameterGroupModel.class);
    }

    @Override
    public DataResult getDropdownJson(ActionContext ac)
    {
        ServiceContext sc = ac.getServiceContext();
        JSONObject args = ac.getArguments();
        // The level argument is read as an int and passed unchanged to the service; the resulting
        // array is returned under the key "data".
        int level = JsonUtil.getInt(args, "level");
        JSONArray data = ParameterGroupHome.getService().getDropdownJson(sc, level);
        return new DataResult().put("data", data);
    }
}
