/*
 * Binds the generic entity actions to the SQL execute log unit and model, adding no behaviour of
 * its own beyond passing the unit id and model class to the parent.
 */
package com.melrivex.quicksilver.log.action.impl;

import com.melrivex.quicksilver.base.action.impl.EntityActionImpl;
import com.melrivex.quicksilver.log.SqlExecuteLogHome;
import com.melrivex.quicksilver.log.action.SqlExecuteLogAction;
import com.melrivex.quicksilver.log.model.SqlExecuteLogModel;

/**
 * SqlExecuteLog Action类
 *
 */
public class SqlExecuteLogActionImpl extends EntityActionImpl<SqlExecuteLogModel> implements SqlExecuteLogAction {
    public SqlExecuteLogActionImpl() {
        super(SqlExecuteLogHome.UNIT_ID, SqlExecuteLogModel.class);
    }
}
