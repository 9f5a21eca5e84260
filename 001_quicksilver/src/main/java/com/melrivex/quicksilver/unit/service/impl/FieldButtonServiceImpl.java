/*
 * Stores the buttons attached to fields and serves them as JSON grouped by field for a unit.
 * Create, update, delete and saveIndex each run the base implementation first and then clear the
 * qs_field, qs_form and qs_list cache regions, so the getButtonJsonMap result cached in qs_field
 * is dropped after each change made through them. createForList replaces one field's buttons with
 * six fixed list toolbar buttons, writing them through the DAO directly.
 */
package com.melrivex.quicksilver.unit.service.impl;

import com.melrivex.common.advanced.cache.CacheHome;
import com.melrivex.common.advanced.cache.annotation.CacheResult;
import com.melrivex.common.basic.util.JsonUtil;
import com.melrivex.quicksilver.base.service.impl.EntityServiceImpl;
import com.melrivex.quicksilver.base.type.DaoContext;
import com.melrivex.quicksilver.base.type.ServiceContext;
import com.melrivex.quicksilver.i18n.TextResourceHome;
import com.melrivex.quicksilver.unit.FieldButtonHome;
import com.melrivex.quicksilver.unit.model.FieldButtonModel;
import com.melrivex.quicksilver.unit.service.FieldButtonService;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

public class FieldButtonServiceImpl extends EntityServiceImpl<FieldButtonModel> implements FieldButtonService {

	/**
	 * Binds the generic entity service to the field button unit id and model class.
	 */
	public FieldButtonServiceImpl() {
		super(FieldButtonHome.UNIT_ID, FieldButtonModel.class);
	}

	@Override
	protected UUID doCreate(ServiceContext sc, FieldButtonModel entity) {
		// The base write runs before the caches are cleared, so if it throws, the caches are left
		// untouched.
		UUID entityId = super.doCreate(sc, entity);
		// qs_field is the region where getButtonJsonMap keeps its results; qs_form and qs_list are
		// cleared along with it.
		CacheHome.getCache("qs_field").clear();
		CacheHome.getCache("qs_form").clear();
		CacheHome.getCache("qs_list").clear();
		return entityId;
	}

	@Override
	protected void doUpdate(ServiceContext sc, UUID entityId, FieldButtonModel entity) {
		super.doUpdate(sc, entityId, entity);
		CacheHome.getCache("qs_field").clear();
		CacheHome.getCache("qs_form").clear();
		CacheHome.getCache("qs_list").clear();
	}

	@Override
	protected void doDelete(ServiceContext sc, UUID entityId) {
		super.doDelete(sc, entityId);
		CacheHome.getCache("qs_field").clear();
		CacheHome.getCache("qs_form").clear();
		CacheHome.getCache("qs_list").clear();
	}

	@Override
	public void saveIndex(ServiceContext sc, UUID[] entityIds, int[] indices, int[] levels, String[] serials) {
		// Saving indices counts as a write too, so the same three regions are cleared after it.
		super.saveIndex(sc, entityIds, indices, levels, serials);
		CacheHome.getCache("qs_field").clear();
		CacheHome.getCache("qs_form").clear();
		CacheHome.getCache("qs_list").clear();
	}

	/**
	 * Cached in qs_field with one entry per pair of caller language and unit id, as in
	 * button/jsonMap/<language>/<unitId>.
	 */
	@Override
	@CacheResult(region = "qs_field", key = "button/jsonMap/<0.getLanguage()>/<1>")
	public Map<UUID, JSONArray> getButtonJsonMap(ServiceContext sc, UUID unitId) {
		DaoContext dc = sc.getDaoContext();
		Map<UUID, JSONArray> map = new HashMap<>();
		// The DAO returns the buttons of the whole unit; each is appended to its field's array in
		// the order returned, so a field with three buttons yields one key mapping to a three-item
		// array.
		for (FieldButtonModel m : FieldButtonHome.getDao().getItems(dc, unitId)) {
			UUID fieldId = m.getFieldId();
			// A field's array is created at its first button; fields without buttons get no key,
			// so get returns null for them.
			if (!map.containsKey(fieldId)) {
				map.put(fieldId, new JSONArray());
			}
			JSONObject item = new JSONObject();
			// code is always written, while text, icon and onclick go through putOnTrue.
			JsonUtil.put(item, "code", m.getCode());
			JsonUtil.putOnTrue(item, "text", m.getText());
			JsonUtil.putOnTrue(item, "icon", m.getIcon());
			JsonUtil.putOnTrue(item, "onclick", m.getEventHandler());
			map.get(fieldId).put(item);
		}
		return map;
	}

	@Override
	public void createForList(ServiceContext sc, UUID fieldId) {
		DaoContext dc = sc.getDaoContext();
		// Replaces rather than appends: all button rows of the field are deleted by FFieldId
		// before the six are inserted, so calling this twice still leaves one set of six.
		FieldButtonHome.getDao().delete(dc, "FFieldId = ?", fieldId);
		// The third constructor argument counts 1 to 6 through this method: Add, Delete, MoveUp,
		// MoveDown, MoveTop, MoveBottom. Each button gets text from a resource key, an icon path
		// under quicksilver/image/16 and an EntityForm handler name.
		FieldButtonModel add = new FieldButtonModel(fieldId, "Add", 1);
		// The text is looked up when the row is written, not each time buttons are read.
		add.setText(TextResourceHome.getText("Qs.ToolItem.Add"));
		add.setIcon("quicksilver/image/16/Add.png");
		add.setEventHandler("EntityForm.doListAdd");
		FieldButtonHome.getDao().insert(dc, add);
		FieldButtonModel delete = new FieldButtonModel(fieldId, "Delete", 2);
		delete.setText(TextResourceHome.getText("Qs.ToolItem.Delete"));
		delete.setIcon("quicksilver/image/16/Delete.png");
		delete.setEventHandler("EntityForm.doListDelete");
		FieldButtonHome.getDao().insert(dc, delete);
		FieldButtonModel moveUp = new FieldButtonModel(fieldId, "MoveUp", 3);
		moveUp.setText(TextResourceHome.getText("Qs.ToolItem.MoveUp"));
		moveUp.setIcon("quicksilver/image/16/MoveUp.png");
		moveUp.setEventHandler("EntityForm.doListMoveUp");
		FieldButtonHome.getDao().insert(dc, moveUp);
		FieldButtonModel moveDown = new FieldButtonModel(fieldId, "MoveDown", 4);
		moveDown.setText(TextResourceHome.getText("Qs.ToolItem.MoveDown"));
		moveDown.setIcon("quicksilver/image/16/MoveDown.png");
		moveDown.setEventHandler("EntityForm.doListMoveDown");
		FieldButtonHome.getDao().insert(dc, moveDown);
		FieldButtonModel moveTop = new FieldButtonModel(fieldId, "MoveTop", 5);
		moveTop.setText(TextResourceHome.getText("Qs.ToolItem.MoveTop"));
		moveTop.setIcon("quicksilver/image/16/MoveTop.png");
		moveTop.setEventHandler("EntityForm.doListMoveTop");
		FieldButtonHome.getDao().insert(dc, moveTop);
		FieldButtonModel moveBottom = new FieldButtonModel(fieldId, "MoveBottom", 6);
		moveBottom.setText(TextResourceHome.getText("Qs.ToolItem.MoveBottom"));
		moveBottom.setIcon("quicksilver/image/16/MoveBottom.png");
		moveBottom.setEventHandler("EntityForm.doListMoveBottom");
		FieldButtonHome.getDao().insert(dc, moveBottom);
	}
}
