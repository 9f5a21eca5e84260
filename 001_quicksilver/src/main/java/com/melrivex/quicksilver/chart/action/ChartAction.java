package com.melrivex.quicksilver.chart.action;

import com.melrivex.quicksilver.base.action.EntityAction;
import com.melrivex.quicksilver.base.type.ActionContext;
import com.melrivex.quicksilver.base.type.DataResult;
import com.melrivex.quicksilver.base.type.FileResult;
import com.melrivex.quicksilver.base.type.PageResult;
import com.melrivex.quicksilver.chart.model.ChartModel;

/**
 * 图表行为接口
 */
public interface ChartAction extends EntityAction<ChartModel>
{
	/**
	 * 获取分组字段和值字段行为
	 * @param ctx 行为执行上下文
	 * @return 返回分组字段列表和值字段列表
	 */
	public DataResult getGroupAndValueFields(ActionContext ctx);
	
	/**
	 * Like the other data calls, this returns a DataResult rather than a page. The page-rendering
	 * methods return PageResult, and the SQL export returns a FileResult; the entity actions come
	 * from EntityAction.
	 */
	public DataResult getMenuEditInitData(ActionContext ctx);
	
	/**
	 * 准备图表中心的信息
	 * @param ctx 行为执行上下文
	 * @return 返回自定义页面
	 */
	public PageResult prepareChartCenter(ActionContext ctx);
	
	/**
	 * 获取菜单树图表信息Json
	 * @param ctx 行为执行上下文
	 * @return 返回菜单树的Json格式信息
	 */
	public DataResult getChartTreeJson(ActionContext ctx);
	
	/**
	 * 准备展示图表的数据
	 * @param ctx 行为执行上下文
	 * @return 返回自定义页面
	 */
	public PageResult prepareShow(ActionContext ctx);
	
	/**
	 * 获取图表数据行为
	 * @param ctx 行为执行上下文
	 * @return 返回图表的数据信息
	 */
	public DataResult getChartData(ActionContext ctx);
	
	/**
	 * 准备配置角色图表信息
	 * @param ctx 行为执行上下文
	 * @return 返回自定义页面
	 */
	public PageResult prepareRoleConfig(ActionContext ctx);
	
	/**
	 * 设置角色图表的对应关系
	 * @param ctx 行为执行上下文
	 * @return 返回设置结果
	 */
	public DataResult setRoleCharts(ActionContext ctx);
	
	/**
	 * 保存图表快捷方式信息
	 * @param ctx 行为执行上下文
	 * @return 返回保存结果
	 */
	public DataResult savePrivateChartIndex(ActionContext ctx);
	
	/**
	 * 导出图表的sql语句
	 * @param ctx 行为执行上下文
	 * @return 返回导出结果文件
	 */
	public FileResult exportSql(ActionContext ctx);
	
}
