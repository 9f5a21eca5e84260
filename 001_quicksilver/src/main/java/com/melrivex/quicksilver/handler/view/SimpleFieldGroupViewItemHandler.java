/*
 * Renders a field group view item as a client-side script call. The item's content font size is
 * wrapped in a JSON object and passed, together with the inherited field group data, to
 * EntityView.generateSimpleFieldGroup. The surrounding block gets a fixed no-padding CSS class.
 */
package com.melrivex.quicksilver.handler.view;

import com.melrivex.common.advanced.db.dataset.Record;
import com.melrivex.common.basic.util.JsonUtil;
import com.melrivex.quicksilver.base.type.ServiceContext;
import com.melrivex.quicksilver.layout.model.ViewItemModel;
import com.melrivex.quicksilver.unit.util.PlaceHolderContext;

import java.util.UUID;

import org.json.JSONObject;

public class SimpleFieldGroupViewItemHandler extends BaseViewItemHandler {

	public SimpleFieldGroupViewItemHandler(ServiceContext sc, PlaceHolderContext phc, ViewItemModel item, UUID entityId,
			Record entity) {
		super(sc, phc, item, entityId, entity);
	}

	@Override
	public String getContentClass() {
		return "BlockContent BlockContentNoPadding";
	}

	@Override
	public String getContentHtml() {
		JSONObject info = new JSONObject();
		JsonUtil.put(info, "contentFontSize", getItem().getContentFontSize());

		StringBuilder sb = new StringBuilder();
		sb.append("<script>");
		sb.append("EntityView.generateSimpleFieldGroup(");
		sb.append(info).append(", ");
		// Appended verbatim as the second script argument, so it must already be a valid script
		// expression.
		sb.append(getFieldGroupData());
		sb.append(")");
		sb.append("</script>");

		return sb.toString();
	}

}
