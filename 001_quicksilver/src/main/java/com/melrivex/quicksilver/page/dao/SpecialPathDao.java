/*
 * Declares special-path data access: reading the entries stored under one key, and saving a whole
 * array of entries at once.
 */
package com.melrivex.quicksilver.page.dao;

import com.melrivex.quicksilver.base.dao.EntityDao;
import com.melrivex.quicksilver.base.type.DaoContext;
import com.melrivex.quicksilver.page.model.SpecialPathModel;

import java.util.List;

public interface SpecialPathDao extends EntityDao<SpecialPathModel> {
	public List<SpecialPathModel> getItems(DaoContext dc, String key);

	public void save(DaoContext dc, SpecialPathModel[] items);
}
