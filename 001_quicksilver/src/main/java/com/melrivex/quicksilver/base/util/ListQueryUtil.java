/*
 * Builds the select, where and order parts of a list query from a JSON argument object, using the
 * DAOs and services reached through the static Home classes. The three methods share no state, and
 * each reads its DaoContext from the ServiceContext. getSelect takes columns from an explicit
 * field list or from a list layout. getWhere collects each optional filter as a ParamSql fragment
 * and joins them into one clause. getSqlOrder falls back from an explicit order to the query
 * schema's order and then to the list's order.
 */
package com.melrivex.quicksilver.base.util;

import com.melrivex.common.basic.type.ParamSql;
import com.melrivex.common.basic.util.ArrayUtil;
import com.melrivex.common.basic.util.JsonUtil;
import com.melrivex.common.basic.util.SqlUtil;
import com.melrivex.common.basic.util.StringUtil;
import com.melrivex.quicksilver.base.type.DaoContext;
import com.melrivex.quicksilver.base.type.ServiceContext;
import com.melrivex.quicksilver.constant.QsParameter;
import com.melrivex.quicksilver.layout.ListFilterHome;
import com.melrivex.quicksilver.layout.ListHome;
import com.melrivex.quicksilver.query.ConditionHome;
import com.melrivex.quicksilver.query.FullTextHome;
import com.melrivex.quicksilver.query.KeywordHome;
import com.melrivex.quicksilver.query.QuerySchemaHome;
import com.melrivex.quicksilver.query.model.ConditionModel;
import com.melrivex.quicksilver.unit.RelationHome;
import com.melrivex.quicksilver.unit.UnitHome;
import com.melrivex.quicksilver.unit.model.UnitModel;
import com.melrivex.quicksilver.unit.service.RelationService;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 在列表上执行查询操作时的辅助方法
 */
public class ListQueryUtil
{
	/**
	 * 获取查询语句中的select部分
	 * @param sc 服务访问上下文，其中包含了用户信息等信息
	 * @param args listId-列表标识符
	 * @param unitId 实体单元标识符
	 * @param platform 平台
	 * @return 返回查询语句中的select部分
	 */
	public static String[] getSelect(ServiceContext sc, JSONObject args, UUID unitId, String platform)
	{
		// The DaoContext from the service context is passed to every DAO call below.
		DaoContext dc = sc.getDaoContext();
		
		// An explicit field list takes precedence, and listId and platform are then ignored; a
		// null result means no field list was sent.
		String [] fieldNames = JsonUtil.getStringArray(args, "fieldNames", false);
		if (fieldNames != null)
		{
			// Columns are resolved by unit and field names, not through any list layout.
			return ListHome.getDao().getSqlSelect(dc, unitId, fieldNames, sc.getUserId());
		}
		
		// If listId is absent, the unit's default list for the given platform is used, so the
		// caller must pass a platform whenever it omits listId.
		UUID listId = JsonUtil.getUuid(args, "listId", null);
		if (listId == null)
			listId = ListHome.getDao().getDefaultListId(dc, unitId, platform);
		
		return ListHome.getDao().getSqlSelect(dc, listId, sc.getUserId());
	}
	
	/**
	 * 获取查询语句中的where语句
	 * @param sc 服务访问上下文，其中包含了用户信息等信息
	 * @param args 查询条件等信息
	 * @param unitId 实体单元标识符
	 * @return 返回查询语句中的where语句
	 */
	public static ParamSql getWhere(ServiceContext sc, JSONObject args, UUID unitId)
	{
		DaoContext dc = sc.getDaoContext();
		UUID schemaId = JsonUtil.getUuid(args, "schemaId", null);
		String keyword = JsonUtil.getString(args, "keyword", null);
		UUID masterEntityId = JsonUtil.getUuid(args, "masterEntityId", null);
		UUID relationId = JsonUtil.getUuid(args, "relationId", null);
		UUID entityBoxFieldId = JsonUtil.getUuid(args, "entityBoxFieldId", null);
		String listFilterCode = JsonUtil.getString(args, "listFilterCode", null);
		// The default is true, so the unit's business filter is applied unless the caller
		// explicitly passes filtered as false.
		boolean filtered = JsonUtil.getBoolean(args, "filtered", true);
		JSONArray conditions = JsonUtil.getJsonArray(args, "conditions", false);
		
		// The unit is always loaded, but only the keyword branch and the business filter branch
		// read it.
		UnitModel unit = UnitHome.getDao().getItem(dc, unitId);
		
		List<ParamSql> items = new ArrayList<ParamSql>();
		// The relation filter needs both ids; a masterEntityId without a relationId, or the
		// reverse, is silently ignored.
		if (masterEntityId != null && relationId != null)
		{
			// Both inclusion flags default to false, so only the direct sub-entities of the master
			// entity match.
			boolean includeSelf = JsonUtil.getBoolean(args, "includeSelf", false);
			boolean includeIndirectSub = JsonUtil.getBoolean(args, "includeIndirectSub", false);
			
			RelationService rs = RelationHome.getService();
			ParamSql ps = rs.getSqlWhere(sc, relationId, masterEntityId, includeSelf, includeIndirectSub);
			items.add(ps);
		}
		
		if (schemaId != null)
		{
			items.add(QuerySchemaHome.getService().getSqlWhere(sc, unitId, schemaId));
		}
		
		if (!StringUtil.isEmpty(keyword))
		{
			// Full-text search is used only when the unit allows it and the global parameter
			// enables it; otherwise the keyword service is used.
			if (unit.isFullTextSearch() && QsParameter.isSolrEnabled())
			{
				items.add(FullTextHome.getService().getSqlWhere(sc, unitId, keyword));
			}
			else
			{
				// Only whether the attribute exists on the context matters, not its value.
				boolean isEqualQuery = sc.hasAttribute("isEqualQuery");
				items.add(KeywordHome.getService().getSqlWhere(sc, unitId, keyword, isEqualQuery));
			}
		}
		
		// An empty conditions array adds no fragment, the same as an absent one.
		if (conditions != null && conditions.length() > 0)
		{
			ConditionModel condition = new ConditionModel(unitId, conditions);
			items.add(ConditionHome.getService().getSqlWhere(sc, condition));
		}
		
		if (entityBoxFieldId != null)
		{
			// The submitted form data is passed along so the entity box field's constant filter
			// can depend on it.
			JSONObject forms = JsonUtil.getJsonObject(args, "forms");
			items.add(ListHome.getService().getSelectListConstantFilterSql(sc, entityBoxFieldId, forms));
		}
		
		if (listFilterCode != null)
		{
			// listFilterArgs is optional and may be null when it is passed on.
			JSONArray listFilterArgs = JsonUtil.getJsonArray(args, "listFilterArgs", false);
			items.add(ListFilterHome.getService().getFilterSql(sc, unitId, listFilterCode, listFilterArgs));
		}
		
		if (filtered && unit.hasBusinessFilterSql())
		{
			items.add(new ParamSql(unit.getBusinessFilterSql()));
		}
		
		// Fragments are joined in the order they were added above: relation, schema, keyword,
		// conditions, entity box, list filter, business filter.
		return SqlUtil.join(items);
	}
	
	/**
	 * 获取查询语句中的order部分
	 * @param sc 服务访问上下文，其中包含了用户信息等信息
	 * @param args order-排序信息，如果此属性不传递则使用查询方案或当前列表设定的排序
	 * @return 返回查询语句中的order部分
	 */
	public static String [] getSqlOrder(ServiceContext sc, JSONObject args)
	{
		DaoContext dc = sc.getDaoContext();
		String [] order = JsonUtil.getStringArray(args, "order", false);
		UUID listId = JsonUtil.getUuid(args, "listId", null);
		UUID schemaId = JsonUtil.getUuid(args, "schemaId", null);
		
		// Precedence is explicit order, then schema order, then list order. For example, with an
		// empty order array and a schema whose own order is empty, the list's order is used.
		if (ArrayUtil.isEmpty(order) && schemaId != null)
			order = QuerySchemaHome.getDao().getSqlOrder(dc, schemaId);
		
		if (ArrayUtil.isEmpty(order) && listId != null)
			order = ListHome.getDao().getSqlOrder(dc, listId);
		
		// The result may still be null or empty if no source supplies an order.
		return order;
	}
}
