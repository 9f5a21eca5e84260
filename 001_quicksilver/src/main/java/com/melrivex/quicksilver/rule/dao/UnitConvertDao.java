package com.melrivex.quicksilver.rule.dao;

import com.melrivex.quicksilver.base.dao.EntityDao;
import com.melrivex.quicksilver.base.type.DaoContext;
import com.melrivex.quicksilver.rule.model.UnitConvertMappingModel;
import com.melrivex.quicksilver.rule.model.UnitConvertModel;

import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * 单元转换数据库访问接口
 */
public interface UnitConvertDao extends EntityDao<UnitConvertModel> {
    /**
     * 获取字段映射关系对象列表.
     * 
     * @param dc 数据库访问上下文.
     * @param entityId 单元转换主实体Id
     * @return 字段映射关系对象列表
     */
    List<UnitConvertMappingModel> getMappings(DaoContext dc, UUID entityId);

    /**
     * 设置字段映射关系对象列表.
     * 
     * @param dc 数据库访问上下文.
     * @param entityId 单元转换主实体Id
     * @param mappings 字段映射数组
     */
    void setMappings(DaoContext dc, UUID entityId, UnitConvertMappingModel[] mappings);

    /**
     * 删除字段映射关系对象列表.
     * 
     * @param dc 数据库访问上下文.
     * @param entityId 单元转换主实体Id
     */
    void deleteMappings(DaoContext dc, UUID entityId);

    /**
     * 获取字段映射Map
     * 
     * @param dc 数据库访问上下文.
     * @param entityId 单元转换主实体Id
     * @return 字段映射Map
     */
    Map<String, String> getFieldMap(DaoContext dc, UUID entityId);

    /**
     * 根据起始单元和目的单元获取单元转换配置.
     *
     * @param dc 数据库访问上下文.
     * @param srcUnitId 起始单元Id
     * @param destUnitId 目的单元Id
     * @return 单元转换配置.
     */
    UnitConvertModel getItemByUnitId(DaoContext dc, UUID srcUnitId, UUID destUnitId);
}
