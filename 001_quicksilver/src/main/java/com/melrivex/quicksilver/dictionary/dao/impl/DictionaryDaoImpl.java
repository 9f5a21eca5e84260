/*
 * Sends single-dictionary reads through an overridden getItem that carries a cache annotation. Its
 * key template names the context's language and the dictionary id, so isTextAsValue and other
 * callers share one cached model per language.
 */
package com.melrivex.quicksilver.dictionary.dao.impl;

import com.melrivex.common.advanced.cache.annotation.CacheResult;
import com.melrivex.quicksilver.base.dao.impl.EntityDaoImpl;
import com.melrivex.quicksilver.base.type.DaoContext;
import com.melrivex.quicksilver.dictionary.DictionaryHome;
import com.melrivex.quicksilver.dictionary.dao.DictionaryDao;
import com.melrivex.quicksilver.dictionary.model.DictionaryModel;

import java.util.UUID;

/**
 * 字典定义数据访问实现类
 *
 */
public class DictionaryDaoImpl extends EntityDaoImpl<DictionaryModel> implements DictionaryDao
{
    
    /**
     * 构造方法
     */
    public DictionaryDaoImpl()
    {
        super(DictionaryHome.UNIT_ID, DictionaryModel.class);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    @CacheResult(region=DictionaryHome.CACHE_REGION, key="dictionary/<0.getLanguage()>/<1>")
    public DictionaryModel getItem(DaoContext dc, UUID entityId)
    {
        // Only adds the cache annotation; the lookup itself is the inherited one.
        return super.getItem(dc, entityId);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean isTextAsValue(DaoContext dc, UUID dictionaryId)
    {

        // Calls this class's getItem, so the flag comes from the same cached model.
        return getItem(dc, dictionaryId).isTextAsValue();
    }

}
