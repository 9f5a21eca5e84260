/*
 * Defines the chart parameter actions, adding a tree-field query on top of the usual entity
 * actions for chart parameter models.
 */
package com.melrivex.quicksilver.chart.action;

import com.melrivex.quicksilver.base.action.EntityAction;
import com.melrivex.quicksilver.base.type.ActionContext;
import com.melrivex.quicksilver.base.type.DataResult;
import com.melrivex.quicksilver.chart.model.ChartParameterModel;

/**
 * 图表参数行为接口
 */
public interface ChartParameterAction extends EntityAction<ChartParameterModel>
{
	public DataResult getTreeFields(ActionContext ctx);
}
