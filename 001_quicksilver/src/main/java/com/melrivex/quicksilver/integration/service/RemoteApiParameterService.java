package com.melrivex.quicksilver.integration.service;

import com.melrivex.quicksilver.base.service.EntityService;
import com.melrivex.quicksilver.integration.model.RemoteApiParameterModel;

/**
 * Remote API parameter service
 */
public interface RemoteApiParameterService extends EntityService<RemoteApiParameterModel> {
}
