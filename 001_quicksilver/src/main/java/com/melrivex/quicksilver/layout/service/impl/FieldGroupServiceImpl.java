/*
 * Stores field group tree entities and clears the "qs_form" cache after each change. Every
 * override first delegates to TreeEntityServiceImpl and then clears the cache. create and update
 * also rebuild tree serials through the DAO before clearing, while saveIndex takes serials from
 * the caller and delete does not rebuild them. processOnEntityUnitCreate gives a newly created
 * entity unit its first group, named from a text resource.
 */
package com.melrivex.quicksilver.layout.service.impl;

import com.melrivex.common.advanced.cache.CacheHome;
import com.melrivex.quicksilver.base.service.impl.TreeEntityServiceImpl;
import com.melrivex.quicksilver.base.type.DaoContext;
import com.melrivex.quicksilver.base.type.ServiceContext;
import com.melrivex.quicksilver.i18n.TextResourceHome;
import com.melrivex.quicksilver.layout.FieldGroupHome;
import com.melrivex.quicksilver.layout.model.FieldGroupModel;
import com.melrivex.quicksilver.layout.service.FieldGroupService;
import com.melrivex.quicksilver.unit.model.UnitModel;

import java.util.UUID;

public class FieldGroupServiceImpl extends TreeEntityServiceImpl<FieldGroupModel> implements FieldGroupService {
	public FieldGroupServiceImpl() {
		super(FieldGroupHome.UNIT_ID, FieldGroupModel.class);
	}
	
	@Override
	public void saveIndex(ServiceContext sc, UUID[] entityIds, int[] indices, int[] levels, String[] serials) {
		super.saveIndex(sc, entityIds, indices, levels, serials);
		
		CacheHome.getCache("qs_form").clear();
	}
	
	@Override
	public UUID create(ServiceContext sc, FieldGroupModel model) {
		UUID id = super.create(sc, model);
		
		DaoContext dc = sc.getDaoContext();
		FieldGroupHome.getDao().refreshTreeSerial(dc);
		CacheHome.getCache("qs_form").clear();
		return id;
	}
	
	@Override
	public void update(ServiceContext sc, UUID entityId, FieldGroupModel model) {
		super.update(sc, entityId, model);
		
		DaoContext dc = sc.getDaoContext();
		FieldGroupHome.getDao().refreshTreeSerial(dc);
		CacheHome.getCache("qs_form").clear();
	}
	
	@Override
	public void delete(ServiceContext sc, UUID entityId) {
		super.delete(sc, entityId);
		
		CacheHome.getCache("qs_form").clear();
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public void processOnEntityUnitCreate(ServiceContext sc, UnitModel unit) {
		DaoContext dc = sc.getDaoContext();
		FieldGroupModel fieldGroup = new FieldGroupModel();
		fieldGroup.setIndex(1);
		fieldGroup.setUnitId(unit.getId());
		fieldGroup.setName(TextResourceHome.getText("Qs.FieldGroup.BasicInformation"));
		// Inserts through the DAO rather than create, so this step does not clear the cache;
		// serials are rebuilt right after so the new group gets one.
		FieldGroupHome.getDao().insert(dc, fieldGroup);
		FieldGroupHome.getDao().refreshTreeSerial(dc);
	}
}
