/*
 * Generic entity service for dictionary items. After each create, update or delete has gone
 * through the base implementation, it empties the qs_dictionary, qs_form and qs_list cache
 * regions, so anything cached from item text or values is rebuilt on next use.
 */
package com.melrivex.quicksilver.dictionary.service.impl;

import com.melrivex.common.advanced.cache.CacheHome;
import com.melrivex.quicksilver.base.service.impl.EntityServiceImpl;
import com.melrivex.quicksilver.base.type.ServiceContext;
import com.melrivex.quicksilver.dictionary.DictionaryItemHome;
import com.melrivex.quicksilver.dictionary.model.DictionaryItemModel;
import com.melrivex.quicksilver.dictionary.service.DictionaryItemService;

import java.util.UUID;

public class DictionaryItemServiceImpl extends EntityServiceImpl<DictionaryItemModel>
		implements DictionaryItemService {

	public DictionaryItemServiceImpl() {
		super(DictionaryItemHome.UNIT_ID, DictionaryItemModel.class);
	}

	@Override
	protected UUID doCreate(ServiceContext sc, DictionaryItemModel model) {
		// The write runs first and the caches are cleared only once it returns; if it throws,
		// nothing is cleared and no id is returned.
		UUID id = super.doCreate(sc, model);
		CacheHome.getCache("qs_dictionary").clear();
		CacheHome.getCache("qs_form").clear();
		CacheHome.getCache("qs_list").clear();
		return id;
	}

	@Override
	protected void doUpdate(ServiceContext sc, UUID entityId, DictionaryItemModel entity) {
		super.doUpdate(sc, entityId, entity);
		CacheHome.getCache("qs_dictionary").clear();
		CacheHome.getCache("qs_form").clear();
		CacheHome.getCache("qs_list").clear();
	}

	@Override
	protected void doDelete(ServiceContext sc, UUID entityId) {
		super.doDelete(sc, entityId);
		CacheHome.getCache("qs_dictionary").clear();
		CacheHome.getCache("qs_form").clear();
		CacheHome.getCache("qs_list").clear();
	}

}
