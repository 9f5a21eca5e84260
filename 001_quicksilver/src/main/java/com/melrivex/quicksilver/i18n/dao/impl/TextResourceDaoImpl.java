/*
 * Resolves text resource codes with a single SQL query against the unit's fetch target and caches
 * each result per language and code.
 */
package com.melrivex.quicksilver.i18n.dao.impl;

import com.melrivex.common.advanced.cache.annotation.CacheResult;
import com.melrivex.quicksilver.base.dao.impl.EntityDaoImpl;
import com.melrivex.quicksilver.base.type.DaoContext;
import com.melrivex.quicksilver.i18n.TextResourceHome;
import com.melrivex.quicksilver.i18n.dao.TextResourceDao;
import com.melrivex.quicksilver.i18n.model.TextResourceModel;
import com.melrivex.quicksilver.unit.UnitHome;

/**
 * 
 * <code>TextResource</code>对象的数据库操作类
 */
public class TextResourceDaoImpl extends EntityDaoImpl<TextResourceModel>
		implements TextResourceDao {

	public TextResourceDaoImpl() {
		super(TextResourceHome.UNIT_ID, TextResourceModel.class);
	}

	/**
	 * The cache key joins the context's language and the code, as in value/en-us/T.save, so the
	 * same code is cached separately for each language.
	 */
	@Override
	@CacheResult(region = TextResourceHome.CACHE_REGION, key = "value/<0.getLanguage()>/<1>")
	public String getValue(DaoContext dc, String code) {
		String target = UnitHome.getDao().getFetchTarget(dc,
				TextResourceHome.UNIT_ID);
		String sql = "select FValue from " + target + " where FCode = ?";
		String value = getExecutor().getString(sql, code);
		// A missing row yields the queried code itself, so a lookup of T.save with no row returns
		// "T.save".
		return (value == null ? code : value);
	}

	@Override
	public String getTextValue(DaoContext dc, String code) {
		return getValue(dc, "T." + code);
	}

	@Override
	public String getErrorValue(DaoContext dc, String code) {
		return getValue(dc, "E." + code);
	}

}
