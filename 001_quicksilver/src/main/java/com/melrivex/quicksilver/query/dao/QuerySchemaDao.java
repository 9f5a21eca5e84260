package com.melrivex.quicksilver.query.dao;

import com.melrivex.common.advanced.db.dataset.DataSet;
import com.melrivex.quicksilver.base.dao.EntityDao;
import com.melrivex.quicksilver.base.type.DaoContext;
import com.melrivex.quicksilver.query.model.CollectionModel;
import com.melrivex.quicksilver.query.model.QueryFormDetailModel;
import com.melrivex.quicksilver.query.model.QuerySchemaModel;
import com.melrivex.quicksilver.unit.model.FieldModel;

import java.util.List;
import java.util.UUID;

import org.json.JSONArray;

/**
 * Query schemas and their collections are both QuerySchemaModel rows. That is why
 * getCollectionItems returns collections as schema records, and getParentBoxItems returns the
 * unit's visible schemas the same way. Methods that list a user's schemas take the user ID too, so
 * only public schemas and that user's own are returned. Both addToCollection overloads add entity
 * records to a collection schema for one user; the second one also stores the unit and name of
 * each entity. The query form methods key their settings by unit ID; the detail, recent-item and
 * visibility methods also take the user ID, and the setters the field name.
 * getQueryDropdownItems caps its result at limit items in total.
 */
public interface QuerySchemaDao extends EntityDao<QuerySchemaModel> {
	/**
	 * 获取指定查询方案（包含自定义页面内容）
	 * @param dc 数据库上下文
	 * @param schemaId 查询方案ID
	 * @param userId 用户ID
	 * @return 指定查询方案
	 */
	QuerySchemaModel getItem(DaoContext dc, UUID schemaId, UUID userId);
	
	/**
	 * 获取指定单元下可见的有效查询方案记录
	 * @param dc 数据库上下文
	 * @param userId 用户ID
	 * @param unitId 单元ID
	 * @return 查询方案列表
	 */
	DataSet<QuerySchemaModel> getVisibleItems(DaoContext dc, UUID userId, UUID unitId);
	
	/**
	 * 获取指定单元下所有有效的查询方案记录
	 * @param dc 数据库上下文
	 * @param userId 用户ID
	 * @param unitId 单元ID
	 * @return 查询方案列表
	 */
	DataSet<QuerySchemaModel> getAllItems(DaoContext dc, UUID userId, UUID unitId);
	
	/**
	 * 获取指定单元下所有的分类查询方案
	 * @param dc 数据库上下文
	 * @param userId 用户ID
	 * @param unitId 单元ID
	 * @return 子查询方案列表
	 */
	DataSet<QuerySchemaModel> getCollectionItems(DaoContext dc, UUID userId, UUID unitId);
	
	/**
	 * 获取所有公用查询方案记录
	 * @param dc 数据库上下文
	 * @param unitId 单元ID
	 * @return 公用查询方案记录列表
	 */
	DataSet<QuerySchemaModel> getItemsForSqlExport(DaoContext dc, UUID unitId);
	
	/**
	 * 获取指定单元中当前用户下拉列表及最近使用的实体记录
	 * @param dc 数据库上下文
	 * @param unitId 单元ID
	 * @param userId 用户ID
	 * @return 实体记录列表
	 */
	List<CollectionModel> getDropdownListEntities(DaoContext dc, UUID unitId, UUID userId);
	
	/**
	 * 获取查询方案下拉框可用项目集合
	 * @param dc 数据库上下文
	 * @param unitId 当前单元ID
	 * @param where 查询条件SQL
	 * @param args 查询参数
	 * @param limit 最多返回记录数
	 * @return 查询方案下拉框可用项目
	 */
	JSONArray getQueryDropdownItems(DaoContext dc, UUID unitId, String where, Object[] args, int limit);
	
	/**
	 * 获取最近打开列表内容
	 * @param dc 数据库上下文
	 * @param userId 当前用户ID
	 * @return 最近打开列表内容
	 */
	DataSet<CollectionModel> getLastOpenEntities(DaoContext dc, UUID userId);
	
	/**
	 * 获取指定单元中查询方案的下个序号
	 * @param dc 数据库上下文
	 * @param unitId 单元ID
	 * @param userId 用户ID（为空时取公用方案的序号）
	 * @return 下个序号
	 */
	int getNextIndex(DaoContext dc, UUID unitId, UUID userId);
	
	/**
	 * 清空临时查询方案
	 * @param dc 数据库上下文
	 */
	void cleanTempSchemas(DaoContext dc);
	
	/**
	 * 在指定分类中加入实体记录
	 * @param dc 数据库上下文
	 * @param schemaId 分类查询方案ID
	 * @param userId 用户ID
	 * @param entityIds 实体ID的数组
	 */
	void addToCollection(DaoContext dc, UUID schemaId, UUID userId, UUID[] entityIds);
	
	/**
	 * 在指定分类中加入指定单元的实体记录（含实体名称）
	 * @param dc 数据库上下文
	 * @param unitId 实体所属单元ID
	 * @param schemaId 分类查询方案ID
	 * @param userId 用户ID
	 * @param entityIds 实体ID的数组
	 * @param entityNames 实体名称的数组
	 */
	void addToCollection(DaoContext dc, UUID unitId, UUID schemaId, UUID userId, 
			UUID[] entityIds, String[] entityNames);
	
	/**
	 * 将指定的实体记录从分类中删除
	 * @param dc 数据库上下文
	 * @param schemaId 分类查询方案ID
	 * @param userId 用户ID
	 * @param entityIds 实体ID的数组
	 */
	void deleteFromCollection(DaoContext dc, UUID schemaId, UUID userId, UUID[] entityIds);
	
	/**
	 * 从所有分类中删除指定的实体记录
	 * @param dc 数据库上下文
	 * @param unitId 单元ID
	 * @param entityId 实体ID
	 */
	void deleteFromCollection(DaoContext dc, UUID unitId, UUID entityId);
	
	/**
	 * 清除所有单元中不属于单元自身的查询分类方案记录
	 * @param dc 数据库上下文
	 */
	void cleanRedundantCollections(DaoContext dc);
	
	/**
	 * 删除单元的所有查询方案记录
	 * @param dc 数据库上下文
	 * @param unitId 单元ID
	 */
	void deleteByUnit(DaoContext dc, UUID unitId);

	/**
	 * 删除引用某个字段的查询方案
	 * @param dc 数据库上下文
	 * @param unitId 单元ID
	 * @param fieldName 字段名称
	 */
	void deleteByUnitAndFieldName(DaoContext dc, UUID unitId, String fieldName);

	/**
	 * Deletes every collection-type schema of the unit, unlike the deleteFromCollection overloads,
	 * which delete entity records.
	 */
	void deleteCollectionQuerySchema(DaoContext dc, UUID unitId);
	
	/**
	 * 全文查询可选择字段
	 * @param dc 数据库上下文
	 * @param unitId 单元ID
	 * @return 可选择字段列表
	 */
	List<FieldModel> getQueryFormAvailableFields(DaoContext dc, UUID unitId);

	/**
	 * 获取查询表单字段名
	 * @param dc 数据库上下文
	 * @param unitId 单元ID
	 * @return 表单字段名数组
	 */
	List<FieldModel> getQueryFormFields(DaoContext dc, UUID unitId);
	
	/**
	 * 获取查询表单字段
	 * @param dc 可查询上下文
	 * @param unitId 单元ID
	 * @param fieldNames 字段名称
	 * @return 字段名对应字段信息
	 */
	List<FieldModel> getQueryFormFields(DaoContext dc, UUID unitId, String[] fieldNames);
	
	/**
	 * 获取查询表单字段名数组
	 * @param dc 数据库上下文
	 * @param unitId 单元ID
	 * @return 字段名数组
	 */
	List<String> getQueryFormFieldNames(DaoContext dc, UUID unitId);

	/**
	 * 设置查询表单字段名
	 * @param dc 数据库上下文
	 * @param unitId 单元ID
	 * @param fieldNames 字段名数组
	 */
	void setQueryFormFields(DaoContext dc, UUID unitId, String[] fieldNames);
	
	/**
	 * 获取查询表单指定字段的可选择内容
	 * @param dc 数据库上下文
	 * @param unitId 单元ID
	 * @param userId 用户ID
	 * @return 可选择内容
	 */
	List<QueryFormDetailModel> getQueryFormDetail(DaoContext dc, UUID unitId, UUID userId);
	
	/**
	 * 更新查询表单控件最近选中项
	 * @param dc 数据库上下文
	 * @param unitId 单元ID
	 * @param fieldName 控件字段名
	 * @param userId 用户ID
	 * @param items 控件最近选中项内容
	 */
	void setQueryFormRecentItems(DaoContext dc, UUID unitId, String fieldName, UUID userId, JSONArray items);
	
	/**
	 * 更新查询表单控件显示选中项
	 * @param dc 数据库上下文
	 * @param unitId 单元ID
	 * @param fieldName 控件字段名
	 * @param userId 用户ID
	 * @param control 控件类型（recent或tree）
	 * @param visible 是否显示
	 */
	void setQueryFormControlVisibility(DaoContext dc, UUID unitId, String fieldName, UUID userId, String control, boolean visible);

	/**
	 * 查询是否有相关的数据表及字段
	 * @param dc 数据库上下文
	 * @param schemaId 查询方案ID
	 * @return 是否有相关的数据表及字段
	 */
	boolean hasRelatedData(DaoContext dc, UUID schemaId);
	
	/**
	 * 判断是否能将整个公用查询方案设置为私用
	 * @param dc 数据库上下文
	 * @param schemaId 查询方案ID
	 * @param userId 用户ID
	 * @return 是否能将整个查询方案设置为私用
	 */
	boolean canSetPrivate(DaoContext dc, UUID schemaId, UUID userId);
	
	/**
	 * 获取默认查询方案ID
	 * @param dc 数据库上下文
	 * @param unitId 单元ID
	 * @param userId 用户ID
	 * @return 默认查询方案ID
	 */
	UUID getDefaultSchemaId(DaoContext dc, UUID unitId, UUID userId);
	
	/**
	 * 设置默认查询方案
	 * @param dc 数据库上下文
	 * @param unitId 单元ID
	 * @param userId 用户ID
	 * @param schemaId 被指定为默认的查询方案ID
	 */
	void setDefaultSchema(DaoContext dc, UUID unitId, UUID userId, UUID schemaId);
	
	/**
	 * 设置查询方案可见排序
	 * @param dc 数据库上下文
	 * @param unitId 单元ID
	 * @param userId 用户ID
	 * @param privateVisibleIds 可见的私有查询方案ID
	 * @param publicVisibleIds 可见的公用查询方案ID（为空时不修改）
	 */
	void setVisibleIndex(DaoContext dc, UUID unitId, UUID userId, UUID[] privateVisibleIds, UUID[] publicVisibleIds);
	
	/**
	 * 上级方案下拉框的可选项（指定单元下该用户可见的有效查询方案，包含公用方案和该用户自己的方案）
	 * @param dc 数据库上下文
	 * @param userId 用户ID
	 * @param unitId 单元ID
	 * @return 分类列表
	 */
	DataSet<QuerySchemaModel> getParentBoxItems(DaoContext dc, UUID userId, UUID unitId);
	
	/**
	 * 判断查询方案是否包含子查询方案
	 */
	boolean hasSubQuerySchema(DaoContext dc, UUID schemaId);
	
	/**
	 * 判断查询方案是否被菜单引用
	 */
	boolean referencedByMenu(DaoContext dc, UUID schemaId);
	
	/**
	 * 获取查询方案中指定查询条件的排序SQL
	 * @param dc 数据库上下文
	 * @param schemaId 查询方案ID
	 * @return 排序SQL
	 */
	String[] getSqlOrder(DaoContext dc, UUID schemaId);
}
