/*
 * Reads and writes a unit's edit layouts, each edit's ordered list of field names, and the slave
 * pages an edit hides. List reads go to the unit's fetch target, while field-name and hidden-page
 * rows live in TsEditField and TsEditHiddenPage. Reads are cached in the "qs_edit" and "qs_page"
 * regions, keyed mostly by language and ids. setFieldNames and setSlavePages clear their whole
 * region after writing, so stale entries for other units go too. getEditId ties the pieces
 * together by resolving which edit applies to an entity.
 */
package com.melrivex.quicksilver.layout.dao.impl;

import com.melrivex.common.advanced.cache.CacheHome;
import com.melrivex.common.advanced.cache.annotation.CacheResult;
import com.melrivex.common.advanced.db.Executor;
import com.melrivex.common.advanced.db.dataset.DataSet;
import com.melrivex.common.basic.exception.SystemException;
import com.melrivex.common.basic.util.ArrayUtil;
import com.melrivex.common.basic.util.StringUtil;
import com.melrivex.quicksilver.base.dao.impl.EntityDaoImpl;
import com.melrivex.quicksilver.base.model.EntityModel;
import com.melrivex.quicksilver.base.type.DaoContext;
import com.melrivex.quicksilver.layout.EditHome;
import com.melrivex.quicksilver.layout.dao.EditDao;
import com.melrivex.quicksilver.layout.model.EditModel;
import com.melrivex.quicksilver.page.PageHome;
import com.melrivex.quicksilver.page.model.PageModel;
import com.melrivex.quicksilver.registry.Registry;
import com.melrivex.quicksilver.unit.UnitHome;
import com.melrivex.quicksilver.unit.model.UnitModel;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

public class EditDaoImpl extends EntityDaoImpl<EditModel> implements EditDao {
    public EditDaoImpl() {
        super(EditHome.UNIT_ID, EditModel.class);
    }

    @Override
    @CacheResult(region = "qs_edit", key = "item/<0.getLanguage()>/<1>")
    public EditModel getItem(DaoContext dc, UUID editId) {
        return super.getItem(dc, editId);
    }

    @Override
    @CacheResult(region = "qs_edit", key = "items/<0.getLanguage()>/<1>")
    public List<EditModel> getItems(DaoContext dc, UUID unitId) {
        // The table or view name comes from the unit DAO per context, so the rows read depend on
        // dc as well as on unitId.
        String target = UnitHome.getDao().getFetchTarget(dc, EditHome.UNIT_ID);
        String sql = "select * from " + target + " where FUnitId = ? order by FIndex";
        return getExecutor().getObjectList(EditModel.class, sql, unitId);
    }

    @CacheResult(region = "qs_edit", key = "itemIds/<1>")
    protected Set<UUID> getItemIds(DaoContext dc, UUID unitId) {
        Set<UUID> itemIds = new HashSet<>();
        for (EditModel edit : getItems(dc, unitId)) {
            itemIds.add(edit.getId());
        }
        return itemIds;
    }

    @Override
    @CacheResult(region = "qs_edit", key = "visibleItems/<0.getLanguage()>/<1>")
    public List<EditModel> getVisibleItems(DaoContext dc, UUID unitId) {
        String target = UnitHome.getDao().getFetchTarget(dc, EditHome.UNIT_ID);
        String sql = "select * from " + target + " where FUnitId = ? and FVisible = 1 order by FIndex";
        return getExecutor().getObjectList(EditModel.class, sql, unitId);
    }

    @Override
    @CacheResult(region = "qs_edit", key = "defaultEditId/<1>")
    public UUID getDefaultEditId(DaoContext dc, UUID unitId) {
        String sql = "select FId from TsEdit where FUnitId = ? and FDefault = 1";
        UUID editId = getExecutor().getUuid(sql, unitId);
        // Every unit that reaches this point is expected to have one default edit. When none is
        // found, the error carries the unit's name rather than its id.
        if (editId == null) {
            UnitModel unit = UnitHome.getDao().getItem(dc, unitId);
            throw new SystemException("Qs.Edit.DefaultNotExist", unit.getName());
        }
        return editId;
    }

    @Override
    public void addFieldName(DaoContext dc, UUID editId, String fieldName) {
        Executor exec = getExecutor();
        String sql = "select 1 from TsEditField where FEditId = ? and FFieldName = ?";
        if (exec.exists(sql, editId, fieldName)) {
            return;
        }

        sql = "select max(FIndex) from TsEditField where FEditId = ?";
        // New fields go after the current highest index: with indexes 1, 2 and 3 stored, the new
        // row gets 4.
        int index = 1 + exec.getInt(sql, editId);
        sql = "insert into TsEditField (FEditId, FFieldName, FIndex) values (?, ?, ?)";
        exec.execute(sql, editId, fieldName, index);
    }

    @Override
    public void deleteFieldName(DaoContext dc, UUID editId, String fieldName) {
        String sql = "delete from TsEditField where FEditId = ? and FFieldName = ?";
        getExecutor().update(sql, editId, fieldName);
    }

    @Override
    public String[] getFieldNames(DaoContext dc, UUID editId) {
        String sql = "select FFieldName from TsEditField where FEditId = ? order by FIndex";
        return ArrayUtil.toArray(String.class, getExecutor().getStringList(sql, editId));
    }

    @Override
    public void setFieldNames(DaoContext dc, UUID editId, String[] fieldNames) {
        Executor exec = getExecutor();
        // This replaces the list outright: old rows are removed first, so the new array's order
        // alone sets FIndex.
        String sql = "delete from TsEditField where FEditId = ?";
        exec.update(sql, editId);

        sql = "insert into TsEditField (FEditId, FFieldName, FIndex) values (?, ?, ?)";
        Object[][] args = new Object[fieldNames.length][];
        for (int i = 0; i < fieldNames.length; ++i) {
            // FIndex is 1-based: ["a", "b"] stores a at 1 and b at 2. An empty array leaves the
            // edit with no field rows.
            args[i] = new Object[]{editId, fieldNames[i], i + 1};
        }
        exec.executeBatch(sql, args);

        CacheHome.getCache("qs_edit").clear();
    }

    @Override
    public void deleteFieldNames(DaoContext dc, UUID editId) {
        String sql = "delete from TsEditField where FEditId = ?";
        getExecutor().update(sql, editId);
    }

    @Override
    public DataSet<?> getFieldsForSqlExport(DaoContext dc, UUID unitId) {
        // Rows come grouped by edit id, and in field order within each edit.
        String sql = " select f.* from TsEditField f inner join TsEdit e on e.FId = f.FEditId where e.FUnitId = ? order by e.FId, f.FIndex";
        return getExecutor().getDataSet(sql, unitId);
    }

    @Override
    public DataSet<?> getHiddenPagesForSqlExport(DaoContext dc, UUID unitId) {
        // FPageCode is joined in so exported rows name each page by code as well as by id.
        String sql = " select hp.*, p.FCode as FPageCode from TsEditHiddenPage hp " +
                "inner join TsEdit e on e.FId = hp.FEditId " +
                "inner join TsPage p on p.FId = hp.FPageId " +
                "where e.FUnitId = ? order by e.FIndex, p.FIndex";
        return getExecutor().getDataSet(sql, unitId);
    }

    @Override
    @CacheResult(region = "qs_page", key = "slavePages/<0.getLanguage()>/<1>$<2>$<3>")
    public List<PageModel> getSlavePages(DaoContext dc, UUID unitId, UUID editId, boolean isMobile) {
        String target = UnitHome.getDao().getFetchTarget(dc, PageHome.UNIT_ID);
        // Pages are kept per device through a fixed edit id, so the cache key includes isMobile.
        UUID pageEditId = isMobile ? PageHome.EDITID_MOBILE : PageHome.EDITID_COMPUTER;
        String sql = " select * from " + target +
                " where FMasterUnitId = ? and FEditId = ? and FIsSlavePage = 1 and FVisible = 1" +
                " and FId not in (select FPageId from TsEditHiddenPage where FEditId = ?) order by FIndex";
        return getExecutor().getObjectList(PageModel.class, sql, unitId, pageEditId, editId);
    }

    @Override
    public void setSlavePages(DaoContext dc, UUID editId, boolean isMobile, UUID[] pageIds) {
        Executor exec = getExecutor();

        UUID unitId = getItem(dc, editId).getUnitId();
        UUID pageEditId = isMobile ? PageHome.EDITID_MOBILE : PageHome.EDITID_COMPUTER;
        // The delete drops rows whose page is no longer a slave page of the unit, and rows for
        // this device's slave pages. Rows for the other device's pages survive.
        String sql = " delete from TsEditHiddenPage where FEditId = ?" +
                " and ( FPageId not in (select FId from TsPage where FMasterUnitId = ? and FIsSlavePage = 1)" +
                " or FPageId in (select FId from TsPage where FMasterUnitId = ? and FEditId = ? and FIsSlavePage = 1)" +
                " )";
        exec.update(sql, editId, unitId, unitId, pageEditId);

        // With an empty pageIds nothing is inserted, so no page of this device stays hidden for
        // the edit.
        if (pageIds.length > 0) {
            sql = " insert into TsEditHiddenPage (FEditId, FPageId) " +
                    "select ?, FId from TsPage where FMasterUnitId = ? and FEditId = ? and FIsSlavePage = 1 and FId not in (" +
                    StringUtil.join("?", pageIds.length, ", ") +
                    ")";
            // Arguments follow placeholder order: editId, unitId, pageEditId, then one per page
            // id. With three ids the list reads "?, ?, ?".
            Object[] args = ArrayUtil.join(Object.class, editId, unitId, pageEditId, pageIds);
            exec.execute(sql, args);
        }

        CacheHome.getCache("qs_page").clear();
    }

    @Override
    public void unsetDefaultExcept(DaoContext dc, UUID unitId, UUID editId) {
        String sql = "update TsEdit set FDefault = 0 where FUnitId = ? and FId <> ?";
        getExecutor().execute(sql, unitId, editId);
    }

    @Override
    public UUID getEditId(DaoContext dc, UUID unitId, UUID entityId) {
        UnitModel unit = UnitHome.getDao().getItem(dc, unitId);
        if (!unit.supportEditType()) {
            return null;
        }
        // A null entity, such as one not yet saved, falls back to the default edit.
        if (entityId == null) {
            return getDefaultEditId(dc, unitId);
        }
        EntityModel entity = Registry.getEntityDao(unitId).optItem(dc, entityId);
        UUID editId = entity == null ? null : entity.getUuid(unit.getEditField());
        // The stored edit id is used only if it still belongs to this unit. A missing entity, an
        // empty field or a foreign id all resolve to the default, e.g. an id from a deleted edit.
        return getItemIds(dc, unitId).contains(editId) ? editId : getDefaultEditId(dc, unitId);
    }
}
