/*
 * Service for bill entities. Create, update and delete go through the base entity service and then
 * clear the whole "qs_bill" cache. The read methods turn DAO results into JSON, both for combo
 * boxes and for a two-level sorter. saveIndex stores the order chosen in that sorter, keeping only
 * the bill rows. processHtmlBill renders one bill for one entity by collecting the bill's report
 * data configurations and passing them to the report service.
 */
package com.melrivex.quicksilver.report.service.impl;

import com.melrivex.common.advanced.cache.CacheHome;
import com.melrivex.common.basic.util.ArrayUtil;
import com.melrivex.common.basic.util.JsonUtil;
import com.melrivex.quicksilver.base.service.impl.EntityServiceImpl;
import com.melrivex.quicksilver.base.type.DaoContext;
import com.melrivex.quicksilver.base.type.ServiceContext;
import com.melrivex.quicksilver.constant.QsPrivilege;
import com.melrivex.quicksilver.privilege.Privilege;
import com.melrivex.quicksilver.report.BillHome;
import com.melrivex.quicksilver.report.ReportDataHome;
import com.melrivex.quicksilver.report.ReportHome;
import com.melrivex.quicksilver.report.model.BillModel;
import com.melrivex.quicksilver.report.model.ReportDataModel;
import com.melrivex.quicksilver.report.service.BillService;
import com.melrivex.quicksilver.unit.UnitHome;
import com.melrivex.quicksilver.unit.model.UnitModel;
import com.melrivex.quicksilver.unit.util.PlaceHolderContext;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

public class BillServiceImpl extends EntityServiceImpl<BillModel> implements BillService {
	public BillServiceImpl() {
		super(BillHome.UNIT_ID, BillModel.class);
	}

	@Override
	public UUID create(ServiceContext sc, BillModel bill) {
		UUID billId = super.create(sc, bill);
		
		// The cache is cleared only after the base create returns, so a create that throws leaves
		// the cache as it was. The whole cache is dropped, not a single entry.
		CacheHome.getCache("qs_bill").clear();
		
		return billId;
	}
	
	@Override
	public void delete(ServiceContext sc, UUID billId) {
		super.delete(sc, billId);
		
		CacheHome.getCache("qs_bill").clear();
	}
	
	@Override
	public void update(ServiceContext sc, UUID billId, BillModel bill) {
		super.update(sc, billId, bill);
		
		CacheHome.getCache("qs_bill").clear();
	}
	
	@Override
	public JSONArray getComboBoxItemsJson(ServiceContext sc, UUID unitId) {
		DaoContext dc = sc.getDaoContext();
		
		JSONArray json = new JSONArray();
		// Each visible bill of the unit becomes a {value: id, text: name} object, in the order the
		// DAO returns them.
		for (BillModel bill : BillHome.getDao().getVisibleItems(dc, unitId)) {
			JSONObject item = new JSONObject();
			JsonUtil.put(item, "value", bill.getId());
			JsonUtil.put(item, "text", bill.getName());
			json.put(item);
		}
		return json;
	}
	
	@Override
	public JSONArray getSorterData(ServiceContext sc) {
		DaoContext dc = sc.getDaoContext();
		JSONArray json = new JSONArray();
		// This starts as null so the first bill always adds a unit heading, because equals(null)
		// is false.
		UUID currentUnitId = null;
		for (BillModel bill : BillHome.getDao().getItemsForSorter(dc)) {
			// A level-1 unit row is added each time a bill's unit differs from the previous
			// bill's. For example, bills A and B of unit U1 followed by C of U2 give U1, A, B, U2,
			// C. A unit repeats if its bills are not returned next to each other.
			if (!bill.getUnitId().equals(currentUnitId)) {
				currentUnitId = bill.getUnitId();
				UnitModel unit = UnitHome.getDao().getItem(dc, currentUnitId);
				JSONObject item = new JSONObject();
				JsonUtil.put(item, "value", unit.getId());
				JsonUtil.put(item, "text", unit.getName());
				JsonUtil.put(item, "level", 1);
				json.put(item);
			}
			JSONObject item = new JSONObject();
			JsonUtil.put(item, "value", bill.getId());
			JsonUtil.put(item, "text", bill.getName());
			JsonUtil.put(item, "level", 2);
			json.put(item);
		}
		return json;
	}
	
	@Override
	public void saveIndex(ServiceContext sc, UUID[] entityIds, int[] indices, int[]levels, String[] serials) {
		// The privilege check runs before anything is read or written.
		Privilege.checkGlobalPrivilege(sc, QsPrivilege.BILL_MANAGE);
		DaoContext dc = sc.getDaoContext();
		
		List<UUID> list = new ArrayList<UUID>();
		for (int i = 0; i < entityIds.length; i++) {
			// Level-1 rows are the unit headings from getSorterData, so only level-2 bill ids are
			// kept, in the order submitted, and that becomes the saved order. levels must be at
			// least as long as entityIds.
			if (levels[i] == 2) {
				list.add(entityIds[i]);
			}
		}
		
		BillHome.getDao().saveIndex(dc, ArrayUtil.toArray(UUID.class, list), null);
	}
	
	@Override
	public UUID setBatchEntityIds(ServiceContext sc, UUID[] entityIds) {
		DaoContext dc = sc.getDaoContext();
		
		return BillHome.getDao().setBatchEntityIds(dc, entityIds);
	}
	
	@Override
	public String processHtmlBill(ServiceContext sc, UUID billId, UUID entityId) {
		DaoContext dc = sc.getDaoContext();
		
		BillModel bill = BillHome.getDao().getItem(dc, billId);
		PlaceHolderContext context = new PlaceHolderContext(sc);
		context.setValue("entityId", entityId);
		// The placeholder "entity" is resolved against the unit that owns the bill, with entityId
		// as the record.
		context.setEntity("entity", bill.getUnitId(), entityId);
		// The bill's data configurations are first evaluated into a data map, and the template
		// file is then filled from that map and the same context.
		List<ReportDataModel> dataConfigs = ReportDataHome.getDao().getBillItems(dc, billId);
		Map<String, Object> data = ReportHome.getService().getHtmlReportData(sc, context, dataConfigs);
		return ReportHome.getService().getHtmlReportContent(sc, context, data, bill.getTemplateFile());
	}
}
