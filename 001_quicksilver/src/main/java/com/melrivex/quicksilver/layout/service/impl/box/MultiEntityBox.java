package com.melrivex.quicksilver.layout.service.impl.box;

import com.melrivex.common.advanced.db.dataset.Record;
import com.melrivex.common.basic.util.JsonUtil;
import com.melrivex.common.basic.util.StringUtil;
import com.melrivex.quicksilver.base.type.DaoContext;
import com.melrivex.quicksilver.base.type.ServiceContext;
import com.melrivex.quicksilver.unit.UnitHome;
import com.melrivex.quicksilver.unit.model.FieldModel;
import com.melrivex.quicksilver.unit.model.UnitModel;
import com.melrivex.quicksilver.util.EntityUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * <p>
 * MultiEntityBox, a multiple entity selector box.
 */
public class MultiEntityBox extends BaseBox {
	private static final Logger logger = LoggerFactory
			.getLogger(MultiEntityBox.class);

	/**
	 * Ids are stored joined by this separator, e.g. "idA|idB". Text shown to users joins names
	 * with FRONT_SPLITTER instead.
	 */
	public static final String BACK_SPLITTER = "|";
	public static final String FRONT_SPLITTER = ", ";

	/**
	 * Fill title json for list page.
	 * 
	 * @param sc
	 *            ServiceContext
	 * @param js
	 *            JSONObject
	 * @param field
	 *            FieldModel
	 */
	@Override
	public void fillListTitleJson(ServiceContext sc, JSONObject js,
			FieldModel field) {
		DaoContext dc = sc.getDaoContext();
		// Title output is the same for list and form pages. Both read the referenced unit through
		// the DAO for its code and tree flag.
		UnitModel unit = UnitHome.getDao()
				.getItem(dc, field.getEntityUnitId());
		JsonUtil.put(js, "control", "MultiEntityBox");
		JsonUtil.put(js, "entityType", unit.getCode());
		JsonUtil.put(js, "textField", field.getLocalTextField());
		JsonUtil.put(js, "maxLength", field.getSize());
		// The isTree key is written only for tree units. It is left absent, not set to false, for
		// other units.
		if (unit.isTreeStructure()) {
			JsonUtil.put(js, "isTree", true);
		}
	}

	/**
	 * Fill title json for create/edit/view page.
	 * 
	 * @param sc
	 *            ServiceContext
	 * @param js
	 *            JSONObject
	 * @param field
	 *            FieldModel
	 */
	@Override
	public void fillFormTitleJson(ServiceContext sc, JSONObject js,
			FieldModel field) {
		DaoContext dc = sc.getDaoContext();
		UnitModel unit = UnitHome.getDao()
				.getItem(dc, field.getEntityUnitId());
		JsonUtil.put(js, "control", "MultiEntityBox");
		JsonUtil.put(js, "entityType", unit.getCode());
		JsonUtil.put(js, "textField", field.getLocalTextField());
		JsonUtil.put(js, "maxLength", field.getSize());
		if (unit.isTreeStructure()) {
			JsonUtil.put(js, "isTree", true);
		}
	}

	/**
	 * Fill data json.
	 * 
	 * @param sc
	 *            ServiceContext
	 * @param js
	 *            JSONObject
	 * @param field
	 *            FieldModel
	 * @param r
	 *            Record
	 * @param isForm
	 *            whether this is for create or edit page
	 */
	@Override
	public void fillDataJson(ServiceContext sc, JSONObject js,
			FieldModel field, Record r, boolean isForm) {
		String fieldName = field.getName();
		String idString = r.getString(fieldName);
		String textField = field.getLocalTextField();
		// A null or empty id string gives a null id and empty text, so both keys are always
		// present in this branch.
		if (StringUtil.isEmpty(idString)) {
			JsonUtil.put(js, fieldName, null);
			JsonUtil.put(js, textField, "");
		} else {
			// Text already in the record is passed through unchanged. The database is queried only
			// when the record has no text column.
			if (r.containsKey(textField)) {
				JsonUtil.put(js, fieldName, idString);
				JsonUtil.put(js, textField, r.getString(textField));
			} else {
				logger.warn("MultiEntityBox's text field value not found, query it in database.");
				DaoContext dc = sc.getDaoContext();
				UUID[] entityIds = StringUtil.splitUuid(idString,
						BACK_SPLITTER);
				UUID entityUnitId = field.getEntityUnitId();
				Map<UUID, String> map = EntityUtil.getIdNameMap(dc,
						entityUnitId, entityIds);

				List<UUID> ids = new ArrayList<UUID>();
				List<String> names = new ArrayList<String>();
				// Walking the parsed ids keeps their stored order and keeps ids and names
				// parallel. Unknown ids are dropped, e.g. "idA|idB|idC" with idB missing gives
				// "idA|idC".
				for (UUID entityId : entityIds) {
					if (map.containsKey(entityId)) {
						ids.add(entityId);
						names.add(map.get(entityId));
					} else {
						logger.debug(
								"entity not found. unitId={}, entityId={}",
								entityUnitId, entityId);
					}
				}
				// When no id resolves, neither key is written. Names here are joined with
				// BACK_SPLITTER, not FRONT_SPLITTER.
				if (!ids.isEmpty()) {
					JsonUtil.put(js, fieldName,
							StringUtil.join(ids, BACK_SPLITTER));
					JsonUtil.put(js, textField,
							StringUtil.join(names, BACK_SPLITTER));
				}
			}
		}
	}

	/**
	 * Get entity names for a list of entities, in front end splitter format.
	 * 
	 * @param unitId
	 *            entity unit id
	 * @param idString
	 *            entity ids, with back end splitter
	 * @return entity names, with front end splitter format
	 */
	public static String getDisplayText(ServiceContext sc, UUID unitId,
			String idString) {
		DaoContext dc = sc.getDaoContext();
		// Names follow the order of the id string, and missing entities are skipped with a debug
		// log.
		UUID[] entityIds = StringUtil.splitUuid(idString, BACK_SPLITTER);
		Map<UUID, String> map = EntityUtil.getIdNameMap(dc, unitId, entityIds);

		List<String> names = new ArrayList<String>();
		for (UUID entityId : entityIds) {
			if (map.containsKey(entityId)) {
				names.add(map.get(entityId));
			} else {
				logger.debug("entity not found. unitId={}, entityId={}",
						unitId, entityId);
			}
		}
		// Returns empty text when nothing resolves. Otherwise names are joined with ", ", e.g.
		// "Alpha, Beta".
		return names.isEmpty() ? "" : StringUtil.join(names, FRONT_SPLITTER);
	}

	/**
	 * Get excel cell text.
	 * 
	 * @param sc
	 *            ServiceContext
	 * @param field
	 *            FieldModel
	 * @param record
	 *            Record
	 * @return excel cell text
	 */
	@Override
	public String getExcelCellText(ServiceContext sc, FieldModel field,
			Record record) {
		String entityIds = record.getString(field.getName());
		// An empty id list exports as an empty cell, even if a text value is present.
		if (StringUtil.isEmpty(entityIds)) {
			return "";
		}
		return record.getString(field.getLocalTextField());
	}

	/**
	 * Get sql export text for a not null value.
	 * 
	 * @param sc
	 *            ServiceContext
	 * @param field
	 *            FieldModel
	 * @param record
	 *            Record
	 * @return sql export text
	 */
	@Override
	public String getSqlExportTextForNotNullValue(ServiceContext sc,
			FieldModel field, Record record) {
		// The whole separator-joined id string is exported as one quoted literal, e.g. 'idA|idB'.
		return "'" + record.getString(field.getName()) + "'";
	}
}
