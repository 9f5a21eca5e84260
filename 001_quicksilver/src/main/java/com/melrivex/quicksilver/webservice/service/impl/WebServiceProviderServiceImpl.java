/*
 * Manages web service provider records on top of the generic entity service, and resolves the
 * credentials used to call each provider. Every create, update and delete first runs the base
 * operation and then empties the qs_webserviceprovider cache, so cached provider data is dropped
 * after each write. Validation adds a rule that provider codes are unique. The credential lookups
 * read the provider by id and choose between a shared account stored on the provider and a
 * per-user parameter value, depending on the account mode.
 */
package com.melrivex.quicksilver.webservice.service.impl;

import com.melrivex.common.advanced.cache.CacheHome;
import com.melrivex.common.basic.exception.BusinessException;
import com.melrivex.quicksilver.base.service.impl.EntityServiceImpl;
import com.melrivex.quicksilver.base.type.DaoContext;
import com.melrivex.quicksilver.base.type.ServiceContext;
import com.melrivex.quicksilver.parameter.ParameterDefinitionHome;
import com.melrivex.quicksilver.parameter.ParameterHome;
import com.melrivex.quicksilver.parameter.model.ParameterDefinitionModel;
import com.melrivex.quicksilver.unit.UnitHome;
import com.melrivex.quicksilver.webservice.WebServiceProviderHome;
import com.melrivex.quicksilver.webservice.model.WebServiceProviderModel;
import com.melrivex.quicksilver.webservice.service.WebServiceProviderService;

import java.util.UUID;

public class WebServiceProviderServiceImpl extends EntityServiceImpl<WebServiceProviderModel> implements WebServiceProviderService {

    public WebServiceProviderServiceImpl() {
        super(WebServiceProviderHome.UNIT_ID, WebServiceProviderModel.class);
    }

    @Override
    public UUID doCreate(ServiceContext sc, WebServiceProviderModel provider) {
        UUID providerId = super.doCreate(sc, provider);
        // Clearing runs only after the base create returns; if that throws, the cache is left
        // untouched.
        CacheHome.getCache("qs_webserviceprovider").clear();
        return providerId;
    }

    @Override
    public void doUpdate(ServiceContext sc, UUID providerId, WebServiceProviderModel provider) {
        super.doUpdate(sc, providerId, provider);
        // Same order as doCreate: the write completes first, then the whole cache is emptied.
        CacheHome.getCache("qs_webserviceprovider").clear();
    }

    @Override
    public void doDelete(ServiceContext sc, UUID providerId) {
        super.doDelete(sc, providerId);
        CacheHome.getCache("qs_webserviceprovider").clear();
    }

    @Override
    protected void validate(ServiceContext sc, UUID providerId, WebServiceProviderModel provider) {
        super.validate(sc, providerId, provider);
        DaoContext dc = sc.getDaoContext();
        // Looks up any existing provider with the same code. A match counts as a duplicate when
        // creating (providerId is null) or when it belongs to another record; updating a provider
        // without changing its code finds itself and passes.
        WebServiceProviderModel temp = WebServiceProviderHome.getDao().optItem(dc, provider.getCode());
        if (temp != null && (providerId == null || !providerId.equals(temp.getId()))) {
            // The unit's display name is passed with the offending code as the error message
            // arguments.
            String unitName = UnitHome.getDao().getItem(dc, getUnitId()).getName();
            throw new BusinessException("Qs.Entity.DuplicatedCode", new Object[]{provider.getCode(), unitName});
        }
    }

    @Override
    public String getUserName(ServiceContext sc, UUID providerId) {
        DaoContext dc = sc.getDaoContext();
        WebServiceProviderModel provider = WebServiceProviderHome.getDao().getItem(dc, providerId);
        // Share mode returns the account stored on the provider itself, the same for every user.
        if ("Share".equals(provider.getAccountMode())) {
            return provider.getShareAccount();
        } else if ("Private".equals(provider.getAccountMode())) {
            // Private mode: the provider holds the id of a parameter definition, whose code is
            // then used to read the calling user's own value for that parameter.
            UUID parameterId = provider.getPrivateAccountParameterId();
            ParameterDefinitionModel def = ParameterDefinitionHome.getDao().getItem(dc, parameterId);
            return ParameterHome.getDao().getUserParameter(dc, sc.getUserId(), def.getCode());
        }
        // Any other account mode, including a missing one, yields no user name.
        return null;
    }

    @Override
    public String getPassword(ServiceContext sc, UUID providerId) {
        DaoContext dc = sc.getDaoContext();
        WebServiceProviderModel provider = WebServiceProviderHome.getDao().getItem(dc, providerId);
        // Mirrors getUserName, using the shared password or the private password parameter
        // instead.
        if ("Share".equals(provider.getAccountMode())) {
            return provider.getSharePassword();
        } else if ("Private".equals(provider.getAccountMode())) {
            UUID parameterId = provider.getPrivatePasswordParameterId();
            ParameterDefinitionModel def = ParameterDefinitionHome.getDao().getItem(dc, parameterId);
            return ParameterHome.getDao().getUserParameter(dc, sc.getUserId(), def.getCode());
        }
        return null;
    }
}
