/*
 * Defines version operations: saving an entity's JSON snapshot with a change note, building form
 * JSON from a stored snapshot, and restoring a snapshot onto its entity.
 */
package com.melrivex.quicksilver.version.service;

import com.melrivex.quicksilver.base.model.EntityModel;
import com.melrivex.quicksilver.base.service.EntityService;
import com.melrivex.quicksilver.base.type.ServiceContext;
import com.melrivex.quicksilver.version.model.VersionModel;

import java.util.UUID;

import org.json.JSONObject;

public interface VersionService extends EntityService<VersionModel> {
    JSONObject getFormJson(ServiceContext sc, UUID versionId);

    void save(ServiceContext sc, UUID unitId, UUID entityId,
            EntityModel entity, String change);

    <T extends EntityModel> void restore(ServiceContext sc, UUID versionId);
}
