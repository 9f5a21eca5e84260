package com.melrivex.quicksilver.chart.action;

import com.melrivex.quicksilver.base.action.TreeEntityAction;
import com.melrivex.quicksilver.base.type.ActionContext;
import com.melrivex.quicksilver.base.type.DataResult;
import com.melrivex.quicksilver.chart.model.ChartCatalogModel;

/**
 * 图表分类行为接口
 */
public interface ChartCatalogAction extends TreeEntityAction<ChartCatalogModel>
{
	/**
	 * 获取图表分类下拉列表数据
	 * @param ctx 行为执行上下文
	 * @return 返回图表分类下拉数据
	 */
	public DataResult getDropdownJson(ActionContext ctx);
}
