/*
 * Declares bill operations over BillModel entities: combo box items for a unit, sorter data,
 * storing a batch of entity ids under a returned id, and rendering one entity as an HTML bill.
 */
package com.melrivex.quicksilver.report.service;

import com.melrivex.quicksilver.base.service.EntityService;
import com.melrivex.quicksilver.base.type.ServiceContext;
import com.melrivex.quicksilver.report.model.BillModel;

import java.util.UUID;

import org.json.JSONArray;

public interface BillService extends EntityService<BillModel> {

	JSONArray getComboBoxItemsJson(ServiceContext sc, UUID unitId);

	JSONArray getSorterData(ServiceContext ctx);

	UUID setBatchEntityIds(ServiceContext ctx, UUID[] entityIds);

	String processHtmlBill(ServiceContext ctx, UUID billId, UUID entityId);

}
