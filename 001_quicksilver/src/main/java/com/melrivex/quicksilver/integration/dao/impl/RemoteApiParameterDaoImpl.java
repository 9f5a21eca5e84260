/*
 * Fetches the parameters of a remote API, split by the FPosition column into URL and data
 * parameters. Each public call passes a fixed position to one shared query and caches the list in
 * the qs_remoteapiparameter region. The cache key prefix tells the two kinds apart, so the URL and
 * data lists for the same API id are cached apart.
 */
package com.melrivex.quicksilver.integration.dao.impl;

import com.melrivex.common.advanced.cache.annotation.CacheResult;
import com.melrivex.quicksilver.base.dao.impl.EntityDaoImpl;
import com.melrivex.quicksilver.base.type.DaoContext;
import com.melrivex.quicksilver.integration.RemoteApiParameterHome;
import com.melrivex.quicksilver.integration.dao.RemoteApiParameterDao;
import com.melrivex.quicksilver.integration.model.RemoteApiParameterModel;

import java.util.List;
import java.util.UUID;

public class RemoteApiParameterDaoImpl extends EntityDaoImpl<RemoteApiParameterModel>
        implements RemoteApiParameterDao {

    public RemoteApiParameterDaoImpl() {
        super(RemoteApiParameterHome.UNIT_ID, RemoteApiParameterModel.class);
    }

    @Override
    @CacheResult(region = "qs_remoteapiparameter", key = "urlParameters/<1>")
    public List<RemoteApiParameterModel> getUrlParameters(DaoContext dc, UUID remoteApiId) {
        // Passes the position value Url to the shared query.
        return getItems(dc, remoteApiId, "Url");
    }

    @Override
    @CacheResult(region = "qs_remoteapiparameter", key = "dataParameters/<1>")
    public List<RemoteApiParameterModel> getDataParameters(DaoContext dc, UUID remoteApiId) {
        // Passes the position value Data to the shared query.
        return getItems(dc, remoteApiId, "Data");
    }

    /**
     * Selects rows of the given API and position with FEnabled = 1, sorted by FCode, so disabled
     * parameters never appear and the order is stable. A parameter with FPosition Data and
     * FEnabled 0 is left out of both lists.
     */
    private List<RemoteApiParameterModel> getItems(DaoContext dc, UUID remoteApiId, String position) {
        String sql = " select * from TsRemoteApiParameter where FRemoteApiId = ? and FPosition = ? and FEnabled = 1 order by FCode";
        return getExecutor().getObjectList(RemoteApiParameterModel.class, sql, remoteApiId, position);
    }

}
