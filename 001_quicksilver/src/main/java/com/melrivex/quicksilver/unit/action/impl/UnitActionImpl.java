/*
 * Handles client requests about unit definitions, using the unit service for content and the unit
 * DAO for direct lookups. export chooses between a plain SQL file and a zip built by the service,
 * based on the content argument, and names the file after the unit's code when exactly one unit is
 * chosen. checkBeforeCreate inspects the target table in its data source before a new entity unit
 * is created, and reports which convention columns it already has.
 */
package com.melrivex.quicksilver.unit.action.impl;

import com.melrivex.common.basic.util.JsonUtil;
import com.melrivex.quicksilver.base.action.impl.EntityActionImpl;
import com.melrivex.quicksilver.base.type.ActionContext;
import com.melrivex.quicksilver.base.type.DaoContext;
import com.melrivex.quicksilver.base.type.DataResult;
import com.melrivex.quicksilver.base.type.FileResult;
import com.melrivex.quicksilver.base.type.PageResult;
import com.melrivex.quicksilver.base.type.ScriptResult;
import com.melrivex.quicksilver.base.type.ServiceContext;
import com.melrivex.quicksilver.unit.UnitHome;
import com.melrivex.quicksilver.unit.action.UnitAction;
import com.melrivex.quicksilver.unit.model.UnitModel;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

public class UnitActionImpl extends EntityActionImpl<UnitModel> implements UnitAction {

    public UnitActionImpl() {
        super(UnitHome.UNIT_ID, UnitModel.class);
    }

    @Override
    public DataResult getClientItemJson(ActionContext ac) {
        ServiceContext sc = ac.getServiceContext();
        JSONObject args = ac.getArguments();

        UUID unitId = JsonUtil.getUuid(args, "unitId", null);
        String unitCode = JsonUtil.getString(args, "unitCode", null);
        // An id takes priority over a code: the service receives unitCode only when unitId is
        // absent, so passing both looks the unit up by id.
        Object key = unitId == null ? unitCode : unitId;
        JSONObject json = UnitHome.getService().getClientItemJson(sc, key);

        return new DataResult().putAll(json);
    }

    @Override
    public FileResult export(ActionContext ac) {
        ServiceContext sc = ac.getServiceContext();
        DaoContext dc = ac.getDaoContext();
        JSONObject args = ac.getArguments();

        String content = JsonUtil.getString(args, "content"); // 导出内容
        UUID[] unitIds = JsonUtil.getUuidArray(args, "unitIds"); // 可能的Unit
        // With exactly one unit, the file is named after its code, so a unit with code Order gives
        // Order.sql or Order.zip. With zero or several units the name is Units.
        UnitModel unit = unitIds.length == 1 ? UnitHome.getDao().getItem(dc, unitIds[0]) : null; // 可能的Unit对象
        String fileName = unit == null ? "Units" : unit.getCode(); // 输出文件名称

        // A content value of sql yields a plain text file. Any other value yields a zip, which
        // holds Java code for java and both SQL and Java code otherwise.
        if ("sql".equals(content)) {
            String sql = UnitHome.getService().getSqlText(sc, unitIds);
            return new FileResult(fileName + ".sql", sql);
        }

        File file;
        if ("java".equals(content)) {
            file = UnitHome.getService().getJavaCode(sc, unitIds);
        } else {
            file = UnitHome.getService().getSqlTextAndJavaCode(sc, unitIds);
        }
        FileResult result = new FileResult(fileName + ".zip", file);
        // The zip file is marked to be deleted once the response has finished.
        result.setDeleteAfterFinish(true);
        return result;
    }

    @Override
    public PageResult prepareExport(ActionContext ac) {
        ServiceContext sc = ac.getServiceContext();

        JSONArray unitsJson = UnitHome.getService().getUnitsJson(sc);

        return new PageResult().putClientValue("unitsJson", unitsJson);
    }

    @Override
    // 在创建实体单元时检查表是否存在，如果存在，返回已存在的约定字段列表
    public DataResult checkBeforeCreate(ActionContext ac) {
        DaoContext dc = ac.getDaoContext();

        UnitModel unit = (UnitModel) JsonUtil.getObject(ac.getArguments(), "data", getModelClass());

        String dataSource = unit.getDataSource();
        String table = unit.getTable();

        // Only entity units whose table already exists in the data source are examined; in every
        // other case null is returned.
        if (unit.isEntityUnit() && UnitHome.getDao().objectExists(dc, dataSource, table)) {
            DataResult result = new DataResult().put("tableExist", true);

            Set<String> allColumns = UnitHome.getDao().getTableColumns(dc, dataSource, table);
            List<String> existingColumns = new ArrayList<>();
            // A convention column is listed only if the table has it and the unit uses it. Key and
            // name always qualify, the index when sorting is supported, parent, tree level and
            // tree serial for tree units, and master for slave units. For example, a sortable unit
            // that is neither a tree nor a slave unit lists at most key, name and index.
            if (allColumns.contains(unit.getKeyField())) {
                existingColumns.add(unit.getKeyField());
            }
            if (allColumns.contains(unit.getNameField())) {
                existingColumns.add(unit.getNameField());
            }
            if (unit.supportSort() && allColumns.contains(unit.getIndexField())) {
                existingColumns.add(unit.getIndexField());
            }
            if (unit.isTreeStructure() && allColumns.contains(unit.getParentField())) {
                existingColumns.add(unit.getParentField());
            }
            if (unit.isTreeStructure() && allColumns.contains(unit.getTreeLevelField())) {
                existingColumns.add(unit.getTreeLevelField());
            }
            if (unit.isTreeStructure() && allColumns.contains(unit.getTreeSerialField())) {
                existingColumns.add(unit.getTreeSerialField());
            }
            if (unit.isSlaveUnit() && allColumns.contains(unit.getMasterField())) {
                existingColumns.add(unit.getMasterField());
            }
            result.put("columns", existingColumns);

            return result;
        }

        return null;
    }

    @Override
    // 获取完整脚本
    public ScriptResult getFullScript(ActionContext ac) {
        JSONObject args = ac.getArguments();

        // The language argument is passed straight to the service, which builds the ScriptResult.
        String language = JsonUtil.getString(args, "language");

        return UnitHome.getService().getFullScript(null, language);
    }
}
