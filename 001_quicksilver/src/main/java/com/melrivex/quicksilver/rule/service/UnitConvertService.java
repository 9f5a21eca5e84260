/*
 * Declares unit conversion services on top of EntityService: a mapping list as JSON, and building
 * a converted entity of type T from a source record, chosen by conversion id or by source and
 * destination unit ids.
 */
package com.melrivex.quicksilver.rule.service;

import com.melrivex.common.advanced.db.dataset.Record;
import com.melrivex.quicksilver.base.model.EntityModel;
import com.melrivex.quicksilver.base.service.EntityService;
import com.melrivex.quicksilver.base.type.ServiceContext;
import com.melrivex.quicksilver.rule.model.UnitConvertModel;

import java.util.UUID;

import org.json.JSONObject;

public interface UnitConvertService extends EntityService<UnitConvertModel> {
	/**
	 * 获取模块全部转换对应值功能的映射列表
	 * @param sc
	 * @param entityId
	 * @return
	 */
	JSONObject getMappingListJson(ServiceContext sc, UUID entityId);

	<T extends EntityModel> T getConvertItem(ServiceContext sc, UUID convertId, T defaultEntity, Record srcEntity);

	<T extends EntityModel> T getConvertItem(ServiceContext sc, UUID srcUnitId, UUID destUnitId, T defaultEntity, Record srcEntity);
}
