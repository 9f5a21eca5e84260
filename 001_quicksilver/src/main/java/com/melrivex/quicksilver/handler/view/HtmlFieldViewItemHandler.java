/*
 * View item handler that shows the HTML stored in the entity field named by the view item, and
 * hides itself when that field is empty.
 */
package com.melrivex.quicksilver.handler.view;

import com.melrivex.common.advanced.db.dataset.Record;
import com.melrivex.common.basic.util.StringUtil;
import com.melrivex.quicksilver.base.type.ServiceContext;
import com.melrivex.quicksilver.layout.model.ViewItemModel;
import com.melrivex.quicksilver.unit.util.PlaceHolderContext;

import java.util.UUID;

/**
 * 视图Html字段类型处理类
 */
public class HtmlFieldViewItemHandler extends BaseViewItemHandler {

    public HtmlFieldViewItemHandler(ServiceContext sc, PlaceHolderContext phc, ViewItemModel item, UUID entityId, Record entity) {

        super(sc, phc, item, entityId, entity);
    }

    public boolean isVisible() {

        return !StringUtil.isEmpty(getEntity().getString(getItem().getHtmlField()));
    }

    public String getContentHtml() {

        String content = getEntity().getString(getItem().getHtmlField());

        // 在每个 &nbsp; 之后允许断行
        String replaced = StringUtil.replace(content, "&nbsp;", "&nbsp;<wbr>");
        
        // Wraps the result in an HtmlContent div; for example, a&nbsp;b becomes a&nbsp;<wbr>b
        // before wrapping.
        return "<div class=HtmlContent>" + replaced + "</div>";
    }
}
