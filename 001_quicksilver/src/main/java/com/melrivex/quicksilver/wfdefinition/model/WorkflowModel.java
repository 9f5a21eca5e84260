package com.melrivex.quicksilver.wfdefinition.model;

import com.melrivex.common.advanced.db.dataset.Record;
import com.melrivex.quicksilver.base.model.EntityModel;

import java.sql.ResultSet;
import java.util.Date;
import java.util.UUID;

import org.json.JSONObject;

/**
 * 工作流模型
 */
public class WorkflowModel extends EntityModel {

    /**
     * Every accessor maps to one F-prefixed column of the EntityModel record. A getter and its
     * setter share the key, so renaming a column means changing both.
     */
    private static final long serialVersionUID = 1L;

    /**
     * 构造函数
     *
     */
    public WorkflowModel() {
        super();
    }

    /**
     * 构造函数
     *
     * @param record
     *            Record
     */
    public WorkflowModel(Record record) {
        super(record);
    }

    /**
     * 构造函数
     *
     * @param resultSet
     *            当前数据行
     */
    public WorkflowModel(ResultSet resultSet) {
        super(resultSet);
    }

    /**
     * 构造函数
     *
     * @param json
     *            JSON对象
     */
    public WorkflowModel(JSONObject json) {
        super(json);
    }

    /**
     * 获得工作流名称
     *
     * @return 工作流名称
     */
    public String getName() {
        return getString("FName");
    }

    /**
     * 设定工作流名称
     *
     * @param name
     *            工作流名称
     */
    public void setName(String name) {
        put("FName", name);
    }

    /**
     * 获得工作流描述
     *
     * @return 工作流描述
     */
    public String getDescription() {
        return getString("FDescription");
    }

    /**
     * 获得工作流状态
     *
     * @return 工作流状态
     */
    public String getStatus() {
        return getString("FStatus");
    }

    /**
     * 是否因子公司而生成
     *
     * @return true/false
     */
    public boolean supportUnit() {
        // FSupportUnit and FUnitId are separate columns. Setting one never updates the other, so
        // callers must keep them consistent.
        return getBoolean("FSupportUnit");
    }

    /**
     * 获取因子公司Id
     * 
     * @return 因子公司Id
     */
    public UUID getUnitId() {
        return getUuid("FUnitId");
    }

    /**
     * 设定因子公司Id
     * 
     * @param unitId
     *            因子公司Id
     */
    public void setUnitId(UUID unitId) {
        put("FUnitId", unitId);
    }

    /**
     * 设定工作流状态
     *
     * @param status
     *            工作流状态
     */
    public void setStatus(String status) {
        // The status string is stored as given, with no check against allowed values.
        put("FStatus", status);
    }

    /**
     * 获得工作流编号
     *
     * @return 工作流编号
     */
    public String getCode() {
        return getString("FCode");
    }

    /**
     * 设定工作流编号
     *
     * @param code
     *            工作流编号
     */
    public void setCode(String code) {
        put("FCode", code);
    }

    /**
     * 设定是否因子公司生成
     *
     * @param supportUnit
     *            是否因子公司生成
     */
    public void setSupportUnit(boolean supportUnit) {
        put("FSupportUnit", supportUnit);
    }

    /**
     * 设定创建时间
     *
     * @param createTime
     *            创建时间
     */
    public void setCreateTime(Date createTime) {
        put("FCreateTime", createTime);
    }

    /**
     * 设定修改时间
     *
     * @param updateTime
     *            修改时间
     */
    public void setUpdateTime(Date updateTime) {
        put("FUpdateTime", updateTime);
    }

}
