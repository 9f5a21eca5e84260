/*
 * Computes the numbers shown on menus from collected record counts. Each count row from the DAO
 * becomes a string key built from unit, filter and query SQL ids, user field, and status field
 * with value. Each menu-number definition becomes the matching keys, one per accepted status
 * value, and the counts under those keys are summed into that menu's array. getNumbersAndUnitIds
 * and getNumbers return these arrays for the current user. pushNumbers recomputes them per user
 * with batch-suffixed keys and sends only menus whose batch 1 and batch 2 sums differ. Create,
 * update, delete and saveIndex each clear the qs_menunumber cache.
 */
package com.melrivex.quicksilver.menu.service.impl;

import com.melrivex.common.advanced.cache.CacheHome;
import com.melrivex.common.advanced.transaction.annotation.Transaction;
import com.melrivex.common.basic.util.JsonUtil;
import com.melrivex.common.basic.util.StringUtil;
import com.melrivex.quicksilver.application.jocket.inner.InnerJocket;
import com.melrivex.quicksilver.base.service.impl.EntityServiceImpl;
import com.melrivex.quicksilver.base.type.DaoContext;
import com.melrivex.quicksilver.base.type.ServiceContext;
import com.melrivex.quicksilver.dictionary.DictionaryHome;
import com.melrivex.quicksilver.dictionary.model.DictionaryModel;
import com.melrivex.quicksilver.menu.MenuHome;
import com.melrivex.quicksilver.menu.MenuNumberHome;
import com.melrivex.quicksilver.menu.dao.MenuNumberDao;
import com.melrivex.quicksilver.menu.model.MenuNumberCollectionModel;
import com.melrivex.quicksilver.menu.model.MenuNumberModel;
import com.melrivex.quicksilver.menu.service.MenuNumberService;
import com.melrivex.quicksilver.page.PageHome;
import com.melrivex.quicksilver.unit.FieldHome;
import com.melrivex.quicksilver.unit.model.FieldModel;
import com.melrivex.quicksilver.unit.util.PlaceHolderContext;
import com.melrivex.quicksilver.user.UserHome;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

public class MenuNumberServiceImpl extends EntityServiceImpl<MenuNumberModel> implements MenuNumberService {
	
	public MenuNumberServiceImpl() {
		super(MenuNumberHome.UNIT_ID, MenuNumberModel.class);
	}
	
	/**
	 * Each write override clears the qs_menunumber cache only after the parent call returns, so a
	 * write that throws leaves the cache as it was.
	 */
	@Override
	public UUID create(ServiceContext sc, MenuNumberModel entity) {
		UUID entityId = super.create(sc, entity);
		CacheHome.getCache("qs_menunumber").clear();
		return entityId;
	}
	
	@Override
	public void update(ServiceContext sc, UUID entityId, MenuNumberModel entity) {
		super.update(sc, entityId, entity);
		CacheHome.getCache("qs_menunumber").clear();
	}
	
	@Override
	public void delete(ServiceContext sc, UUID entityId) {
		super.delete(sc, entityId);
		CacheHome.getCache("qs_menunumber").clear();
	}
	
	@Override
	public void saveIndex(ServiceContext sc, UUID[] entityIds, int[] indices, int[] levels, String[] serials) {
		super.saveIndex(sc, entityIds, indices, levels, serials);
		CacheHome.getCache("qs_menunumber").clear();
	}
	
	@Override
	public JSONObject getFieldInfo(ServiceContext sc, UUID menuId) {
		DaoContext dc = sc.getDaoContext();
		JSONObject json = new JSONObject();
		// Returns an empty object when the menu has no page or the page has no unit, so callers
		// get no userFieldItems key at all rather than empty arrays.
		UUID pageId = MenuHome.getDao().getItem(dc, menuId).getPageId();
		if (pageId == null) {
			return json;
		}
		UUID unitId = PageHome.getDao().getItem(dc, pageId).getUnitId();
		if (unitId == null) {
			return json;
		}
		JSONArray userFieldItems = new JSONArray();
		JSONArray statusFieldItems = new JSONArray();
		JSONObject statusValueItemsMap = new JSONObject();
		for (FieldModel field : FieldHome.getDao().getItems(dc,  unitId)) {
			// A field pointing at the user unit counts as a user field and, because of the
			// else-if, is never also checked as a status field.
			if (field.isSingleEntityType() && UserHome.UNIT_ID.equals(field.getEntityUnitId())) {
				JSONObject item = new JSONObject();
				JsonUtil.put(item, "value", field.getId());
				JsonUtil.put(item, "text", field.getTitle());
				userFieldItems.put(item);
			} else if (field.isDictionaryType()) {
				UUID dictionaryId = field.getDictionaryId();
				DictionaryModel dictionary = DictionaryHome.getDao().getItem(dc, dictionaryId);
				if (!dictionary.isTextAsValue()) { //只有选项值不会存储选项文本的下拉框才需要
					JSONObject item = new JSONObject();
					JsonUtil.put(item, "value", field.getId());
					JsonUtil.put(item, "text", field.getTitle());
					statusFieldItems.put(item);
					// The choices are keyed by the field id string, the same value that field's
					// statusFieldItems entry carries.
					JSONArray statusValueItems = DictionaryHome.getService().getComboBoxItemsJson(sc, dictionaryId);
					JsonUtil.put(statusValueItemsMap, field.getId().toString(), statusValueItems);
				}
			}
		}
		JsonUtil.put(json, "userFieldItems", userFieldItems);
		JsonUtil.put(json, "statusFieldItems", statusFieldItems);
		JsonUtil.put(json, "statusValueItemsMap", statusValueItemsMap);
		return json;
	}
	
	@Transaction(propagation=4)
	@Override
	public void pushNumbers(ServiceContext sc) {
		DaoContext dc = sc.getDaoContext();
		MenuNumberDao dao = MenuNumberHome.getDao();
		PlaceHolderContext phc = new PlaceHolderContext(sc);
		dao.collect(dc, phc); //临时汇总记录变化数
		UUID processingUserId = null;
		Map<String, Integer> map = null;
		// Rows for one user must be adjacent: the map is flushed and replaced whenever the user id
		// changes, so rows split into two runs would be pushed twice with partial maps.
		for (MenuNumberCollectionModel model : dao.getCollectionData(dc)) {
			UUID userId = model.getUserId();
			if (!userId.equals(processingUserId)) {
				if (processingUserId != null) { //针对用户推送
					this.pushNumbersByField(sc, processingUserId, map);
				}
				processingUserId = userId;
				map = new HashMap<>();
			}
			String key = getKeyForMenuNumber(model, true); //Key包括unitId，filterSql，querySql及批次
			map.put(key, model.getCount());
		}
		// map stays null only when no rows came back, and then nothing is pushed; otherwise the
		// last user's map is still unsent after the loop.
		if (map != null) {
			this.pushNumbersByField(sc, processingUserId, map); //针对用户推送
		}
	}
	
	/**
	 * Walks every valid definition, which must come grouped by menu id. It builds each menu's
	 * array from batch 1 sums and flags the menu if any definition's batch 1 and batch 2 sums
	 * differ. Example: a menu with definitions A (3 and 3) and B (5 and 4) yields [3, 5] and is
	 * sent; if every definition matched, the menu is left out.
	 */
	private void pushNumbersByField(ServiceContext sc, UUID userId, Map<String, Integer> map) {
		DaoContext dc = sc.getDaoContext();
		JSONObject json = new JSONObject(); //序数发生变化的各菜单的最新序数
		JSONArray numbers = null; //当前菜单的序数
		UUID previousMenuId = null;
		boolean changed = false; //当前菜单的序数是否发生变化
		Map<String, UUID> sqlIdMap = MenuNumberHome.getDao().getSqlIdMap(dc);
		for (MenuNumberModel item : MenuNumberHome.getDao().getValidItems(dc, null)) {
			UUID menuId = item.getMenuId();
			if (previousMenuId == null || !menuId.equals(previousMenuId)) { //切换到另一个菜单时
				if (changed) { //记录最近的序数
					JsonUtil.put(json, previousMenuId.toString(), numbers);
				}
				numbers = new JSONArray();
				changed = false;
				previousMenuId = menuId;
			}
			int[] compare = new int[] {0, 0}; //0：批次1的值，1：批次2的值
			for (String key : this.getKeysForMenuNumber(item, sqlIdMap)) { //Key包括unitId，filterSql，querySql
				for (int i = 0; i < compare.length; i++) {
					// Appends "~1" or "~2", the batch suffix getKeyForMenuNumber adds when
					// includeBatch is true; a missing key adds nothing, so a batch with no rows
					// counts as 0.
					Integer n = map.get(key + '~' + (i + 1));
					if (n != null) {
						compare[i] += n.intValue();
					}
				}
			}
			numbers.put(compare[0]); //不论是否发生变化，都会添加各子项序数
			if (compare[0] != compare[1]) {
				changed = true;
			}
		}
		// Flushes the last menu, which the loop only stores when the next menu starts.
		if (changed) { //记录最近的序数
			JsonUtil.put(json, previousMenuId.toString(), numbers);
		}
		if (json.length() > 0) {
			InnerJocket.sendMessage(userId, "Qs.Menu.NumberChange", json);
		}
	}
	
	@Override
	public JSONObject getNumbersAndUnitIds(ServiceContext sc) {
		DaoContext dc = sc.getDaoContext();
		MenuNumberDao dao = MenuNumberHome.getDao();
		Map<String, Integer> map = new HashMap<>();
		// Keys here omit the batch, so the definition keys from getKeysForMenuNumber match them
		// directly.
		for (MenuNumberCollectionModel model : dao.getCollectionData(dc, sc.getUserId())) {
			String key = this.getKeyForMenuNumber(model, false); //Key包括unitId，filterSql，querySql
			map.put(key, model.getCount());
		}
		JSONObject menuNumbers = new JSONObject();
		JSONObject menuNumberProperties = new JSONObject();
		Set<UUID> menuNumberUnitIds = new HashSet<>();
		Map<String, UUID> sqlIdMap = MenuNumberHome.getDao().getSqlIdMap(dc);
		for (MenuNumberModel item : MenuNumberHome.getDao().getValidItems(dc, null)) {
			String menuId = item.getMenuId().toString();
			// Both arrays are created together and appended in step, so position i in each refers
			// to the same definition.
			if (!menuNumbers.has(menuId)) {
				JsonUtil.put(menuNumbers, menuId, new JSONArray());
				JsonUtil.put(menuNumberProperties, menuId, new JSONArray());
			}
			int number = 0;
			for (String key : this.getKeysForMenuNumber(item, sqlIdMap)) { //Key包括unitId，filterSql，querySql
				Integer n = map.get(key);
				if (n != null) {
					number += n.intValue();
				}
			}
			JSONObject properties = new JSONObject();
			if (!StringUtil.isEmpty(item.getColor())) {
				JsonUtil.put(properties, "color", item.getColor());
			}
			if (item.isBold()) {
				JsonUtil.put(properties, "isBold", true);
			}
			JsonUtil.put(menuNumbers.optJSONArray(menuId), number);
			JsonUtil.put(menuNumberProperties.optJSONArray(menuId), properties);
			menuNumberUnitIds.add(item.getUnitId());
		}
		JSONObject json = new JSONObject();
		JsonUtil.put(json, "menuNumbers", menuNumbers);
		JsonUtil.put(json, "menuNumberProperties", menuNumberProperties);
		JsonUtil.put(json, "menuNumberUnitIds", menuNumberUnitIds);
		return json;
	}
	
	@Override
	public JSONObject getNumbers(ServiceContext sc, UUID[] unitIds) {
		DaoContext dc = sc.getDaoContext();
		MenuNumberDao dao = MenuNumberHome.getDao();
		List<MenuNumberModel> items = new ArrayList<>();
		for (UUID unitId : unitIds) {
			items.addAll(dao.getValidItems(dc, unitId));
		}
		Map<String, Integer> map = new HashMap<>();
		UUID userId = sc.getUserId();
		PlaceHolderContext phc = new PlaceHolderContext(sc);
		for (MenuNumberCollectionModel model : dao.collect(dc, unitIds, userId, phc)) {
			String key = this.getKeyForMenuNumber(model, false); //Key包括unitId，filterSql，querySql
			map.put(key, model.getCount());
		}
		JSONObject json = new JSONObject();
		Map<String, UUID> sqlIdMap = MenuNumberHome.getDao().getSqlIdMap(dc);
		for (MenuNumberModel item : items) {
			String menuId = item.getMenuId().toString();
			if (!json.has(menuId)) {
				JsonUtil.put(json, menuId, new JSONArray());
			}
			int number = 0;
			for (String key : this.getKeysForMenuNumber(item, sqlIdMap)) { //Key包括unitId，filterSql，querySql
				Integer n = map.get(key);
				if (n != null) {
					number += n.intValue();
				}
			}
			JsonUtil.put(json.optJSONArray(menuId), number);
		}
		return json;
	}
	
	/**
	 * Joins the parts with "~" in a fixed order: unit, filter SQL id, query SQL id, user field,
	 * status field, status, then batch, skipping absent ones. Example: unit U, no filter SQL,
	 * query SQL Q, user field uf, status field sf with status 2 and batch 1 gives U~Q~uf~sf~2~1.
	 * This order must match getKeysForMenuNumber exactly.
	 */
	private String getKeyForMenuNumber(MenuNumberCollectionModel model, boolean includeBatch) { //model包括userId
		List<Object> parts = new ArrayList<>();
		parts.add(model.getUnitId());
		UUID filterSqlId = model.getFilterSqlId();
		if (filterSqlId != null) {
			parts.add(filterSqlId);
		}
		UUID querySqlId = model.getQuerySqlId();
		if (querySqlId != null) {
			parts.add(querySqlId);
		}
		String userField = model.getUserField();
		if (!StringUtil.isEmpty(userField)) {
			parts.add(userField);
		}
		String statusField = model.getStatusField();
		if (!StringUtil.isEmpty(statusField)) {
			parts.add(statusField);
			parts.add(model.getStatus());
		}
		if (includeBatch) {
			parts.add(model.getBatch());
		}
		return StringUtil.join(parts, "~");
	}
	
	/**
	 * Builds the definition side of the key: SQL text is turned into ids through sqlIdMap, and
	 * text without an id adds no part. With status field sf and values 1,2 the result is U~uf~sf~1
	 * and U~uf~sf~2, whose counts callers sum. A status field with no values gives an empty list,
	 * so the definition counts 0.
	 */
	private List<String> getKeysForMenuNumber(MenuNumberModel model, Map<String, UUID> sqlIdMap) {
		List<Object> parts = new ArrayList<>();
		parts.add(model.getUnitId());
		UUID filterSqlId = sqlIdMap.get(model.getFilterSql());
		if (filterSqlId != null) {
			parts.add(filterSqlId);
		}
		UUID querySqlId = sqlIdMap.get(model.getQuerySql());
		if (querySqlId != null) {
			parts.add(querySqlId);
		}
		String userField = model.getUserField();
		if (!StringUtil.isEmpty(userField)) {
			parts.add(userField);
		}
		String statusField = model.getStatusField();
		if (StringUtil.isEmpty(statusField)) { //没有状态字段时只有一个Key
			List<String> keys = new ArrayList<>();
			keys.add(StringUtil.join(parts, "~"));
			return keys;
		} else {
			parts.add(statusField);
			String prefix = StringUtil.join(parts, "~");
			List<String> keys = new ArrayList<>();
			for (String statusValue : model.getStatusValues()) {
				keys.add(prefix + '~' + statusValue);
			}
			return keys;
		}
	}
	
}
