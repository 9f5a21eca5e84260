package com.melrivex.quicksilver.chart.dao;

import com.melrivex.common.advanced.db.dataset.DataSet;
import com.melrivex.common.advanced.db.dataset.DataSetMetaData;
import com.melrivex.common.advanced.db.dataset.Record;
import com.melrivex.quicksilver.base.dao.EntityDao;
import com.melrivex.quicksilver.base.type.DaoContext;
import com.melrivex.quicksilver.chart.model.ChartModel;

import java.util.List;
import java.util.Set;
import java.util.UUID;

/**
 * 图表模块的DAO层接口。
 */
public interface ChartDao extends EntityDao<ChartModel> {

	/**
	 * 取得图表所在同一个分类和（或）分组下面的下一个索引值
	 * 
	 * @param dc  
	 * @param isPublic  true表示根据公用图表的分类和分组查找，false表示根据个人图表的分类和分组查找
	 * @param catalogId 公用图表的分类Id，isPublic为true时使用
	 * @param userId 个人图表所属的用户Id，isPublic为false时使用
	 * @return 下一个图表索引值
	 */
	int getNextIndex(DaoContext dc, boolean isPublic, UUID catalogId, UUID userId);

	/**
	 * 检查角色是否对图表具有访问权限
	 * 
	 * @param dc
	 * @param chartId 要检查的图表Id
	 * @param roleIds 要检查的角色Id数组
	 * @return 如果数组中存在一个Id对图表具备访问权限，则返回true，否则返回false。
	 */
	boolean isAuthorized(DaoContext dc, UUID chartId, UUID[] roleIds);

	/**
	 * 获取个人图表的Id集合
	 * 
	 * @param dc
	 * @param userId  用户Id
	 * @return 指定用户的个人图表的Id集合
	 */
	Set<UUID> getPrivateChartIds(DaoContext dc, UUID userId);

	/**
	 * 获取用户的个人图表。
	 * 
	 * @param dc
	 * @param userId
	 * @return 该用户的个人图表。
	 */
	List<ChartModel> getPrivateItems(DaoContext dc, UUID userId);

	/**
	 * 保存用户的个人图表
	 * 
	 * @param dc
	 * @param userId 用户Id
	 * @param chartIds  要添加到关联表中的图表Id数组
	 */
	void savePrivateChartIndex(DaoContext dc, UUID userId, UUID[] chartIds);

	/**
	 * 获取所有独立页面的图表
	 * 
	 * @param dc
	 * @return 所有独立页面的图表列表
	 */
	List<ChartModel> getStandalonePageItems(DaoContext dc);

	/**
	 * 获取角色的图表
	 * 
	 * @param dc
	 * @param roleId 
	 * @return 指定角色拥有的图表Id集合
	 */
	Set<UUID> getRoleChartIds(DaoContext dc, UUID roleId);

	/**
	 * 保存角色的图表
	 * 
	 * @param dc
	 * @param roleId 角色Id
	 * @param chartIds  要添加到关联表中的图表Id数组
	 */
	void setRoleCharts(DaoContext dc, UUID roleId, UUID[] chartIds);

	/**
	 * 根据一个SQL语句，获得该SQL的列结构元数据
	 * 
	 * @param dc
	 * @param dataSource 数据源名称
	 * @param sql 数据表查询型图表的SQL语句
	 * @return 数据集的元数据结构
	 */
	DataSetMetaData getDataSetMetaData(DaoContext dc, String dataSource, String sql);

	/**
	 * 根据一个用户输入的SQL语句和查询条件，获得对应的数据行数量以及相应的字段值的和
	 * 
	 * @param dc
	 * @param dataSource 数据源名称
	 * @param sql  从页面上输入的原始的SQL语句
	 * @param args 参数数组
	 * @return 含有数据行数量和各字段总和的单行数据
	 */
	Record getCountAndSum(DaoContext dc, String dataSource, String sql,
			Object... args);

	/**
	 * 获取图表的数据集合
	 * 
	 * @param dc
	 * @param dataSource  数据源名称
	 * @param sql 数据表查询型图表的SQL语句
	 * @param args
	 * @return 根据查询条件取得的数据集合
	 */
	DataSet<?> getDataSet(DaoContext dc, String dataSource, String sql,
			Object... args);

	/**
	 * 取得用于导出选中行的SQL文本的数据集
	 * 
	 * @param dc
	 * @param exportAll true表示导出所有，false表示导出指定的
	 * @param chartId 如果导出所有，则此参数无用，否则表示必须入选的图表Id
	 * @return 含有图表数据的数据集
	 */
	DataSet<?> getItemsForSqlExport(DaoContext dc, boolean exportAll,
			UUID chartId);

	/**
	 * 取得用于导出选中行的SQL文本的数据集
	 * 
	 * @param dc
	 * @param exportAll true表示导出所有，false表示导出指定的
	 * @param chartId 如果导出所有，则此参数无用，否则表示必须入选的图表Id
	 * @return 含有角色图表数据的数据集
	 */
	DataSet<?> getRoleChartsForSqlExport(DaoContext dc,
			boolean exportAll, UUID chartId);

}
