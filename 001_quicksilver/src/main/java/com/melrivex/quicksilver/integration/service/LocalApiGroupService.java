package com.melrivex.quicksilver.integration.service;

import com.melrivex.quicksilver.base.service.EntityService;
import com.melrivex.quicksilver.integration.model.LocalApiGroupModel;

/**
 * Local API group service
 */
public interface LocalApiGroupService extends EntityService<LocalApiGroupModel> {
}
