/*
 * Manages homepage items and the layouts that place them. Create, update and delete require the
 * manage privilege for public and TYPE_OTHER items, and clear the qs_homepage cache after each
 * write. A layout is a format string of rows and column widths, stored as a parameter, plus
 * arrangements that put item ids into numbered regions. The save methods validate and store both,
 * and the config JSON methods join available items with arrangements. getHomepageHtml turns the
 * current user's format and arrangements into HTML tables, building one handler per arranged
 * available item and asking each for its content.
 */
package com.melrivex.quicksilver.homepage.service.impl;

import com.melrivex.common.advanced.cache.CacheHome;
import com.melrivex.common.basic.exception.BusinessException;
import com.melrivex.common.basic.type.ParamSql;
import com.melrivex.common.basic.util.JsonUtil;
import com.melrivex.common.basic.util.MapUtil;
import com.melrivex.common.basic.util.ReflectUtil;
import com.melrivex.common.basic.util.SqlUtil;
import com.melrivex.common.basic.util.StringUtil;
import com.melrivex.quicksilver.base.service.impl.EntityServiceImpl;
import com.melrivex.quicksilver.base.type.DaoContext;
import com.melrivex.quicksilver.base.type.ServiceContext;
import com.melrivex.quicksilver.chart.ChartHome;
import com.melrivex.quicksilver.chart.ChartParameterHome;
import com.melrivex.quicksilver.chart.model.ChartModel;
import com.melrivex.quicksilver.chart.model.ChartParameterModel;
import com.melrivex.quicksilver.constant.QsParameter;
import com.melrivex.quicksilver.constant.QsPrivilege;
import com.melrivex.quicksilver.handler.homepage.ChartHomepageItemHandler;
import com.melrivex.quicksilver.handler.homepage.QuerySchemaHomepageItemHandler;
import com.melrivex.quicksilver.handler.homepage.ReportHomepageItemHandler;
import com.melrivex.quicksilver.homepage.HomepageItemHome;
import com.melrivex.quicksilver.homepage.dao.HomepageItemDao;
import com.melrivex.quicksilver.homepage.model.ArrangementModel;
import com.melrivex.quicksilver.homepage.model.GraphHomepageModel;
import com.melrivex.quicksilver.homepage.model.HomepageItemModel;
import com.melrivex.quicksilver.homepage.service.HomepageItemService;
import com.melrivex.quicksilver.homepage.type.HomepageItemHandler;
import com.melrivex.quicksilver.misc.MiscHome;
import com.melrivex.quicksilver.page.PageHome;
import com.melrivex.quicksilver.parameter.ParameterHome;
import com.melrivex.quicksilver.privilege.Privilege;
import com.melrivex.quicksilver.query.QuerySchemaHome;
import com.melrivex.quicksilver.report.ReportParameterHome;
import com.melrivex.quicksilver.report.model.ReportParameterModel;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

public class HomepageItemServiceImpl extends EntityServiceImpl<HomepageItemModel>
		implements HomepageItemService {

	/**
	 * Maps an item's edit id to the icon path sent to the client; an edit id not listed here gets
	 * a null lookup result.
	 */
	private static final Map<UUID, String> iconMap = MapUtil.newMap(
			HomepageItemHome.TYPE_QUERY, "quicksilver/image/unit/QuerySchema.png",
			HomepageItemHome.TYPE_CHART, "quicksilver/image/unit/Chart.png",
			HomepageItemHome.TYPE_REPORT, "quicksilver/image/unit/Report.png",
			HomepageItemHome.TYPE_OTHER, "quicksilver/image/16/NewWindow.png");

	public HomepageItemServiceImpl() {
		super(HomepageItemHome.UNIT_ID, HomepageItemModel.class);
	}

	@Override
	public UUID create(ServiceContext sc, HomepageItemModel item) {
		// Public or TYPE_OTHER items need the manage privilege; the owner is then set to the
		// caller whatever the body holds.
		checkManagePrivilegeIfNecessary(sc, item);
		item.setUserId(sc.getUserId());
		// The base create is called with access checks turned off, so the privilege check above is
		// the gate applied here.
		UUID id = super.create(sc.notCheckAccess(), item);
		// Each write in this class clears the whole qs_homepage cache afterwards.
		CacheHome.getCache("qs_homepage").clear();
		return id;
	}

	@Override
	public void delete(ServiceContext sc, UUID itemId) {
		DaoContext dc = sc.getDaoContext();
		// The stored item is loaded first because only it tells whether the item being deleted is
		// public or of type TYPE_OTHER.
		checkManagePrivilegeIfNecessary(sc, HomepageItemHome.getDao().getItem(dc, itemId));
		super.delete(sc, itemId);
		CacheHome.getCache("qs_homepage").clear();
	}

	@Override
	public void update(ServiceContext sc, UUID itemId, HomepageItemModel item) {
		DaoContext dc = sc.getDaoContext();
		// The privilege rule is applied to the item as currently stored and as it will be saved.
		HomepageItemModel stored = HomepageItemHome.getDao().getItem(dc, itemId);
		checkManagePrivilegeIfNecessary(sc, stored);
		// The body may hold only the changed fields, so it is laid over a copy of the stored item.
		HomepageItemModel saved = new HomepageItemModel(stored);
		saved.putAll(item);
		// Checking the merged copy stops a private item being made public without the privilege;
		// the first check stops editing an item that already is public.
		checkManagePrivilegeIfNecessary(sc, saved);
		// The base update receives the body as sent, with access checks off.
		super.update(sc.notCheckAccess(), itemId, item);
		CacheHome.getCache("qs_homepage").clear();
	}

	private void checkManagePrivilegeIfNecessary(ServiceContext sc, HomepageItemModel item) {
		// Example: a private TYPE_QUERY item needs no check, while a private TYPE_OTHER item or
		// any public item needs HOMEPAGE_MANAGE.
		boolean needCheck = (item.isPublic() || item.getEditId().equals(HomepageItemHome.TYPE_OTHER));
		if (needCheck && !Privilege.hasGlobalPrivilege(sc, QsPrivilege.HOMEPAGE_MANAGE)) {
			throw new BusinessException("Qs.Homepage.CannotSetPublic");
		}
	}

	@Override
	public ParamSql getWhereSql(ServiceContext sc, UUID privilegeTypeId) {
		// When the base filter restricts rows, the caller's own private items are OR-ed in so they
		// stay reachable; an empty base filter is returned unchanged.
		ParamSql where = super.getWhereSql(sc, privilegeTypeId);
		if (!ParamSql.isEmpty(where)) {
			ParamSql user = new ParamSql("FPublic = 0 and FUserId = ?", sc.getUserId());
			where = SqlUtil.join(new ParamSql[] { where, user }, "or");
		}
		return where;
	}

	@Override
	protected void validate(ServiceContext sc, UUID itemId, HomepageItemModel item) {
		DaoContext dc = sc.getDaoContext();
		UUID chartId = item.getChartId();
		// The chart is loaded once because both the public check and the parameter check below use
		// it.
		ChartModel chart = (chartId == null ? null : ChartHome.getDao().getItem(dc, chartId));

		// A public item may only point at a query schema and a chart that are themselves public.
		if (item.isPublic()) {
			UUID schemaId = item.getQuerySchemaId();
			if (schemaId != null) {
				if (!QuerySchemaHome.getDao().getItem(dc, schemaId).isPublic()) {
					throw new BusinessException("Qs.Homepage.RelateEntityNotPublic");
				}
			}
			if (chart != null && !chart.isPublic()) {
				throw new BusinessException("Qs.Homepage.RelateEntityNotPublic");
			}
		}
		if (chart != null) {
			// Special charts whose handle type is Page are rejected outright.
			if (chart.isSpecial() && chart.getHandleType().equals("Page")) {
				throw new BusinessException("Qs.Homepage.PageChartNotAllowed");
			}
			List<ChartParameterModel> list = ChartParameterHome.getDao().getVisibleItems(dc, chartId);
			// Every visible required chart parameter must carry a default value; the first one
			// without a default is named in the error.
			for (ChartParameterModel parameter : list) {
				if (parameter.isRequired() && StringUtil.isEmpty(parameter.getDefaultValue())) {
					throw new BusinessException("Qs.Homepage.ChartParameterNoDefaultValue", parameter.getName());
				}
			}
		}
		UUID reportId = item.getReportId();
		if (reportId != null) {
			List<ReportParameterModel> list = ReportParameterHome.getDao().getVisibleItems(dc, reportId);
			// Report parameters follow the same default-value rule as chart parameters.
			for (ReportParameterModel parameter : list) {
				if (parameter.isRequired() && StringUtil.isEmpty(parameter.getDefaultValue())) {
					throw new BusinessException("Qs.Homepage.ReportParameterNoDefaultValue", parameter.getName());
				}
			}
		}
	}

	private void validateFormat(String format) {
		// Rows are separated by commas; each row is either plain numbers joined by colons, or px
		// widths and stars joined by colons. For example 30:70,100 and 200px:* pass, while
		// 30:200px fails because one row cannot mix the two kinds.
		String rowPattern = "(\\d+(\\:\\d+)*|(\\d+px|\\*)(\\:(\\d+px|\\*))*)";
		String pattern = '^' + rowPattern + "(," + rowPattern + ")*$";
		if (!Pattern.compile(pattern).matcher(format).matches()) {
			throw new BusinessException("Qs.Homepage.InvalidFormat", format);
		}
	}

	@Override
	public JSONArray getSystemConfigItemsJson(ServiceContext sc) {
		DaoContext dc = sc.getDaoContext();
		HomepageItemDao dao = HomepageItemHome.getDao();
		// The system variant reads the system-wide items and layout, and the user variant below
		// reads the caller's own.
		List<HomepageItemModel> items = dao.getSystemAvailableItems(dc);
		List<ArrangementModel> arrangements = dao.getSystemArrangements(dc);
		return getConfigItemsJson(items, arrangements);
	}

	@Override
	public JSONArray getUserConfigItemsJson(ServiceContext sc) {
		DaoContext dc = sc.getDaoContext();
		HomepageItemDao dao = HomepageItemHome.getDao();
		// Available items depend on the user and their roles, while arrangements are read for the
		// user alone.
		List<HomepageItemModel> items = dao.getUserAvailableItems(dc, sc.getUserId(), sc.getRoleIds());
		List<ArrangementModel> arrangements = dao.getUserArrangements(dc, sc.getUserId());
		return getConfigItemsJson(items, arrangements);
	}

	/**
	 * Builds the layout-editor list. Arranged items come first, in arrangement order and with
	 * their region; then every available item that is not arranged follows, with visible false and
	 * region 0.
	 */
	private JSONArray getConfigItemsJson(List<HomepageItemModel> items, List<ArrangementModel> arrangements) {
		JSONArray json = new JSONArray();

		Map<UUID, HomepageItemModel> itemMap = new HashMap<UUID, HomepageItemModel>();
		for (HomepageItemModel item : items) {
			itemMap.put(item.getId(), item);
		}

		Set<UUID> visibleIds = new HashSet<>();
		for (ArrangementModel arrangement : arrangements) {
			UUID itemId = arrangement.getHomepageItemId();
			// Arranged ids are remembered so the second loop adds only items that were not listed
			// here.
			visibleIds.add(itemId);
			HomepageItemModel item = itemMap.get(itemId);
			// An arrangement whose item is not in the available list produces no entry.
			if (item != null) {
				JSONObject object = getConfigItemJson(item, true, arrangement.getRegion());
				json.put(object);
			}
		}
		for (HomepageItemModel item : items) {
			UUID itemId = item.getId();
			if (!visibleIds.contains(itemId)) {
				JSONObject object = getConfigItemJson(item, false, 0);
				json.put(object);
			}
		}
		return json;
	}

	@Override
	public JSONObject getItemJson(ServiceContext sc, UUID itemId) {
		DaoContext dc = sc.getDaoContext();
		// Returns the same fields as an editor entry, minus region and visible.
		HomepageItemModel item = HomepageItemHome.getDao().getItem(dc, itemId);
		JSONObject object = new JSONObject();
		JsonUtil.put(object, "id", item.getId());
		JsonUtil.put(object, "text", item.getName());
		JsonUtil.put(object, "icon", iconMap.get(item.getEditId()));
		JsonUtil.put(object, "isPublic", item.isPublic());
		JsonUtil.put(object, "height", item.getDefaultContentHeight());
		return object;
	}

	private JSONObject getConfigItemJson(HomepageItemModel item, boolean visible, int region) {
		JSONObject object = new JSONObject();
		JsonUtil.put(object, "id", item.getId());
		JsonUtil.put(object, "text", item.getName());
		JsonUtil.put(object, "icon", iconMap.get(item.getEditId()));
		JsonUtil.put(object, "region", region);
		JsonUtil.put(object, "visible", visible);
		JsonUtil.put(object, "isPublic", item.isPublic());
		JsonUtil.put(object, "height", item.getDefaultContentHeight());
		return object;
	}

	@Override
	public void saveSystemConfig(ServiceContext sc, String format, ArrangementModel[] arrangements) {
		// The system layout needs HOMEPAGE_MANAGE, and the format is validated before anything is
		// written, so an invalid format writes nothing.
		if (!Privilege.hasGlobalPrivilege(sc, QsPrivilege.HOMEPAGE_MANAGE)) {
			throw new BusinessException("Qs.Homepage.CannotSetPublic");
		}
		validateFormat(format);
		DaoContext dc = sc.getDaoContext();
		// The format goes into the QsHomepageFormat system parameter with access checks off, then
		// the arrangements are passed to the DAO.
		ParameterHome.getService().setSystemParameter(sc.notCheckAccess(), "QsHomepageFormat", format);
		HomepageItemHome.getDao().setSystemArrangements(dc, arrangements);
	}

	@Override
	public void saveUserConfig(ServiceContext sc, String format, ArrangementModel[] arrangements) {
		// Any caller may save a layout of their own; the format goes into their QsHomepageFormat
		// user parameter and the arrangements are stored under their user id.
		validateFormat(format);
		DaoContext dc = sc.getDaoContext();
		ParameterHome.getService().setUserParameter(sc, "QsHomepageFormat", format);
		HomepageItemHome.getDao().setUserArrangements(dc, sc.getUserId(), arrangements);
	}

	@Override
	public void deleteUserConfig(ServiceContext sc) {
		// Removes the user's format parameter and sets an empty arrangement array for the user.
		ParameterHome.getService().deleteUserParameter(sc, "QsHomepageFormat");
		DaoContext dc = sc.getDaoContext();
		HomepageItemHome.getDao().setUserArrangements(dc, sc.getUserId(), new ArrangementModel[0]);
	}

	@Override
	public JSONObject getGraphHomepageJson(ServiceContext sc) {
		DaoContext dc = sc.getDaoContext();
		GraphHomepageModel model = HomepageItemHome.getDao().getGraphHomepage(dc);
		// When no graph homepage is saved, an empty object is returned.
		if (model == null) {
			return new JSONObject();
		}
		JSONObject json = MiscHome.getDao().getGraphJson(dc, model.getId());
		JSONArray nodes = json.optJSONArray("nodes");
		if (nodes != null) {
			// Each node whose data has a pageId gets the matching pageCode added, with one page
			// lookup per such node.
			for (int i = nodes.length() - 1; i >= 0; i--) {
				JSONObject node = nodes.optJSONObject(i);
				JSONObject data = node.optJSONObject("data");
				if (data != null && data.has("pageId")) {
					UUID pageId = JsonUtil.getUuid(data, "pageId");
					String pageCode = PageHome.getDao().getItem(dc, pageId).getCode();
					JsonUtil.put(data, "pageCode", pageCode);
				}
			}
		}
		// Layout settings from the model are put onto the stored graph JSON last.
		JsonUtil.put(json, "nodeWidth", model.getNodeWidth());
		JsonUtil.put(json, "nodeHeight", model.getNodeHeight());
		JsonUtil.put(json, "lineWidth", model.getLineWidth());
		JsonUtil.put(json, "lineColor", model.getLineColor());
		JsonUtil.put(json, "backgroundImage", model.getBackgroundImage());
		return json;
	}

	@Override
	public UUID saveGraphHomepageConfig(ServiceContext sc, JSONObject data, boolean setHomepage) {
		// Needs HOMEPAGE_MANAGE; the model is saved first so its returned id can key the raw graph
		// JSON.
		Privilege.checkGlobalPrivilege(sc, QsPrivilege.HOMEPAGE_MANAGE);
		GraphHomepageModel ghm = new GraphHomepageModel(data);
		DaoContext dc = sc.getDaoContext();
		UUID id = HomepageItemHome.getDao().saveGraphHomepage(dc, ghm);
		MiscHome.getDao().saveGraphJson(dc, id, data);
		// When requested, the system parameter QsAutoOpenPages is set to Qs.GraphHomepage.
		if (setHomepage) {
			String value = "Qs.GraphHomepage";
			ParameterHome.getService().setSystemParameter(sc.notCheckAccess(), "QsAutoOpenPages", value);
		}
		return id;
	}

	@Override
	public String getHomepageHtml(ServiceContext sc) {
		// Handlers are built up front and grouped by region number.
		Map<Integer, List<HomepageItemHandler>> map = handleHomepageItems(sc);
		StringBuilder sb = new StringBuilder(10240);
		String format = QsParameter.getUserHomapageFormat(sc.getUserId());
		// Regions are numbered from 1 across all rows in order. Format 50:50,100 gives regions 1
		// and 2 in the first row and region 3 in the second.
		int region = 0;
		for (String row : StringUtil.split(format, ",")) {
			int count = 0;
			StringBuilder tableHtml = new StringBuilder(1024);
			tableHtml.append("<table class=HomepageTable><tr>");
			for (String width : StringUtil.split(row, ":")) {
				region++;
				tableHtml.append("<td class=HomepageZone valign=top style='width:").append(width);
				// A width without px gets a percent sign, so 50 becomes width:50% while 200px
				// stays as is.
				if (!width.endsWith("px")) {
					tableHtml.append("%");
				}
				tableHtml.append("'>");

				List<HomepageItemHandler> list = map.get(region);
				if (list != null) {
					count += list.size();
					fillRegionHtml(list, tableHtml);
				}

				tableHtml.append("</td>");
			}
			tableHtml.append("</tr></table>");
			// A row whose regions hold no items is left out entirely; its regions were still
			// counted, so later region numbers do not shift.
			if (count > 0) {
				sb.append(tableHtml);
			}
		}
		return sb.toString();
	}

	/**
	 * Returns, for each region number, handlers for the user's arranged items in arrangement
	 * order; arrangements naming items not in the user's available list are skipped.
	 */
	private Map<Integer, List<HomepageItemHandler>> handleHomepageItems(ServiceContext sc) {
		DaoContext dc = sc.getDaoContext();
		HomepageItemDao dao = HomepageItemHome.getDao();

		Map<UUID, HomepageItemModel> itemMap = new HashMap<UUID, HomepageItemModel>();
		List<HomepageItemModel> items = dao.getUserAvailableItems(dc, sc.getUserId(), sc.getRoleIds());
		for (HomepageItemModel item : items) {
			itemMap.put(item.getId(), item);
		}

		Map<Integer, List<HomepageItemHandler>> map = new HashMap<Integer, List<HomepageItemHandler>>();
		List<ArrangementModel> arrangements = dao.getUserArrangements(dc, sc.getUserId());
		for (ArrangementModel arrangement : arrangements) {
			HomepageItemModel item = itemMap.get(arrangement.getHomepageItemId());
			if (item == null) {
				continue;
			}
			int region = arrangement.getRegion();
			if (!map.containsKey(region)) {
				map.put(region, new ArrayList<HomepageItemHandler>());
			}
			List<HomepageItemHandler> list = map.get(region);

			// Query, chart and report items have fixed handlers. Any other edit id is built by
			// reflection from the item's handler class name, which must have a constructor taking
			// ServiceContext and HomepageItemModel.
			UUID editId = item.getEditId();
			if (editId.equals(HomepageItemHome.TYPE_QUERY)) {
				list.add(new QuerySchemaHomepageItemHandler(sc, item));
			} else if (editId.equals(HomepageItemHome.TYPE_CHART)) {
				list.add(new ChartHomepageItemHandler(sc, item));
			} else if (editId.equals(HomepageItemHome.TYPE_REPORT)) {
				list.add(new ReportHomepageItemHandler(sc, item));
			} else {
				Class<HomepageItemHandler> c = ReflectUtil.getClass(item.getHandlerClassName());
				Constructor<HomepageItemHandler> constructor = ReflectUtil.getConstructor(c, ServiceContext.class,
						HomepageItemModel.class);
				list.add(ReflectUtil.newInstance(constructor, sc, item));
			}
		}
		return map;
	}

	/**
	 * Each handler yields an outer div keyed by item id, an optional inline script, and a content
	 * div sized to the handler's height in px.
	 */
	private void fillRegionHtml(List<HomepageItemHandler> handlers, StringBuilder sb) {
		if (handlers == null) {
			return;
		}
		for (HomepageItemHandler handler : handlers) {
			UUID itemId = handler.getItemId();
			String item = "Homepage.items['" + itemId + "']";
			boolean visible = handler.isContentVisible();
			int height = handler.getContentHeight();
			sb.append("<div _mark='HomepageItem' class='HomepageItem QsBorder' id='").append(itemId).append("'>\n");

			// With a tool bar, the script registers the item under Homepage.items and calls
			// Homepage.addToolBar with the tool bar JSON and the visible flag.
			boolean hasToolBar = handler.hasToolBar();
			if (hasToolBar) {
				sb.append("\t<script>\n");
				sb.append("\t\t").append(item).append(" = {id:'" + itemId + "'};\n");
				sb.append("\t\t").append(item).append(".toolBar = Jui.basic.ToolBar.create();\n");
				sb.append("\t\tHomepage.addToolBar('").append(itemId).append("', ");
				sb.append(handler.getToolBarJson()).append(", ");
				sb.append(visible).append(");\n");
				sb.append("\t</script>\n");
			}

			// The content div gets a top border only under a tool bar, and is hidden with
			// display:none when its content is not visible.
			String className = (hasToolBar ? "HomepageItemContent QsTopBorder" : "HomepageItemContent");
			sb.append("\t<div class='" + className + "' id='BlockContent-").append(itemId).append("'");
			sb.append(" style='height:").append(height).append("px");
			sb.append(visible ? "" : ";display:none");
			sb.append("'>\n");
			sb.append(handler.getContentHtml());
			sb.append("\t</div>\n");

			sb.append("</div>\n");
		}
	}

}
