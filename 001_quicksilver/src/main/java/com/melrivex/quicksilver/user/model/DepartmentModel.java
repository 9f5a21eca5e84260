/*
 * A department row as a tree entity, with construction from a record, a JDBC result set or JSON
 * delegated to TreeEntityModel. Its name is read from the FName column.
 */
package com.melrivex.quicksilver.user.model;

import com.melrivex.common.advanced.db.dataset.Record;
import com.melrivex.quicksilver.base.model.TreeEntityModel;

import java.sql.ResultSet;

import org.json.JSONObject;

public class DepartmentModel extends TreeEntityModel
{
    private static final long serialVersionUID = 8408548660237243120L;

    public DepartmentModel()
    {
        super();
    }

    public DepartmentModel(Record r)
    {
        super(r);
    }

    public DepartmentModel(ResultSet rs)
    {
        super(rs);
    }

    public DepartmentModel(JSONObject json)
    {
        super(json);
    }

    public String getName()
    {
        return getString("FName");
    }
}
