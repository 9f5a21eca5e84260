/*
 * Stores special-path entries in TsSpecialPath: getItems reads one key's entries in FIndex order
 * and caches them per key, and save rewrites the whole table from an array.
 */
package com.melrivex.quicksilver.page.dao.impl;

import com.melrivex.common.advanced.cache.annotation.CacheResult;
import com.melrivex.common.advanced.db.Executor;
import com.melrivex.common.basic.util.UuidUtil;
import com.melrivex.quicksilver.base.dao.impl.EntityDaoImpl;
import com.melrivex.quicksilver.base.type.DaoContext;
import com.melrivex.quicksilver.page.SpecialPathHome;
import com.melrivex.quicksilver.page.dao.SpecialPathDao;
import com.melrivex.quicksilver.page.model.SpecialPathModel;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SpecialPathDaoImpl extends EntityDaoImpl<SpecialPathModel> implements SpecialPathDao {
	public SpecialPathDaoImpl() {
		super(SpecialPathHome.UNIT_ID, SpecialPathModel.class);
	}

	@Override
    @CacheResult(region = "qs_specialpath", key = "items/<1>")
	public List<SpecialPathModel> getItems(DaoContext dc, String key) {
		String sql = "select * from TsSpecialPath where FKey=? order by FIndex";
		return getExecutor().getObjectList(SpecialPathModel.class, sql, key);
	}

	@Override
	public void save(DaoContext dc, SpecialPathModel[] items) {
        Executor exec = getExecutor();

		// save is a full replacement: every existing row goes, not only rows for the keys being
		// saved.
		String sql = "delete from TsSpecialPath";
        exec.execute(sql);

		sql = "insert into TsSpecialPath set FId=?, FMatchMode=?, FPath=?, FKey=?, FValue=?, FIndex=?";
		Map<String, Integer> indexMap = new HashMap<String, Integer>();
		Object[][] params = new Object[items.length][];

		for (int i = 0; i < items.length; i++) {
			SpecialPathModel item = items[i];
			String key = item.getKey();
			// Each key's index counts up from 1 in array order, so keys A, B, A get indices 1, 1
			// and 2, and getItems returns them in the saved order; ids are fresh random UUIDs.
			int index = (indexMap.containsKey(key)) ? indexMap.get(key) + 1 : 1;
			indexMap.put(key, index);
			params[i] = new Object[]{UuidUtil.randomUuid(), item.getMatchMode(), item.getPath(), key, item.getValue(), index};
		}

        exec.executeBatch(sql, params);
	}
}
