/*
 * Service contract over ApiModel entities that adds dispatch of an HTTP request by path and
 * loading of APIs for one unit or a list of units, each call taking a ServiceContext.
 */
package com.melrivex.quicksilver.integration.service;

import com.melrivex.quicksilver.base.service.EntityService;
import com.melrivex.quicksilver.base.type.ServiceContext;
import com.melrivex.quicksilver.integration.model.ApiModel;
import com.melrivex.quicksilver.unit.model.UnitModel;

import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * API service
 */
public interface ApiService extends EntityService<ApiModel> {
    boolean invoke(ServiceContext context, String path, HttpServletRequest request, HttpServletResponse response);

    void loadApi(ServiceContext context, UnitModel unit);

    /**
     * List overload of loadApi for several units in one call.
     */
    void loadApi(ServiceContext context, List<UnitModel> units);
}
