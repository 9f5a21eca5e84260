package com.melrivex.quicksilver.integration.service;

import com.melrivex.quicksilver.base.service.EntityService;
import com.melrivex.quicksilver.integration.model.RemoteApiGroupModel;

/**
 * Remote API group service
 */
public interface RemoteApiGroupService extends EntityService<RemoteApiGroupModel> {
}
