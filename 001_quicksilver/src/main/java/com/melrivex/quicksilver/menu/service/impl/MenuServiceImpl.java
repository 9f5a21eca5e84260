/*
 * Manages the menu tree: it creates, updates and deletes menu entries, clears the menu caches
 * after each change and turns menu rows into JSON for the navigation tree, the workbench, role and
 * workbench configuration dialogs, module dropdowns and SQL export. The navigation path runs from
 * getMenuJson through the inherited getTreeJson into getTreeItemJson and getMenuData, which builds
 * each node's click action. A context attribute set only inside getMenuJson tells getTreeItemJson
 * to expand virtual items whose children come from a Java routine or a SQL query. Flat row lists
 * ordered by tree serial are rebuilt into nested JSON by the recursive fill methods, which walk
 * the list by tree level. It also renders a module name as a vertical PNG, cached per language and
 * module.
 */
package com.melrivex.quicksilver.menu.service.impl;

import com.melrivex.common.advanced.cache.CacheHome;
import com.melrivex.common.advanced.cache.annotation.CacheResult;
import com.melrivex.common.advanced.db.dataset.DataSet;
import com.melrivex.common.advanced.transaction.annotation.Transaction;
import com.melrivex.common.basic.constant.BasicExceptionCode;
import com.melrivex.common.basic.exception.BusinessException;
import com.melrivex.common.basic.exception.SystemException;
import com.melrivex.common.basic.type.ParamSql;
import com.melrivex.common.basic.util.Closer;
import com.melrivex.common.basic.util.JsonUtil;
import com.melrivex.common.basic.util.ReflectUtil;
import com.melrivex.common.basic.util.StringUtil;
import com.melrivex.quicksilver.application.Configuration;
import com.melrivex.quicksilver.base.service.impl.TreeEntityServiceImpl;
import com.melrivex.quicksilver.base.type.DaoContext;
import com.melrivex.quicksilver.base.type.ServiceContext;
import com.melrivex.quicksilver.i18n.TextResourceHome;
import com.melrivex.quicksilver.layout.ExportHome;
import com.melrivex.quicksilver.menu.MenuHome;
import com.melrivex.quicksilver.menu.MenuNumberHome;
import com.melrivex.quicksilver.menu.dao.MenuDao;
import com.melrivex.quicksilver.menu.model.MenuModel;
import com.melrivex.quicksilver.menu.service.MenuService;
import com.melrivex.quicksilver.menu.type.SubMenuRoutine;
import com.melrivex.quicksilver.page.PageHome;
import com.melrivex.quicksilver.page.model.PageModel;
import com.melrivex.quicksilver.privilege.Privilege;
import com.melrivex.quicksilver.privilege.PrivilegeTypeHome;
import com.melrivex.quicksilver.query.QuerySchemaHome;
import com.melrivex.quicksilver.query.model.QuerySchemaModel;
import com.melrivex.quicksilver.unit.UnitHome;
import com.melrivex.quicksilver.unit.model.UnitModel;
import com.melrivex.quicksilver.unit.util.PlaceHolderContext;
import com.melrivex.quicksilver.unit.util.PlaceHolderUtil;
import com.melrivex.quicksilver.user.RoleHome;
import com.melrivex.quicksilver.user.UserHome;
import com.melrivex.quicksilver.util.SqlPair;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Transparency;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MenuServiceImpl extends TreeEntityServiceImpl<MenuModel> implements MenuService {
	private static final Logger logger = LoggerFactory.getLogger(MenuServiceImpl.class);

	/**
	 * Relation id checked in getDefaultItem; when a menu is created under this relation, the
	 * master entity id is read as a page id.
	 */
	public static final UUID RELATION_PAGE_MENU = UUID.fromString("8cdf5a03-eb6a-4601-9163-781dc82d2d7c");

	/**
	 * Key of the service-context attribute that switches on the expansion of virtual menu items in
	 * getTreeItemJson.
	 */
	private static final String ATTRIBUTE_SHOW_VIRTUAL = "ExpandMenuItem";

	public MenuServiceImpl() {
		super(MenuHome.UNIT_ID, MenuModel.class);
	}

	@Override
	@Transaction(propagation = 4)
	public void initialize(ServiceContext sc) {
		logger.info("Initializing menu...");
		// A read-only application skips the license update, so no database write is tried.
		if (Configuration.isReadOnly()) {
			logger.info("Passed initializing menu: application is readonly.");
			return;
		}
		DaoContext dc = sc.getDaoContext();
		// Marks as unlicensed the menu ids that the current license lists as not licensed.
		MenuHome.getDao().setLicenseStatus(dc, Configuration.getLicense().getMenuIdsNotLicensed());
		logger.info("Finished initializing menu.");
	}

	@Override
	public MenuModel getItem(ServiceContext sc, String code) {
		DaoContext dc = sc.getDaoContext();
		return MenuHome.getDao().getItem(dc, code);
	}

	@Override
	protected UUID doCreate(ServiceContext sc, MenuModel entity) {
		// Validation runs before the insert, so a sub query schema is rejected without writing
		// anything.
		validateSchema(sc, entity);
		UUID entityId = super.doCreate(sc, entity);
		// The cached data in the qs_menu region, such as the module text images, is dropped so it
		// is rebuilt from the new tree.
		CacheHome.getCache("qs_menu").clear();
		return entityId;
	}

	@Override
	protected void doUpdate(ServiceContext sc, UUID entityId, MenuModel entity) {
		validateSchema(sc, entity);
		super.doUpdate(sc, entityId, entity);
		CacheHome.getCache("qs_menu").clear();
		// An update or delete can change menu numbers as well, so the qs_menunumber region is
		// cleared too.
		CacheHome.getCache("qs_menunumber").clear();
	}

	@Override
	protected void doDelete(ServiceContext sc, UUID entityId) {
		super.doDelete(sc, entityId);
		CacheHome.getCache("qs_menu").clear();
		CacheHome.getCache("qs_menunumber").clear();
	}

	/**
	 * Rejects a menu whose query schema has a parent, so only top-level query schemas can be
	 * chosen; a menu with no schema passes.
	 */
	private void validateSchema(ServiceContext sc, MenuModel entity) {
		DaoContext dc = sc.getDaoContext();
		if (entity.getQuerySchemaId() != null) {
			QuerySchemaModel schema = QuerySchemaHome.getDao().getItem(dc, entity.getQuerySchemaId());
			if (schema.getParentId() != null) {
				throw new BusinessException("Qs.Menu.CannotSelectSubQuerySchema");
			}
		}
	}

	@Override
	public MenuModel getDefaultItem(ServiceContext sc, UUID relationId, UUID masterEntityId, MenuModel initData) {
		//会为菜单设置图标、名称和父ID
		MenuModel menu = super.getDefaultItem(sc, relationId, masterEntityId, initData);
		// When a menu is created from a page, it takes the page's icon and title, and its parent
		// becomes the module of the page's unit if the page has a unit.
		if (RELATION_PAGE_MENU.equals(relationId) && masterEntityId != null) {
			DaoContext dc = sc.getDaoContext();
			PageModel page = PageHome.getDao().getItem(dc, masterEntityId);
			menu.setIcon(page.getIcon());
			menu.setName(page.getTitle());
			if (page.getUnitId() != null) {
				UnitModel unit = UnitHome.getDao().getItem(dc, page.getUnitId());
				menu.setParentId(unit.getModuleId());
			}
		}
		return menu;
	}

	@Override
	public JSONArray getMenuJson(ServiceContext sc) {
		// Builds the full tree from the root (null parent) and then fills in the workbench
		// module's children, which are not stored under it.
		JSONArray json = getMenuJson(sc, null);

		// 处理在应用首页的JSON中处理工作台模块
		JSONArray workbenchJson = getWorkbenchJson(sc);

		// Searches the second level of the tree for the workbench module and stops at the first
		// match; if there is none, the tree is returned unchanged.
		for (int i = json.length() - 1; i >= 0; i--) {
			JSONObject module = json.optJSONObject(i);
			JSONArray subModules = module.optJSONArray("children");
			if (subModules != null) {
				for (int j = subModules.length() - 1; j >= 0; j--) {
					JSONObject subModule = subModules.optJSONObject(j);
					if (MenuHome.WORKBENCH.equals(JsonUtil.getUuid(subModule, "id"))) {
						JsonUtil.put(subModule, "children", workbenchJson);
						return json;
					}
				}
			}
		}

		return json;
	}

	@Override
	public JSONArray getMenuJson(ServiceContext sc, UUID parentId) {
		// 处理在真正进入“工作台”模块时返回工作台模块应该显示的内容。
		// 该函数除在应用首页的JSON中处理工作台模块之外，还会在用户单击工作台模块时在浏览器中调用。
		if (MenuHome.WORKBENCH.equals(parentId)) {
			return getWorkbenchJson(sc);
		}

		DaoContext dc = sc.getDaoContext();
		// Administrators pass null role ids instead of their own roles.
		UUID[] roleIds = sc.isAdministrator() ? null : sc.getRoleIds();
		DataSet<MenuModel> ds = MenuHome.getDao().getSubMenus(dc, parentId, roleIds);
		try {
			// The flag is set only for this tree build and removed in finally, so later calls on
			// the same context, even after an exception, do not expand virtual items.
			sc.setAttribute(ATTRIBUTE_SHOW_VIRTUAL, true);
			return getTreeJson(sc, ds);
		} finally {
			sc.removeAttribute(ATTRIBUTE_SHOW_VIRTUAL);
		}
	}

	/**
	 * Builds the click action of a node: an external URL with its open mode, a client function
	 * name, or a page reference with a title and arguments. It returns null when the type's
	 * required value is empty or the referenced page row is missing.
	 */
	private JSONObject getMenuData(DaoContext dc, MenuModel item) {
		UUID pageId = item.getUuid("FPageId");
		String type = item.getString("FType");
		if ("ExternalPage".equals(type)) {
			String url = item.getString("FExternalPageUrl");
			if (!StringUtil.isEmpty(url)) {
				JSONObject data = new JSONObject();
				JsonUtil.put(data, "page", url);
				JsonUtil.put(data, "openMode", item.getString("FOpenMode"));
				return data;
			}
		} else if ("Function".equals(type)) {
			String function = item.getFunctionName();
			if (!StringUtil.isEmpty(function)) {
				JSONObject data = new JSONObject();
				JsonUtil.put(data, "function", function);
				return data;
			}
		} else {
			if (pageId != null) {
				PageModel page = PageHome.getDao().optItem(dc, pageId);
				if (page == null) {
					logger.error("menu page not found. id={}", pageId);
					return null;
				}
				JSONObject data = new JSONObject();
				// A page with code "Qs.Foo" is opened as "Qs.Foo.page".
				JsonUtil.put(data, "page", page.getCode() + ".page");

				String tabTitleSource = item.getTabTitleSource();
				if ("PageTitle".equals(tabTitleSource)) {
					JsonUtil.put(data, "title", page.getTitle());
				} else if ("Custom".equals(tabTitleSource)) {
					JsonUtil.put(data, "title", item.getTabTitle());
				}

				String arguments = item.getArguments();
				if (item.isAlwaysOpenNewTab()) {
					JsonUtil.put(data, "openNewTab", true);
				}
				// Stored arguments are parsed first; the three flags below are then merged into
				// that same args object, which ensureJsonObject creates if none was stored.
				if (!StringUtil.isEmpty(arguments)) {
					JsonUtil.put(data, "args", JsonUtil.parse(arguments));
				}
				if (item.isQueryFormHidden()) {
					JsonUtil.put(JsonUtil.ensureJsonObject(data, "args"), "hideLeftZone", true);
				}
				UUID schemaId = item.getQuerySchemaId();
				if (schemaId != null) {
					JsonUtil.put(JsonUtil.ensureJsonObject(data, "args"), "schemaId", schemaId);
				}
				if (item.isQuerySchemaLocked()) {
					JsonUtil.put(JsonUtil.ensureJsonObject(data, "args"), "hasQuerySchemaBox", false);
				}
				return data;
			}
		}
		return null;
	}

	@Override
	protected JSONObject getTreeItemJson(ServiceContext sc, MenuModel item,
			TreeEntityServiceImpl.TreeItemJsonFiller filter) {
		DaoContext dc = sc.getDaoContext();
		JSONObject json = new JSONObject();
		JsonUtil.put(json, "id", item.getId());
		JsonUtil.put(json, "text", item.getName());
		JsonUtil.put(json, "icon", item.getIcon());
		JsonUtil.put(json, "data", getMenuData(dc, item));
		// Every node carries id, text, icon, its action data and replaceByChildren; children are
		// added only for virtual items and only while the expansion flag is set.
		JsonUtil.put(json, "replaceByChildren", item.isReplaceByChildren());

		// 根据需要解析并展开“虚拟”菜单项
		if (Boolean.TRUE.equals(sc.getAttribute(ATTRIBUTE_SHOW_VIRTUAL))) {
			Iterable<MenuModel> subMenus = null;
			String subMenuSource = item.getSubMenuSource();
			String subMenuRoutine = item.getSubMenuRoutine();
			// A JavaClass source names a SubMenuRoutine class that is instantiated by reflection;
			// a Sql source is parsed into a data source and SQL, its placeholders are filled with
			// this item bound as "entity", and the query runs as parameters.
			if ("JavaClass".equals(subMenuSource)) {
				SubMenuRoutine routine = ReflectUtil.newInstance(SubMenuRoutine.class, subMenuRoutine);
				subMenus = routine.getSubMenus(item.getId());
			} else if ("Sql".equals(subMenuSource)) {
				SqlPair pair = new SqlPair(subMenuRoutine);
				PlaceHolderContext ctx = new PlaceHolderContext(sc);
				ctx.setEntity("entity", item);
				ParamSql ps = PlaceHolderUtil.replaceForSql(pair.getSql(), ctx);
				MenuDao dao = MenuHome.getDao();
				subMenus = dao.getSubMenus(dc, pair.getDataSource(), ps.getSql(), ps.getParameterArray());
			}

			// With any other source, or none, subMenus stays null and the node gets no children
			// key.
			if (subMenus != null) {
				JSONArray children = new JSONArray();
				for (MenuModel subMenu : subMenus) {
					children.put(getTreeItemJson(sc, subMenu));
				}
				JsonUtil.put(json, "children", children);
			}
		}

		return json;
	}

	// 获取虚拟模块“工作台”应该显示的内容
	private JSONArray getWorkbenchJson(ServiceContext sc) {
		DaoContext dc = sc.getDaoContext();
		MenuDao dao = MenuHome.getDao();
		DataSet<MenuModel> menus = dao.getWorkbenchItems(dc, sc.getUserId(), sc.getRoleIds());
		JSONArray json = new JSONArray();
		JSONArray children = null;
		MenuModel module = null;
		// Keeps the part of the workbench's tree serial before the first dot, its top-level
		// segment.
		String myWorkSerial = dao.getItem(dc, MenuHome.WORKBENCH).getTreeSerial().replaceAll("\\..*", "");
		// Groups the user's workbench items under the module they belong to; this relies on rows
		// arriving grouped by that module, because a new module node is started whenever the top
		// serial differs from the previous one.
		for (MenuModel menu : menus) {
			String serial = menu.getTreeSerial();

			// For serial "A.B.C" the top serial is "A"; if "A" is the workbench's own top segment,
			// it becomes "A.B", so items in that branch group under their second-level module.
			int index = serial.indexOf(".");
			String topSerial = serial.substring(0, index);
			if (topSerial.equals(myWorkSerial)) {
				topSerial = serial.substring(0, serial.indexOf(".", index + 1));
			}

			if (module == null || !module.getTreeSerial().equals(topSerial)) {
				module = dao.getItemByTreeSerial(dc, topSerial);
				children = new JSONArray();
				JSONObject item = getTreeItemJson(sc, module);
				JsonUtil.put(item, "children", children);
				json.put(item);
			}

			JSONObject itemJson = getTreeItemJson(sc, menu);
			// Items with a custom tab title show that title in the workbench instead of the menu
			// name.
			if ("Custom".equals(menu.getTabTitleSource())) {
				JsonUtil.put(itemJson, "text", menu.getTabTitle());
			}
			children.put(itemJson);
		}

		// A fixed last entry opens the workbench configuration page; its label comes from the text
		// resources, so it follows the language.
		JSONObject data = new JSONObject();
		JsonUtil.put(data, "page", "Qs.User.Workbench.page");
		JsonUtil.put(data, "title", TextResourceHome.getText("Qs.Menu.WorkbenchConfig"));

		JSONObject item = new JSONObject();
		JsonUtil.put(item, "name", TextResourceHome.getText("Qs.Menu.WorkbenchConfig"));
		JsonUtil.put(item, "text", TextResourceHome.getText("Qs.Menu.WorkbenchConfig"));
		JsonUtil.put(item, "icon", "quicksilver/image/16/Config.png");
		JsonUtil.put(item, "data", data);
		json.put(item);
		return json;
	}

	@Override
	public void addPageToMenu(ServiceContext sc, UUID pageId, UUID moduleId) {
		DaoContext dc = sc.getDaoContext();
		MenuModel menu = new MenuModel();
		menu.setName(PageHome.getDao().getItem(dc, pageId).getName());
		menu.setPageId(pageId);
		menu.setParentId(moduleId);
		menu.setEnabled(true);
		menu.setLicensed(true);
		// A large index, after which the tree serials are recomputed so the new entry takes its
		// place among the module's children.
		menu.setIndex(999999);
		MenuHome.getDao().insert(dc, menu);
		MenuHome.getDao().refreshTreeSerial(dc);
	}

	@Override
	public JSONArray getModuleDropdownJson(ServiceContext sc) {
		DaoContext dc = sc.getDaoContext();
		JSONArray json = new JSONArray();
		// Only enabled, licensed menus at levels 1 and 2 are read, ordered by tree serial, so each
		// level-2 row follows its level-1 parent.
		String[] select = new String[] { "FId", "FName", "FTreeLevel" };
		String where = "FLicensed = 1 and FEnabled = 1 and FTreeLevel in (1, 2)";
		String[] order = new String[] { "FTreeSerial" };
		JSONArray items = null;
		for (MenuModel module : MenuHome.getDao().getItems(dc, select, where, order)) {
			// A level-1 row opens a new group, and the following level-2 rows are added to the
			// items of the group opened most recently.
			if (module.getTreeLevel() == 1) {
				JSONObject group = new JSONObject();
				items = new JSONArray();
				JsonUtil.put(group, "title", module.getName());
				JsonUtil.put(group, "items", items);
				json.put(group);
			} else {
				JSONObject item = new JSONObject();
				JsonUtil.put(item, "value", module.getId());
				JsonUtil.put(item, "text", module.getName());
				items.put(item);
			}
		}
		return json;
	}

	@Override
	public void processOnEntityUnitCreate(ServiceContext sc, UnitModel unit) {
		// Slave units get no menu of their own.
		if (unit.isSlaveUnit()) {
			// 从单元不用添加菜单
			return;
		}

		DaoContext dc = sc.getDaoContext();
		// A unit with code "Order" needs a page "Order.List"; if that page does not exist, the
		// unit cannot be created.
		String pageCode = unit.getCode() + ".List";
		UUID pageId = PageHome.getDao().getPageId(dc, pageCode);
		if (pageId == null) {
			throw new BusinessException("Qs.Unit.MainListPageNotExist", pageCode);
		}

		MenuModel menu = new MenuModel();
		menu.setName(unit.getName());
		menu.setIcon(unit.getIcon());
		menu.setPageId(pageId);
		menu.setParentId(unit.getModuleId());
		menu.setEnabled(true);
		menu.setLicensed(true);
		menu.setIndex(999999);
		MenuHome.getDao().insert(dc, menu);
		MenuHome.getDao().refreshTreeSerial(dc);
	}

	@Override
	public void processOnEntityUnitUpdate(ServiceContext sc, UnitModel oldUnit, UnitModel newUnit) {
		DaoContext dc = sc.getDaoContext();
		// 根据实体单元的属性来增加或删除菜单
		if (newUnit.isSlaveUnit() && !oldUnit.isSlaveUnit()) {
			// 如果由主改为从，删除单元列表页面的相关菜单
			UUID pageId = PageHome.getDao().getPageId(dc, newUnit.getCode() + ".List");
			if (pageId != null) {
				// Removes every menu that points to the unit's list page, then recomputes the tree
				// serials.
				MenuHome.getDao().deleteByPage(dc, pageId);
				MenuHome.getDao().refreshTreeSerial(dc);
			}
		} else if (!newUnit.isSlaveUnit() && oldUnit.isSlaveUnit()) {
			// 如果由从改为主，添加单元列表页面相关菜单
			processOnEntityUnitCreate(sc, newUnit);
		}
	}

	@Override
	public JSONArray getRoleMenuConfigJson(ServiceContext sc, UUID roleId) {
		DaoContext dc = sc.getDaoContext();
		MenuDao dao = MenuHome.getDao();
		Set<UUID> roleMenuIds = new HashSet<>();
		for (UUID menuId : dao.getRoleMenuIds(dc, roleId)) {
			roleMenuIds.add(menuId);
		}

		// The whole licensed and enabled tree is listed, and the role's current menus are marked
		// checked.
		String where = "FLicensed = 1 and FEnabled = 1 and FTreeLevel > 0";
		DataSet<MenuModel> menus = dao.getItemsForTree(dc, null, 0, where);
		JSONArray json = new JSONArray();
		fillTreeJson(json, menus, 0, roleMenuIds);
		return json;
	}

	@Override
	public JSONArray getTreeJsonForExport(ServiceContext sc) {
		DaoContext dc = sc.getDaoContext();
		DataSet<MenuModel> menus = MenuHome.getDao().getItemsForTree(dc, null, 0, "FTreeLevel > 0");
		JSONArray json = new JSONArray();
		fillTreeJson(json, menus, 0, null);
		return json;
	}

	/**
	 * Rebuilds nesting from a flat list ordered by tree serial and returns how many rows it used.
	 * There must be a row at start; its level sets the level of this call. For levels [1,2,2,1],
	 * the call at row 0 recurses at row 1, which takes rows 1 and 2 and stops at row 3, returning
	 * 2; the outer index moves to 2, the loop moves it on to 3, and the call returns 4.
	 */
	private int fillTreeJson(JSONArray json, DataSet<MenuModel> menus, int start, Set<UUID> set) {
		int count = menus.size();
		int level = menus.get(start).getInt("FTreeLevel");
		int index;
		for (index = start; index < count; index++) {
			// A row shallower than this level belongs to an ancestor, so this call ends there.
			if (menus.get(index).getInt("FTreeLevel") < level) {
				break;
			}
			MenuModel menu = menus.get(index);
			JSONObject item = new JSONObject();
			JsonUtil.put(item, "id", menu.getId());
			JsonUtil.put(item, "text", menu.getName());
			JsonUtil.put(item, "icon", menu.getIcon());
			if (set != null && set.contains(menu.getId())) {
				JsonUtil.put(item, "checked", true);
			}
			// A deeper next row means this item has children, which the recursive call takes in
			// one piece.
			if (index + 1 < count && menus.get(index + 1).getInt("FTreeLevel") > level) {
				JSONArray children = new JSONArray();
				index += fillTreeJson(children, menus, index + 1, set);
				JsonUtil.put(item, "children", children);
			}
			json.put(item);
		}
		return index - start;
	}

	@Override
	public void setRoleMenus(ServiceContext sc, UUID roleId, UUID[] menuIds) {
		// Requires the global manage privilege on the role unit.
		Privilege.checkGlobalPrivilege(sc, RoleHome.UNIT_ID, PrivilegeTypeHome.MANAGE);
		DaoContext dc = sc.getDaoContext();
		MenuHome.getDao().setRoleMenus(dc, roleId, menuIds);
	}

	@Override
	public JSONArray getUserWorkbenchConfigJson(ServiceContext sc, UUID userId) {
		DaoContext dc = sc.getDaoContext();
		MenuDao dao = MenuHome.getDao();
		UUID[] roleIds = UserHome.getDao().getRoleIds(dc, userId);

		Set<UUID> selected = new HashSet<>();
		// The user's current workbench items are marked checked in the tree of menus the user can
		// see.
		for (MenuModel menu : dao.getWorkbenchItems(dc, userId, roleIds)) {
			selected.add(menu.getId());
		}

		DataSet<MenuModel> menus = dao.getSubMenus(dc, null, sc.isAdministrator() ? null : roleIds);
		JSONArray json = new JSONArray();
		fillWorkbenchConfigJson(json, menus, 0, selected, null);
		return json;
	}

	@Override
	public JSONArray getRoleWorkbenchConfigJson(ServiceContext sc, UUID roleId) {
		DaoContext dc = sc.getDaoContext();
		MenuDao dao = MenuHome.getDao();
		UUID[] roleIds = new UUID[] { roleId };

		Set<UUID> checked = new HashSet<>();
		// A null user id limits the query to the role's own workbench items.
		for (MenuModel menu : dao.getWorkbenchItems(dc, null, roleIds)) {
			checked.add(menu.getId());
		}

		Set<UUID> enabled = new HashSet<>();
		// Only menus the role can access can be picked; the rest are shown disabled.
		for (UUID menuId : dao.getRoleMenuIds(dc, roleId)) {
			enabled.add(menuId);
		}
		String where = "FLicensed = 1 and FEnabled = 1 and FTreeLevel > 0";
		DataSet<MenuModel> menus = dao.getItemsForTree(dc, null, 0, where);
		JSONArray json = new JSONArray();
		fillWorkbenchConfigJson(json, menus, 0, checked, enabled);
		return json;
	}

	private int fillWorkbenchConfigJson(JSONArray json, DataSet<MenuModel> menus, int start, Set<UUID> checked,
			Set<UUID> enabled) {
		int count = menus.size();
		int level = menus.get(start).getInt("FTreeLevel");
		int index;
		for (index = start; index < count; index++) {
			if (menus.get(index).getInt("FTreeLevel") < level) {
				break;
			}

			MenuModel menu = menus.get(index);
			UUID menuId = menu.getId();
			JSONObject item = new JSONObject();
			JsonUtil.put(item, "id", menuId);
			JsonUtil.put(item, "text", menu.getName());
			JsonUtil.put(item, "icon", menu.getIcon());

			// The workbench itself, and any menu outside the enabled set, is disabled and never
			// checked; a null enabled set allows all menus.
			if (menuId.equals(MenuHome.WORKBENCH) || (enabled != null && !enabled.contains(menuId))) {
				JsonUtil.put(item, "disabled", true);
			} else if (checked.contains(menu.getId())) {
				JsonUtil.put(item, "checked", true);
			}

			if (index + 1 < count && menus.get(index + 1).getInt("FTreeLevel") > level) {
				JSONArray children = new JSONArray();
				index += fillWorkbenchConfigJson(children, menus, index + 1, checked, enabled);
				JsonUtil.put(item, "children", children);
				// Parent nodes are always disabled, so only leaves can be picked, whatever was set
				// above.
				JsonUtil.put(item, "disabled", true);
			}
			json.put(item);
		}
		return index - start;
	}

	@Override
	public void setWorkbenchMenus(ServiceContext sc, UUID entityId, boolean isUser, UUID[] menuIds) {
		DaoContext dc = sc.getDaoContext();
		if (isUser) {
			// Users can change their own workbench without a privilege check; changing someone
			// else's, or a role's, needs the manage privilege on the user or role unit.
			if (!sc.getUserId().equals(entityId)) {
				Privilege.checkGlobalPrivilege(sc, UserHome.UNIT_ID, PrivilegeTypeHome.MANAGE);
			}
			MenuHome.getDao().setUserWorkbenchMenus(dc, entityId, menuIds);
		} else {
			Privilege.checkGlobalPrivilege(sc, RoleHome.UNIT_ID, PrivilegeTypeHome.MANAGE);
			MenuHome.getDao().setRoleWorkbenchMenus(dc, entityId, menuIds);
		}
	}

	@Override
	public String getSqlText(ServiceContext sc, UUID[] menuIds) {
		DaoContext dc = sc.getDaoContext();
		StringBuilder sb = new StringBuilder();

		// Builds one placeholder per id, so three ids give "FId in (?, ?, ?)", and passes the ids
		// as query parameters.
		String where = "FId in (" + StringUtil.join("?", menuIds.length, ", ") + ")";
		String[] order = new String[] { "FTreeSerial" };
		DataSet<?> ds = MenuHome.getDao().getItems(dc, null, where, order, (Object[]) menuIds);
		sb.append(ExportHome.getService().getSqlText(sc, MenuHome.UNIT_ID, ds));

		where = "FMenuId in (" + StringUtil.join("?", menuIds.length, ", ") + ")";
		order = new String[] { "FMenuId", "FIndex" };
		ds = MenuNumberHome.getDao().getItems(dc, null, where, order, (Object[]) menuIds);
		// Menu number rows are added only when there are any.
		if (!ds.isEmpty()) {
			sb.append("\n").append(ExportHome.getService().getSqlText(sc, MenuNumberHome.UNIT_ID, ds));
		}

		// The export ends with a directive that recomputes the TsMenu tree serials after import.
		sb.append("\njava refreshSerial('TsMenu');\n");
		return sb.toString();
	}
	
    @Override
    public void saveIndex(ServiceContext sc, UUID[] entityIds, int[] indices, int[] levels, String[] serials) {
        super.saveIndex(sc, entityIds, indices, levels, serials);
        // Reordering changes the tree, so the cached menu data is cleared.
        CacheHome.getCache("qs_menu").clear();
    }

	/**
	 * The result is cached per request language and module id, so each module image is drawn once
	 * per language until qs_menu is cleared.
	 */
	@Override
	@CacheResult(region = "qs_menu", key = "textImage/<0.getLanguage()>/<1>")
	public byte[] getModuleTextImageBytes(ServiceContext sc, UUID moduleId) {
		final int WIDTH = 12;
		String text = MenuHome.getDao().getItem(sc.getDaoContext(), moduleId).getName();

		// 生成临时图像以得到文字的长度
		Font font = new Font(null, Font.PLAIN, WIDTH);
		BufferedImage temp = new BufferedImage(10, 10, BufferedImage.TYPE_INT_RGB);
		Graphics2D graphics = temp.createGraphics();
		graphics.setFont(font);
		// The name is measured on a scratch image; its pixel width becomes the height of the real
		// image, which stays 12 pixels wide.
		Rectangle2D rect = graphics.getFontMetrics().getStringBounds(text, graphics);
		graphics.dispose();
		int height = (int) rect.getWidth();

		// 生成真正的图像
		BufferedImage image = new BufferedImage(WIDTH, height, BufferedImage.TYPE_INT_RGB);
		graphics = image.createGraphics();
		// The image is replaced by a translucent one with the same size from the device
		// configuration, so the background stays transparent.
		image = graphics.getDeviceConfiguration().createCompatibleImage(WIDTH, height, Transparency.TRANSLUCENT);
		graphics.dispose();

		// 将字符串旋转后绘制在图像上
		graphics = image.createGraphics();
		double center = height / 2.0;
		graphics.setFont(font);
		// Turning -90 degrees about (c, c), with c half the height, maps (x, y) to (y, 2c - x).
		// For a 48-pixel name the baseline start (0, 10) lands at (10, 48), so the text reads
		// bottom to top along x = 10.
		graphics.setTransform(AffineTransform.getRotateInstance(-Math.PI / 2, center, center));
		graphics.setColor(Color.BLACK);
		graphics.drawString(text, 0, 10);
		graphics.dispose();

		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			ImageIO.write(image, "png", out);
			return out.toByteArray();
		} catch (IOException e) {
			// A write failure is rethrown as an unchecked SystemException with the IO code.
			throw new SystemException(BasicExceptionCode.IO, e);
		} finally {
			Closer.close(out);
		}
	}
}
