package com.melrivex.quicksilver.integration.service;

import com.melrivex.quicksilver.base.service.EntityService;
import com.melrivex.quicksilver.integration.model.LocalApiModel;

/**
 * Local API service
 */
public interface LocalApiService extends EntityService<LocalApiModel> {
}
