package com.melrivex.quicksilver.privilege.service;

import com.melrivex.quicksilver.base.service.EntityService;
import com.melrivex.quicksilver.base.type.ServiceContext;
import com.melrivex.quicksilver.privilege.model.DataPrivilegeModel;
import com.melrivex.quicksilver.privilege.model.PrivilegeModel;
import com.melrivex.quicksilver.privilege.model.UserAccessFieldModel;
import com.melrivex.quicksilver.unit.model.UnitModel;

import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 权限服务
 */
public interface PrivilegeService extends EntityService<PrivilegeModel>
{

    /**
     * 获取数据权限类别信息
     * 
     * @param sc
     *            服务上下文
     * @param unitId
     *            实体单元标识
     * @return JSONArray格式的数据权限类别信息，其内容含義如下：<br/>
     *         <ul>
     *         <li>accessBit: 类型值</li>
     *         <li>requiredBits: 需要依赖的其他类型值</li>
     *         </ul>
     */
    JSONArray getDataPrivilegeTypeJson(ServiceContext sc, UUID unitId);

    /**
     * 获取数据权限列表标题Json对象
     * 
     * @param sc
     *            服务上下文
     * @param unitId
     *            实体单元标识
     */
    JSONObject getDataPrivilegeListTitleJson(ServiceContext sc, UUID unitId);

    /**
     * 获取数据权限列表值Json对象
     * 
     * @param sc
     *            服务上下文
     * @param unitId
     *            实体单元标识
     * @param entityId
     *            实体数据标识
     */
    JSONArray getDataPrivilegeListDataJson(ServiceContext sc, UUID unitId,
        UUID entityId);

    /**
     * 保存实体数据上的权限
     * 
     * @param sc
     *            服务上下文
     * @param unitId
     *            实体单元ID
     * @param entityId
     *            实体ID
     * @param data
     *            权限数据
     * @return 新权限数据ID数组
     */
    UUID[] saveDataPrivileges(ServiceContext sc, UUID unitId, UUID entityId,
        DataPrivilegeModel[] data);

    /**
     * 删除实体数据上的用户权限
     * 
     * @param sc
     *            服务上下文
     * @param unitId
     *            实体单元ID
     * @param entityId
     *            实体ID
     * @param dataPrivilegeIds
     *            要删除的数据权限标识数组
     */
    void deleteDataPrivileges(ServiceContext sc, UUID unitId, UUID entityId,
        UUID[] dataPrivilegeIds);

    /**
     * 授予登录用户指定数据的临时权限
     * 
     * @param sc
     *            服务上下文
     * @param unitId
     *            实体单元ID
     * @param jsonArray
     *            授权数据
     */
    void grantTempPrivilege(ServiceContext sc, UUID unitId, JSONArray jsonArray);

    /**
     * 授予登录用户指定数据的临时权限
     * 
     * @param sc
     *            服务上下文
     * @param unitId
     *            实体单元ID
     * @param entityIds
     *            要授权的数据ID数组
     */
    void grantTempPrivilege(ServiceContext sc, UUID unitId, UUID[] entityIds);

    /**
     * 获取明细权限属性字段视图的Json对象
     * 
     * @param sc
     *            服务上下文
     * @param unitId
     *            实体单元ID
     * @return 包含明细权限属性字段视图的Json对象
     */
    JSONObject getSlaveUnitPrivilegeJson(ServiceContext sc, UUID unitId);

    /**
     * 保存明细权限的设置
     * 
     * @param sc
     *            服务上下文
     * @param unitId
     *            实体单元ID
     * @param jsonObject
     *            明细权限的设置信息
     */
    void saveSlaveUnitPrivilege(ServiceContext sc, UUID unitId,
        JSONObject jsonObject);

    /**
     * 实体单元创建过程事件处理
     * 
     * @param sc
     *            服务上下文
     * @param unit
     *            实体单元模型
     */
    void processOnEntityUnitCreate(ServiceContext sc, UnitModel unit);

    /**
     * 实体单元类型修改过程事件处理
     * 
     * @param sc
     *            服务上下文
     * @param oldUnit
     *            修改前的实体单元模型
     * @param newUnit
     *            修改后的实体单元模型
     */
    void processOnEntityUnitUpdate(ServiceContext sc, UnitModel oldUnit,
        UnitModel newUnit);

    /**
     * 获取单元访问权限字段信息
     * 
     * @param sc
     *            服务上下文
     * @param unitId
     *            实体单元标识
     * @return JSONObject格式的单元及其属性字段设置
     */
    JSONObject getUnitAccessFieldJson(ServiceContext sc, UUID unitId);

    /**
     * 设置单元访问权限字段
     * 
     * @param sc
     *            服务上下文
     * @param unitId
     *            实体单元标识
     * @param supports
     *            是否支持访问权限字段
     * @param fieldNames
     *            用于访问权限的字段列表
     */
    void setUnitAccessFields(ServiceContext sc, UUID unitId, boolean supports,
        String[] fieldNames);

    /**
     * 获取全部访问权限字段列表
     * 
     * @param sc
     *            服务上下文
     * @return 包含用户访问权限字段的Json对象
     */
    JSONObject getUserAccessFieldJson(ServiceContext sc);

    /**
     * 设置用户访问权限字段列表
     * 
     * @param sc
     *            服务上下文
     * @param fields
     *            用户访问权限字段数组
     */
    void setUserAccessFields(ServiceContext sc, UserAccessFieldModel[] fields);

    /**
     * 获取可用于权限的实体及字典类型字段的Json对象
     * 
     * @param sc
     *            服务上下文
     * @param unitId
     *            实体单元标识
     * @return JSONArray格式的实体及字典类型字段
     */
    JSONArray getPriviligableFieldsJson(ServiceContext sc, UUID unitId);
}
