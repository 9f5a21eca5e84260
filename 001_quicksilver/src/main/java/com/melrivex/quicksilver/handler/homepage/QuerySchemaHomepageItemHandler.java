/*
 * Renders a homepage tile that shows the rows of a stored query schema. The constructor resolves
 * everything the tile needs: the schema, its unit, the unit's homepage list layout and the page
 * the tile opens. getContentHtml and getToolBarJson then only read those fields, plus a title JSON
 * fetched per call. The HTML is a script that sets properties on this tile's client-side
 * Homepage.items entry and then asks Homepage.createQuerySchemaList to build the list. Toolbar
 * entries name client handlers by string.
 */
package com.melrivex.quicksilver.handler.homepage;

import com.melrivex.common.basic.util.JsonUtil;
import com.melrivex.quicksilver.base.type.DaoContext;
import com.melrivex.quicksilver.base.type.ServiceContext;
import com.melrivex.quicksilver.homepage.HomepageItemHome;
import com.melrivex.quicksilver.homepage.model.HomepageItemModel;
import com.melrivex.quicksilver.i18n.TextResourceHome;
import com.melrivex.quicksilver.layout.ListHome;
import com.melrivex.quicksilver.layout.service.ListService;
import com.melrivex.quicksilver.page.PageHome;
import com.melrivex.quicksilver.page.model.PageModel;
import com.melrivex.quicksilver.query.QuerySchemaHome;
import com.melrivex.quicksilver.query.model.QuerySchemaModel;
import com.melrivex.quicksilver.unit.UnitHome;
import com.melrivex.quicksilver.unit.model.UnitModel;

import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

public class QuerySchemaHomepageItemHandler extends BaseHomepageItemHandler {
    private UUID schemaId = null;
    private QuerySchemaModel schema = null;
    private UUID listId = null;
    private UnitModel unit = null;
    private PageModel page = null;
    private boolean showTotalCount;

    public QuerySchemaHomepageItemHandler(ServiceContext sc, HomepageItemModel item) {
        super(sc, item);

        DaoContext dc = sc.getDaoContext();
        this.schemaId = item.getQuerySchemaId();
        // The schema is found by the id stored on the homepage item. getUnitId is called on the
        // result straight away, so a schema must exist for that id.
        this.schema = QuerySchemaHome.getDao().getItem(dc, schemaId);

        UUID unitId = this.schema.getUnitId();
        this.unit = UnitHome.getDao().getItem(dc, unitId);
        // The list layout is looked up by the schema's unit together with the homepage page id.
        // Its id is later used for the title JSON and is also passed to the client.
        this.listId = ListHome.getDao().getItem(dc, unitId, HomepageItemHome.PAGE_ID).getId();
        this.showTotalCount = item.isShowTotalCount();

        // Page fallback: a page id on the item is tried first with optItem. If there is no id, or
        // no page is found, the page whose code is the unit code plus ".List" is used. For
        // example, unit code "Order" gives "Order.List". The chosen page supplies tabTitle and
        // pageCode.
        if (item.getPageId() != null) {
            page = PageHome.getDao().optItem(dc, item.getPageId());
        }
        if (page == null) {
            page = PageHome.getDao().getItem(dc, unit.getCode() + ".List");
        }
    }

    @Override
    public int getContentHeight() {
        // Fixed height of 50; it does not change with rowCount or showTotalCount.
        return 50;
    }

    @Override
    public String getContentHtml() {
        ListService service = ListHome.getService();
        // The column title JSON is fetched on every render rather than stored in the constructor.
        JSONObject titleJson = service.getTitleJson(getServiceContext(), listId);

        // A JavaScript expression naming this tile's entry in Homepage.items. Each assignment
        // below sets a property on it. createQuerySchemaList comes after all of them so it can
        // read every property.
        String item = "Homepage.items['" + getItemId() + "']";
        StringBuilder sb = new StringBuilder();
        sb.append("\n");
        sb.append("<script>\n");
        sb.append("\t").append(item).append(".schemaId = '").append(schema.getId()).append("';\n");
        sb.append("\t").append(item).append(".unitCode = '").append(unit.getCode()).append("';\n");
        sb.append("\t").append(item).append(".unitIcon = '").append(unit.getIcon()).append("';\n");
        sb.append("\t").append(item).append(".tabTitle = '").append(page.getTitle()).append("';\n");
        sb.append("\t").append(item).append(".pageCode = '").append(page.getCode()).append("';\n");
        // rowCount, showTotalCount and titleJson are written unquoted, as a number, a boolean and
        // a JSON literal. Ids, codes, the icon and the title are wrapped in single quotes.
        sb.append("\t").append(item).append(".rowCount = ").append(getItem().getRowCount()).append(";\n");
        sb.append("\t").append(item).append(".listId = '").append(listId).append("';\n");
        sb.append("\t").append(item).append(".showTotalCount = ").append(showTotalCount).append(";\n");
        sb.append("\t").append(item).append(".titleJson = ").append(titleJson).append(";\n");
        sb.append("\t").append(item).append(".refresh = Homepage.refreshQuerySchemaItem;\n");
        sb.append("\tHomepage.createQuerySchemaList('").append(getItemId()).append("');\n");
        sb.append("</script>\n");

        return sb.toString();
    }

    @Override
    public JSONObject getToolBarJson() {
        // The left side holds a link with the item's name that expands the tile. It also holds a
        // Label control named Count that has no text.
        JSONArray left = new JSONArray();
        JSONObject item = new JSONObject();
        JsonUtil.put(item, "control", "Link");
        JsonUtil.put(item, "text", getItem().getName());
        JsonUtil.put(item, "onclick", "Homepage.doQuerySchemaItemExpand");
        left.put(item);

        item = new JSONObject();
        JsonUtil.put(item, "control", "Label");
        JsonUtil.put(item, "name", "Count");
        left.put(item);

        // The right side holds View and Refresh buttons whose captions come from localized text
        // keys.
        JSONArray right = new JSONArray();
        item = new JSONObject();
        JsonUtil.put(item, "control", "Button");
        JsonUtil.put(item, "icon", "quicksilver/image/16/Open.png");
        JsonUtil.put(item, "text", TextResourceHome.getText("Public.View"));
        JsonUtil.put(item, "onclick", "Homepage.doQuerySchemaItemOpen");
        right.put(item);

        item = new JSONObject();
        JsonUtil.put(item, "control", "Button");
        JsonUtil.put(item, "icon", "quicksilver/image/16/Refresh.png");
        JsonUtil.put(item, "text", TextResourceHome.getText("Public.Refresh"));
        JsonUtil.put(item, "onclick", "Homepage.doQuerySchemaItemRefresh");
        right.put(item);

        JSONObject json = new JSONObject();
        JsonUtil.put(json, "left", left);
        JsonUtil.put(json, "right", right);
        return json;
    }

    @Override
    public boolean isContentVisible() {
        return false;
    }
}
