package com.melrivex.quicksilver.integration.service;

import com.melrivex.quicksilver.base.service.EntityService;
import com.melrivex.quicksilver.integration.model.RemoteApiModel;

/**
 * Remote API service
 */
public interface RemoteApiService extends EntityService<RemoteApiModel> {
}
