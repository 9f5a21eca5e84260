/*
 * Implements the query schema service: it stores saved filters ("query schemas") for an entity
 * unit and turns them into SQL where-clauses, JSON for the UI, and the per-unit query form
 * configuration. A schema is either a "condition" schema, whose where-clause combines a stored
 * condition, a SQL text or generator class, and its parent's clause, or a "collection" schema,
 * whose clause selects the entity ids saved in TsCollection. Create, update and delete check
 * global privileges, then write through the DAOs obtained from the Home classes. After those
 * writes they clear the whole "qs_queryschema" cache region, so the @CacheResult readers here
 * rebuild their results on the next call. Temporary schemas come from entity boxes or charts
 * through saveTempSchema; they stay private and hidden until an update promotes them.
 */
package com.melrivex.quicksilver.query.service.impl;

import com.melrivex.common.advanced.cache.CacheHome;
import com.melrivex.common.advanced.cache.annotation.CacheResult;
import com.melrivex.common.advanced.db.dataset.DataSet;
import com.melrivex.common.advanced.db.dataset.Record;
import com.melrivex.common.advanced.transaction.annotation.Transaction;
import com.melrivex.common.basic.exception.BusinessException;
import com.melrivex.common.basic.exception.PlainSystemException;
import com.melrivex.common.basic.type.ParamSql;
import com.melrivex.common.basic.util.JsonUtil;
import com.melrivex.common.basic.util.ReflectUtil;
import com.melrivex.common.basic.util.SqlUtil;
import com.melrivex.common.basic.util.StringUtil;
import com.melrivex.quicksilver.base.service.TreeEntityService;
import com.melrivex.quicksilver.base.service.impl.EntityServiceImpl;
import com.melrivex.quicksilver.base.type.DaoContext;
import com.melrivex.quicksilver.base.type.ServiceContext;
import com.melrivex.quicksilver.chart.ChartHome;
import com.melrivex.quicksilver.constant.QsDictionary;
import com.melrivex.quicksilver.constant.QsParameter;
import com.melrivex.quicksilver.constant.QsPrivilege;
import com.melrivex.quicksilver.dictionary.DictionaryHome;
import com.melrivex.quicksilver.dictionary.service.DictionaryService;
import com.melrivex.quicksilver.i18n.TextResourceHome;
import com.melrivex.quicksilver.layout.FormHome;
import com.melrivex.quicksilver.layout.ListHome;
import com.melrivex.quicksilver.privilege.Privilege;
import com.melrivex.quicksilver.privilege.PrivilegeTypeHome;
import com.melrivex.quicksilver.query.ConditionHome;
import com.melrivex.quicksilver.query.QuerySchemaHome;
import com.melrivex.quicksilver.query.dao.QuerySchemaDao;
import com.melrivex.quicksilver.query.model.CollectionModel;
import com.melrivex.quicksilver.query.model.ConditionModel;
import com.melrivex.quicksilver.query.model.ConditionPartModel;
import com.melrivex.quicksilver.query.model.QueryFormDetailModel;
import com.melrivex.quicksilver.query.model.QuerySchemaModel;
import com.melrivex.quicksilver.query.service.QuerySchemaService;
import com.melrivex.quicksilver.query.type.QuerySchemaSqlGenerator;
import com.melrivex.quicksilver.registry.Registry;
import com.melrivex.quicksilver.unit.FieldHome;
import com.melrivex.quicksilver.unit.UnitHome;
import com.melrivex.quicksilver.unit.model.FieldModel;
import com.melrivex.quicksilver.unit.model.OrderFieldModel;
import com.melrivex.quicksilver.unit.model.UnitModel;
import com.melrivex.quicksilver.unit.util.PlaceHolderContext;
import com.melrivex.quicksilver.unit.util.PlaceHolderUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Binds the generic entity service to the query schema unit and model class; the inherited delete
 * is reused after this class's own checks.
 */
public class QuerySchemaServiceImpl extends EntityServiceImpl<QuerySchemaModel> implements QuerySchemaService {

	public QuerySchemaServiceImpl() {
		super(QuerySchemaHome.UNIT_ID, QuerySchemaModel.class);
	}

	/**
	 * Builds the filter for listing entities of unitId under schemaId. Virtual schemas have no
	 * stored row, so they match entities in TsCollection keyed by unit, schema and current user.
	 * Condition schemas gather up to four parts: the stored condition, the SQL text or generator,
	 * and the parent schema's clause. SqlUtil.join then merges them. Collection schemas match
	 * TsCollection rows, limited to the current user unless the schema is shared.
	 */
	@Override
	public ParamSql getSqlWhere(ServiceContext sc, UUID unitId, UUID schemaId) {
		DaoContext dc = sc.getDaoContext();

		if (QuerySchemaHome.isVirtualQuerySchema(schemaId)) {
			// The key field of the requested unit is the column compared against the collected
			// entity ids, and the three placeholders bind in order: unit, schema, user.
			String sql = UnitHome.getDao().getItem(dc, unitId).getKeyField() + " in ( select FEntityId from TsCollection where FUnitId = ? and FQuerySchemaId = ? and FUserId = ?)";
			return new ParamSql(sql, new Object[] { unitId, schemaId, sc.getUserId() });
		}
		QuerySchemaModel schema = QuerySchemaHome.getDao().getItem(dc, schemaId);
		// Any type other than "condition" takes the collection branch, including a null type.
		if ("condition".equals(schema.getType())) {
			List<ParamSql> list = new ArrayList<ParamSql>();

			UUID conditionId = schema.getConditionId();
			if (conditionId != null) {
				list.add(ConditionHome.getService().getSqlWhere(sc, conditionId));
			}
			String source = schema.getSqlSource();
			String sql = schema.getSql();
			// The sql column is read two ways. With "Text" it is a where fragment whose
			// placeholders are filled from the caller's context. With "JavaClass" it is a class
			// name that is instantiated on every call and asked to generate the clause. Any other
			// source adds nothing from the sql column.
			if ("Text".equals(source)) {
				PlaceHolderContext context = new PlaceHolderContext(sc);
				list.add(PlaceHolderUtil.replaceForSql(sql, context));
			} else if ("JavaClass".equals(source)) {
				QuerySchemaSqlGenerator gen = ReflectUtil.<QuerySchemaSqlGenerator>newInstance(sql);
				list.add(gen.generate(sc, schemaId));
			}

			// The parent's clause is built by calling this method again. create and update run
			// validateParentSchema, which rejects a parent that has its own parent, so for schemas
			// saved through them the recursion stops after one level.
			if (schema.getParentId() != null) {
				list.add(getSqlWhere(sc, unitId, schema.getParentId()));
			}
			return SqlUtil.join(list);
		} else {
			// Uses the schema's own unit, not the unitId argument, to pick the key field compared
			// with TsCollection ids.
			String keyField = UnitHome.getDao().getItem(dc, schema.getUnitId()).getKeyField();
			String sql = keyField + " in (select FEntityId from TsCollection where FQuerySchemaId = ?";
			Object[] args = null;
			// A shared collection binds only the schema id, so every user sees the same entries. A
			// private one binds the user id as a second parameter, and the closing parenthesis is
			// appended afterwards for either form.
			if (schema.isShare()) {
				args = new Object[] { schemaId };
			} else {
				sql = sql + " and FUserId = ?";
				args = new Object[] { schemaId, sc.getUserId() };
			}
			sql = sql + ")";
			return new ParamSql(sql, args);
		}
	}

	@Override
	public JSONObject getSorterJson(ServiceContext sc, UUID unitId) {
		return getSorterJson(sc, unitId, null);
	}

	/**
	 * Returns three arrays for the sorting dialog: every schema the user can see, split into
	 * private and public lists, plus the ids of the visible ones. With a parentSchemaId, only that
	 * schema and its direct children are kept, in both the item lists and visibleIds.
	 */
	@Override
	public JSONObject getSorterJson(ServiceContext sc, UUID unitId, UUID parentSchemaId) {
		DaoContext dc = sc.getDaoContext();

		JSONArray privateItems = new JSONArray();
		JSONArray publicItems = new JSONArray();
		for (QuerySchemaModel schema : QuerySchemaHome.getDao().getAllItems(dc, sc.getUserId(), unitId)) {
			// Keeps a schema only when it is the given parent itself or one of its direct
			// children; grandchildren and unrelated schemas are skipped.
			if (parentSchemaId != null && !parentSchemaId.equals(schema.getParentId()) && !parentSchemaId.equals(schema.getId())) {
				continue;
			}
			JSONObject item = new JSONObject();
			JsonUtil.put(item, "value", schema.getId());
			JsonUtil.put(item, "text", schema.getName());
			JsonUtil.put(schema.isPublic() ? publicItems : privateItems, item);
		}

		JSONArray visibleIds = new JSONArray();
		// A second DAO query is needed because visibility is a separate flag from existence. Ids
		// here are a subset the UI marks as shown, not new items.
		for (QuerySchemaModel schema : QuerySchemaHome.getDao().getVisibleItems(dc, sc.getUserId(), unitId)) {
			if (parentSchemaId != null && !parentSchemaId.equals(schema.getParentId()) && !parentSchemaId.equals(schema.getId())) {
				continue;
			}
			JsonUtil.put(visibleIds, schema.getId());
		}

		JSONObject json = new JSONObject();
		JsonUtil.put(json, "privateItems", privateItems);
		JsonUtil.put(json, "publicItems", publicItems);
		JsonUtil.put(json, "visibleIds", visibleIds);

		return json;
	}

	@Override
	public JSONArray getComboBoxItemsJson(ServiceContext sc, UUID unitId, boolean showAll) {
		return getComboBoxItemsJson(sc, unitId, null, showAll);
	}

	/**
	 * Same filtering as getSorterJson, but the output is grouped for a combo box. showAll chooses
	 * between all schemas and only the visible ones. A group is emitted only when it has items,
	 * private first, so an empty result is an empty array rather than two empty groups.
	 */
	@Override
	public JSONArray getComboBoxItemsJson(ServiceContext sc, UUID unitId, UUID parentSchemaId, boolean showAll) {
		DaoContext dc = sc.getDaoContext();
		UUID userId = sc.getUserId();
		QuerySchemaDao dao = QuerySchemaHome.getDao();
		DataSet<QuerySchemaModel> schemas = showAll ? dao.getAllItems(dc, userId, unitId) : dao.getVisibleItems(dc, userId, unitId);

		JSONArray privateItems = new JSONArray();
		JSONArray publicItems = new JSONArray();
		for (QuerySchemaModel schema : schemas) {
			if (parentSchemaId != null && !parentSchemaId.equals(schema.getParentId()) && !parentSchemaId.equals(schema.getId())) {
				continue;
			}
			JSONObject item = new JSONObject();
			JsonUtil.put(item, "value", schema.getId());
			JsonUtil.put(item, "text", schema.getName());
			JsonUtil.put(schema.isPublic() ? publicItems : privateItems, item);
		}

		JSONArray json = new JSONArray();
		if (privateItems.length() > 0) {
			JSONObject group = new JSONObject();
			JsonUtil.put(group, "title", TextResourceHome.getText("Qs.QuerySchema.PrivateQuerySchema"));
			JsonUtil.put(group, "items", privateItems);
			json.put(group);
		}
		if (publicItems.length() > 0) {
			JSONObject group = new JSONObject();
			JsonUtil.put(group, "title", TextResourceHome.getText("Qs.QuerySchema.PublicQuerySchema"));
			JsonUtil.put(group, "items", publicItems);
			json.put(group);
		}
		return json;
	}

	/**
	 * Cached per language and schema id. The cache key ignores the user, so the result must not
	 * depend on who asks; create, update and delete clear the region when a name changes.
	 */
	@Override
	@CacheResult(region = "qs_queryschema", key = "itemSimpleJson/<0.getLanguage()>/<1>")
	public JSONObject getItemSimpleJson(ServiceContext sc, UUID schemaId) {
		DaoContext dc = sc.getDaoContext();

		QuerySchemaModel schema = QuerySchemaHome.getDao().getItem(dc, schemaId);
		JSONObject json = new JSONObject();
		JsonUtil.put(json, "id", schemaId);
		JsonUtil.put(json, "name", schema.getName());
		return json;
	}

	/**
	 * Returns the edit payload for the schema dialog. editData comes from the unit's default form
	 * even when schemaId is null, which gives an empty form for a new schema. Order fields and the
	 * share flag are added only for an existing schema. The condition JSON is requested with a
	 * null id when there is no schema.
	 */
	@Override
	public JSONObject getItemJson(ServiceContext sc, UUID unitId, UUID schemaId) {
		DaoContext dc = sc.getDaoContext();

		JSONObject json = new JSONObject();
		UUID conditionId = null;
		QuerySchemaDao dao = QuerySchemaHome.getDao();

		UUID formId = FormHome.getDao().getDefaultFormId(dc, QuerySchemaHome.UNIT_ID);
		JsonUtil.put(json, "editData", FormHome.getService().getDataJson(sc, formId, (UUID) null, schemaId));
		if (schemaId != null) {
			QuerySchemaModel schema = dao.getItem(dc, schemaId);
			conditionId = schema.getConditionId();

			JsonUtil.put(json, "id", schema.getId());
			JSONArray order = new JSONArray();
			for (OrderFieldModel field : FieldHome.getDao().getOrderFields(dc, schemaId)) {
				JSONObject orderItem = new JSONObject();
				JsonUtil.put(orderItem, "fieldName", field.getFieldName());
				JsonUtil.put(orderItem, "direction", field.getDirection());
				order.put(orderItem);
			}
			JsonUtil.put(json, "order", order);
			JsonUtil.put(json, "share", schema.isShare());
		}
		JsonUtil.put(json, "condition", ConditionHome.getService().getJson(sc, unitId, conditionId));
		return json;
	}

	/**
	 * Cached per language, user and unit, since collection schemas are per user. The list holds
	 * the user's collections, then a splitter when there was at least one, then always the two
	 * virtual entries. Example: two collections give five items (2 + splitter + last use +
	 * dropdown list); none gives just the two virtual items.
	 */
	@Override
	@CacheResult(region = "qs_queryschema", key = "collectionJson/<0.getLanguage()>/<0.getUserId()>/<1>")
	public JSONArray getCollectionJson(ServiceContext sc, UUID unitId) {
		DaoContext dc = sc.getDaoContext();
		JSONArray array = new JSONArray();

		DataSet<QuerySchemaModel> schemas = QuerySchemaHome.getDao().getCollectionItems(dc, sc.getUserId(), unitId);
		for (QuerySchemaModel schema : schemas) {
			JSONObject item = new JSONObject();
			JsonUtil.put(item, "id", schema.getId());
			JsonUtil.put(item, "text", schema.getName());
			array.put(item);
		}

		if (array.length() > 0) {
			JSONObject item = new JSONObject();
			JsonUtil.put(item, "splitter", true);
			array.put(item);
		}
		JSONObject item;
		item = new JSONObject();
		JsonUtil.put(item, "id", QuerySchemaHome.VIRTUAL_LAST_USE);
		JsonUtil.put(item, "text", TextResourceHome.getText("Qs.QuerySchema.LastUse"));
		array.put(item);
		item = new JSONObject();
		JsonUtil.put(item, "id", QuerySchemaHome.VIRTUAL_DROPDOWN_LIST);
		JsonUtil.put(item, "text", TextResourceHome.getText("Qs.QuerySchema.DropdownList"));
		array.put(item);
		return array;
	}

	/**
	 * Splits the user's saved dropdown entities of the unit into two groups by the schema id on
	 * each row. Rows tagged VIRTUAL_LAST_OPEN go to "last use" and all others to "dropdown list".
	 * Each row's schema id must be non-null, since equals is called on it.
	 */
	@Override
	public JSONArray getEntityBoxDropdownListJson(ServiceContext sc, UUID unitId) {
		DaoContext dc = sc.getDaoContext();

		JSONArray dropdownItems = new JSONArray();
		JSONArray lastUseItems = new JSONArray();
		QuerySchemaDao dao = QuerySchemaHome.getDao();
		List<CollectionModel> collections = dao.getDropdownListEntities(dc, unitId, sc.getUserId());
		for (CollectionModel collection : collections) {
			JSONObject item = new JSONObject();
			JsonUtil.put(item, "value", collection.getEntityId());
			JsonUtil.put(item, "text", collection.getEntityName());

			if (collection.getQuerySchemaId().equals(QuerySchemaHome.VIRTUAL_LAST_OPEN)) {
				lastUseItems.put(item);
			} else {
				dropdownItems.put(item);
			}
		}
		// Groups appear only when non-empty, dropdown list before last use, mirroring the layout
		// of getComboBoxItemsJson.
		JSONArray groups = new JSONArray();
		if (dropdownItems.length() > 0) {
			JSONObject g1 = new JSONObject();
			JsonUtil.put(g1, "title", TextResourceHome.getText("Qs.QuerySchema.DropdownList"));
			JsonUtil.put(g1, "items", dropdownItems);
			groups.put(g1);
		}
		if (lastUseItems.length() > 0) {
			JSONObject g1 = new JSONObject();
			JsonUtil.put(g1, "title", TextResourceHome.getText("Qs.QuerySchema.LastUse"));
			JsonUtil.put(g1, "items", lastUseItems);
			groups.put(g1);
		}
		return groups;
	}

	/**
	 * Loads dropdown items for an entity box whose field has a select-list filter. The field's
	 * filter, resolved against the open forms, is joined with the read-privilege clause for the
	 * target unit, and the result is capped by a row limit. Fields without a filter are rejected
	 * at once.
	 */
	@Override
	public JSONArray getEntityBoxDropdownListJson(ServiceContext sc, UUID fieldId, JSONObject forms) {
		DaoContext dc = sc.getDaoContext();
		FieldModel field = FieldHome.getDao().getItem(dc, fieldId);
		if (!field.hasSelectListFilterSql()) {
			throw new RuntimeException("field has no filter sql.");
		}

		Map<String, String> properties = FieldHome.getDao().getPropertyMap(dc, fieldId);
		// Defaults to 100 rows. A "dropdownItemCount" property overrides it, and a non-numeric
		// value makes parseInt throw NumberFormatException.
		int limit = 100;
		String key = "dropdownItemCount";
		if (properties.containsKey(key)) {
			limit = Integer.parseInt(properties.get(key));
		}

		UUID entityUnitId = field.getEntityUnitId();

		ParamSql psFilter = ListHome.getService().getSelectListFilterSql(sc, fieldId, forms);
		ParamSql psPrivilege = Privilege.getWhereSql(sc, entityUnitId, PrivilegeTypeHome.READ);

		ParamSql ps = SqlUtil.join(new ParamSql[] { psFilter, psPrivilege });

		// When the join yields null there is no where clause and an empty argument array is
		// passed, so the DAO can bind nothing.
		String where = ps == null ? null : ps.getSql();
		Object[] args = ps == null ? new Object[0] : ps.getParameterArray();

		return QuerySchemaHome.getDao().getQueryDropdownItems(dc, entityUnitId, where, args, limit);
	}

	/**
	 * Inserts a new schema and returns its id. Derived flags are settled first, then privileges
	 * are checked, then collection support and parent rules are validated. The condition row is
	 * inserted before the schema so the schema can store its id. Order fields are written after
	 * the insert because they are keyed by the new schema id.
	 */
	@Override
	public UUID create(ServiceContext sc, QuerySchemaModel schema) {
		DaoContext dc = sc.getDaoContext();

		// Temporary schemas are forced private before the public-privilege check below, so
		// creating one never needs public configuration rights. They are also hidden, because
		// visible is simply the inverse of temp.
		if (schema.isTemp()) {
			schema.setPublic(false);
		}
		schema.setVisible(!schema.isTemp());

		if (schema.isPublic()) {
			Privilege.checkGlobalPrivilege(sc, QsPrivilege.QUERYSCHEMA_PUBLIC_CONFIG);
		}

		// Any non-empty SQL text or class name needs the SQL configuration privilege, whatever its
		// source type.
		if (!StringUtil.isEmpty(schema.getSql())) {
			Privilege.checkGlobalPrivilege(sc, QsPrivilege.QUERYSCHEMA_SQL_CONFIG);
		}

		if ("collection".equals(schema.getType())) {
			UnitModel unit = UnitHome.getDao().getItem(dc, schema.getUnitId());
			if (!unit.supportCollection()) {
				throw new BusinessException("Qs.QuerySchema.NotSupportCollection", new Object[] { unit.getName() });
			}
		}

		validateParentSchema(sc, schema);

		ConditionModel condition = schema.getCondition();
		if (condition != null) {
			UUID conditionId = ConditionHome.getDao().insert(dc, condition);
			schema.setConditionId(conditionId);
		}

		QuerySchemaDao dao = QuerySchemaHome.getDao();
		// The next index is counted within the unit and, for private schemas, the owner; public
		// ones pass null as the owner. Temp schemas skip indexing, and they also skip the cache
		// clear at the end because they never appear in cached lists.
		if (!schema.isTemp()) {
			schema.setIndex(dao.getNextIndex(dc, schema.getUnitId(), schema.isPublic() ? null : sc.getUserId()));
		}
		schema.setUpdateTime(new Date());

		UUID schemaId = dao.insert(dc, schema);

		OrderFieldModel[] orderFields = schema.getOrder();
		if (orderFields != null) {
			FieldHome.getDao().setOrderFields(dc, schemaId, orderFields);
		}
		if (!schema.isTemp()) {
			CacheHome.getCache("qs_queryschema").clear();
		}
		return schemaId;
	}

	/**
	 * Overwrites schemaId with the given model. Changing a schema to or from public needs the
	 * public privilege. The SQL privilege is needed only when the SQL text or its source actually
	 * changed, so an untouched SQL schema can still be renamed. The old condition row is always
	 * deleted and a new one inserted from the model when present. Order fields are replaced only
	 * if supplied.
	 */
	@Override
	public void update(ServiceContext sc, UUID schemaId, QuerySchemaModel schema) {
		DaoContext dc = sc.getDaoContext();
		QuerySchemaDao dao = QuerySchemaHome.getDao();

		QuerySchemaModel oldSchema = dao.getItem(dc, schemaId);

		if (oldSchema.isPublic() || schema.isPublic()) {
			Privilege.checkGlobalPrivilege(sc, QsPrivilege.QUERYSCHEMA_PUBLIC_CONFIG);
		}
		if (oldSchema.isPublic() && !schema.isPublic()) {
			if (dao.canSetPrivate(dc, schemaId, sc.getUserId())) {
				throw new BusinessException("Qs.QuerySchema.CannotBePrivate", new Object[0]);
			}
			// When a public schema turns private, ownership moves to the current user so it stays
			// visible to the person who made the change.
			schema.setUserId(sc.getUserId());
		}

		if (!StringUtil.isEmpty(schema.getSql())
				&& (!Objects.equals(schema.getSql(), oldSchema.getSql()) || !Objects.equals(schema.getSqlSource(), oldSchema.getSqlSource()))) {
			Privilege.checkGlobalPrivilege(sc, QsPrivilege.QUERYSCHEMA_SQL_CONFIG);
		}

		validateParentSchema(sc, schema);

		// The old condition is removed before the new one is inserted, so a model without a
		// condition leaves the schema with a null conditionId rather than the stale one.
		UUID conditionId = oldSchema.getConditionId();
		if (conditionId != null) {
			ConditionHome.getDao().delete(dc, conditionId);
			schema.setConditionId(null);
		}

		ConditionModel condition = schema.getCondition();
		if (condition != null) {
			conditionId = ConditionHome.getDao().insert(dc, condition);
			schema.setConditionId(conditionId);
		}

		OrderFieldModel[] orderFields = schema.getOrder();
		if (orderFields != null) {
			FieldHome.getDao().setOrderFields(dc, schemaId, orderFields);
		}

		// Saving a temporary schema promotes it to a normal one: not temp, visible, and given the
		// next index in its owner's list, as create would have done.
		if (oldSchema.isTemp()) {
			schema.setTemp(false);
			schema.setVisible(true);
			schema.setIndex(dao.getNextIndex(dc, schema.getUnitId(), schema.isPublic() ? null : sc.getUserId()));
		}
		schema.setUpdateTime(new Date());
		dao.update(dc, schemaId, schema);

		CacheHome.getCache("qs_queryschema").clear();
	}

	/**
	 * Refuses deletion of a public schema without the public privilege, of a schema that still has
	 * related data, and of one a menu points to. These checks run in that order before the
	 * inherited delete. The whole cache region is cleared afterwards.
	 */
	@Override
	public void delete(ServiceContext sc, UUID schemaId) {
		DaoContext dc = sc.getDaoContext();

		if (QuerySchemaHome.getDao().getItem(dc, schemaId).isPublic() && !Privilege.hasGlobalPrivilege(sc, QsPrivilege.QUERYSCHEMA_PUBLIC_CONFIG)) {
			throw new BusinessException("Qs.QuerySchema.DeletePublic", new Object[0]);
		}
		if (QuerySchemaHome.getDao().hasRelatedData(dc, schemaId)) {
			throw new BusinessException("Qs.QuerySchema.DeleteWithRelatedData", new Object[0]);
		}
		if (QuerySchemaHome.getDao().referencedByMenu(dc, schemaId)) {
			throw new BusinessException("Qs.QuerySchema.ReferencedByMenuCannotBeDeleted", new Object[0]);
		}
		super.delete(sc.notCheckAccess(), schemaId);
		CacheHome.getCache("qs_queryschema").clear();
	}

	/**
	 * Adds entity ids to the current user's collection for the schema. The transaction
	 * annotation's propagation value is applied as given.
	 */
	@Override
	@Transaction(propagation = 4)
	public void addToCollection(ServiceContext sc, UUID schemaId, UUID[] entityIds) {
		DaoContext dc = sc.getDaoContext();

		QuerySchemaHome.getDao().addToCollection(dc, schemaId, sc.getUserId(), entityIds);
	}

	/**
	 * Stores entity names alongside ids. entityNames must be at least as long as entityIds. Blank
	 * names are filled in place by looking them up in the unit's entity DAO, so the caller's array
	 * is modified.
	 */
	@Override
	@Transaction(propagation = 4)
	public void addToCollection(ServiceContext sc, UUID unitId, UUID schemaId, UUID[] entityIds, String[] entityNames) {
		DaoContext dc = sc.getDaoContext();

		for (int i = 0; i < entityIds.length; i++) {
			if (StringUtil.isEmpty(entityNames[i])) {
				entityNames[i] = Registry.getEntityDao(unitId).getName(dc, entityIds[i]);
			}
		}
		QuerySchemaDao dao = QuerySchemaHome.getDao();
		dao.addToCollection(dc, unitId, schemaId, sc.getUserId(), entityIds, entityNames);
	}

	/**
	 * Virtual schemas skip the type check because they have no stored row. A real schema must be
	 * of type "collection", otherwise the user is told to select a collection. Removal applies
	 * only to the current user's entries.
	 */
	@Override
	public void deleteFromCollection(ServiceContext sc, UUID schemaId, UUID[] entityIds) {
		DaoContext dc = sc.getDaoContext();

		if (!QuerySchemaHome.isVirtualQuerySchema(schemaId)) {
			QuerySchemaModel schema = QuerySchemaHome.getDao().getItem(dc, schemaId);
			if (!schema.getType().equals("collection")) {
				throw new BusinessException("Qs.QuerySchema.SelectCollection", new Object[0]);
			}
		}
		QuerySchemaHome.getDao().deleteFromCollection(dc, schemaId, sc.getUserId(), entityIds);
	}

	/**
	 * Lists the user's recently opened entities across all units for the homepage. There is one
	 * unit lookup per row to add the unit's display name and code.
	 */
	@Override
	public JSONArray getHomepageLastOpenListDataJson(ServiceContext sc) {
		DaoContext dc = sc.getDaoContext();

		JSONArray json = new JSONArray();
		DataSet<CollectionModel> ds = QuerySchemaHome.getDao().getLastOpenEntities(dc, sc.getUserId());
		for (CollectionModel cm : ds) {
			UnitModel unit = UnitHome.getDao().getItem(dc, cm.getUnitId());
			JSONObject object = new JSONObject();
			JsonUtil.put(object, "Id", cm.getEntityId());
			JsonUtil.put(object, "Name", cm.getEntityName());
			JsonUtil.put(object, "Type", unit.getName());
			JsonUtil.put(object, "UnitCode", unit.getCode());

			json.put(object);
		}

		return json;
	}

	/**
	 * Default "own records" schema: a single condition comparing the unit's user field with the
	 * current user. The localized name has ${0} replaced by the unit name.
	 */
	private void createUserQuerySchema(ServiceContext sc, UUID unitId, UnitModel unit, int index) {
		DaoContext dc = sc.getDaoContext();

		String fieldName = unit.getUserField();
		String operator = "CurrentUser";
		ConditionPartModel part = new ConditionPartModel(fieldName, operator);
		UUID conditionId = ConditionHome.getDao().insert(dc, new ConditionModel(unitId, part));

		String name = TextResourceHome.getText("Qs.QuerySchema.Name.User").replace("${0}", unit.getName());
		QuerySchemaModel schema = new QuerySchemaModel(unitId, name, conditionId, index);
		QuerySchemaHome.getDao().insert(dc, schema);
	}

	/**
	 * Default department schema: a single condition matching the unit's department field against
	 * the current department including sub-departments.
	 */
	private void createDepartmentQuerySchema(ServiceContext sc, UUID unitId, UnitModel unit, int index) {
		DaoContext dc = sc.getDaoContext();

		String fieldName = unit.getDepartmentField();
		String operator = "CurrentDeptWithSub";
		ConditionPartModel part = new ConditionPartModel(fieldName, operator);
		UUID conditionId = ConditionHome.getDao().insert(dc, new ConditionModel(unitId, part));

		String name = TextResourceHome.getText("Qs.QuerySchema.Name.Department").replace("${0}", unit.getName());
		QuerySchemaModel schema = new QuerySchemaModel(unitId, name, conditionId, index);
		QuerySchemaHome.getDao().insert(dc, schema);
	}

	/**
	 * Default collection schema; it has no condition, and its type is whatever this
	 * QuerySchemaModel constructor sets.
	 */
	private void createCollectionQuerySchema(ServiceContext sc, UUID unitId, UnitModel unit, int index) {
		DaoContext dc = sc.getDaoContext();

		String name = TextResourceHome.getText("Qs.QuerySchema.Name.Collection").replace("${0}", unit.getName());
		QuerySchemaModel schema = new QuerySchemaModel(unitId, name, index);
		QuerySchemaHome.getDao().insert(dc, schema);
	}

	/**
	 * Seeds default schemas and query form fields when a new entity unit is created; slave units
	 * get none. Indexes count up from 1 in this order: user, department, all, collection, skipping
	 * unsupported ones. Example: a unit supporting only collection gets "all" at 1 and collection
	 * at 2; one supporting everything gets 1, 2, 3, 4.
	 */
	@Override
	public void processOnEntityUnitCreate(ServiceContext sc, UnitModel unit) {
		if (unit.isSlaveUnit()) {
			return;
		}

		DaoContext dc = sc.getDaoContext();
		UUID unitId = unit.getId();

		int index = 0;
		if (unit.supportUser()) {
			index++;
			createUserQuerySchema(sc, unitId, unit, index);
		}
		if (unit.supportDepartment()) {
			index++;
			createDepartmentQuerySchema(sc, unitId, unit, index);
		}
		String name = TextResourceHome.getText("Qs.QuerySchema.Name.All").replace("${0}", unit.getName());
		QuerySchemaModel schema = new QuerySchemaModel(unitId, name, null, ++index);
		QuerySchemaHome.getDao().insert(dc, schema);
		if (unit.supportCollection()) {
			index++;
			createCollectionQuerySchema(sc, unitId, unit, index);
		}
		// The query form starts with the name field, with its postfix trimmed, and the user field
		// is added only when the unit supports users.
		String[] queryFormFields;
		if (unit.supportUser()) {
			queryFormFields = new String[] { FieldModel.trimPostfix(unit.getNameField()), unit.getUserField() };
		} else {
			queryFormFields = new String[] { FieldModel.trimPostfix(unit.getNameField()) };
		}
		QuerySchemaHome.getDao().setQueryFormFields(dc, unitId, queryFormFields);
	}

	@Override
	public void processOnEntityUnitUpdate(ServiceContext sc, UnitModel oldUnit, UnitModel newUnit) {
		// do nothing
	}

	/**
	 * Row filter for schema access. A user with the public-config privilege, or anyone asking for
	 * READ, sees their own schemas plus public ones. For any other privilege type, users without
	 * it are limited to their own rows.
	 */
	@Override
	public ParamSql getWhereSql(ServiceContext sc, UUID privilegeTypeId) {
		boolean hasManagePrivilege = Privilege.hasGlobalPrivilege(sc, QsPrivilege.QUERYSCHEMA_PUBLIC_CONFIG);
		if (hasManagePrivilege || privilegeTypeId.equals(PrivilegeTypeHome.READ)) {
			return new ParamSql("(FUserId = ? or FPublic = 1)", new Object[] { sc.getUserId() });
		} else {
			return new ParamSql("FUserId = ?", new Object[] { sc.getUserId() });
		}
	}

	/**
	 * Returns every field the unit offers for its query form as value/text pairs, plus the names
	 * currently selected, for a dual-list picker.
	 */
	@Override
	public JSONObject getQueryFormConfigJson(ServiceContext sc, UUID unitId) {
		DaoContext dc = sc.getDaoContext();
		QuerySchemaDao dao = QuerySchemaHome.getDao();

		JSONArray availableFieldsJson = new JSONArray();
		for (FieldModel field : dao.getQueryFormAvailableFields(dc, unitId)) {
			JSONObject item = new JSONObject();
			JsonUtil.put(item, "value", field.getName());
			JsonUtil.put(item, "text", field.getTitle());
			availableFieldsJson.put(item);
		}
		JSONArray queryFormFieldNamesJson = new JSONArray();
		for (String field : dao.getQueryFormFieldNames(dc, unitId)) {
			queryFormFieldNamesJson.put(field);
		}
		JSONObject js = new JSONObject();
		JsonUtil.put(js, "allItems", availableFieldsJson);
		JsonUtil.put(js, "selectedValues", queryFormFieldNamesJson);
		return js;
	}

	/**
	 * Replacing the unit's query form fields needs MANAGE on the unit registry. The cache is
	 * cleared because getQueryFormJson caches the form per unit.
	 */
	@Override
	public void setQueryFormConfig(ServiceContext sc, UUID unitId, String[] fieldNames) {
		Privilege.checkGlobalPrivilege(sc, UnitHome.UNIT_ID, PrivilegeTypeHome.MANAGE);

		DaoContext dc = sc.getDaoContext();
		QuerySchemaHome.getDao().setQueryFormFields(dc, unitId, fieldNames);
		CacheHome.getCache("qs_queryschema").clear();
	}

	/**
	 * Builds the query form for an explicit field list; unlike the two-argument overload this
	 * result is not cached.
	 */
	@Override
	public JSONArray getQueryFormJson(ServiceContext sc, UUID unitId, String[] fieldNames) {
		DaoContext dc = sc.getDaoContext();
		List<FieldModel> fields = QuerySchemaHome.getDao().getQueryFormFields(dc, unitId, fieldNames);
		return processQueryFormJson(sc, FormHome.getService().getTitleJson(sc, unitId, fields));
	}

	/**
	 * Cached per language and unit. Returns null, not an empty array, when the unit has no query
	 * form fields.
	 */
	@Override
	@CacheResult(region = "qs_queryschema", key = "queryForm/<0.getLanguage()>/<1>")
	public JSONArray getQueryFormJson(ServiceContext sc, UUID unitId) {
		DaoContext dc = sc.getDaoContext();
		List<FieldModel> fields = QuerySchemaHome.getDao().getQueryFormFields(dc, unitId);
		if (fields.isEmpty()) {
			return null;
		}
		return processQueryFormJson(sc, FormHome.getService().getTitleJson(sc, unitId, fields));
	}

	/**
	 * Turns edit-form field descriptors into query-form controls, changing items in place.
	 * Select-list filter keys and the disabled flag are removed, and every control gets full
	 * width. Text and HTML boxes become input boxes. Check boxes become select-only combo boxes
	 * fed by a dictionary. Multi-entity boxes become single entity boxes with autocomplete.
	 */
	private JSONArray processQueryFormJson(ServiceContext sc, JSONArray json) {
		DictionaryService dict = DictionaryHome.getService();
		for (int i = json.length() - 1; i >= 0; i--) {
			JSONObject item = json.optJSONObject(i);
			item.remove("hasSelectListFilterSql");
			item.remove("selectListFilterFields");
			item.remove("selectListFilterSqlExceedable");

			String control = item.optString("control");
			if (control.equals("TextBox") || control.equals("HtmlBox")) {
				JsonUtil.put(item, "control", "InputBox");
			} else if (control.equals("CheckBox")) {
				JsonUtil.put(item, "control", "ComboBox");
				JsonUtil.put(item, "items", dict.getComboBoxItemsJson(sc, QsDictionary.QUERYFORM_CHECKBOX));
				JsonUtil.put(item, "selectOnly", true);
				JsonUtil.put(item, "isCheckBox", true);
			} else if (control.equals("DateBox")) {
				JsonUtil.put(item, "showWeek", false);
				String format = item.optString("format");
				// Date formats with a time part lose their first two characters. Example:
				// "yyyy-MM-dd HH:mm" becomes "yy-MM-dd HH:mm". Date-only formats such as
				// "yyyy-MM-dd" lack the trailing space and stay unchanged.
				if (format != null && format.startsWith("yyyy-MM-dd ")) {
					JsonUtil.put(item, "format", format.substring(2));
				}
			} else if (control.equals("EntityBox")) {
				JsonUtil.put(item, "enterSelect", false);
				JsonUtil.put(item, "autoComplete", true);
			} else if (control.equals("MultiEntityBox")) {
				JsonUtil.put(item, "control", "EntityBox");
				JsonUtil.put(item, "enterSelect", false);
				JsonUtil.put(item, "autoComplete", true);
			}

			item.remove("disabled");
			JsonUtil.put(item, "style", "width:100%");
		}
		return json;
	}

	/**
	 * Renders the unit's query form fields as a single script line, or null when there are none.
	 * The trailing comma is removed after the loop, which is only reached with at least one field.
	 * Example: fields A and B give "java setQueryFormFields('<unitId>', 'A,B');" plus a newline.
	 */
	@Override
	public String getQueryFormFieldsSql(ServiceContext sc, UUID unitId) {
		DaoContext dc = sc.getDaoContext();

		List<FieldModel> fields = QuerySchemaHome.getDao().getQueryFormFields(dc, unitId);
		if (fields.isEmpty()) {
			return null;
		}
		StringBuilder sb = new StringBuilder("java setQueryFormFields('");
		sb.append(unitId).append("', '");
		for (FieldModel model : fields) {
			sb.append(model.getName()).append(",");
		}
		sb.deleteCharAt(sb.length() - 1).append("');\n");
		return sb.toString();
	}

	/**
	 * Assembles the per-user query form state. For each field it keeps the trimmed recent values
	 * and whether the recent and tree panels are hidden. For each form field that references a
	 * tree-structured entity unit it also loads tree data, filtered by that unit's business SQL
	 * when it has one. The output is {recent: {data, hidden}, tree: {data, hidden}}, with data
	 * objects keyed by field name.
	 */
	@Override
	public JSONObject getQueryFormDetail(ServiceContext sc, UUID unitId) {
		DaoContext dc = sc.getDaoContext();

		JSONObject recentData = new JSONObject();
		JSONArray recentHidden = new JSONArray();
		JSONArray treeHidden = new JSONArray();
		for (QueryFormDetailModel detail : QuerySchemaHome.getDao().getQueryFormDetail(dc, unitId, sc.getUserId())) {
			String fieldName = detail.getFieldName();
			if (detail.hasRecentItems()) {
				JsonUtil.put(recentData, fieldName, getQueryFormRecentCount(detail.getRecentItems(), sc.getUserId()));
			}
			if (!detail.isRecentVisible()) {
				JsonUtil.put(recentHidden, fieldName);
			}
			if (!detail.isTreeVisible()) {
				JsonUtil.put(treeHidden, fieldName);
			}
		}
		JSONObject treeData = new JSONObject();
		for (FieldModel field : QuerySchemaHome.getDao().getQueryFormFields(dc, unitId)) {
			UUID entityUnitId = field.getEntityUnitId();
			if (entityUnitId != null) {
				UnitModel entityUnit = UnitHome.getDao().getItem(dc, entityUnitId);
				if (entityUnit.isTreeStructure()) {
					String where = null;
					if (entityUnit.hasBusinessFilterSql()) {
						where = entityUnit.getBusinessFilterSql();
					}
					// The tree service is looked up per entity unit from the registry; 2 is passed
					// as the service's level argument.
					TreeEntityService<?> svc = Registry.getTreeEntityService(entityUnitId);
					JSONArray data = svc.getTreeJson(sc, null, 2, where);
					JsonUtil.put(treeData, field.getName(), data);
				}
			}
		}
		JSONObject recent = new JSONObject();
		JsonUtil.put(recent, "data", recentData);
		JsonUtil.put(recent, "hidden", recentHidden);

		JSONObject tree = new JSONObject();
		JsonUtil.put(tree, "data", treeData);
		JsonUtil.put(tree, "hidden", treeHidden);

		JSONObject json = new JSONObject();
		JsonUtil.put(json, "recent", recent);
		JsonUtil.put(json, "tree", tree);

		return json;
	}

	/**
	 * Cuts the recent list in place down to the user's configured count by removing the element at
	 * that position until the length matches. Example: count 5 and 8 items remove index 5 three
	 * times, leaving the first five. A null list is returned as null.
	 */
	private JSONArray getQueryFormRecentCount(JSONArray recents, UUID userId) {
		int queryFormRecentCount = QsParameter.getListQueryFormRecentCount(userId);
		if (recents != null) {
			while (queryFormRecentCount < recents.length()) {
				recents.remove(queryFormRecentCount);
			}
		}
		return recents;
	}

	/**
	 * Each key of recent is a field name whose array replaces that field's stored recent items for
	 * the current user, one DAO call per field.
	 */
	@Override
	public void setQueryFormRecent(ServiceContext sc, UUID unitId, JSONObject recent) {
		DaoContext dc = sc.getDaoContext();

		UUID userId = sc.getUserId();
		for (String fieldName : recent.keySet()) {
			JSONArray items = JsonUtil.getJsonArray(recent, fieldName);
			QuerySchemaHome.getDao().setQueryFormRecentItems(dc, unitId, fieldName, userId, items);
		}
	}

	/**
	 * Stores, per user, field and control, whether that query form control is shown;
	 * getQueryFormDetail reads the same flags back as hidden lists.
	 */
	@Override
	public void setQueryFormControlVisibility(ServiceContext sc, UUID unitId, String fieldName, String control, boolean visible) {
		DaoContext dc = sc.getDaoContext();

		UUID userId = sc.getUserId();
		QuerySchemaHome.getDao().setQueryFormControlVisibility(dc, unitId, fieldName, userId, control, visible);
	}

	/**
	 * Without the public-config privilege the public ordering is silently dropped while the
	 * private one is still saved, so the call does not fail for ordinary users.
	 */
	@Override
	public void setVisibleIndex(ServiceContext sc, UUID unitId, UUID[] privateVisibleIds, UUID[] publicVisibleIds) {
		DaoContext dc = sc.getDaoContext();
		if (publicVisibleIds != null) {
			if (!Privilege.hasGlobalPrivilege(sc, QsPrivilege.QUERYSCHEMA_PUBLIC_CONFIG)) {
				publicVisibleIds = null;
			}
		}
		QuerySchemaHome.getDao().setVisibleIndex(dc, unitId, sc.getUserId(), privateVisibleIds, publicVisibleIds);
	}

	/**
	 * Creates a private temporary condition schema from an entity box field or from a chart and
	 * returns its id and name; the field id takes precedence when both are given. For a field, its
	 * variable filter SQL gets placeholders filled from the submitted form and master form
	 * records; without such SQL the method returns null and creates nothing. The resulting text is
	 * stored with source "Text", so getSqlWhere later runs it through placeholder replacement
	 * again.
	 */
	@Override
	public JSONObject saveTempSchema(ServiceContext sc, JSONObject tempSchemaInfo) {
		DaoContext dc = sc.getDaoContext();
		String sqlText;

		UUID fieldId = JsonUtil.getUuid(tempSchemaInfo, "entityBoxFieldId", null);
		UUID chartId = JsonUtil.getUuid(tempSchemaInfo, "chartId", null);
		if (fieldId != null) {
			// 从实体选择框过来的临时 QuerySchema
			FieldModel field = FieldHome.getDao().getItem(dc, fieldId);

			String sql = field.getSelectListVariableFilterSql();
			if (StringUtil.isEmpty(sql)) {
				return null;
			} else {
				PlaceHolderContext context = new PlaceHolderContext(sc);
				Record form = JsonUtil.getObject(tempSchemaInfo, "form", null, Record.class);
				if (form != null) {
					context.setEntity("form", field.getUnitId(), null, form);
				}
				Record masterForm = JsonUtil.getObject(tempSchemaInfo, "masterForm", null, Record.class);
				if (masterForm != null) {
					context.setEntity("masterForm", null, null, masterForm);
				}
				sqlText = PlaceHolderUtil.replaceForSql(sql, context, true);
			}
		} else if (chartId != null) {
			// 从 chart 过来的临时 QuerySchema
			sqlText = ChartHome.getService().getSqlWhere(sc, tempSchemaInfo).toText();
		} else {
			throw new PlainSystemException("entityBoxFieldId or chartId is required for temp schema.");
		}

		// Marked temp before calling create, which then keeps it private and hidden, gives it no
		// index, and leaves the cache untouched.
		QuerySchemaModel schema = new QuerySchemaModel();
		schema.setName(TextResourceHome.getText("Qs.QuerySchema.TempSchemaName"));
		schema.setTemp(true);
		schema.setPublic(false);
		schema.setType("condition");
		schema.setSqlSource("Text");
		schema.setSql(sqlText);

		UUID schemaId = create(sc.notCheckAccess(), schema);
		JSONObject json = new JSONObject();
		JsonUtil.put(json, "id", schemaId);
		JsonUtil.put(json, "name", schema.getName());
		return json;
	}

	/**
	 * Enforces a two-level hierarchy for schemas with a parent. The schema must not be referenced
	 * by a menu and must not be its own parent. The parent must not have a parent of its own, and
	 * the schema must not already have children. A schema with no parent passes without checks.
	 */
	private void validateParentSchema(ServiceContext sc, QuerySchemaModel schema) {
		DaoContext dc = sc.getDaoContext();
		UUID parentSchemaId = schema.getParentId();
		if (parentSchemaId != null) {
			UUID schemaId = schema.getId();
			if (QuerySchemaHome.getDao().referencedByMenu(dc, schemaId)) {
				throw new BusinessException("Qs.QuerySchema.ReferencedByMenuCannotBeSub", new Object[0]);
			}
			if (parentSchemaId.equals(schemaId)) {
				throw new BusinessException("Qs.QuerySchema.IsSelf", new Object[0]);
			}
			QuerySchemaModel parentSchema = QuerySchemaHome.getDao().getItem(dc, parentSchemaId);
			if (parentSchema.getParentId() != null) {
				throw new BusinessException("Qs.QuerySchema.HasParentQuerySchema", new Object[] { parentSchema.getName() });
			}
			if (QuerySchemaHome.getDao().hasSubQuerySchema(dc, schemaId)) {
				throw new BusinessException("Qs.QuerySchema.HasSubQuerySchema", new Object[0]);
			}
		}
	}

	/**
	 * Lists the schemas the DAO offers as possible parents for the user in this unit, as
	 * value/text pairs for a selection box.
	 */
	@Override
	public JSONArray getParentBoxItemsJson(ServiceContext sc, UUID unitId) {
		DaoContext dc = sc.getDaoContext();
		JSONArray array = new JSONArray();

		DataSet<QuerySchemaModel> schemas = QuerySchemaHome.getDao().getParentBoxItems(dc, sc.getUserId(), unitId);
		for (QuerySchemaModel schema : schemas) {
			JSONObject item = new JSONObject();
			JsonUtil.put(item, "value", schema.getId());
			JsonUtil.put(item, "text", schema.getName());
			array.put(item);
		}
		return array;
	}
}
