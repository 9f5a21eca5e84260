/*
 * Declares data access for database marks: version numbering, lookup by id, reading and replacing
 * the ignored-table and duplication settings, relation rows, and table DDL and key columns read
 * from the live database schema.
 */
package com.melrivex.quicksilver.database.dao;

import com.melrivex.common.advanced.db.dataset.DataSet;
import com.melrivex.quicksilver.base.dao.EntityDao;
import com.melrivex.quicksilver.base.type.DaoContext;
import com.melrivex.quicksilver.database.model.DatabaseMarkDuplicationModel;
import com.melrivex.quicksilver.database.model.DatabaseMarkIgnoreTableModel;
import com.melrivex.quicksilver.database.model.DatabaseMarkModel;
import com.melrivex.quicksilver.database.model.TableInfo;
import com.melrivex.quicksilver.unit.model.RelationModel;

import java.util.List;
import java.util.Map;

/**
 * 数据库标签dao
 *
 */
public interface DatabaseMarkDao extends EntityDao<DatabaseMarkModel> {

    /**
     * Returns the number for the next mark, one above the highest stored version.
     */
    int getNextVesionNo(DaoContext dc);

    DataSet<DatabaseMarkDuplicationModel> getDuplicationTableColumnMap(DaoContext dc);

    DataSet<RelationModel> getRelation(DaoContext dc);

    DataSet<DatabaseMarkIgnoreTableModel> getIgnoredDatabaseMarkTables(DaoContext dc);

    /**
     * Replaces the whole ignored-table list with the given names rather than adding to it.
     */
    void setIgnoredDatabaseMarkTables(DaoContext dc, String[] tableNames);

    void setDatabaseMarkDuplication(DaoContext dc, List<Map<String, Object>> duplicationConfigs);

    List<DatabaseMarkModel> getItems(DaoContext dc, String[] entityIds);

    String getCreateTableSql(DaoContext dc, String tableName);

    Map<String, TableInfo> getAllTableKeyColumnMap(DaoContext dc);

}
