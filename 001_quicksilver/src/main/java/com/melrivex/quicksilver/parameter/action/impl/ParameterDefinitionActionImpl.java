/*
 * Parameter definition actions built on the generic entity action and bound to the definition unit
 * id and model class. Sorting data and the SQL export both come from the definition service in
 * ParameterDefinitionHome.
 */
package com.melrivex.quicksilver.parameter.action.impl;

import com.melrivex.quicksilver.base.action.impl.EntityActionImpl;
import com.melrivex.quicksilver.base.type.ActionContext;
import com.melrivex.quicksilver.base.type.FileResult;
import com.melrivex.quicksilver.base.type.ServiceContext;
import com.melrivex.quicksilver.parameter.ParameterDefinitionHome;
import com.melrivex.quicksilver.parameter.action.ParameterDefinitionAction;
import com.melrivex.quicksilver.parameter.model.ParameterDefinitionModel;

import org.json.JSONArray;

public class ParameterDefinitionActionImpl
        extends EntityActionImpl<ParameterDefinitionModel>
        implements ParameterDefinitionAction
{
    public ParameterDefinitionActionImpl()
    {
        super(ParameterDefinitionHome.UNIT_ID, ParameterDefinitionModel.class);
    }

    @Override
    protected JSONArray getSorterData(ActionContext ac)
    {
        return ParameterDefinitionHome.getService().getSorterJson(ac.getServiceContext());
    }

    @Override
    public FileResult exportSql(ActionContext ac)
    {
        ServiceContext sc = ac.getServiceContext();
        // The service's SQL text is returned as ParameterDefinition.sql.
        String sql = ParameterDefinitionHome.getService().getSqlText(sc);
        return new FileResult("ParameterDefinition.sql", sql);
    }
}
