/*
 * Token lifecycle contract beside initialize: create a token, and discard or access one by its
 * UUID token text, each call taking a ServiceContext.
 */
package com.melrivex.quicksilver.integration.service;

import com.melrivex.quicksilver.base.service.BaseService;
import com.melrivex.quicksilver.base.type.ServiceContext;
import com.melrivex.quicksilver.integration.model.Token;

import java.util.UUID;

/**
 * Token service
 */
public interface TokenService extends BaseService {
    void initialize(ServiceContext context);

    Token create(ServiceContext serviceContext, Token token);

    void discard(ServiceContext serviceContext, UUID tokenText);

    Token access(ServiceContext serviceContext, UUID tokenText);
}
