/*
 * Turns incoming privilege requests into calls on the shared privilege service. Each method pulls
 * its identifiers and payloads out of the context's JSON arguments with JsonUtil. It then passes
 * them to PrivilegeHome.getService(), or to Privilege for the global check, and wraps the reply in
 * a PageResult or DataResult. No state is kept between calls. The service is looked up on every
 * call, so it must be registered in PrivilegeHome before any method here runs. The save, set,
 * delete and check methods return null rather than a result object.
 */
package com.melrivex.quicksilver.privilege.action.impl;

import com.melrivex.common.basic.util.JsonUtil;
import com.melrivex.quicksilver.base.action.impl.EntityActionImpl;
import com.melrivex.quicksilver.base.type.ActionContext;
import com.melrivex.quicksilver.base.type.DaoContext;
import com.melrivex.quicksilver.base.type.DataResult;
import com.melrivex.quicksilver.base.type.PageResult;
import com.melrivex.quicksilver.base.type.ServiceContext;
import com.melrivex.quicksilver.i18n.TextResourceHome;
import com.melrivex.quicksilver.privilege.Privilege;
import com.melrivex.quicksilver.privilege.PrivilegeHome;
import com.melrivex.quicksilver.privilege.action.PrivilegeAction;
import com.melrivex.quicksilver.privilege.model.DataPrivilegeModel;
import com.melrivex.quicksilver.privilege.model.PrivilegeModel;
import com.melrivex.quicksilver.privilege.model.UserAccessFieldModel;
import com.melrivex.quicksilver.privilege.service.PrivilegeService;
import com.melrivex.quicksilver.unit.RelationHome;
import com.melrivex.quicksilver.unit.UnitHome;

import java.util.UUID;

import org.json.JSONObject;

public class PrivilegeActionImpl extends EntityActionImpl<PrivilegeModel> implements PrivilegeAction {

	/**
	 * Passes the privilege unit identifier and model class to the entity action base class.
	 */
	public PrivilegeActionImpl() {
		super(PrivilegeHome.UNIT_ID, PrivilegeModel.class);
	}

	/**
	 * Treats the masterEntityId argument as a unit id and loads that unit through UnitHome. An
	 * ordinary unit falls back to the inherited list page. A slave unit switches the page code to
	 * the slave unit privilege page and fills the client values with the service's JSON.
	 * isSlaveUnit is called directly on what getItem returns.
	 */
	@Override
	public PageResult prepareUnitPrivilegeList(ActionContext ac) {
		ServiceContext sc = ac.getServiceContext();
		DaoContext dc = ac.getDaoContext();
		JSONObject args = ac.getArguments();

		UUID unitId = JsonUtil.getUuid(args, "masterEntityId");

		if (!UnitHome.getDao().getItem(dc, unitId).isSlaveUnit()) {
			return super.prepareList(ac);
		}

		ac.setPageCode("Qs.Unit.SlaveUnitPrivilege");
		JSONObject json = PrivilegeHome.getService().getSlaveUnitPrivilegeJson(sc, unitId);
		return new PageResult().putAllClientValue(json);
	}

	/**
	 * Builds the data privilege page in one response, using three client values for the unit's
	 * types, the list column titles and the current rows. The rows come from the same service call
	 * that getDataPrivilegeListData makes, so both return rows in the same form.
	 */
	@Override
	public PageResult prepareDataPrivilege(ActionContext ac) {
		ServiceContext sc = ac.getServiceContext();
		JSONObject args = ac.getArguments();

		UUID unitId = JsonUtil.getUuid(args, "masterUnitId");
		UUID entityId = JsonUtil.getUuid(args, "masterEntityId");

		PageResult result = new PageResult();
		PrivilegeService service = PrivilegeHome.getService();
		result.putClientValue("types", service.getDataPrivilegeTypeJson(sc, unitId));
		result.putClientValue("titleJson", service.getDataPrivilegeListTitleJson(sc, unitId));
		result.putClientValue("dataJson", service.getDataPrivilegeListDataJson(sc, unitId, entityId));
		return result;

	}

	/**
	 * Returns only the rows, under the key data, with none of the types or titles that the page
	 * preparation also sends.
	 */
	@Override
	public DataResult getDataPrivilegeListData(ActionContext ac) {
		ServiceContext sc = ac.getServiceContext();
		JSONObject args = ac.getArguments();

		UUID unitId = JsonUtil.getUuid(args, "masterUnitId");
		UUID entityId = JsonUtil.getUuid(args, "masterEntityId");

		DataResult result = new DataResult();
		PrivilegeService service = PrivilegeHome.getService();
		result.put("data", service.getDataPrivilegeListDataJson(sc, unitId, entityId));
		return result;
	}

	/**
	 * Reads the data argument as an array of DataPrivilegeModel and saves it for the given unit
	 * and entity. The UUID array that the service returns goes back to the caller under ids.
	 */
	@Override
	public DataResult saveDataPrivileges(ActionContext ac) {
		ServiceContext sc = ac.getServiceContext();
		JSONObject args = ac.getArguments();

		UUID unitId = JsonUtil.getUuid(args, "masterUnitId");
		UUID entityId = JsonUtil.getUuid(args, "masterEntityId");
		DataPrivilegeModel[] data = JsonUtil.getObjectArray(args, "data", DataPrivilegeModel.class);

		UUID[] ids = PrivilegeHome.getService().saveDataPrivileges(sc, unitId, entityId, data);
		return new DataResult().put("ids", ids);
	}

	/**
	 * Deletes the privileges listed in the ids argument, scoped to the masterUnitId and
	 * masterEntityId arguments.
	 */
	@Override
	public DataResult deleteDataPrivileges(ActionContext ac) {
		ServiceContext sc = ac.getServiceContext();
		JSONObject args = ac.getArguments();

		UUID unitId = JsonUtil.getUuid(args, "masterUnitId");
		UUID entityId = JsonUtil.getUuid(args, "masterEntityId");
		UUID[] ids = JsonUtil.getUuidArray(args, "ids");

		PrivilegeHome.getService().deleteDataPrivileges(sc, unitId, entityId, ids);

		return null;
	}

	/**
	 * The unit id is read here from the key unitId, not the masterEntityId key that
	 * prepareUnitPrivilegeList uses. The data object goes to the service unchanged.
	 */
	@Override
	public DataResult saveSlaveUnitPrivilege(ActionContext ac) {
		ServiceContext sc = ac.getServiceContext();
		JSONObject args = ac.getArguments();

		UUID unitId = JsonUtil.getUuid(args, "unitId");
		JSONObject data = JsonUtil.getJsonObject(args, "data");

		PrivilegeHome.getService().saveSlaveUnitPrivilege(sc, unitId, data);

		return null;
	}

	/**
	 * Builds the page from the entityId argument and fixed values, without calling the service.
	 * The loadMethod and saveMethod strings name getUnitAccessFields and setUnitAccessFields in
	 * this class, so those strings must change with any rename.
	 */
	@Override
	public PageResult prepareUnitAccessFieldConfig(ActionContext ac) {
		JSONObject args = ac.getArguments();

		UUID entityId = JsonUtil.getUuid(args, "entityId");
		PageResult result = new PageResult();
		result.putClientValue("entityId", entityId);
		result.putClientValue("leftTitle", TextResourceHome.getText("Public.NotSelected"));
		result.putClientValue("rightTitle", TextResourceHome.getText("Public.Selected"));
		result.putClientValue("loadMethod", "Qs.Privilege.getUnitAccessFields");
		result.putClientValue("saveMethod", "Qs.Privilege.setUnitAccessFields");
		result.putClientValue("closeAfterSave", true);
		result.putClientValue("allowEmpty", true);

		return result;
	}

	/**
	 * Reads entityId as the unit id, matching the value prepareUnitAccessFieldConfig placed on the
	 * page. Every key of the service's JSON is then copied into the result.
	 */
	@Override
	public DataResult getUnitAccessFields(ActionContext ac) {
		ServiceContext sc = ac.getServiceContext();
		JSONObject args = ac.getArguments();

		UUID unitId = JsonUtil.getUuid(args, "entityId");
		JSONObject json = PrivilegeHome.getService().getUnitAccessFieldJson(sc, unitId);
		DataResult result = new DataResult();
		result.putAll(json);
		return result;
	}

	/**
	 * Takes entityId as the unit id, a supports flag, and the selectedValues array as field names.
	 * All three are passed to the service together.
	 */
	@Override
	public DataResult setUnitAccessFields(ActionContext ac) {
		ServiceContext sc = ac.getServiceContext();
		JSONObject args = ac.getArguments();

		UUID unitId = JsonUtil.getUuid(args, "entityId");
		boolean supports = JsonUtil.getBoolean(args, "supports");
		String[] fieldNames = JsonUtil.getStringArray(args, "selectedValues");
		PrivilegeHome.getService().setUnitAccessFields(sc, unitId, supports, fieldNames);

		return null;
	}

	/**
	 * Fills the page entirely from the service's user access field JSON and reads no arguments.
	 */
	@Override
	public PageResult prepareUserAccessFieldConfig(ActionContext ac) {
		ServiceContext sc = ac.getServiceContext();
		PageResult result = new PageResult();
		result.putAllClientValue(PrivilegeHome.getService().getUserAccessFieldJson(sc));
		return result;
	}

	/**
	 * Resolves the unit through a relation. The relationId argument is loaded via RelationHome,
	 * and its getUnitId2 value picks the unit whose fields are returned under fields.
	 */
	@Override
	public DataResult getPrivilegableFields(ActionContext ac) {
		ServiceContext sc = ac.getServiceContext();
		DaoContext dc = ac.getDaoContext();
		JSONObject args = ac.getArguments();

		UUID relationId = JsonUtil.getUuid(args, "relationId");
		UUID unitId = RelationHome.getDao().getItem(dc, relationId).getUnitId2();
		DataResult result = new DataResult();
		result.put("fields", PrivilegeHome.getService().getPriviligableFieldsJson(sc, unitId));
		return result;
	}

	/**
	 * Converts the fields argument into UserAccessFieldModel objects and passes the whole array to
	 * the service.
	 */
	@Override
	public DataResult setUserAccessFields(ActionContext ac) {
		ServiceContext sc = ac.getServiceContext();
		JSONObject args = ac.getArguments();

		UserAccessFieldModel[] fields = JsonUtil.getObjectArray(args, "fields", UserAccessFieldModel.class);
		PrivilegeHome.getService().setUserAccessFields(sc, fields);
		return null;
	}

	/**
	 * Runs Privilege.checkGlobalPrivilege for the current context and the privilegeId argument.
	 * Whenever that check returns normally, the method returns null, so the result carries nothing
	 * from the check.
	 */
	@Override
	public DataResult checkGlobalPrivilege(ActionContext ac) {
		ServiceContext sc = ac.getServiceContext();
		JSONObject args = ac.getArguments();

		UUID privilegeId = JsonUtil.getUuid(args, "privilegeId");
		Privilege.checkGlobalPrivilege(sc, privilegeId);
		return null;
	}

}
