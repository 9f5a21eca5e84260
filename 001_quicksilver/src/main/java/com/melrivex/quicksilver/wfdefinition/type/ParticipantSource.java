/*
 * Contract for finding the users linked to one entity, given its unit id and entity id.
 */
package com.melrivex.quicksilver.wfdefinition.type;

import com.melrivex.quicksilver.base.type.ServiceContext;
import com.melrivex.quicksilver.user.model.UserModel;

import java.util.List;
import java.util.UUID;

public interface ParticipantSource {
    public List<UserModel> getParticipants(ServiceContext sc,
            UUID entityUnitId, UUID entityId);
}
