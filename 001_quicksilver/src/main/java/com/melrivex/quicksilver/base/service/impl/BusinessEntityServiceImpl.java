/*
 * Implements the status lifecycle of business entities on top of EntityServiceImpl by writing the
 * FStatus field through the unit's EntityDao taken from Registry. assign, execute, finish, discard
 * and revise share one order: check the entity privilege, fire the "Before" entity event, write
 * the status (and the supplied entity if there is one), fire the "After" event, then write a
 * business log entry. submit resolves a workflow, saves the entity and starts a process instance
 * for it. doUpdate hooks into the parent's update step so that a changed entity name reaches the
 * workflow instances before the record is saved.
 */
package com.melrivex.quicksilver.base.service.impl;

import com.melrivex.common.basic.util.StringUtil;
import com.melrivex.quicksilver.base.dao.EntityDao;
import com.melrivex.quicksilver.base.model.BusinessEntityModel;
import com.melrivex.quicksilver.base.service.BusinessEntityService;
import com.melrivex.quicksilver.base.service.helper.EntityServiceHelper;
import com.melrivex.quicksilver.base.type.DaoContext;
import com.melrivex.quicksilver.base.type.ServiceContext;
import com.melrivex.quicksilver.i18n.TextResourceHome;
import com.melrivex.quicksilver.log.BusinessLogHome;
import com.melrivex.quicksilver.operation.EntityEventHome;
import com.melrivex.quicksilver.operation.service.EntityEventService;
import com.melrivex.quicksilver.privilege.Privilege;
import com.melrivex.quicksilver.privilege.PrivilegeTypeHome;
import com.melrivex.quicksilver.registry.Registry;
import com.melrivex.quicksilver.unit.UnitHome;
import com.melrivex.quicksilver.unit.model.UnitModel;
import com.melrivex.quicksilver.user.UserHome;
import com.melrivex.quicksilver.wfdefinition.WorkflowHome;
import com.melrivex.quicksilver.wfinstance.WfProcessHome;

import java.util.Date;
import java.util.UUID;

/**
 * 业务领域实体服务实现基类，除了基本的{@link EntityServiceImpl}外，还提供实体分配、执行、完成、废弃、修订、
 * 提交流程等方法。
 * <p>
 * 单元支持流程时（{@link UnitModel#supportWorkflow()}），更新实体名称会同步到流程实例，
 * 可参考{@link #doUpdate(ServiceContext, UUID, BusinessEntityModel)}
 *
 */
public class BusinessEntityServiceImpl<T extends BusinessEntityModel> extends EntityServiceImpl<T>
    implements BusinessEntityService<T> {
    /**
     * FStatus holds one of the five values below; revise moves an entity back to New.
     */
    private static final String FIELD_STATUS = "FStatus";
    private static final String STATUS_NEW = "New";
    private static final String STATUS_ASSIGNED = "Assigned";
    private static final String STATUS_EXECUTING = "Executing";
    private static final String STATUS_FINISHED = "Finished";
    private static final String STATUS_DISCARDED = "Discarded";

    /**
     * 创建指定单元和实体类的服务类。
     *
     * @param unitId     单元ID
     * @param modelClass 实体Model类
     */
    public BusinessEntityServiceImpl(UUID unitId, Class<T> modelClass) {
        super(unitId, modelClass);
    }

    /**
     * The DAO is looked up for this unit on every call and cast to EntityDao<T>, which relies on
     * the registry holding an EntityDao for the unit.
     */
    private EntityDao<T> getDao() {
        return (EntityDao<T>) Registry.getDao(getUnitId());
    }

    // 指定实体分配处理人，并设置为“已分配”状态
    @Override
    public void assign(ServiceContext sc, UUID entityId, T entity) {
        Privilege.checkEntityPrivilege(sc, getUnitId(), PrivilegeTypeHome.UPDATE, entityId);
        DaoContext dc = sc.getDaoContext();
        EntityEventService eventService = EntityEventHome.getService();
        eventService.fire(sc, getUnitId(), "Assign", "Before", entityId);
        UnitModel unit = UnitHome.getDao().getItem(dc, getUnitId());
        // The assignee comes from the unit's configured user field of the passed entity, so assign
        // needs a non-null entity, unlike finish, execute and discard.
        UUID assignee = entity.getUuid(unit.getUserField());
        if (unit.supportDepartment()) {
            // The department field is set from the assignee's department, not the caller's.
            entity.put(unit.getDepartmentField(), UserHome.getDao().getItem(dc, assignee).getDepartmentId());
        }
        entity.put(FIELD_STATUS, STATUS_ASSIGNED);
        // Update audit fields record the caller's user and department from the service context and
        // the current time.
        if (unit.recordUpdateInfo()) {
            entity.put(unit.getUpdateUserField(), sc.getUserId());
            entity.put(unit.getUpdateDepartmentField(), sc.getDepartmentId());
            entity.put(unit.getUpdateTimeField(), new Date());
        }
        // Status, department and audit values are merged into the entity so that they are written
        // in a single update.
        getDao().update(dc, entityId, entity);

        eventService.fire(sc, getUnitId(), "Assign", "After", entityId);
        String template = TextResourceHome.getText("Qs.BusinessLogDescription.Assign");
        String assigneeName = UserHome.getDao().getItem(dc, assignee).getName();
        String comment = entity.getString("FComment$");
        // The template is filled by index with the assignee name first and the FComment$ value
        // second.
        String description = StringUtil.formatByIndex(template, assigneeName, comment);
        BusinessLogHome.getService().log(sc, "Assign", getUnitId(), entityId, description);
    }

    // 指定实体处理完成，并设置为“已完成”状态
    @Override
    public void finish(ServiceContext sc, UUID entityId, T entity) {
        Privilege.checkEntityPrivilege(sc, getUnitId(), PrivilegeTypeHome.UPDATE, entityId);
        EntityEventService eventService = EntityEventHome.getService();
        eventService.fire(sc, getUnitId(), "Finish", "Before", entityId);
        // With a null entity only FStatus is changed; otherwise the status is merged into the
        // entity and the whole entity is saved.
        if (entity == null) {
            getDao().setFieldValue(sc.getDaoContext(), entityId, FIELD_STATUS, STATUS_FINISHED);
        } else {
            entity.put(FIELD_STATUS, STATUS_FINISHED);
            getDao().update(sc.getDaoContext(), entityId, entity);
        }
        eventService.fire(sc, getUnitId(), "Finish", "After", entityId);
        BusinessLogHome.getService().log(sc, "Finish", getUnitId(), entityId);
    }

    // 废弃指定实体，终止其流程，并设置为“已废弃”状态
    @Override
    public void discard(ServiceContext sc, UUID entityId, T entity) {
        UUID unitId = getUnitId();
        Privilege.checkEntityPrivilege(sc, unitId, PrivilegeTypeHome.UPDATE, entityId);
        DaoContext dc = sc.getDaoContext();
        EntityEventService eventService = EntityEventHome.getService();
        eventService.fire(sc, unitId, "Discard", "Before", entityId);
        // The entity's workflow process is terminated after the Before event and before the status
        // is written.
        WfProcessHome.getService().terminate(sc, unitId, entityId);
        if (entity == null) {
            getDao().setFieldValue(dc, entityId, FIELD_STATUS, STATUS_DISCARDED);
        } else {
            entity.put(FIELD_STATUS, STATUS_DISCARDED);
            getDao().update(dc, entityId, entity);
        }
        eventService.fire(sc, unitId, "Discard", "After", entityId);
        BusinessLogHome.getService().log(sc, "Discard", unitId, entityId);
    }

    // 开始执行指定实体，并设置为“执行中”状态
    @Override
    public void execute(ServiceContext sc, UUID entityId, T entity) {
        Privilege.checkEntityPrivilege(sc, getUnitId(), PrivilegeTypeHome.UPDATE, entityId);
        EntityEventService eventService = EntityEventHome.getService();
        eventService.fire(sc, getUnitId(), "Execute", "Before", entityId);
        if (entity == null) {
            getDao().setFieldValue(sc.getDaoContext(), entityId, FIELD_STATUS, STATUS_EXECUTING);
        } else {
            entity.put(FIELD_STATUS, STATUS_EXECUTING);
            getDao().update(sc.getDaoContext(), entityId, entity);
        }
        eventService.fire(sc, getUnitId(), "Execute", "After", entityId);
        BusinessLogHome.getService().log(sc, "Execute", getUnitId(), entityId);
    }

    @Override
    public UUID submit(ServiceContext sc, UUID entityId, T entity, String workflowCode) {
        // The staleness check runs first, so an outdated entity fails before the workflow lookup,
        // the privilege check or any save.
        EntityServiceHelper.checkUpdateTimeMillis(sc, getUnitId(), entityId, entity);
        DaoContext dc = sc.getDaoContext();
        if (StringUtil.isEmpty(workflowCode)) {
            // 若未指定流程，则使用默认审批流程(单元Code.Audit)
            workflowCode = UnitHome.getDao().getItem(dc, getUnitId()).getCode() + ".Audit";
        }
        // The workflow is resolved before the privilege check and the save, so an unknown code
        // fails before anything is written.
        UUID workflowId = WorkflowHome.getDao().getItem(dc, workflowCode).getId();

        Privilege.checkEntityPrivilege(sc, getUnitId(), PrivilegeTypeHome.UPDATE, entityId);
        // With a null entity nothing is saved and the process starts on the stored record.
        if (entity != null) {
            getDao().update(dc, entityId, entity);
        }

        // Returns the ID of the newly created and started process instance.
        return WfProcessHome.getService().createAndStart(sc, workflowId, entityId);
    }

    // 修订指定实体，并设置为“新建”状态
    @Override
    public void revise(ServiceContext sc, UUID entityId) {
        // revise checks the REVISE privilege rather than UPDATE and takes no entity, so only
        // FStatus changes.
        Privilege.checkEntityPrivilege(sc, getUnitId(), PrivilegeTypeHome.REVISE, entityId);
        DaoContext dc = sc.getDaoContext();
        EntityEventService eventService = EntityEventHome.getService();
        eventService.fire(sc, getUnitId(), "Revise", "Before", entityId);
        getDao().setFieldValue(dc, entityId, FIELD_STATUS, STATUS_NEW);
        eventService.fire(sc, getUnitId(), "Revise", "After", entityId);
        BusinessLogHome.getService().log(sc, "Revise", getUnitId(), entityId);
    }

    @Override
    protected void doUpdate(ServiceContext sc, UUID entityId, T entity) {
        DaoContext dc = sc.getDaoContext();
        UnitModel unit = UnitHome.getDao().getItem(dc, getUnitId());
        // Name syncing runs only for units that support workflow.
        if (unit.supportWorkflow()) {
            // The old record is read before super.doUpdate writes, because afterwards the stored
            // name would already equal the new one.
            T oldModel = getDao().getItem(dc, entityId);
            String oldName = oldModel.getString(unit.getNameField());
            String newName = entity.getString(unit.getNameField());
            // Example: old "A" and new "B" pushes "B" to the process instances; an empty new name
            // or an unchanged name pushes nothing.
            if (!StringUtil.isEmpty(newName) && !newName.equals(oldName)) {
                WfProcessHome.getDao().updateEntityName(dc, getUnitId(), entityId, newName);
            }
        }
        // The actual save is delegated to the parent after the name sync.
        super.doUpdate(sc, entityId, entity);
    }

}
