/*
 * Keeps the duplicate-check rules of a unit and runs them against a record that is about to be
 * saved. Creating, updating or deleting a rule goes through the inherited entity service, then
 * stores the rule's two field-name lists and empties the qs_duplication cache.
 * getDuplicationJsonBeforeSave and checkDuplication each pick rule ids and pass them to
 * getDuplicationJson. That method queries the unit's entity DAO for other records that share every
 * checked field value; the first caller returns the matches as warnings, and the second throws
 * DuplicationException.
 */
package com.melrivex.quicksilver.rule.service.impl;

import com.melrivex.common.advanced.cache.CacheHome;
import com.melrivex.common.advanced.db.dataset.DataSet;
import com.melrivex.common.advanced.db.dataset.Record;
import com.melrivex.common.advanced.db.dataset.StaticDataSet;
import com.melrivex.common.basic.type.ParamSql;
import com.melrivex.common.basic.util.ArrayUtil;
import com.melrivex.common.basic.util.Cast;
import com.melrivex.common.basic.util.JsonUtil;
import com.melrivex.common.basic.util.SqlUtil;
import com.melrivex.common.basic.util.StringUtil;
import com.melrivex.quicksilver.base.service.impl.EntityServiceImpl;
import com.melrivex.quicksilver.base.type.DaoContext;
import com.melrivex.quicksilver.base.type.ServiceContext;
import com.melrivex.quicksilver.i18n.TextResourceHome;
import com.melrivex.quicksilver.layout.service.impl.box.BoxUtil;
import com.melrivex.quicksilver.page.PageHome;
import com.melrivex.quicksilver.page.model.PageModel;
import com.melrivex.quicksilver.registry.Registry;
import com.melrivex.quicksilver.rule.DuplicationHome;
import com.melrivex.quicksilver.rule.dao.DuplicationDao;
import com.melrivex.quicksilver.rule.model.DuplicationModel;
import com.melrivex.quicksilver.rule.service.DuplicationService;
import com.melrivex.quicksilver.unit.FieldHome;
import com.melrivex.quicksilver.unit.UnitHome;
import com.melrivex.quicksilver.unit.misc.FieldType;
import com.melrivex.quicksilver.unit.model.FieldModel;
import com.melrivex.quicksilver.unit.model.UnitModel;
import com.melrivex.quicksilver.util.SpecialException;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

public class DuplicationServiceImpl extends EntityServiceImpl<DuplicationModel> implements DuplicationService {

	public DuplicationServiceImpl() {
		// Binds the base service to the duplication rule unit, so inherited reads and writes use
		// DuplicationHome.UNIT_ID and build DuplicationModel objects.
		super(DuplicationHome.UNIT_ID, DuplicationModel.class);
	}

	@Override
	protected UUID doCreate(ServiceContext sc, DuplicationModel entity) {
		UUID entityId = super.doCreate(sc, entity);
		// Runs after super.doCreate because the field lists are keyed by the id that call returns.
		saveFieldNames(sc, entityId, entity);
		// Empties the whole cache rather than one entry, on create, update and delete alike.
		CacheHome.getCache("qs_duplication").clear();
		return entityId;
	}

	@Override
	protected void doUpdate(ServiceContext sc, UUID entityId, DuplicationModel entity) {
		super.doUpdate(sc, entityId, entity);
		saveFieldNames(sc, entityId, entity);
		CacheHome.getCache("qs_duplication").clear();
	}

	private void saveFieldNames(ServiceContext sc, UUID entityId, DuplicationModel entity) {
		// Both lists must be present or nothing is saved, so an update without these keys leaves
		// the stored field lists untouched here; a value that is not a JSONArray fails the casts
		// below.
		if (!entity.containsKey("duplicationFieldNames")) {
			return;
		}
		if (!entity.containsKey("hintFieldNames")) {
			return;
		}
		DaoContext dc = sc.getDaoContext();
		String[] dupFieldNames = JsonUtil.toStringArray((JSONArray)entity.get("duplicationFieldNames"));
		String[] hintFieldNames = JsonUtil.toStringArray((JSONArray)entity.get("hintFieldNames"));
		DuplicationHome.getDao().saveFieldNames(dc, entityId, dupFieldNames, hintFieldNames);
	}

	@Override
	protected void doDelete(ServiceContext sc, UUID entityId) {
		super.doDelete(sc, entityId);
		CacheHome.getCache("qs_duplication").clear();
	}

	@Override
	public String getFieldsSql(ServiceContext sc, UUID unitId) {
		DaoContext dc = sc.getDaoContext();
		StringBuilder sb = new StringBuilder();
		UUID priorId = null;
		// Rows for one rule must arrive next to each other, because a new line starts whenever
		// FDuplicationId differs from the previous row; rows (A,x),(A,y),(B,z) give java
		// setDuplicationFields('A', 'x,y'); and java setDuplicationFields('B', 'z');, each ending
		// in a newline.
		for (Record r : DuplicationHome.getDao().getSqlExportDuplicationFields(dc, unitId)) {
			UUID dupId = r.getUuid("FDuplicationId");
			if (!dupId.equals(priorId)) {
				if (priorId != null) {
					sb.append("');\n");
				}
				sb.append("java setDuplicationFields('").append(dupId);
				sb.append("', '").append(r.getString("FFieldName"));
				priorId = dupId;
			} else {
				sb.append(",").append(r.getString("FFieldName"));
			}
		}
		// Closes the last open call; with no rows the builder stays empty and an empty string is
		// returned.
		if (sb.length() > 0) {
			sb.append("');\n");
		}
		return sb.toString();
	}

	@Override
	public String getHintFieldsSql(ServiceContext sc, UUID unitId) {
		DaoContext dc = sc.getDaoContext();
		StringBuilder sb = new StringBuilder();
		UUID priorId = null;
		// Same grouping as getFieldsSql, but over hint fields and emitting
		// setDuplicationHintFields calls.
		for (Record r : DuplicationHome.getDao().getSqlExportHintFields(dc, unitId)) {
			UUID dupId = r.getUuid("FDuplicationId");
			if (!dupId.equals(priorId)) {
				if (priorId != null) {
					sb.append("');\n");
				}
				sb.append("java setDuplicationHintFields('").append(dupId);
				sb.append("', '").append(r.getString("FFieldName"));
				priorId = dupId;
			} else {
				sb.append(",").append(r.getString("FFieldName"));
			}
		}
		if (sb.length() > 0) {
			sb.append("');\n");
		}
		return sb.toString();
	}

	@Override
	public JSONObject getSorterJson(ServiceContext sc, UUID duplicationId, UUID unitId) {
		DaoContext dc = sc.getDaoContext();
		DuplicationDao dao = DuplicationHome.getDao();

		// A null unitId is taken from the stored rule, so callers may pass only duplicationId.
		if (unitId == null) {
			DuplicationModel duplication = dao.getItem(dc, duplicationId);
			unitId = duplication.getUnitId();
		}

		JSONArray allFields = new JSONArray();
		// Offers only fields whose FSourceType is local, ordered by title, each as a value/text
		// pair of field name and title.
		String where = "FUnitId=? and FSourceType=?";
		String[] order = new String[]{"FTitle"};
		Object[] args = new Object[]{unitId, "local"};
		for (FieldModel field : FieldHome.getDao().getItems(dc, null, where, order, args)) {
			JSONObject item = new JSONObject();
			JsonUtil.put(item, "value", field.getName());
			JsonUtil.put(item, "text", field.getTitle());
			allFields.put(item);
		}

		JSONArray duplicationFieldNames = new JSONArray();
		for (String field : dao.getDuplicationFieldNames(dc, duplicationId)) {
			duplicationFieldNames.put(field);
		}

		JSONArray hintFieldNames = new JSONArray();
		for (String field : dao.getHintFieldNames(dc, duplicationId)) {
			hintFieldNames.put(field);
		}

		JSONObject js = new JSONObject();
		JsonUtil.put(js, "allFields", allFields);
		JsonUtil.put(js, "duplicationFieldNames", duplicationFieldNames);
		JsonUtil.put(js, "hintFieldNames", hintFieldNames);
		return js;
	}

	@Override
	public JSONArray getAutoCompleteItemsJson(ServiceContext sc, UUID unitId, UUID entityId, String fieldName, String text) {
		DaoContext dc = sc.getDaoContext();

		JSONArray items = new JSONArray();
		for (String field : DuplicationHome.getDao().getAutoCompleteValues(dc, unitId, entityId, fieldName, text)) {
			items.put(field);
		}
		return items;
	}

	/**
	 * Runs each listed rule in turn and appends one item per matching record to a single array, so
	 * matches from several rules share the result. An empty array means no rule matched or none
	 * could be checked.
	 */
	private JSONArray getDuplicationJson(ServiceContext sc, UUID unitId,
			UUID entityId, Record entity, List<UUID> dupIds) {
		DaoContext dc = sc.getDaoContext();
		DuplicationDao dao = DuplicationHome.getDao();

		JSONArray json = new JSONArray();
		UnitModel unit = UnitHome.getDao().getItem(dc, unitId);
		for (UUID dupId : dupIds) {
			List<FieldModel> fields = dao.getDuplicationFields(dc, dupId);
			List<ParamSql> whereList = new ArrayList<>();
			List<String> dupFieldTitles = new ArrayList<>();
			for (FieldModel field : fields) {
				String fieldName = field.getName();
				Object fieldValue = entity.get(fieldName);
				// Empty values add no condition: with fields Name and Phone and an empty Phone,
				// whereList holds one clause for two fields and the rule is skipped below.
				if (!StringUtil.isEmpty(fieldValue)) {
					fieldValue = Cast.to(FieldType.toCastType(field), fieldValue);
					whereList.add(new ParamSql(fieldName + " = ?", new Object[]{fieldValue}));
					dupFieldTitles.add(field.getTitle());
				}
			}
			// only check when every duplication field has a value
			if (fields.isEmpty() || whereList.size() != fields.size()) {
				continue;
			}

			List<FieldModel> hintFields = dao.getHintFields(dc, dupId);
			List<String> selectList = new ArrayList<>();
			// The name field is selected first because each result item reports it as name. Hint
			// fields follow without repeating a plain field name, plus their text and local-text
			// columns where the field has them.
			selectList.add(unit.getNameField());
			for (FieldModel field : hintFields) {
				if (!selectList.contains(field.getName())) {
					selectList.add(field.getName());
				}
				if (field.isSingleEntityType()) {
					selectList.add(field.getTextField());
				}
				if (field.supportLocalText()) {
					selectList.add(field.getLocalTextField());
				}
			}
			String[] select = ArrayUtil.toStringArray(selectList);
			// When an existing record is checked, its own key is excluded so it cannot match
			// itself; this clause goes first in the joined where.
			if (entityId != null) {
				whereList.add(0, new ParamSql(unit.getKeyField() + " <> ?", new Object[]{entityId}));
			}
			ParamSql ps = SqlUtil.join(whereList);
			String where = ps.getSql();
			Object[] args = ps.getParameterArray();
			DataSet<?> ds = Registry.getEntityDao(unitId).getItems(dc, select, where, null, args);
			StaticDataSet<?> sds = StaticDataSet.create(ds, 10);
			if (!sds.isEmpty()) {
				// The condition names the matched fields joined by plus, for example Name+Phone.
				String condition = StringUtil.join(dupFieldTitles, "+");
				for (Record r : sds) {
					StringBuilder hint = new StringBuilder();
					// Each hint part is Title:text; parts are joined by commas and empty texts are
					// skipped, giving for example City:Paris,Phone:123.
					for (FieldModel field : hintFields) {
						String text = BoxUtil.getExcelCellText(sc, field, r);
						if (!StringUtil.isEmpty(text)) {
							if (hint.length() > 0) {
								hint.append(",");
							}
							hint.append(field.getTitle()).append(":").append(text);
						}
					}

					JSONObject item = new JSONObject();
					JsonUtil.put(item, "name", r.getString(unit.getNameField()));
					JsonUtil.put(item, "condition", condition);
					JsonUtil.put(item, "hint", hint.toString());
					JsonUtil.put(json, item);
				}
			}
		}

		return json;
	}

	@Override
	public JSONArray getDuplicationJsonBeforeSave(ServiceContext sc, UUID unitId, UUID entityId, Record entity) {
		DaoContext dc = sc.getDaoContext();
		List<UUID> dupIds = new ArrayList<>();
		for (DuplicationModel dup : DuplicationHome.getDao().getItems(dc, unitId)) {
			// Only rules that check on save yet allow duplicates are gathered here, so the result
			// is advisory and nothing is thrown.
			if (dup.isCheckOnSave() && dup.isAllowDuplication()) {
				dupIds.add(dup.getId());
			}
		}
		return getDuplicationJson(sc, unitId, entityId, entity, dupIds);
	}

	@Override
	public void checkDuplication(ServiceContext sc, UUID unitId, UUID entityId, Record entity) {
		DaoContext dc = sc.getDaoContext();
		List<UUID> dupIds = new ArrayList<>();
		for (DuplicationModel dup : DuplicationHome.getDao().getItems(dc, unitId)) {
			// Every rule that forbids duplicates is checked, whatever its check-on flags, and any
			// match throws DuplicationException carrying all matches.
			if (!dup.isAllowDuplication()) {
				dupIds.add(dup.getId());
			}
		}
		JSONArray data = getDuplicationJson(sc, unitId, entityId, entity, dupIds);
		if (data.length() > 0) {
			throw new DuplicationException(sc, unitId, data);
		}
	}

	/**
	 * Carries the matches out of checkDuplication; the unit is loaded when the exception is built
	 * so that getMessage can name it.
	 */
	private static class DuplicationException extends SpecialException {
		private static final long serialVersionUID = 1L;
		private ServiceContext sc;
		private UnitModel unit;
		private JSONArray data;

		public DuplicationException(ServiceContext sc, UUID unitId, JSONArray data) {
			// No message is passed up; getMessage is overridden to build it from the text
			// resource.
			super(null);
			DaoContext dc = sc.getDaoContext();
			this.sc = sc;
			this.unit = UnitHome.getDao().getItem(dc, unitId);
			this.data = data;
		}

		@Override
		public String getMessage() {
			String message = TextResourceHome.getText("Qs.Duplication.WarningMessage");
			// The unit name fills placeholder index 0 of the Qs.Duplication.WarningMessage text.
			return StringUtil.formatByIndex(message, new Object[]{this.unit.getName()});
		}

		@Override
		public JSONObject getPageJson() {
			DaoContext dc = sc.getDaoContext();
			// Describes a dialog for the Qs.Duplication.Warning page: its url is the page code
			// plus .page, its size comes from the page, and the message and match list go under
			// data.
			PageModel page = PageHome.getDao().getItem(dc, "Qs.Duplication.Warning");
			JSONObject json = new JSONObject();
			JsonUtil.set(json, "url", page.getCode() + ".page");
			JsonUtil.set(json, "dialogWidth", page.getDialogWidth());
			JsonUtil.set(json, "dialogHeight", page.getDialogHeight());
			JsonUtil.set(json, "data.message", getMessage());
			JsonUtil.set(json, "data.listData", data);
			return json;
		}
	};
}
