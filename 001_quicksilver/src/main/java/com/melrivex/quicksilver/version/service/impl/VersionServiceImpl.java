/*
 * Saves, displays and restores snapshots of entities of any unit. save serializes an entity to
 * JSON and inserts it as a new version row through VersionHome's DAO, which assigns its number.
 * getFormJson and restore load that row and parse its JSON back; getFormJson renders it with the
 * unit's default form, and restore passes it to the entity's own service as an update. save and
 * getFormJson check privileges on the snapshot's unit and entity before doing their work.
 */
package com.melrivex.quicksilver.version.service.impl;

import com.melrivex.common.basic.util.JsonUtil;
import com.melrivex.common.basic.util.ReflectUtil;
import com.melrivex.common.basic.util.StringUtil;
import com.melrivex.quicksilver.base.model.EntityModel;
import com.melrivex.quicksilver.base.service.EntityService;
import com.melrivex.quicksilver.base.service.impl.EntityServiceImpl;
import com.melrivex.quicksilver.base.type.DaoContext;
import com.melrivex.quicksilver.base.type.ServiceContext;
import com.melrivex.quicksilver.layout.EditHome;
import com.melrivex.quicksilver.layout.FormHome;
import com.melrivex.quicksilver.privilege.Privilege;
import com.melrivex.quicksilver.privilege.PrivilegeTypeHome;
import com.melrivex.quicksilver.registry.Registry;
import com.melrivex.quicksilver.unit.FieldHome;
import com.melrivex.quicksilver.unit.UnitHome;
import com.melrivex.quicksilver.unit.model.FieldModel;
import com.melrivex.quicksilver.unit.model.UnitModel;
import com.melrivex.quicksilver.version.VersionHome;
import com.melrivex.quicksilver.version.model.VersionModel;
import com.melrivex.quicksilver.version.service.VersionService;

import java.util.Date;
import java.util.UUID;

import org.json.JSONObject;

public class VersionServiceImpl extends EntityServiceImpl<VersionModel>
        implements VersionService {

    public VersionServiceImpl() {
        super(VersionHome.UNIT_ID, VersionModel.class);
    }

    @Override
    public JSONObject getFormJson(ServiceContext sc, UUID versionId) {
        DaoContext dc = sc.getDaoContext();
        VersionModel version = VersionHome.getDao().getItem(dc, versionId);

        UUID unitId = version.getUnitId();
        UUID entityId = version.getEntityId();
        Privilege.checkEntityPrivilege(sc, unitId, PrivilegeTypeHome.READ,
                entityId);

        JSONObject json = (JSONObject) JsonUtil.parse(version.getData());
        // The generic EntityModel is enough for rendering, since the concrete model class is not
        // looked up here, unlike in restore.
        EntityModel entity = new EntityModel(json); // unknown specific class

        UUID formId = FormHome.getDao().getDefaultFormId(dc, unitId);
        UUID editId = entity.getEditId();
        // Only a snapshot that carried an edit id needs this check; without one, the form is built
        // with a null edit id.
        if (editId != null) {
            // if the unit does not support edit types, use null;
            // if the saved edit no longer exists, use the unit's default
            UnitModel unit = UnitHome.getDao().getItem(dc, unitId);
            if (!unit.supportEditType()) {
                editId = null;
            } else if (!EditHome.getDao().exists(dc, editId)) {
                editId = EditHome.getDao().getDefaultEditId(dc, unitId);
            }
        }

        return FormHome.getService().getJson(sc, formId, editId, entity);
    }

    @Override
    public void save(ServiceContext sc, UUID unitId, UUID entityId,
            EntityModel entity, String change) {
        Privilege.checkEntityPrivilege(sc, unitId, PrivilegeTypeHome.UPDATE,
                entityId);

        DaoContext dc = sc.getDaoContext();
        // The FChange column's defined size bounds the change note, so a longer note is cut to
        // that length before the insert.
        FieldModel changeField = FieldHome.getDao().getItem(dc,
                VersionHome.UNIT_ID, "FChange");
        JSONObject json = entity.toJsonObject();

        VersionModel version = new VersionModel();
        version.setUnitId(unitId);
        version.setEntityId(entityId);
        version.setUserId(sc.getUserId());
        // Stamps the snapshot with the current time of this JVM at the moment of saving.
        version.setSaveTime(new Date());
        version.setData(json.toString());
        version.setChange(StringUtil.trunc(change, changeField.size()));
        VersionHome.getDao().insert(dc, version);
    }

    @Override
    public <T extends EntityModel> void restore(ServiceContext sc,
            UUID versionId) {
        DaoContext dc = sc.getDaoContext();

        VersionModel version = VersionHome.getDao().getItem(dc, versionId);
        UUID unitId = version.getUnitId();
        UUID entityId = version.getEntityId();
        JSONObject json = (JSONObject) JsonUtil.parse(version.getData());

        @SuppressWarnings("unchecked")
        EntityService<T> service = (EntityService<T>) Registry
                .getEntityService(unitId);
        T entity = (T) ReflectUtil.newInstance(service.getModelClass(),
                new Class<?>[] { JSONObject.class }, new Object[] { json });
        service.update(sc, entityId, entity);
    }

}
