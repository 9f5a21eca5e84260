/*
 * Renders a field group view item as a table by emitting a script tag that calls
 * EntityView.generateTableFieldGroup, with the item's column count and content font size as its
 * first argument.
 */
package com.melrivex.quicksilver.handler.view;

import com.melrivex.common.advanced.db.dataset.Record;
import com.melrivex.common.basic.util.JsonUtil;
import com.melrivex.quicksilver.base.type.ServiceContext;
import com.melrivex.quicksilver.layout.model.ViewItemModel;
import com.melrivex.quicksilver.unit.util.PlaceHolderContext;

import java.util.UUID;

import org.json.JSONObject;

public class TableFieldGroupViewItemHandler extends BaseViewItemHandler {

	public TableFieldGroupViewItemHandler(ServiceContext sc, PlaceHolderContext phc, ViewItemModel item, UUID entityId,
			Record entity) {
		super(sc, phc, item, entityId, entity);
	}

	@Override
	public String getContentHtml() {
		JSONObject info = new JSONObject();
		JsonUtil.put(info, "columnCount", getItem().getColumnCount());
		JsonUtil.put(info, "contentFontSize", getItem().getContentFontSize());

		StringBuilder sb = new StringBuilder();
		// With a column count of 3 and font size 12 this yields
		// <script>EntityView.generateTableFieldGroup({"columnCount":3,"contentFontSize":12},
		// ...)</script>; key order inside the object is not fixed.
		sb.append("<script>EntityView.generateTableFieldGroup(");
		sb.append(info).append(", ");
		sb.append(getFieldGroupData());
		sb.append(")</script>");

		return sb.toString();
	}

}
