package com.melrivex.quicksilver.log.action;

import com.melrivex.quicksilver.base.action.EntityAction;
import com.melrivex.quicksilver.log.model.SqlUpgradeLogModel;

/**
 * SqlUpgradeLog Action接口
 *
 */
public interface SqlUpgradeLogAction extends EntityAction<SqlUpgradeLogModel> {

}
