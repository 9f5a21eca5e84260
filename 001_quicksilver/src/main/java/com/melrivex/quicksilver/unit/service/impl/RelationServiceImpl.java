/*
 * Keeps relations between units and turns them into SQL filters. getSqlWhere loads a relation and
 * both of its units through the DAOs, then builds a parameterized where clause that selects rows
 * of the second unit linked to a given row or column of the first unit. It can widen that match to
 * tree descendants or to the row itself. The unit-create and unit-update hooks, together with
 * createByField, updateByField and deleteByField, add, rename or remove relations as units gain
 * tree, slave, user or department features and as fields change. Every create, update and delete
 * through the service clears the shared qs_relation cache, and the remaining methods build
 * dropdown JSON, detail JSON and link-table DDL.
 */
package com.melrivex.quicksilver.unit.service.impl;

import com.melrivex.common.advanced.cache.CacheHome;
import com.melrivex.common.basic.exception.BusinessException;
import com.melrivex.common.basic.type.ParamSql;
import com.melrivex.common.basic.util.JsonUtil;
import com.melrivex.common.basic.util.StringUtil;
import com.melrivex.quicksilver.base.service.impl.EntityServiceImpl;
import com.melrivex.quicksilver.base.type.DaoContext;
import com.melrivex.quicksilver.base.type.ServiceContext;
import com.melrivex.quicksilver.i18n.TextResourceHome;
import com.melrivex.quicksilver.privilege.PrivilegeTypeHome;
import com.melrivex.quicksilver.privilege.dao.PrivilegeTypeDao;
import com.melrivex.quicksilver.privilege.model.PrivilegeTypeModel;
import com.melrivex.quicksilver.unit.RelationHome;
import com.melrivex.quicksilver.unit.UnitHome;
import com.melrivex.quicksilver.unit.dao.RelationDao;
import com.melrivex.quicksilver.unit.dao.UnitDao;
import com.melrivex.quicksilver.unit.model.FieldModel;
import com.melrivex.quicksilver.unit.model.RelationModel;
import com.melrivex.quicksilver.unit.model.UnitModel;
import com.melrivex.quicksilver.unit.service.RelationService;
import com.melrivex.quicksilver.user.DepartmentHome;
import com.melrivex.quicksilver.user.UserHome;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Entity service for relation records, where unitId1 is the source side and unitId2 is the side
 * whose rows the generated where clauses filter.
 */
public class RelationServiceImpl extends EntityServiceImpl<RelationModel> implements RelationService {

    /**
     * Construct one relation service.
     */
    public RelationServiceImpl() {
        // Binds the generic entity service to the relation unit and its model class.
        super(RelationHome.UNIT_ID, RelationModel.class);
    }

    @Override
    public ParamSql getSqlWhere(ServiceContext sc, UUID relationId, UUID objectId) {
        // Plain form of the UUID overload: only direct links match, and the row itself is left
        // out.
        return getSqlWhere(sc, relationId, objectId, false, false);
    }

    @Override
    public ParamSql getSqlWhere(ServiceContext sc, UUID relationId, UUID objectId, boolean includeSelf,
            boolean includeIndirectSub) {
        // The cast to Object sends the call to the private overload. Without it, overload
        // resolution would pick this same UUID method again and recurse without end.
        return getSqlWhere(sc, relationId, (Object) objectId, includeSelf, includeIndirectSub);
    }

    @Override
    public ParamSql getSqlWhere(ServiceContext sc, UUID relationId, String fieldName) {
        // The field name is written into the SQL as a column reference, so this form binds no
        // parameter and correlates with the outer query instead.
        return getSqlWhere(sc, relationId, fieldName, false, false);
    }

    /**
     * Builds the where clause in three steps: it makes the comparison expression, optionally
     * widens it to tree descendants, and then wraps it for the relation's shape. For example, a
     * UUID value on a field relation whose field1 is FParentId gives "FParentId = ?" with one
     * bound parameter.
     */
    private ParamSql getSqlWhere(ServiceContext sc, UUID relationId, Object value, boolean includeSelf,
            boolean includeIndirectSub) {
        DaoContext dc = sc.getDaoContext();
        UnitDao unitDao = UnitHome.getDao();
        RelationModel relation = RelationHome.getDao().getItem(dc, relationId);
        UUID unitId1 = relation.getUnitId1();
        UUID unitId2 = relation.getUnitId2();
        UnitModel unit1 = unitDao.getItem(dc, unitId1);
        UnitModel unit2 = unitDao.getItem(dc, unitId2);
        // A UUID becomes a "?" placeholder bound later, while a String is inlined as a column
        // expression, so only the UUID path adds parameters.
        String compareTarget = value instanceof UUID ? "?" : (String) value;
        UUID compareId = value instanceof UUID ? (UUID) value : null;
        String expression = " = " + compareTarget;
        String where = null;
        List<Object> parameters = new ArrayList<>();
        // For tree units, "= x" becomes "in" the set of rows A whose serial starts with the serial
        // of a row B matching x, since locate(...) = 1 means B's serial is a prefix of A's. With B
        // at serial 0102, rows 0102 and 010203 both qualify. The placeholder still appears once.
        if (includeIndirectSub && unit1.isTreeStructure()) {
            String key = unit1.getKeyField();
            String table = unit1.getTable();
            String serial = unit1.getTreeSerialField();
            expression = " in (select " + key + " from " + table + " A where exists (select 1 from " + table
                    + " B where B." + key + expression + " and locate(B." + serial + ", A." + serial + ") = 1))";
        }
        // Three relation shapes are handled. A table relation looks up field2 in the link table by
        // field1. When field1 is unit1's key, field2 is read from unit1's own table. Otherwise
        // field1 is a column on unit2's rows and is compared directly.
        if (relation.isTableRelation()) {
            where = unit2.getKeyField() + " in (select " + relation.getField2() + " from " + relation.getTable()
                    + " where " + relation.getField1() + expression + ")";
        } else if (unit1.getKeyField().equals(relation.getField1())) {
            where = unit2.getKeyField() + " in (select " + relation.getField2() + " from " + unit1.getTable() + " T"
                    + " where " + relation.getField1() + expression + ")";
        } else {
            where = relation.getField1() + expression;
        }
        // The main expression holds at most one placeholder, so at most one parameter is added
        // here, even after tree expansion.
        if (compareId != null) {
            parameters.add(compareId);
        }
        // Self-inclusion only makes sense when both sides are the same unit. It prepends a key
        // comparison with a second placeholder, which is why the same id is bound twice: for
        // example "(FId = ? or FParentId = ?)" with parameters [id, id].
        if (includeSelf && unitId1.equals(unitId2)) {
            where = "(" + unit2.getKeyField() + " = " + compareTarget + " or " + where + ")";
            if (compareId != null) {
                parameters.add(compareId);
            }
        }
        return new ParamSql(where, parameters);
    }

    /**
     * Creates the self relation of a tree unit, from the parent column (field1) to the key
     * (field2). The localized names get the unit name put in for ${0}.
     */
    private void createTreeRelation(ServiceContext sc, UUID unitId, UnitModel unit) {
        DaoContext dc = sc.getDaoContext();
        String parentChildName = TextResourceHome.getText("Qs.Relation.ParentChild");
        String childParentName = TextResourceHome.getText("Qs.Relation.ChildParent");
        RelationModel relation = new RelationModel();
        relation.setName(StringUtil.replace(parentChildName, "${0}", unit.getName()));
        relation.setOppositeName(StringUtil.replace(childParentName, "${0}", unit.getName()));
        relation.setUnitId1(unitId);
        relation.setUnitId2(unitId);
        relation.setType("field");
        relation.setField1(unit.getParentField());
        relation.setField2(unit.getKeyField());
        relation.setDeleteAction1("cancel");
        relation.setDeleteAction2("unset");
        RelationHome.getDao().insert(dc, relation);
    }

    /**
     * Links the master unit (side 1) to this slave unit (side 2) through the slave's master
     * column. The name template fills ${0} and ${1} in one order for the name and in the swapped
     * order for the opposite name.
     */
    private void createSlaveRelation(ServiceContext sc, UUID unitId, UnitModel unit) {
        DaoContext dc = sc.getDaoContext();
        String nameTemplate = TextResourceHome.getText("Qs.Relation.NameTemplate");
        String unitName = unit.getName();
        UnitModel masterUnit = UnitHome.getDao().getItem(dc, unit.getMasterUnitId());
        String masterUnitName = masterUnit.getName();
        RelationModel relation = new RelationModel();
        relation.setUnitId1(unit.getMasterUnitId());
        relation.setUnitId2(unitId);
        relation.setName(nameTemplate.replace("${0}", masterUnitName).replace("${1}", unitName));
        relation.setOppositeName(nameTemplate.replace("${0}", unitName).replace("${1}", masterUnitName));
        relation.setType("field");
        relation.setField1(unit.getMasterField());
        relation.setField2(unit.getKeyField());
        relation.setDeleteAction1("cancel");
        relation.setDeleteAction2("unset");
        RelationHome.getDao().insert(dc, relation);
    }

    /**
     * Links the user unit to this unit through the unit's user column. The user unit's name is
     * read from the database so that it appears in both relation names.
     */
    private void createUserRelation(ServiceContext sc, UUID unitId, UnitModel unit) {
        DaoContext dc = sc.getDaoContext();
        String nameTemplate = TextResourceHome.getText("Qs.Relation.NameTemplate");
        String unitName = unit.getName();
        String userUnitName = UnitHome.getDao().getItem(dc, UserHome.UNIT_ID).getName();
        RelationModel relation = new RelationModel();
        relation.setUnitId1(UserHome.UNIT_ID);
        relation.setUnitId2(unitId);
        relation.setName(nameTemplate.replace("${0}", userUnitName).replace("${1}", unitName));
        relation.setOppositeName(nameTemplate.replace("${0}", unitName).replace("${1}", userUnitName));
        relation.setType("field");
        relation.setField1(unit.getUserField());
        relation.setField2(unit.getKeyField());
        relation.setDeleteAction1("cancel");
        relation.setDeleteAction2("unset");
        RelationHome.getDao().insert(dc, relation);
    }

    /**
     * Links the department unit to this unit through the unit's department column. Naming and
     * delete actions match the user relation.
     */
    private void createDepartmentRelation(ServiceContext sc, UUID unitId, UnitModel unit) {
        DaoContext dc = sc.getDaoContext();
        String nameTemplate = TextResourceHome.getText("Qs.Relation.NameTemplate");
        String unitName = unit.getName();
        String deptUnitName = UnitHome.getDao().getItem(dc, DepartmentHome.UNIT_ID).getName();
        RelationModel relation = new RelationModel();
        relation.setUnitId1(DepartmentHome.UNIT_ID);
        relation.setUnitId2(unitId);
        relation.setName(nameTemplate.replace("${0}", deptUnitName).replace("${1}", unitName));
        relation.setOppositeName(nameTemplate.replace("${0}", unitName).replace("${1}", deptUnitName));
        relation.setType("field");
        relation.setField1(unit.getDepartmentField());
        relation.setField2(unit.getKeyField());
        relation.setDeleteAction1("cancel");
        relation.setDeleteAction2("unset");
        RelationHome.getDao().insert(dc, relation);
    }

    /**
     * Each feature is checked on its own, so one new unit can get up to four relations. No
     * existence check is made here, unlike the update hook.
     */
    @Override
    public void processOnEntityUnitCreate(ServiceContext sc, UnitModel unit) {
        UUID unitId = unit.getId();
        if (unit.isTreeStructure()) {
            createTreeRelation(sc, unitId, unit);
        }
        if (unit.isSlaveUnit()) {
            createSlaveRelation(sc, unitId, unit);
        }
        if (unit.supportUser()) {
            createUserRelation(sc, unitId, unit);
        }
        if (unit.supportDepartment()) {
            createDepartmentRelation(sc, unitId, unit);
        }
    }

    /**
     * Relations are added only when a feature changes from off to on. Nothing here removes
     * relations when a feature is turned off, so each branch first checks hasFieldRelation to keep
     * a re-enabled feature from getting a second relation on the same column.
     */
    @Override
    public void processOnEntityUnitUpdate(ServiceContext sc, UnitModel oldUnit, UnitModel newUnit) {
        DaoContext dc = sc.getDaoContext();
        RelationDao dao = RelationHome.getDao();
        UUID unitId = oldUnit.getId();
        if (newUnit.isTreeStructure() && !oldUnit.isTreeStructure()) {
            if (!dao.hasFieldRelation(dc, unitId, newUnit.getParentField())) {
                createTreeRelation(sc, unitId, newUnit);
            }
        }
        // For slave units the trigger is a change of master column rather than of the slave flag.
        // Any relation on the previous master column is left as it is by this method.
        if (newUnit.isSlaveUnit() && !newUnit.getMasterField().equals(oldUnit.getMasterField())) {
            if (!dao.hasFieldRelation(dc, unitId, newUnit.getMasterField())) {
                createSlaveRelation(sc, unitId, newUnit);
            }
        }
        if (newUnit.supportUser() && !oldUnit.supportUser()) {
            if (!dao.hasFieldRelation(dc, unitId, newUnit.getUserField())) {
                createUserRelation(sc, unitId, newUnit);
            }
        }
        if (newUnit.supportDepartment() && !oldUnit.supportDepartment()) {
            if (!dao.hasFieldRelation(dc, unitId, newUnit.getDepartmentField())) {
                createDepartmentRelation(sc, unitId, newUnit);
            }
        }
    }

    /**
     * Returns the new relation id, or null for PictureBox fields, which get no relation. A
     * multi-entity box gets a link-table relation. Any other entity field gets a field relation
     * from the unit's key to the field's own column, which getSqlWhere treats as the key-on-unit1
     * shape.
     */
    @Override
    public UUID createByField(ServiceContext sc, FieldModel field) {
        if (field.getType().equals("PictureBox")) {
            return null;
        }
        DaoContext dc = sc.getDaoContext();
        UUID entityUnitId = field.getEntityUnitId();
        boolean isTableRelation = field.isMultiEntityBox();
        UnitModel unit = UnitHome.getDao().getItem(dc, field.getUnitId());
        UnitModel entityUnit = UnitHome.getDao().getItem(dc, entityUnitId);
        String template = TextResourceHome.getText("Qs.Relation.NameTemplate");
        RelationModel relation = new RelationModel();
        relation.setUnitId1(field.getUnitId());
        relation.setUnitId2(field.getEntityUnitId());
        relation.setName(template.replace("${0}", unit.getName()).replace("${1}", field.getTitle()));
        relation.setOppositeName(template.replace("${0}", field.getTitle()).replace("${1}", unit.getName()));
        relation.setType(isTableRelation ? "table" : "field");
        if (isTableRelation) {
            relation.setTable(field.getRelationTable());
            // The greedy pattern strips everything up to the last dot of the unit code, so a code
            // such as sales.Order gives the column name FOrderId.
            relation.setField1("F" + unit.getCode().replaceAll(".*\\.", "") + "Id");
            relation.setField2("F" + entityUnit.getCode().replaceAll(".*\\.", "") + "Id");
            relation.setDeleteAction1("unset");
            relation.setDeleteAction2("unset");
        } else {
            relation.setField1(unit.getKeyField());
            relation.setField2(field.getName());
            // The delete actions are reversed here compared with the relations built for unit
            // features, which use cancel on side 1 and unset on side 2.
            relation.setDeleteAction1("unset");
            relation.setDeleteAction2("cancel");
        }
        return RelationHome.getDao().insert(dc, relation);
    }

    @Override
    public void updateByField(ServiceContext sc, FieldModel oldField, FieldModel newField) {
        if (newField.getType().equals("PictureBox")) {
            return;
        }
        DaoContext dc = sc.getDaoContext();
        UUID entityUnitId = newField.getEntityUnitId();
        RelationDao dao = RelationHome.getDao();
        String unitName = UnitHome.getDao().getItem(dc, oldField.getUnitId()).getName();
        String template = TextResourceHome.getText("Qs.Relation.NameTemplate");
        // The lookup uses the old unit and old field name, because the stored relation is keyed by
        // the column it was created on.
        RelationModel relation = dao.getFieldRelation(dc, oldField.getUnitId(), oldField.getName());
        // A field that had no relation before, for example a PictureBox, gets a new one.
        if (relation == null) {
            createByField(sc, newField);
            return;
        }
        // Only the target unit and the two names are refreshed. Type, table and field columns keep
        // their original values.
        relation.setUnitId2(entityUnitId);
        relation.setName(template.replace("${0}", unitName).replace("${1}", newField.getTitle()));
        relation.setOppositeName(template.replace("${0}", newField.getTitle()).replace("${1}", unitName));
        dao.update(dc, relation.getId(), relation);
    }

    @Override
    public void deleteByField(ServiceContext sc, FieldModel field) {
        DaoContext dc = sc.getDaoContext();
        RelationDao dao = RelationHome.getDao();
        // A field without a relation, such as a PictureBox, makes this a no-op.
        RelationModel relation = dao.getFieldRelation(dc, field.getUnitId(), field.getName());
        if (relation != null) {
            dao.delete(dc, relation.getId());
        }
    }

    @Override
    public JSONArray getPrivilegeTypeBoxDropdownJson(ServiceContext sc) {
        DaoContext dc = sc.getDaoContext();
        PrivilegeTypeDao dao = PrivilegeTypeHome.getDao();
        // The dropdown always lists read, update and delete, in that order, using each type's id
        // as value and its name as text.
        PrivilegeTypeModel[] types = { dao.getItem(dc, PrivilegeTypeHome.READ),
                dao.getItem(dc, PrivilegeTypeHome.UPDATE), dao.getItem(dc, PrivilegeTypeHome.DELETE), };
        JSONArray json = new JSONArray();
        for (PrivilegeTypeModel type : types) {
            JSONObject object = new JSONObject();
            JsonUtil.put(object, "value", type.getId());
            JsonUtil.put(object, "text", type.getName());
            JsonUtil.put(json, object);
        }
        return json;
    }

    @Override
    protected void validate(ServiceContext sc, UUID relationId, RelationModel relation) {
        // Base validation runs first, and only table relations get the extra checks below. These
        // stop at the first failure, in this order: name, duplicate, entity units, data source.
        super.validate(sc, relationId, relation);
        DaoContext dc = sc.getDaoContext();
        if (relation.isTableRelation()) {
            // The name must start with a letter and contain only letters, digits and underscores,
            // so "T_link1" passes and "1link" fails. This matters because the table name is
            // concatenated into the where clauses and DDL built here.
            if (!Pattern.matches("^[a-zA-Z]\\w*$", relation.getTable())) {
                throw new BusinessException("Qs.Table.InvalidName", relation.getTable());
            }
            RelationDao dao = RelationHome.getDao();
            if (dao.exists(dc, relationId, relation)) {
                throw new BusinessException("Qs.Relation.UnitRelationExist");
            }
            UnitModel unit1 = UnitHome.getDao().getItem(dc, relation.getUnitId1());
            UnitModel unit2 = UnitHome.getDao().getItem(dc, relation.getUnitId2());
            if (!unit1.isEntityUnit() || !unit2.isEntityUnit()) {
                throw new BusinessException("Qs.Relation.NotEntityUnit");
            }
            // A link table joins both units in one query, so both units must use the same data
            // source.
            if (!unit1.getDataSource().equals(unit2.getDataSource())) {
                throw new BusinessException("Qs.Relation.DataSourceDifferent");
            }
        }
    }

    @Override
    public JSONObject getItemJson(ServiceContext sc, UUID relationId) {
        DaoContext dc = sc.getDaoContext();
        // getItemForJson supplies the extra FUnitName, FUnitCode and FUnitIcon columns read below,
        // which the plain model setters don't hold.
        RelationModel relation = RelationHome.getDao().getItemForJson(dc, relationId);
        JSONObject json = new JSONObject();
        JsonUtil.put(json, "unitId1", relation.getUnitId1());
        JsonUtil.put(json, "unitName1", relation.getString("FUnitName1"));
        JsonUtil.put(json, "unitCode1", relation.getString("FUnitCode1"));
        JsonUtil.put(json, "unitIcon1", relation.getString("FUnitIcon1"));
        JsonUtil.put(json, "unitId2", relation.getUnitId2());
        JsonUtil.put(json, "unitName2", relation.getString("FUnitName2"));
        JsonUtil.put(json, "unitCode2", relation.getString("FUnitCode2"));
        JsonUtil.put(json, "unitIcon2", relation.getString("FUnitIcon2"));
        return json;
    }

    @Override
    protected UUID doCreate(ServiceContext sc, RelationModel entity) {
        // The cache is cleared only after the insert returns, so a failing insert leaves it as it
        // was. The whole cache is dropped, not just one entry.
        UUID id = super.doCreate(sc, entity);
        CacheHome.getCache("qs_relation").clear();
        return id;
    }

    @Override
    protected void doUpdate(ServiceContext sc, UUID entityId, RelationModel entity) {
        // As with create, the whole relation cache is cleared only after a successful update.
        super.doUpdate(sc, entityId, entity);
        CacheHome.getCache("qs_relation").clear();
    }

    @Override
    protected void doDelete(ServiceContext sc, UUID entityId) {
        // As with create, the whole relation cache is cleared only after a successful delete.
        super.doDelete(sc, entityId);
        CacheHome.getCache("qs_relation").clear();
    }

    @Override
    public String getMultiEntityBoxTableSql(ServiceContext sc, UUID unitId) {
        DaoContext dc = sc.getDaoContext();
        // Selects table relations referenced by any field of the given unit, with "table" and the
        // unit id bound in that order.
        String where = "FType = ? and FId in (select FRelationId from TsField where FUnitId = ?)";
        Object[] args = { "table", unitId };
        StringBuilder sb = new StringBuilder();
        for (RelationModel relation : RelationHome.getDao().getItems(dc, null, where, null, args)) {
            // Each relation's block already ends in a newline, so this separator leaves a blank
            // line between blocks.
            if (sb.length() > 0) {
                sb.append("\n");
            }
            String table = relation.getTable();
            String field1 = relation.getField1();
            String field2 = relation.getField2();
            sb.append("create table ").append(table).append(" (");
            sb.append(field1).append(" uuid, ");
            sb.append(field2).append(" uuid");
            sb.append(");\n");
            // Index names drop the table's first character, so table TOrderTag gets indexes
            // IOrderTag1 on field1 and IOrderTag2 on field2.
            sb.append("create index I").append(table.substring(1)).append("1");
            sb.append(" on ").append(table).append(" (").append(field1).append(");\n");
            sb.append("create index I").append(table.substring(1)).append("2");
            sb.append(" on ").append(table).append(" (").append(field2).append(");\n");
        }
        return sb.toString();
    }
}
