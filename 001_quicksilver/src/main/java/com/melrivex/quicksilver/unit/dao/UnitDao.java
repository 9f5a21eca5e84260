/*
 * Data access for units, the definitions that fields and relations are scoped to, together with
 * the database work those units need: existence checks, table creation and update, and SQL
 * generation. Most methods take a DaoContext; getRawItem takes only an id. getFetchTarget returns
 * the string that the DAO implementations place after from in their select statements.
 */
package com.melrivex.quicksilver.unit.dao;

import com.melrivex.common.advanced.db.dataset.DataSet;
import com.melrivex.quicksilver.base.dao.EntityDao;
import com.melrivex.quicksilver.base.type.DaoContext;
import com.melrivex.quicksilver.unit.model.UnitModel;

import java.util.List;
import java.util.Set;
import java.util.UUID;

@SuppressWarnings({"unused", "UnusedReturnValue"})
public interface UnitDao extends EntityDao<UnitModel> {

    UnitModel getRawItem(UUID unitId);

    UnitModel getItem(DaoContext dc,
                      String unitCode);

    UnitModel getTopUnit(DaoContext dc, UUID unitId);

    DataSet<UnitModel> getItemsForSqlExport(DaoContext dc,
                                            UUID masterUnitId);

    DataSet<UnitModel> getItemsForFullScript(DaoContext dc);

    String[] getSqlOrder(DaoContext dc,
                         UUID unitId);

    // Both duplicate checks take the unit's own id alongside the candidate name or code.
    boolean isDuplicateName(DaoContext dc,
                            String unitName,
                            UUID unitId);

    boolean isDuplicateCode(DaoContext dc,
                            String unitCode,
                            UUID unitId);

    boolean objectExists(DaoContext dc,
                         String schema,
                         String object);

    // tableExists and objectExists both take a schema; getTableColumns returns the column names as
    // a Set.
    boolean tableExists(DaoContext dc, String schema, String tableName);

    Set<String> getTableColumns(DaoContext dc,
                                String schema,
                                String table);

    void createTable(DaoContext dc,
                     UnitModel unit);

    // Takes the unit before and after the change, as the four updateUnit methods below do with
    // their old and new values.
    void updateTable(DaoContext dc,
                     UnitModel oldUnit,
                     UnitModel newUnit);

    void updateUnitCode(DaoContext dc,
                        UUID unitId,
                        String oldCode,
                        String newCode);

    void updateUnitName(DaoContext dc,
                        UUID unitId,
                        String oldName,
                        String newName);

    void updateUnitIcon(DaoContext dc,
                        UUID unitId,
                        String oldIcon,
                        String newIcon);

    void updateUnitModuleId(DaoContext dc,
                            UUID unitId,
                            UUID oldModuleId,
                            UUID newModuleId);

    // Returns SQL text instead of running it, unlike createTable.
    String getCreateAdTableSql(DaoContext dc,
                               UnitModel unit);

    String getI18nView(DaoContext dc, UUID unitId);

    // FieldButtonDaoImpl and FieldGridColumnDaoImpl concatenate this result straight into SQL, so
    // it must be a valid table or view expression.
    String getFetchTarget(DaoContext dc, UUID unitId);

    void refresh(DaoContext dc);

    Set<String> getAllSqlUnitCodes(DaoContext dc);

    List<String> getRelatedTables(DaoContext dc,
                                  UUID unitId);

    // deleteRelatedData works by unit id, while dropRelatedTables takes a database name and a list
    // of table names, the same type that getRelatedTables returns.
    void deleteRelatedData(DaoContext dc,
                           UUID unitId);

    void dropRelatedTables(DaoContext dc,
                           String databaseName,
                           List<String> relatedTables);

}
