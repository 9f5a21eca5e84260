package com.melrivex.quicksilver.integration.service;

import com.melrivex.quicksilver.base.service.EntityService;
import com.melrivex.quicksilver.integration.model.TokenConfigModel;

/**
 * Token config service
 */
public interface TokenConfigService extends EntityService<TokenConfigModel> {
}
