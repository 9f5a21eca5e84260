package com.melrivex.quicksilver.chart.dao;

import com.melrivex.common.advanced.db.dataset.DataSet;
import com.melrivex.quicksilver.base.dao.EntityDao;
import com.melrivex.quicksilver.base.type.DaoContext;
import com.melrivex.quicksilver.chart.model.ChartParameterModel;
import com.melrivex.quicksilver.unit.model.FieldModel;

import java.util.List;
import java.util.UUID;

/**
 * 图表参数模块的DAO层接口。
 */
public interface ChartParameterDao extends EntityDao<ChartParameterModel> {

	/**
	 * 获取指定的图表下的所有参数的集合
	 * 
	 * @param dc
	 * @param chartId 图表Id
	 * @return 参数实体的集合
	 */
	List<ChartParameterModel> getItems(DaoContext dc, UUID chartId);

	/**
	 * 获取指定的图表下的可以显示的参数的集合
	 * 
	 * @param dc
	 * @param chartId 图表Id
	 * @return 含有参数字段实体的集合
	 */
	List<ChartParameterModel> getVisibleItems(DaoContext dc, UUID chartId);

	/**
	 * 取得指定的单元的树型字段集合
	 * 
	 * @param dc
	 * @param unitId  单元的唯一Id
	 * @return 含有字段模型的数据集
	 */
	DataSet<FieldModel> getTreeFields(DaoContext dc, UUID unitId);

	/**
	 * 检查相同的图表下是否已存在其他树型参数
	 * 
	 * @param dc
	 * @param chartId 图表Id
	 * @param parameterId 要排除的当前参数Id，新参数时为空
	 * @return 如果存在，则返回true，否则返回false。
	 */
	boolean hasTreeConfliction(DaoContext dc, UUID chartId, UUID parameterId);

	/**
	 * 取得用于导出选中行的SQL文本的数据集
	 * 
	 * @param dc
	 * @param exportAll true表示导出所有，false表示导出指定的
	 * @param chartId 如果导出所有，则此参数无用，否则表示必须入选的图表Id
	 * @return 含有图表参数数据的数据集
	 */
	DataSet<?> getItemsForSqlExport(DaoContext dc, boolean exportAll,
			UUID chartId);
}
