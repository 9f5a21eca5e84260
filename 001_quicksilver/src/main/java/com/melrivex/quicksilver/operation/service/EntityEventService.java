/*
 * Declares the entity-event contract: firing the events set up for a unit, event code and
 * occasion, with overloads that take an entity id, a form record or both, plus JSON builders for
 * an event sorter tree and for a form's extra data.
 */
package com.melrivex.quicksilver.operation.service;

import com.melrivex.common.advanced.db.dataset.Record;
import com.melrivex.quicksilver.base.model.EntityModel;
import com.melrivex.quicksilver.base.service.EntityService;
import com.melrivex.quicksilver.base.type.ServiceContext;
import com.melrivex.quicksilver.operation.model.EntityEventModel;
import com.melrivex.quicksilver.unit.util.PlaceHolderContext;

import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

public interface EntityEventService extends EntityService<EntityEventModel> {

    void fire(ServiceContext sc, UUID unitId, String eventCode, String occasion, UUID entityId);

    void fire(ServiceContext sc, UUID unitId, String eventCode, String occasion, Record form);

    void fire(ServiceContext sc, UUID unitId, String eventCode, String occasion, UUID entityId, Record form);

    /**
     * In the shown implementation every shorter overload passes null for what it omits and lands
     * here.
     */
    void fire(ServiceContext sc, UUID unitId, String eventCode, String occasion, UUID entityId, Record form, PlaceHolderContext context);

    JSONArray getSorterJson(ServiceContext sc, UUID unitId);

    JSONObject getFormExtraJson(ServiceContext sc, UUID unitId, EntityModel entity);

}
