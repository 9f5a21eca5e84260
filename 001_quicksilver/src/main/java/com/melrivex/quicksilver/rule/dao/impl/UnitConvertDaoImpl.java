/*
 * Stores unit-conversion configurations in TsUnitConvert and their ordered field mappings in
 * TsUnitConvertMapping. Reads are cached in the unit-conversion region per language and id, and
 * writes replace a configuration's mappings as a whole. A configuration can be looked up by its
 * source and destination units. A missing pair is reported as an error naming both units rather
 * than returned as null. getFieldMap turns the mapping list into a lookup from destination field
 * name to source field name.
 */
package com.melrivex.quicksilver.rule.dao.impl;

import com.melrivex.common.advanced.cache.annotation.CacheResult;
import com.melrivex.common.basic.exception.SystemException;
import com.melrivex.quicksilver.base.dao.impl.EntityDaoImpl;
import com.melrivex.quicksilver.base.type.DaoContext;
import com.melrivex.quicksilver.rule.UnitConvertHome;
import com.melrivex.quicksilver.rule.dao.UnitConvertDao;
import com.melrivex.quicksilver.rule.model.UnitConvertMappingModel;
import com.melrivex.quicksilver.rule.model.UnitConvertModel;
import com.melrivex.quicksilver.unit.UnitHome;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * 单元转换数据库访问类
 */
public class UnitConvertDaoImpl extends EntityDaoImpl<UnitConvertModel> implements UnitConvertDao {

    /***********************************************************************************************
     * Constructors                                                                                *
     ***********************************************************************************************/

    /**
     * 构造函数.
     */
    public UnitConvertDaoImpl() {
        // Binds the base entity DAO to the unit-conversion unit id and model class.
        super(UnitConvertHome.UNIT_ID, UnitConvertModel.class);
    }


    /***********************************************************************************************
     * UnitConvertDao Implements                                                                   *
     ***********************************************************************************************/
    /** {@inheritDoc} */
    @Override
    @CacheResult(region = UnitConvertHome.CACHE_REGION,
                 key = "item/<0.getLanguage()>/<1>")
    public UnitConvertModel getItem(final DaoContext dc, final UUID entityId) {
        // Overridden only to put the base lookup behind the cache, keyed by language and entity
        // id.
        return super.getItem(dc, entityId);
    }

    /** {@inheritDoc} */
    @Override
    @CacheResult(region = UnitConvertHome.CACHE_REGION,
                 key = "item/<0.getLanguage()>/<1>$<2>")
    public UnitConvertModel getItemByUnitId(final DaoContext dc, final UUID srcUnitId, final UUID destUnitId) {
        // The cache key joins both ids with "$", so the pairs (A, B) and (B, A) are cached and
        // looked up separately.
        String sql = "select * from TsUnitConvert where FSrcUnitId = ? and FDestUnitId = ?";
        UnitConvertModel item = getExecutor().getObject(UnitConvertModel.class, sql, new Object[] {srcUnitId,
                destUnitId});
        // A missing pair throws SystemException carrying the names of the source and destination
        // units, so callers never receive null. The names are fetched through UnitHome's DAO,
        // which must be set.
        if (item == null) {
            Object[] args = new Object[] {UnitHome.getDao().getItem(dc, srcUnitId).getName(),
                    UnitHome.getDao().getItem(dc, destUnitId).getName()};
            throw new SystemException("Qs.UnitConvert.ItemNotExistByUnitId", args);
        }
        return item;
    }

    /** {@inheritDoc} */
    @Override
    @CacheResult(region = UnitConvertHome.CACHE_REGION,
                 key = "mappings/<0.getLanguage()>/<1>")
    public List<UnitConvertMappingModel> getMappings(final DaoContext dc, final UUID entityId) {
        // Returned in FIndex order, which setMappings assigns from array position.
        String sql = "select * from TsUnitConvertMapping where FUnitConvertId = ? order by FIndex";
        return getExecutor().getObjectList(UnitConvertMappingModel.class, sql, new Object[] {entityId});
    }

    /** {@inheritDoc} */
    @Override
    public void setMappings(final DaoContext dc, final UUID entityId, final UnitConvertMappingModel[] mappings) {
        // Existing mappings are removed first, so afterwards the configuration holds exactly the
        // given array, with FIndex set to position plus one.
        deleteMappings(dc, entityId);
        String sql = "insert into TsUnitConvertMapping set FUnitConvertId=?, FSrcFieldName=?, "
                + "FDestFieldName=?, FIndex=?";
        Object[][] args = new Object[mappings.length][];
        for (int i = 0; i < mappings.length; i++) {
            UnitConvertMappingModel mapping = mappings[i];
            args[i] = new Object[] {
                    entityId, mapping.getSrcFieldName(), mapping.getDestFieldName(), i + 1};
        }
        getExecutor().executeBatch(sql, args);
    }

    /** {@inheritDoc} */
    @Override
    public void deleteMappings(final DaoContext dc, final UUID entityId) {
        String sql = "delete from TsUnitConvertMapping where FUnitConvertId = ?";
        // Removes every mapping row of the given configuration.
        getExecutor().update(sql, new Object[] {entityId});
    }

    /** {@inheritDoc} */
    @Override
    @CacheResult(region = UnitConvertHome.CACHE_REGION,
                 key = "fieldMap/<0.getLanguage()>/<1>")
    public Map<String, String> getFieldMap(final DaoContext dc, final UUID entityId) {
        // Keyed by destination field. If two mappings share a destination, the later one in FIndex
        // order wins: a→x followed by b→x leaves x→b.
        Map<String, String> map = new HashMap<>();
        for (UnitConvertMappingModel item : getMappings(dc, entityId)) {
            map.put(item.getDestFieldName(), item.getSrcFieldName());
        }
        return map;
    }
}
