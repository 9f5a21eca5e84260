package com.melrivex.quicksilver.wfdefinition.service;

import com.melrivex.quicksilver.base.service.EntityService;
import com.melrivex.quicksilver.base.type.ServiceContext;
import com.melrivex.quicksilver.unit.model.UnitModel;
import com.melrivex.quicksilver.wfdefinition.model.WorkflowModel;

import java.util.UUID;

/**
 * 工作流Service接口
 */
public interface WorkflowService extends EntityService<WorkflowModel> {
    /**
     * 设定状态
     *
     * @param curContext
     *            ServiceContext
     * @param workflowId
     *            WorkflowId
     * @param status
     *            Status
     */
    void setStatus(ServiceContext curContext, UUID workflowId, String status);

    /**
     * 获取工作流的SQL语句
     *
     * @param sc
     *            ServiceContext
     * @param workflowId
     *            WorkflowId
     * @return 工作流的SQL语句
     */
    String getSqlText(ServiceContext sc, UUID workflowId);

    /**
     * 因子公司创建后的处理
     * 
     * @param curContext
     *            ServiceContext
     * @param unit
     *            UnitModel
     */
    void processOnEntityUnitCreate(ServiceContext curContext, UnitModel unit);

    /**
     * 因子公司更新后的处理
     * 
     * @param curContext
     *            ServiceContext
     * @param oldUnit
     *            OldUnitModel
     * @param newUnit
     *            NewUnitModel
     */
    void processOnEntityUnitUpdate(ServiceContext curContext, UnitModel oldUnit, UnitModel newUnit);

}
