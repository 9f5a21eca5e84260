/*
 * A role row, read from a record, result set or JSON through EntityModel, exposing its name,
 * privilege scope and FDefault flag. Roles flagged FDefault are the ones that
 * UserDaoImpl.getRoleIds returns for every user.
 */
package com.melrivex.quicksilver.user.model;

import com.melrivex.common.advanced.db.dataset.Record;
import com.melrivex.quicksilver.base.model.EntityModel;

import java.sql.ResultSet;

import org.json.JSONObject;

public class RoleModel extends EntityModel
{
    private static final long serialVersionUID = -4254496106230171918L;

    public RoleModel()
    {
        super();
    }

    public RoleModel(Record r)
    {
        super(r);
    }

    public RoleModel(ResultSet rs)
    {
        super(rs);
    }

    public RoleModel(JSONObject json)
    {
        super(json);
    }

    public String getPrivilegeScope()
    {
        return getString("FPrivilegeScope");
    }

    public boolean isDefault()
    {
        return getBoolean("FDefault");
    }

    public void setDefault(boolean isDefault)
    {
        put("FDefault", isDefault);
    }

    public String getName()
    {
        return getString("FName");
    }
}
