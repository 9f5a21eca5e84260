/*
 * Serves bill requests. Each handler reads its arguments from the ActionContext JSON and calls the
 * bill DAO or service held in BillHome. Page handlers fill client values for a page, and data
 * handlers return plain key-value results. Generic entity handling is inherited, bound to the bill
 * unit.
 */
package com.melrivex.quicksilver.report.action.impl;

import com.melrivex.common.basic.util.JsonUtil;
import com.melrivex.quicksilver.base.action.impl.EntityActionImpl;
import com.melrivex.quicksilver.base.type.ActionContext;
import com.melrivex.quicksilver.base.type.DaoContext;
import com.melrivex.quicksilver.base.type.DataResult;
import com.melrivex.quicksilver.base.type.PageResult;
import com.melrivex.quicksilver.base.type.ServiceContext;
import com.melrivex.quicksilver.constant.QsParameter;
import com.melrivex.quicksilver.report.BillHome;
import com.melrivex.quicksilver.report.action.BillAction;
import com.melrivex.quicksilver.report.model.BillModel;
import com.melrivex.quicksilver.unit.UnitHome;
import com.melrivex.quicksilver.unit.model.UnitModel;

import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

public class BillActionImpl extends EntityActionImpl<BillModel> implements BillAction {
	
	/**
	 * Binds the inherited entity handling to the bill unit id and model class.
	 */
	public BillActionImpl() {
		super(BillHome.UNIT_ID, BillModel.class);
	}

	@Override
	public PageResult preparePick(ActionContext ac) {
		ServiceContext sc = ac.getServiceContext();
		JSONObject args = ac.getArguments();
		UUID unitId = JsonUtil.getUuid(args, "unitId");
		UUID entityId = JsonUtil.getUuid(args, "entityId");
		JSONArray json = BillHome.getService().getComboBoxItemsJson(sc, unitId);
		PageResult result = new PageResult();
		result.putClientValue("unitId", unitId);
		result.putClientValue("entityId", entityId);
		result.putClientValue("billItemsJson", json);
		return result;
	}

	@Override
	public PageResult prepareShow(ActionContext ac) {
		DaoContext dc = ac.getDaoContext();
		JSONObject args = ac.getArguments();
		UUID billId = JsonUtil.getUuid(args, "billId");
		// entityId and batchId are optional and default to null, while billId is read without a
		// default.
		UUID entityId = JsonUtil.getUuid(args, "entityId", null);
		UUID batchId = JsonUtil.getUuid(args, "batchId", null);
		BillModel bill = BillHome.getDao().getItem(dc, billId);
		PageResult result = new PageResult();
		result.putClientValue("billId", billId);
		result.putClientValue("entityId", entityId);
		result.putClientValue("batchId", batchId);
		result.putServerValue("solutionScriptFile", QsParameter.getReportSolutionScriptFile());
		result.putClientValue("templateFile", bill.getTemplateFile());
		result.putClientValue("isHtml", bill.isHtml());
		// With no single entity, the page also gets the code and name of the unit the bill belongs
		// to, found through the bill's unit id.
		if (entityId == null) {
			UnitModel unit = UnitHome.getDao().getItem(dc, bill.getUnitId());
			result.putClientValue("unitCode", unit.getCode());
			result.putClientValue("unitName", unit.getName());
		}
		return result;
	}

	@Override
	public DataResult getDefaultItem(ActionContext ac) {
		DaoContext dc = ac.getDaoContext();
		JSONObject args = ac.getArguments();
		UUID unitId = JsonUtil.getUuid(args, "unitId");
		// Looks up the unit's default bill and returns only its id and template file.
		BillModel bill = BillHome.getDao().getDefaultItem(dc, unitId);
		DataResult result = new DataResult();
		result.put("billId", bill.getId());
		result.put("templateFile", bill.getTemplateFile());
		return result;
	}

	@Override
	public DataResult setBatchEntityIds(ActionContext ac) {
		ServiceContext sc = ac.getServiceContext();
		JSONObject args = ac.getArguments();
		// Hands the entity ids to the service, which returns a batch id; prepareShow can later
		// take that id as batchId.
		UUID[] entityIds = JsonUtil.getUuidArray(args, "entityIds");
		UUID batchId = BillHome.getService().setBatchEntityIds(sc, entityIds);
		DataResult result = new DataResult();
		result.put("batchId", batchId);
		return result;
	}

	@Override
	protected JSONArray getSorterData(ActionContext ac) {
		ServiceContext sc = ac.getServiceContext();
		return BillHome.getService().getSorterData(sc);
	}

	@Override
	public PageResult prepareHtmlBill(ActionContext ac) {
		ServiceContext sc = ac.getServiceContext();
		JSONObject args = ac.getArguments();
		UUID billId = JsonUtil.getUuid(args, "billId");
		UUID entityId = JsonUtil.getUuid(args, "entityId");
		// The service renders the bill for one entity to an HTML string, and the page returns it
		// as-is.
		String html = BillHome.getService().processHtmlBill(sc, billId, entityId);
		return new PageResult().setHtml(html);
	}

}
