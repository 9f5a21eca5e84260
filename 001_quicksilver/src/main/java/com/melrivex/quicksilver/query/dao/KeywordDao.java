package com.melrivex.quicksilver.query.dao;

import com.melrivex.quicksilver.base.dao.BaseDao;
import com.melrivex.quicksilver.base.type.DaoContext;
import com.melrivex.quicksilver.unit.model.FieldModel;

import java.util.List;
import java.util.UUID;

/**
 * Keyword fields come in two kinds, fuzzy-match and equal-match. Each setter replaces only its own
 * kind for the unit, keeping array order. With no fuzzy fields configured, getKeywordFields
 * returns the unit's name field.
 */
public interface KeywordDao extends BaseDao {
	/**
	 * 查找可作为关键字的字段
	 * @param dc 数据库上下文
	 * @param unitId 当前单元ID
	 * @return 可作为关键字的字段列表
	 */
	List<FieldModel> getAvailableFields(DaoContext dc, UUID unitId);

	/**
	 * 获取普通关键字模糊查询字段
	 * @param dc 数据库上下文
	 * @param unitId 单元ID
	 * @return 普通关键字查询字段列表
	 */
	List<FieldModel> getKeywordFields(DaoContext dc, UUID unitId);
	
	/**
	 * 获取普通关键字模糊查询字段名
	 * @param dc 数据库上下文
	 * @param unitId 单元ID
	 * @return 普通关键字查询字段名数组
	 */
	List<String> getKeywordFieldNames(DaoContext dc, UUID unitId);
	
	/**
	 * 获取普通关键字模糊查询字段标题
	 * @param dc 数据库上下文
	 * @param unitId 单元ID
	 * @return 普通关键字可查询字段标题数组
	 */
	List<String> getKeywordFieldTitles(DaoContext dc, UUID unitId);
	
	/**
	 * 获取关键字相等查询条件
	 * @param dc 数据库上下文
	 * @param unitId 单元ID
	 * @return 相等条件查询字段列表
	 */
	List<FieldModel> getEqualQueryFields(DaoContext dc, UUID unitId);
	
	/**
	 * 设置普通关键字模糊查询字段
	 * @param dc 数据库上下文
	 * @param unitId 单元ID
	 * @param fieldNames 关键字查询字段名数组
	 */
	void setKeywordFieldNames(DaoContext dc, UUID unitId, String[] fieldNames);

	/**
	 * 设置关键字相等查询条件
	 * @param dc 数据库上下文
	 * @param unitId 单元ID
	 * @param fieldNames 相等条件查询字段名数组
	 */
	void setEqualQueryFieldNames(DaoContext dc, UUID unitId, String[] fieldNames);
}
