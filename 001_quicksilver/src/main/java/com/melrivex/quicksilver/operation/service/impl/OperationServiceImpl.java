/*
 * Runs stored operations by code, feeding each operation's step list through Step.execute with one
 * PlaceHolderContext, and clears the operation cache after updates and deletes. The entity variant
 * checks privileges first, binds master entity, entity and form into the context, and threads the
 * UUID each step returns into the next step. getSqlText builds export SQL for one operation row
 * followed by its steps.
 */
package com.melrivex.quicksilver.operation.service.impl;

import com.melrivex.common.advanced.cache.CacheHome;
import com.melrivex.common.advanced.db.dataset.DataSet;
import com.melrivex.common.advanced.db.dataset.Record;
import com.melrivex.quicksilver.base.service.impl.EntityServiceImpl;
import com.melrivex.quicksilver.base.type.DaoContext;
import com.melrivex.quicksilver.base.type.ServiceContext;
import com.melrivex.quicksilver.constant.QsPrivilege;
import com.melrivex.quicksilver.layout.ExportHome;
import com.melrivex.quicksilver.layout.service.ExportService;
import com.melrivex.quicksilver.operation.OperationHome;
import com.melrivex.quicksilver.operation.OperationStepHome;
import com.melrivex.quicksilver.operation.model.OperationModel;
import com.melrivex.quicksilver.operation.model.OperationStepModel;
import com.melrivex.quicksilver.operation.service.OperationService;
import com.melrivex.quicksilver.privilege.Privilege;
import com.melrivex.quicksilver.unit.util.PlaceHolderContext;

import java.util.UUID;

public class OperationServiceImpl extends EntityServiceImpl<OperationModel> implements OperationService {

    public OperationServiceImpl() {
        super(OperationHome.UNIT_ID, OperationModel.class);
    }

    @Override
    public void execute(ServiceContext sc, String code, UUID masterUnitId, UUID masterEntityId) {
        DaoContext dc = sc.getDaoContext();
        OperationModel operation = OperationHome.getDao().getItem(dc, code);
        UUID unitId = operation.getUnitId();
        PlaceHolderContext context = new PlaceHolderContext(sc);
        // The master entity is bound only when both its unit and id are given; one without the
        // other is ignored.
        if (masterUnitId != null && masterEntityId != null) context.setEntity("masterEntity", masterUnitId, masterEntityId);
        for (OperationStepModel step : OperationStepHome.getDao().getItems(dc, operation.getId())) {
            // This variant passes no entity or form and drops each step's returned UUID.
            Step.execute(sc, step, unitId, null, null, context);
        }
    }

    @Override
    public UUID execute(ServiceContext sc, String code, UUID masterUnitId, UUID masterEntityId, UUID entityId, Record form) {
        DaoContext dc = sc.getDaoContext();
        OperationModel operation = OperationHome.getDao().getItem(dc, code);
        // The privilege mode picks the check: ByType checks the operation's privilege type on its
        // unit, ByPrivilege checks one privilege id, and any other mode runs with no check here.
        if (operation.getPrivilegeMode().equals("ByType")) {
            UUID privilegeTypeId = operation.getPrivilegeTypeId();
            Privilege.checkEntityPrivilege(sc, operation.getUnitId(), privilegeTypeId, entityId);
        } else if (operation.getPrivilegeMode().equals("ByPrivilege")) {
            UUID privilegeId = operation.getPrivilegeId();
            Privilege.checkEntityPrivilege(sc, privilegeId, entityId);
        }
        UUID unitId = operation.getUnitId();
        PlaceHolderContext context = new PlaceHolderContext(sc);
        if (masterUnitId != null && masterEntityId != null) context.setEntity("masterEntity", masterUnitId, masterEntityId);
        // The entity binding needs a unit, while the form is bound whenever one is given.
        if (unitId != null) context.setEntity("entity", unitId, entityId);
        if (form != null) context.setEntity("form", unitId, entityId, form);
        for (OperationStepModel step : OperationStepHome.getDao().getItems(dc, operation.getId())) {
            // Each step's result becomes entityId for the next step; with entityId null, a first
            // step returning X makes later steps run on X and the method return X.
            entityId = Step.execute(sc, step, unitId, entityId, form, context);
        }
        // With no steps the caller's entityId comes back unchanged.
        return entityId;
    }

    @Override
    public void delete(ServiceContext sc, UUID entityId) {
        super.delete(sc, entityId);
        // Clearing follows the base delete, so it runs only if that delete returns normally.
        CacheHome.getCache("qs_operation").clear();
    }

    @Override
    public void update(ServiceContext sc, UUID entityId, OperationModel entity) {
        super.update(sc, entityId, entity);
        CacheHome.getCache("qs_operation").clear();
    }

    @Override
    public String getSqlText(ServiceContext sc, UUID operationId) {
        // The global SQL export privilege is checked before anything is read.
        Privilege.checkGlobalPrivilege(sc, QsPrivilege.SQL_EXPORT);
        DaoContext dc = sc.getDaoContext();
        ExportService exportService = ExportHome.getService();
        // Export runs on a context that skips access checks; dc was already taken from the
        // original context.
        sc = sc.notCheckAccess();
        StringBuilder sb = new StringBuilder();
        // Selects the single operation row by FId, and its SQL is followed by a newline.
        DataSet<?> ds = OperationHome.getDao().getItems(dc, null, "FId = ?", null, operationId);
        sb.append(exportService.getSqlText(sc, OperationHome.UNIT_ID, ds)).append("\n");

        // Steps are exported in FIndex order, and their SQL is appended only when at least one
        // step exists.
        ds = OperationStepHome.getDao().getItems(dc, null, "FOperationId = ?", new String[]{"FIndex",}, operationId);
        if (ds.size() > 0) {
            sb.append(exportService.getSqlText(sc, OperationStepHome.UNIT_ID, ds));
        }
        return sb.toString();
    }

}
