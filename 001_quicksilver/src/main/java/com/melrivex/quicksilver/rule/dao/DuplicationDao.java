package com.melrivex.quicksilver.rule.dao;

import com.melrivex.common.advanced.db.dataset.DataSet;
import com.melrivex.quicksilver.base.dao.EntityDao;
import com.melrivex.quicksilver.base.type.DaoContext;
import com.melrivex.quicksilver.rule.model.DuplicationModel;
import com.melrivex.quicksilver.unit.model.FieldModel;

import java.util.List;
import java.util.Set;
import java.util.UUID;

/**
 * 查重管理数据库访问接口
 */
public interface DuplicationDao extends EntityDao<DuplicationModel> {
    /**
     * 获取待导出SQL脚本的对象列表.
     * 
     * @param dc 数据库访问上下文.
     * @param unitId 单元Id.
     * @return 对象列表.
     */
    DataSet<DuplicationModel> getItemsForSqlExport(DaoContext dc, UUID unitId);

    /**
     * 获取查重候选字段名称数据集，用于导出SQL脚本.
     * 
     * @param dc 数据库访问上下文.
     * @param unitId 单元Id.
     * @return 查重候选字段名称列表.
     */
    DataSet<?> getSqlExportDuplicationFields(DaoContext dc, UUID unitId);

    /**
     * 获取查重提示字段名称数据集，用于导出SQL脚本.
     * 
     * @param dc 数据库访问上下文.
     * @param unitId 单元Id.
     * @return 查重提示字段名称列表.
     */
    DataSet<?> getSqlExportHintFields(DaoContext dc, UUID unitId);

    /**
     * 获取查重项对象列表.
     * 
     * @param dc 数据库访问上下文.
     * @param unitId 单元Id.
     * @return 查重项对象列表.
     */
    List<DuplicationModel> getItems(DaoContext dc, UUID unitId);

    /**
     * 获取查重候选字段名称列表.
     * 
     * @param dc 数据库访问上下文.
     * @param duplicationId 查重项Id.
     * @return 查重候选字段名称列表.
     */
    List<String> getDuplicationFieldNames(DaoContext dc, UUID duplicationId);

    /**
     * 获取查重候选字段列表.
     * 
     * @param dc 数据库访问上下文.
     * @param duplicationId 查重项Id.
     * @return 查重候选字段列表.
     */
    List<FieldModel> getDuplicationFields(DaoContext dc, UUID duplicationId);

    /**
     * 获取查重提示字段名称列表.
     * 
     * @param dc 数据库访问上下文.
     * @param duplicationId 查重项Id.
     * @return 查重提示字段名称列表.
     */
    List<String> getHintFieldNames(DaoContext dc, UUID duplicationId);

    /**
     * 获取查重提示字段列表.
     * 
     * @param dc 数据库访问上下文.
     * @param duplicationId 查重项Id.
     * @return 查重提示字段列表.
     */
    List<FieldModel> getHintFields(DaoContext dc, UUID duplicationId);

    /**
     * 根据查重配置，保存查重字段和查重提示字段.
     * 
     * @param dc 数据库访问上下文.
     * @param duplicationId 查重配置Id.
     * @param dupFieldNames 查重字段名列表.
     * @param hintFieldNames 查重提示字段名列表.
     */
    void saveFieldNames(DaoContext dc, UUID duplicationId, String[] dupFieldNames, String[] hintFieldNames);

    /**
     * 获取设置了录入时查重的字段Id列表.
     * 
     * @param dc 数据库访问上下文.
     * @param unitId 单元Id.
     * @return 字段Id列表.
     */
    Set<UUID> getInputCheckFieldIds(DaoContext dc, UUID unitId);

    /**
     * 是否需要检查保存前重复？只要有一个查重配置是<code>CheckOnSave</code>且<code>AllowDuplication</code>都需要检查.
     * 
     * @param dc 数据库访问上下文.
     * @param unitId 单元Id.
     * @return <code>true</code> - 需要；<code>false</code> - 不需要.
     */
    boolean isBeforeSaveCheckRequired(DaoContext dc, UUID unitId);

    /**
     * 获取某个字段的自动完成值列表.
     * 
     * @param dc 数据库访问上下文.
     * @param unitId 该字段的单元Id.
     * @param entityId 该字段所在实体的Id，可以空.
     * @param fieldName 字段名.
     * @param text 当前已填写的输入.
     * @return 自动完成值列表.
     */
    List<String> getAutoCompleteValues(DaoContext dc, UUID unitId, UUID entityId, String fieldName, String text);
}
