/*
 * Renders a homepage tile for the current user's work items. The list layout id belongs to the
 * work-item unit's homepage list; it is looked up on first use and then kept for the rest of this
 * handler's life. getContentHtml emits a script that sets the tile's refresh function and creates
 * a client list. The list is single-select and single-page, with double-click and entity-box
 * handlers. The script then loads the column titles; no row data is written here. The toolbar has
 * an expand link, a Count label, and Open and Refresh buttons.
 */
package com.melrivex.quicksilver.handler.homepage;

import com.melrivex.common.basic.util.JsonUtil;
import com.melrivex.quicksilver.base.type.DaoContext;
import com.melrivex.quicksilver.base.type.ServiceContext;
import com.melrivex.quicksilver.homepage.HomepageItemHome;
import com.melrivex.quicksilver.homepage.model.HomepageItemModel;
import com.melrivex.quicksilver.i18n.TextResourceHome;
import com.melrivex.quicksilver.layout.ListHome;
import com.melrivex.quicksilver.wfinstance.WorkItemHome;

import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

public class WorkItemHomepageItemHandler extends BaseHomepageItemHandler {
    public static final int DEFAULT_ROW_COUNT = 10;

    /**
     * Cached layout id. It stays null until getListId first runs.
     */
    private UUID listId = null;

    public WorkItemHomepageItemHandler(ServiceContext sc, HomepageItemModel item) {
        super(sc, item);
    }

    @Override
    public int getContentHeight() {
        return 50;
    }

    /**
     * Lazy lookup. The first call queries the list dao with the work-item unit and the homepage
     * page id. Later calls return the stored id without touching the database.
     */
    private UUID getListId() {
        if (listId == null) {
            DaoContext dc = getServiceContext().getDaoContext();
            listId = ListHome.getDao().getItem(dc, WorkItemHome.UNIT_ID, HomepageItemHome.PAGE_ID).getId();
        }
        return listId;
    }

    @Override
    public String getContentHtml() {
        ServiceContext sc = getServiceContext();
        JSONObject titleJson = ListHome.getService().getTitleJson(sc, getListId());

        String item = "Homepage.items['" + getItemId() + "']";
        StringBuilder sb = new StringBuilder();
        sb.append("\n");
        sb.append("<script>\n");
        // refresh is set before the list exists. It is a reference to a client function, not a
        // call.
        sb.append("\t").append(item).append(".refresh = Homepage.refreshTodoItem;\n");

        // The option fragments are appended without newlines, so they join into one object
        // literal. The embedded tabs are ordinary whitespace inside it.
        sb.append("\t").append(item).append(".list = Jui.option.List.create({");
        sb.append("\t\tshowRowNumber:false,");
        sb.append("\t\tselectionMode:'single',");
        sb.append("\t\tmultiPage:false,");
        sb.append("\t\tondoubleclick:Homepage.doTodoItemDoubleClick,");
        sb.append("\t\tentityBoxViewHandler:Homepage.doTodoListEntityBoxView");
        sb.append("\t});\n");

        // Titles are loaded only after create has assigned .list, because loadTitle is called on
        // that property.
        sb.append("\t").append(item).append(".list.loadTitle(").append(titleJson).append(");\n");
        sb.append("</script>\n");
        return sb.toString();
    }

    @Override
    public JSONObject getToolBarJson() {
        JSONArray left = new JSONArray();
        JSONObject item = new JSONObject();
        JsonUtil.put(item, "control", "Link");
        JsonUtil.put(item, "text", getItem().getName());
        JsonUtil.put(item, "onclick", "Homepage.doTodoItemExpand");
        left.put(item);

        item = new JSONObject();
        JsonUtil.put(item, "control", "Label");
        JsonUtil.put(item, "name", "Count");
        left.put(item);

        JSONArray right = new JSONArray();
        item = new JSONObject();
        JsonUtil.put(item, "control", "Button");
        JsonUtil.put(item, "icon", "quicksilver/image/16/Open.png");
        // The Open caption uses the key Qs.ToolItem.Open, whereas the query-schema tile labels its
        // equivalent button with Public.View.
        JsonUtil.put(item, "text", TextResourceHome.getText("Qs.ToolItem.Open"));
        JsonUtil.put(item, "onclick", "Homepage.doTodoItemOpen");
        right.put(item);

        item = new JSONObject();
        JsonUtil.put(item, "control", "Button");
        JsonUtil.put(item, "icon", "quicksilver/image/16/Refresh.png");
        JsonUtil.put(item, "text", TextResourceHome.getText("Public.Refresh"));
        JsonUtil.put(item, "onclick", "Homepage.doTodoItemRefresh");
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
