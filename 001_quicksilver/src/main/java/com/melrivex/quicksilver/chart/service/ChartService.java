package com.melrivex.quicksilver.chart.service;

import com.melrivex.common.advanced.db.dataset.Record;
import com.melrivex.common.basic.type.ParamSql;
import com.melrivex.quicksilver.base.service.EntityService;
import com.melrivex.quicksilver.base.type.ServiceContext;
import com.melrivex.quicksilver.chart.model.ChartModel;

import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 图表主体服务类
 */
public interface ChartService extends EntityService<ChartModel> {
    /**
     * 获取分组字段和值字段的信息
     * @param sc 服务器上下文
     * @param unitId 图表所属的单元ID
     * @param sql 图表的SQL语句，为空时取单元的全部字段
     * @return 分组字段和值字段信息的JSON串
     */
    JSONObject getGroupAndValueFields(ServiceContext sc, UUID unitId, String sql);

    /**
     * 获取图表的树型数据
     * @param sc 服务器上下文
     * @return 图表树型结构的JSON串
     */
    JSONArray getChartTreeJson(ServiceContext sc);

    /**
     * 检查访问权限
     * @param sc 服务器上下文
     * @param chartId 图表ID
     * @param parameters 参数记录
     */
    void checkPrivilege(ServiceContext sc, UUID chartId, Record parameters);

    /**
     * 获取图表数据
     * @param sc 服务器上下文
     * @param chartId 图表ID
     * @param displayType 显示类型
     * @param schemaId 查询方案ID
     * @param parameters 参数记录
     * @return 图表数据的JSON串
     */
    JSONObject getChartData(ServiceContext sc, UUID chartId, String displayType, UUID schemaId, Record parameters);

    /**
     * 获取角色的私有图表配置
     * @param sc 服务器上下文
     * @param roleId 角色ID
     * @return 私有图表配置的JSON串
     */
    JSONArray getRoleChartConfigJson(ServiceContext sc, UUID roleId);

    /**
     * 设置私有图表
     * @param sc 服务器上下文
     * @param roleId 角色ID
     * @param chartIds 图表ID数组
     */
    void setRoleCharts(ServiceContext sc, UUID roleId, UUID[] chartIds);

    /**
     * 保存用户私有图表的次序
     * @param sc 服务器上下文
     * @param chartIds 图表ID数组
     */
    void savePrivateChartIndex(ServiceContext sc, UUID[] chartIds);

    /**
     * 获取图表的sql文
     * @param sc 服务器上下文
     * @param exportAll true表示导出所有，false表示只导出指定的图表
     * @param chartId 图表ID
     * @return sql文
     */
    String getSqlText(ServiceContext sc, boolean exportAll, UUID chartId);

    /**
     * 获取图表的sql条件
     * @param sc 服务器上下文
     * @param chartFilter 图表的过滤条件（图表ID与分组）
     * @return 带参数的sql条件
     */
    ParamSql getSqlWhere(ServiceContext sc, JSONObject chartFilter);
}
