/*
 * Serves parameter definitions: it builds a grouped list for sorting them, exports group and
 * definition rows as SQL text, and clears caches after each write. getSorterJson walks the visible
 * definitions in the order the DAO returns them. It adds a title row only when the top group or
 * second-level group differs from the previous row's, so all rows of one group must arrive one
 * after another or that group's title is repeated. The create, update and delete overrides run the
 * inherited write first, then empty both the "qs_parameterdefinition" and "qs_parameter" caches.
 */
package com.melrivex.quicksilver.parameter.service.impl;

import com.melrivex.common.advanced.cache.CacheHome;
import com.melrivex.common.advanced.db.dataset.DataSet;
import com.melrivex.common.basic.util.JsonUtil;
import com.melrivex.quicksilver.base.service.impl.EntityServiceImpl;
import com.melrivex.quicksilver.base.type.DaoContext;
import com.melrivex.quicksilver.base.type.ServiceContext;
import com.melrivex.quicksilver.constant.QsPrivilege;
import com.melrivex.quicksilver.layout.ExportHome;
import com.melrivex.quicksilver.parameter.ParameterDefinitionHome;
import com.melrivex.quicksilver.parameter.ParameterGroupHome;
import com.melrivex.quicksilver.parameter.model.ParameterDefinitionModel;
import com.melrivex.quicksilver.parameter.service.ParameterDefinitionService;
import com.melrivex.quicksilver.privilege.Privilege;

import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The service implement class for parameter definition
 */
public class ParameterDefinitionServiceImpl extends EntityServiceImpl<ParameterDefinitionModel> implements ParameterDefinitionService {
	/**
	 * Constructor
	 */
	public ParameterDefinitionServiceImpl() {
		// Binds this service to the definition unit ID and model class used by the inherited
		// entity operations.
		super(ParameterDefinitionHome.UNIT_ID, ParameterDefinitionModel.class);
	}

	@Override
	public JSONArray getSorterJson(ServiceContext sc) {
		DaoContext dc = sc.getDaoContext();
		JSONArray json = new JSONArray();
		// Both trackers start as null, so the first grouped definition always produces its title
		// rows.
		UUID previousGroupId = null;
		UUID previousTopGroupId = null;
		for (ParameterDefinitionModel model : ParameterDefinitionHome.getDao().getVisibleItems(dc, null)) {
			UUID groupId = model.getParameterGroupId();
			UUID parentGroupId = model.getUuid("FParentGroupId");
			// A definition in group G under parent P has top group P; a definition in a top-level
			// group G has top group G; an ungrouped definition has null and gets no title.
			UUID topGroupId = parentGroupId == null ? groupId : parentGroupId;
			if (topGroupId != null && !topGroupId.equals(previousTopGroupId)) {
				JSONObject item = new JSONObject();
				String text = model.getString(parentGroupId == null ? "FGroupName" : "FParentGroupName");
				JsonUtil.put(item, "text", text);
				JsonUtil.put(item, "level", 1);
				JsonUtil.put(item, "isTitle", true);
				json.put(item);
				previousTopGroupId = topGroupId;
			}
			// A level-2 title appears only when the group has a parent, since otherwise groupId
			// equals topGroupId and the level-1 title already names it.
			if (groupId != null && !groupId.equals(topGroupId) && !groupId.equals(previousGroupId)) {
				JSONObject item = new JSONObject();
				JsonUtil.put(item, "text", model.getString("FGroupName"));
				JsonUtil.put(item, "level", 2);
				JsonUtil.put(item, "isTitle", true);
				json.put(item);
				previousGroupId = groupId;
			}
			JSONObject item = new JSONObject();
			JsonUtil.put(item, "value", model.getId());
			JsonUtil.put(item, "text", model.getName());
			// Indents each definition one level below its deepest title: no group gives 1, a
			// top-level group gives 2, a nested group gives 3.
			JsonUtil.put(item, "level", groupId == null ? 1 : parentGroupId == null ? 2 : 3);
			json.put(item);
		}
		return json;
	}

	@Override
	public String getSqlText(ServiceContext sc) {
		// The SQL_EXPORT check comes first; only after it passes is access checking turned off for
		// the reads and the export below.
		Privilege.checkGlobalPrivilege(sc, QsPrivilege.SQL_EXPORT);
		sc = sc.notCheckAccess();
		DaoContext dc = sc.getDaoContext();
		StringBuilder sb = new StringBuilder();
		// Groups are exported first in tree order, then definitions ordered by FGroupSerial,
		// joined by a newline.
		DataSet<?> ds = ParameterGroupHome.getDao().getItems(dc, null, null, new String[] { "FTreeSerial" });
		sb.append(ExportHome.getService().getSqlText(sc, ParameterGroupHome.UNIT_ID, ds)).append("\n");
		ds = ParameterDefinitionHome.getDao().getItems(dc, null, null, new String[] { "FGroupSerial" });
		sb.append(ExportHome.getService().getSqlText(sc, ParameterDefinitionHome.UNIT_ID, ds));
		return sb.toString();
	}

	@Override
	protected UUID doCreate(ServiceContext sc, ParameterDefinitionModel entity) {
		// Caches are cleared only after the inherited write returns, so a write that throws leaves
		// them untouched.
		UUID entityId = super.doCreate(sc, entity);
		CacheHome.getCache("qs_parameterdefinition").clear();
		CacheHome.getCache("qs_parameter").clear();
		return entityId;
	}

	@Override
	protected void doUpdate(ServiceContext sc, UUID entityId, ParameterDefinitionModel entity) {
		super.doUpdate(sc, entityId, entity);
		CacheHome.getCache("qs_parameterdefinition").clear();
		CacheHome.getCache("qs_parameter").clear();
	}

	@Override
	protected void doDelete(ServiceContext sc, UUID entityId) {
		super.doDelete(sc, entityId);
		CacheHome.getCache("qs_parameterdefinition").clear();
		CacheHome.getCache("qs_parameter").clear();
	}
}
