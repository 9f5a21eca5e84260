/*
 * Declares data access for field definitions. It covers single-field lookup by unit and name,
 * filtered field lists for a unit, per-field properties and roles, order fields keyed by a context
 * id, copy-ignore settings, and column work on a unit's table. Most methods take a DaoContext
 * first and name their scope by a unit id or a field id, so callers must already hold those ids.
 * The ForSqlExport methods return DataSet rather than List. Column creation and sizing take a
 * whole UnitModel rather than a unit id.
 */
package com.melrivex.quicksilver.unit.dao;

import com.melrivex.common.advanced.db.dataset.DataSet;
import com.melrivex.quicksilver.base.dao.EntityDao;
import com.melrivex.quicksilver.base.type.DaoContext;
import com.melrivex.quicksilver.misc.model.PropertyModel;
import com.melrivex.quicksilver.unit.model.FieldModel;
import com.melrivex.quicksilver.unit.model.OrderFieldModel;
import com.melrivex.quicksilver.unit.model.UnitModel;
import com.melrivex.quicksilver.user.model.RoleModel;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

@SuppressWarnings({"unused", "UnusedReturnValue"})
public interface FieldDao extends EntityDao<FieldModel> {

    // Looks up one field by the owning unit's id and the field's name; optItem below takes the
    // same arguments and returns the same type.
    FieldModel getItem(DaoContext dc,
                       UUID unitId,
                       String fieldName);

    FieldModel optItem(DaoContext dc,
                       UUID unitId,
                       String fieldName);

    // Looks up a field of the unit by a relation id instead of by name.
    FieldModel optItemByRelation(DaoContext dc,
                                 UUID unitId,
                                 UUID relationId);

    // Takes a unit code, not a unit id, and returns a title string for the named field.
    String getFieldTitle(DaoContext dc,
                         String unitCode,
                         String fieldName);

    // The list methods from here to getListTypeItems all share the (DaoContext, unit id) signature
    // and return FieldModel lists, each named for the subset it selects.
    List<FieldModel> getItems(DaoContext dc,
                              UUID unitId);

    List<FieldModel> getLocalItems(DaoContext dc,
                                   UUID unitId);

    List<FieldModel> getQueryableItems(DaoContext dc,
                                       UUID unitId);

    List<FieldModel> getOrderableItems(DaoContext dc,
                                       UUID unitId);

    List<FieldModel> getUserItems(DaoContext dc,
                                  UUID unitId);

    List<FieldModel> getVisibleItems(DaoContext dc,
                                     UUID unitId);

    List<FieldModel> getMcbItems(DaoContext dc,
                                 UUID unitId);

    List<FieldModel> getPrivilegableItems(DaoContext dc,
                                          UUID unitId);

    List<FieldModel> getListTypeItems(DaoContext dc,
                                      UUID unitId);

    // Order fields are keyed by a context id, not a unit id; setOrderFields and
    // getOrderFieldNamesWithDirection take the same key.
    List<OrderFieldModel> getOrderFields(DaoContext dc,
                                         UUID contextId);

    // Returns a plain List, unlike the three ForSqlExport methods that follow, which return
    // DataSet.
    List<FieldModel> getSqlExportOrder(DaoContext dc,
                                       UUID unitId);

    DataSet<FieldModel> getItemsForSqlExport(DaoContext dc,
                                             UUID unitId);

    DataSet<PropertyModel> getPropertiesForSqlExport(DaoContext dc,
                                                     UUID unitId);

    DataSet<OrderFieldModel> getOrderFieldsForSqlExport(DaoContext dc,
                                                        UUID unitId);

    // Keyed by String for one unit, unlike getPropertyMap, which takes a field id and maps strings
    // to strings.
    Map<String, FieldModel> getFieldMap(DaoContext dc,
                                        UUID unitId);

    Map<String, String> getPropertyMap(DaoContext dc,
                                       UUID fieldId);

    // Covers a whole unit, whereas getProperties and getPropertyMap each take a single field id.
    Map<UUID, List<PropertyModel>> getPropertyMapForUnit(DaoContext dc,
                                                         UUID unitId);

    Map<String, Set<UUID>> getRoleMap(DaoContext dc, UUID unitId);

    Set<String> getLocalTextFieldNames(DaoContext dc,
                                       UUID unitId);

    // getLocalFieldNames and getDatabaseFieldNames return arrays, while getLocalTextFieldNames
    // returns a Set.
    String[] getLocalFieldNames(DaoContext dc,
                                UUID unitId);

    String[] getDatabaseFieldNames(DaoContext dc,
                                   UUID unitId);

    String[] getOrderFieldNamesWithDirection(DaoContext dc,
                                             UUID contextId);

    Map<UUID, Set<UUID>> getVisibleEditFormListIds(DaoContext dc,
                                                   UUID unitId,
                                                   UUID fieldId);

    // Writes the order fields for contextId from an array; getOrderFields takes the same context
    // id.
    void setOrderFields(DaoContext dc,
                        UUID contextId,
                        OrderFieldModel[] orderFields);

    boolean fieldExists(DaoContext dc,
                        UUID unitId,
                        String fieldName);

    // Takes schema, table and column as plain strings, so unlike fieldExists it checks by names
    // and not by unit id.
    boolean columnExists(DaoContext dc,
                         String schema,
                         String table,
                         String column);

    // There are three column overloads: one from a FieldModel, one from a name and a type string,
    // and a batch form that takes a list of column strings. Each of them takes the UnitModel.
    void createColumn(DaoContext dc,
                      UnitModel unit,
                      FieldModel field);

    void createColumn(DaoContext dc,
                      UnitModel unit,
                      String fieldName,
                      String type);

    void createColumns(DaoContext dc,
                       UnitModel unit,
                       List<String> columns);

    // The size is an int applied to the column named columnName of the given unit.
    void setColumnSize(DaoContext dc,
                       UnitModel unit,
                       String columnName,
                       int size);

    DataSet<PropertyModel> getProperties(DaoContext dc,
                                         UUID fieldId);

    String getPropertyValue(DaoContext dc,
                            UUID fieldId,
                            String propertyName);

    // Properties are written from an array for one field id; deleteProperties removes by property
    // id, not by field.
    void setProperties(DaoContext dc,
                       UUID fieldId,
                       PropertyModel[] properties);

    void deleteProperties(DaoContext dc,
                          UUID[] propertyIds);

    List<RoleModel> getRoles(DaoContext dc,
                             UUID fieldId);

    // filterByRole is passed together with the role ids; getRoles returns RoleModel objects for
    // the same field id.
    void setRoles(DaoContext dc,
                  UUID fieldId,
                  boolean filterByRole,
                  UUID[] roleIds);

    Set<String> getCopyIgnoreFieldNames(DaoContext dc,
                                        UUID unitId);

    // Copy-ignore settings are set per unit from an array of field names. getCopyIgnoreFieldNames
    // returns a Set and getCopyIgnoreFieldsSql returns a String for the same unit id.
    void setCopyIgnoreFields(DaoContext dc,
                             UUID unitId,
                             String[] copyIgnoreFieldNames);

    String getCopyIgnoreFieldsSql(DaoContext dc,
                                  UUID unitId);

}
