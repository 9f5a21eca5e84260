/*
 * Stores entity events through the generic entity service and dispatches them at runtime. Create,
 * update and delete clear both the entity-event and tool-item caches, while reordering clears only
 * the entity-event cache. fire loads the events matching a unit, code and occasion, prepares one
 * shared PlaceHolderContext and runs each event as an operation step in list order. getSorterJson
 * flattens the events into a three-level title tree, and getFormExtraJson gathers enabled
 * workflows, labels and a recipient pick list for the editing form.
 */
package com.melrivex.quicksilver.operation.service.impl;

import com.melrivex.common.advanced.cache.CacheHome;
import com.melrivex.common.advanced.db.dataset.Record;
import com.melrivex.common.basic.util.JsonUtil;
import com.melrivex.common.basic.util.StringUtil;
import com.melrivex.quicksilver.base.model.EntityModel;
import com.melrivex.quicksilver.base.service.impl.EntityServiceImpl;
import com.melrivex.quicksilver.base.type.DaoContext;
import com.melrivex.quicksilver.base.type.ServiceContext;
import com.melrivex.quicksilver.dictionary.DictionaryItemHome;
import com.melrivex.quicksilver.i18n.TextResourceHome;
import com.melrivex.quicksilver.operation.EntityEventHome;
import com.melrivex.quicksilver.operation.model.EntityEventModel;
import com.melrivex.quicksilver.operation.model.OperationStepModel;
import com.melrivex.quicksilver.operation.service.EntityEventService;
import com.melrivex.quicksilver.unit.util.PlaceHolderContext;
import com.melrivex.quicksilver.user.UserHome;
import com.melrivex.quicksilver.wfdefinition.WorkflowHome;
import com.melrivex.quicksilver.wfdefinition.model.WorkflowModel;

import java.util.List;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

public class EntityEventServiceImpl extends EntityServiceImpl<EntityEventModel> implements EntityEventService {

    /**
     * Binds the generic service to the entity-event unit and model class.
     */
    public EntityEventServiceImpl() {
        super(EntityEventHome.UNIT_ID, EntityEventModel.class);
    }

    @Override
    public UUID create(ServiceContext sc, EntityEventModel entity) {
        UUID entityId = super.create(sc, entity);
        // Clearing follows the base create, so a later lookup reloads both cached sets with the
        // new event; if super.create throws, neither cache is touched.
        CacheHome.getCache("qs_entityevent").clear();
        CacheHome.getCache("qs_toolitem").clear();
        return entityId;
    }

    @Override
    public void delete(ServiceContext sc, UUID entityId) {
        super.delete(sc, entityId);
        CacheHome.getCache("qs_entityevent").clear();
        CacheHome.getCache("qs_toolitem").clear();
    }

    @Override
    public void update(ServiceContext sc, UUID entityId, EntityEventModel entity) {
        super.update(sc, entityId, entity);
        CacheHome.getCache("qs_entityevent").clear();
        CacheHome.getCache("qs_toolitem").clear();
    }

    @Override
    public void saveIndex(ServiceContext sc, UUID[] entityIds, int[] indices, int[] levels, String[] serials) {
        super.saveIndex(sc, entityIds, indices, levels, serials);
        // Unlike create, update and delete, reordering clears only the entity-event cache.
        CacheHome.getCache("qs_entityevent").clear();
    }

    @Override
    public void fire(ServiceContext sc, UUID unitId, String eventCode, String occasion, UUID entityId) {
        // Entity-only firing: with null form and context, the full overload builds a fresh context
        // and binds no form.
        fire(sc, unitId, eventCode, occasion, entityId, null, null);
    }

    @Override
    public void fire(ServiceContext sc, UUID unitId, String eventCode, String occasion, Record form) {
        // Form-only firing: with no entityId, the full overload binds the form record as both form
        // and entity.
        fire(sc, unitId, eventCode, occasion, null, form, null);
    }

    @Override
    public void fire(ServiceContext sc, UUID unitId, String eventCode, String occasion, UUID entityId, Record form) {
        fire(sc, unitId, eventCode, occasion, entityId, form, null);
    }

    @Override
    public void fire(ServiceContext sc, UUID unitId, String eventCode, String occasion, UUID entityId, Record form, PlaceHolderContext context) {
        DaoContext dc = sc.getDaoContext();
        List<EntityEventModel> events = EntityEventHome.getDao().getItems(dc, unitId, eventCode, occasion);
        // Returns before any context is built, so an unmatched code or occasion costs only the
        // lookup.
        if (events.isEmpty()) return;
        // A caller can pass its own context to share placeholders with other work; otherwise a new
        // one is made from sc.
        if (context == null) context = new PlaceHolderContext(sc);
        if (form != null) context.setEntity("form", unitId, entityId, form);
        // The entity record is the form only for an unsaved entity: with entityId null, entity
        // gets form; with an id, the record argument is null and only unitId and entityId identify
        // it.
        context.setEntity("entity", unitId, entityId, (entityId == null ? form : null));
        for (EntityEventModel event : events) {
            // Each event is wrapped as an OperationStepModel so it runs through the same
            // Step.execute path as operation steps; all events share one context and the UUID
            // Step.execute returns is dropped.
            OperationStepModel step = new OperationStepModel(event);
            Step.execute(sc, step, unitId, entityId, form, context);
        }
    }

    @Override
    public JSONArray getSorterJson(ServiceContext sc, UUID unitId) {
        DaoContext dc = sc.getDaoContext();
        JSONArray json = new JSONArray();
        String eventCode = null;
        String occasion = null;
        for (EntityEventModel model : EntityEventHome.getDao().getItems(dc, unitId)) {
            // Titles are emitted when the value changes from the previous row, so rows must arrive
            // grouped by code and then occasion, or titles repeat; the first row always opens a
            // title because eventCode starts null.
            if (!model.getCode().equals(eventCode)) {
                eventCode = model.getCode();
                // Resetting occasion forces an occasion title under each new code; rows (A,
                // before) and (B, before) give A, before, event, B, before, event.
                occasion = null;
                JSONObject item = new JSONObject();
                JsonUtil.put(item, "value", eventCode);
                JsonUtil.put(item, "text", eventCode);
                JsonUtil.put(item, "level", 1);
                JsonUtil.put(item, "isTitle", true);
                json.put(item);
            }
            if (!model.getOccasion().equals(occasion)) {
                occasion = model.getOccasion();
                JSONObject item = new JSONObject();
                JsonUtil.put(item, "value", occasion);
                // The occasion title shows dictionary text while its value stays the raw occasion.
                JsonUtil.put(item, "text", DictionaryItemHome.getDao().getText(dc, EntityEventHome.DICTID_OCCASION, occasion));
                JsonUtil.put(item, "level", 2);
                JsonUtil.put(item, "isTitle", true);
                json.put(item);
            }
            JSONObject item = new JSONObject();
            // Leaf rows carry the event id at level 3 and, unlike titles, no isTitle flag.
            JsonUtil.put(item, "value", model.getId());
            JsonUtil.put(item, "text", model.getName());
            JsonUtil.put(item, "level", 3);
            json.put(item);
        }
        return json;
    }

    @Override
    public JSONObject getFormExtraJson(ServiceContext sc, UUID unitId, EntityModel entity) {
        DaoContext dc = sc.getDaoContext();
        JSONObject json = new JSONObject();

        JSONArray workflows = new JSONArray();
        // Only enabled workflows of this unit are listed, ordered by FName, as value and text
        // pairs.
        String where = "FUnitId = ? and FStatus = ?";
        String[] order = {"FName"};
        Object[] args = {unitId, "Enabled"};
        for (WorkflowModel wfm : WorkflowHome.getDao().getItems(dc, null, where, order, args)) {
            UUID workflowId = wfm.getId();
            JSONObject workflow = new JSONObject();
            JsonUtil.put(workflow, "value", workflowId);
            JsonUtil.put(workflow, "text", wfm.getName());
            workflows.put(workflow);
        }
        JsonUtil.put(json, "workflows", workflows);

        JSONObject labels = new JSONObject();
        JsonUtil.put(labels, "expression", TextResourceHome.getText("Public.Expression"));
        JsonUtil.put(labels, "javaClass", TextResourceHome.getText("Public.JavaClass"));
        JsonUtil.put(labels, "sqlStatement", TextResourceHome.getText("Public.SqlStatement"));
        JsonUtil.put(labels, "relevantData", TextResourceHome.getText("Wf.RelevantData"));
        JsonUtil.put(json, "labels", labels);

        String recipientsText = entity == null ? null : entity.getString("FNoticeRecipients");
        // A null entity or empty FNoticeRecipients gives null recipients; otherwise the stored
        // text is parsed and cast, so it must hold a JSON array.
        JSONArray recipients = StringUtil.isEmpty(recipientsText) ? null : (JSONArray) JsonUtil.parse(recipientsText);
        JSONObject recipientListJson = UserHome.getService().getUserPickListJson(sc, unitId, false, recipients);
        JsonUtil.put(json, "recipientListJson", recipientListJson);

        return json;
    }

}
