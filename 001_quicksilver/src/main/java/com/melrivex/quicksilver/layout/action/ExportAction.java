/*
 * Declares export endpoints: a page setup for SQL export, a per-data-source table list, an SQL
 * file export of chosen tables, and an Excel export of grid cells.
 */
package com.melrivex.quicksilver.layout.action;

import com.melrivex.quicksilver.base.action.BaseAction;
import com.melrivex.quicksilver.base.type.ActionContext;
import com.melrivex.quicksilver.base.type.DataResult;
import com.melrivex.quicksilver.base.type.FileResult;
import com.melrivex.quicksilver.base.type.PageResult;

/**
 * Export
 *
 */

public interface ExportAction extends BaseAction {

	PageResult prepareSqlExport(ActionContext ac);

	DataResult getTableListData(ActionContext ac);

	FileResult exportTables(ActionContext ac);

	FileResult exportHtmlTable(ActionContext ac);
}
