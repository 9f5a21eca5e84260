/*
 * Binds the generic entity actions to the SQL upgrade log unit and model; all list and form
 * behaviour comes from the parent, which receives the unit id and model class here.
 */
package com.melrivex.quicksilver.log.action.impl;

import com.melrivex.quicksilver.base.action.impl.EntityActionImpl;
import com.melrivex.quicksilver.log.SqlUpgradeLogHome;
import com.melrivex.quicksilver.log.action.SqlUpgradeLogAction;
import com.melrivex.quicksilver.log.model.SqlUpgradeLogModel;

/**
 * SqlUpgradeLog Action类
 *
 */
public class SqlUpgradeLogActionImpl extends EntityActionImpl<SqlUpgradeLogModel> implements SqlUpgradeLogAction {
    public SqlUpgradeLogActionImpl() {
        super(SqlUpgradeLogHome.UNIT_ID, SqlUpgradeLogModel.class);
    }
}
