/*
 * Builds the configuration page for a workflow node. It asks the node service for the
 * configuration of the requested node type within a unit and echoes the type to the client. When a
 * unit is given, it also adds that unit's privileges as value/text pairs for the client to choose
 * from.
 */
package com.melrivex.quicksilver.wfdefinition.action.impl;

import com.melrivex.common.basic.util.JsonUtil;
import com.melrivex.quicksilver.base.action.impl.EntityActionImpl;
import com.melrivex.quicksilver.base.type.ActionContext;
import com.melrivex.quicksilver.base.type.DaoContext;
import com.melrivex.quicksilver.base.type.PageResult;
import com.melrivex.quicksilver.base.type.ServiceContext;
import com.melrivex.quicksilver.privilege.PrivilegeHome;
import com.melrivex.quicksilver.privilege.PrivilegeTypeHome;
import com.melrivex.quicksilver.privilege.model.PrivilegeModel;
import com.melrivex.quicksilver.wfdefinition.WfNodeHome;
import com.melrivex.quicksilver.wfdefinition.action.WfNodeAction;
import com.melrivex.quicksilver.wfdefinition.model.WfNodeModel;

import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

public class WfNodeActionImpl extends EntityActionImpl<WfNodeModel> implements WfNodeAction {

	public WfNodeActionImpl() {
		super(WfNodeHome.UNIT_ID, WfNodeModel.class);
	}

	@Override
	public PageResult prepareConfig(ActionContext pContext) {
		ServiceContext sc = pContext.getServiceContext();
		DaoContext dc = pContext.getDaoContext();
		JSONObject args = pContext.getArguments();
		// Without a "type" argument the node is configured as "Manual". The unitId may be null and
		// is passed to the service either way.
		String type = JsonUtil.getString(args, "type", "Manual");
		UUID unitId = JsonUtil.getUuid(args, "unitId", null);

		JSONObject json = WfNodeHome.getService().getConfigJson(sc, type, unitId);
		PageResult result = new PageResult();
		result.putClientValue("type", type);
		result.putAllClientValue(json);

		// Without a unit there are no privileges to query, so the "privileges" key is left out of
		// the page instead of being sent empty.
		if (unitId != null) {
			// privileges of the unit other than plain read access
			String[] select = new String[] { "FId", "FName" };
			// Only the id and name columns are loaded, ordered by FIndex, because each entry needs
			// just a value and a label.
			String where = "FUnitId = ? and FPrivilegeTypeId <> ?";
			String[] order = new String[] { "FIndex" };
			Object[] param = new Object[] { unitId, PrivilegeTypeHome.READ };
			JSONArray privileges = new JSONArray();
			// Each row becomes {"value": id, "text": name}. For example, two matching privileges
			// give a two-entry array in FIndex order.
			for (PrivilegeModel model : PrivilegeHome.getDao().getItems(dc, select, where, order, param)) {
				JSONObject privilege = new JSONObject();
				JsonUtil.put(privilege, "value", model.getId());
				JsonUtil.put(privilege, "text", model.getName());
				privileges.put(privilege);
			}
			// When the unit has only read privileges, or none at all, an empty array is sent.
			result.putClientValue("privileges", privileges);
		}

		return result;
	}

}
