/*
 * Declares a tree entity service for field group models, plus a hook that runs against a newly
 * created unit.
 */
package com.melrivex.quicksilver.layout.service;

import com.melrivex.quicksilver.base.service.TreeEntityService;
import com.melrivex.quicksilver.base.type.ServiceContext;
import com.melrivex.quicksilver.layout.model.FieldGroupModel;
import com.melrivex.quicksilver.unit.model.UnitModel;

public interface FieldGroupService extends TreeEntityService<FieldGroupModel> {
	void processOnEntityUnitCreate(ServiceContext sc, UnitModel unit);
}
