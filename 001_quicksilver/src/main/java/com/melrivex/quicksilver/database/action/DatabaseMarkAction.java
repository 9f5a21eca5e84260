/*
 * Declares the database-mark action contract: besides the inherited entity actions, one call
 * returns a file of difference SQL and one returns a page of comparison configuration.
 */
package com.melrivex.quicksilver.database.action;

import com.melrivex.quicksilver.base.action.EntityAction;
import com.melrivex.quicksilver.base.type.ActionContext;
import com.melrivex.quicksilver.base.type.FileResult;
import com.melrivex.quicksilver.base.type.PageResult;
import com.melrivex.quicksilver.database.model.DatabaseMarkModel;

/**
 * 数据库标签action
 */
public interface DatabaseMarkAction extends EntityAction<DatabaseMarkModel> {

    FileResult exportDiffSqlContent(ActionContext ac);

    PageResult prepareCompareConfig(ActionContext ac);

}
