/*
 * Serves the homepage actions by reading the service context and arguments from the ActionContext
 * and, in most methods, delegating the work to the service held by HomepageItemHome. Page
 * preparers put values into a PageResult, while save and delete calls forward the parsed arguments
 * and return null. The service must be registered in HomepageItemHome before any delegating method
 * runs.
 */
package com.melrivex.quicksilver.homepage.action.impl;

import com.melrivex.common.basic.util.JsonUtil;
import com.melrivex.quicksilver.base.action.impl.EntityActionImpl;
import com.melrivex.quicksilver.base.type.ActionContext;
import com.melrivex.quicksilver.base.type.DataResult;
import com.melrivex.quicksilver.base.type.PageResult;
import com.melrivex.quicksilver.base.type.ServiceContext;
import com.melrivex.quicksilver.constant.QsParameter;
import com.melrivex.quicksilver.constant.QsPrivilege;
import com.melrivex.quicksilver.homepage.HomepageItemHome;
import com.melrivex.quicksilver.homepage.action.HomepageItemAction;
import com.melrivex.quicksilver.homepage.model.ArrangementModel;
import com.melrivex.quicksilver.homepage.model.HomepageItemModel;
import com.melrivex.quicksilver.privilege.Privilege;

import java.util.UUID;

import org.json.JSONObject;

public class HomepageItemActionImpl extends EntityActionImpl<HomepageItemModel> implements HomepageItemAction {

	/**
	 * Binds the generic entity actions to the homepage unit id and model class.
	 */
	public HomepageItemActionImpl() {
		super(HomepageItemHome.UNIT_ID, HomepageItemModel.class);
	}

	@Override
	public PageResult prepareHomepage(ActionContext ac) {
		ServiceContext sc = ac.getServiceContext();
		PageResult result = new PageResult();
		// Only this flag goes to the client; the html below is built by the service whatever the
		// privilege is.
		boolean hasManagePrivilege = Privilege.hasGlobalPrivilege(sc, QsPrivilege.HOMEPAGE_MANAGE);
		result.putClientValue("hasManagePrivilege", hasManagePrivilege);
		result.putServerValue("html", HomepageItemHome.getService().getHomepageHtml(sc));
		return result;
	}

	@Override
	public PageResult prepareGraphHomepage(ActionContext ac) {
		ServiceContext sc = ac.getServiceContext();
		PageResult result = new PageResult();
		result.putAllClientValue(HomepageItemHome.getService().getGraphHomepageJson(sc));
		return result;
	}

	@Override
	public PageResult prepareGraphHomepageConfig(ActionContext ac) {
		ServiceContext sc = ac.getServiceContext();
		PageResult result = new PageResult();
		// Fills the page from the same service JSON as prepareGraphHomepage, so both pages start
		// from identical values.
		result.putAllClientValue(HomepageItemHome.getService().getGraphHomepageJson(sc));
		return result;
	}

	@Override
	public DataResult saveGraphHomepageConfig(ActionContext ac) {
		ServiceContext sc = ac.getServiceContext();
		JSONObject args = ac.getArguments();
		JSONObject data = JsonUtil.getJsonObject(args, "data");
		// A missing setHomepage argument counts as false.
		boolean setHomepage = JsonUtil.getBoolean(args, "setHomepage", false);
		HomepageItemHome.getService().saveGraphHomepageConfig(sc, data, setHomepage);
		return null;
	}

	@Override
	public PageResult prepareGraphHomepageItem(ActionContext ac) {
		// Returns an empty result without any service call or context lookup.
		return new PageResult();
	}

	@Override
	public PageResult prepareSystemConfig(ActionContext ac) {
		ServiceContext sc = ac.getServiceContext();
		PageResult result = new PageResult();
		// The system format comes from a global parameter, while the user variant below reads it
		// by the user id.
		result.putClientValue("format", QsParameter.getSystemHomapageFormat());
		result.putClientValue("items", HomepageItemHome.getService().getSystemConfigItemsJson(sc));
		return result;
	}

	@Override
	public PageResult prepareUserConfig(ActionContext ac) {
		ServiceContext sc = ac.getServiceContext();
		PageResult result = new PageResult();
		result.putClientValue("format", QsParameter.getUserHomapageFormat(sc.getUserId()));
		result.putClientValue("items", HomepageItemHome.getService().getUserConfigItemsJson(sc));
		return result;
	}

	@Override
	public DataResult saveUserConfig(ActionContext ac) {
		ServiceContext sc = ac.getServiceContext();
		JSONObject args = ac.getArguments();
		String format = JsonUtil.getString(args, "format");
		// Items arrive as a JSON array mapped onto ArrangementModel objects, parsed the same way
		// as in the system configuration save.
		ArrangementModel[] arrangements = JsonUtil.getObjectArray(args, "items", ArrangementModel.class);
		HomepageItemHome.getService().saveUserConfig(sc, format, arrangements);
		return null;
	}

	@Override
	public DataResult deleteUserConfig(ActionContext ac) {
		ServiceContext sc = ac.getServiceContext();
		// Only the service context is passed, so the service decides from that context whose
		// configuration is removed.
		HomepageItemHome.getService().deleteUserConfig(sc);
		return null;
	}

	@Override
	public DataResult saveSystemConfig(ActionContext ac) {
		ServiceContext sc = ac.getServiceContext();
		JSONObject args = ac.getArguments();
		String format = JsonUtil.getString(args, "format");
		ArrangementModel[] arrangements = JsonUtil.getObjectArray(args, "items", ArrangementModel.class);
		HomepageItemHome.getService().saveSystemConfig(sc, format, arrangements);
		return null;
	}
	
	@Override
	public DataResult getItemJson(ActionContext ac) {
		ServiceContext sc = ac.getServiceContext();
		JSONObject args=ac.getArguments();
		UUID entityId=JsonUtil.getUuid(args, "entityId");
		JSONObject json=HomepageItemHome.getService().getItemJson(sc, entityId);
		// Copies every key of the service's item JSON into the returned data result.
		return new DataResult().putAll(json);
	}
}
