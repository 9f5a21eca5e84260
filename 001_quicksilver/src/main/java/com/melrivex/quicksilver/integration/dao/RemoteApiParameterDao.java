/*
 * Entity data access for remote API parameters, split by where each parameter goes in the call.
 */
package com.melrivex.quicksilver.integration.dao;

import com.melrivex.quicksilver.base.dao.EntityDao;
import com.melrivex.quicksilver.base.type.DaoContext;
import com.melrivex.quicksilver.integration.model.RemoteApiParameterModel;

import java.util.List;
import java.util.UUID;

public interface RemoteApiParameterDao extends EntityDao<RemoteApiParameterModel> {

    /**
     * Parameters of the given remote API that belong in its URL.
     */
    List<RemoteApiParameterModel> getUrlParameters(DaoContext dc, UUID remoteApiId);

    /**
     * Parameters of the given remote API that belong in its request data.
     */
    List<RemoteApiParameterModel> getDataParameters(DaoContext dc, UUID remoteApiId);
}
