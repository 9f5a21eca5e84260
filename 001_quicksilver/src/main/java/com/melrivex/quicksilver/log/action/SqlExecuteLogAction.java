package com.melrivex.quicksilver.log.action;

import com.melrivex.quicksilver.base.action.EntityAction;
import com.melrivex.quicksilver.log.model.SqlExecuteLogModel;

/**
 * SqlExecuteLog Action接口
 *
 */
public interface SqlExecuteLogAction extends EntityAction<SqlExecuteLogModel> {

}
