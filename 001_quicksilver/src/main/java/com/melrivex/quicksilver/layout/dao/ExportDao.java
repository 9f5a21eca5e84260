/*
 * Declares the reads used for exporting: the table names of one data source, and the full data of
 * one named table.
 */
package com.melrivex.quicksilver.layout.dao;

import com.melrivex.common.advanced.db.dataset.DataSet;
import com.melrivex.quicksilver.base.dao.BaseDao;
import com.melrivex.quicksilver.base.type.DaoContext;

public interface ExportDao extends BaseDao {

	public String[] getAllTables(DaoContext dc, String dataSourceId);

	public DataSet<?> getTableData(DaoContext dc, String dsName, String tableName);

}
