package com.melrivex.quicksilver.integration.service;

import com.melrivex.quicksilver.base.service.EntityService;
import com.melrivex.quicksilver.integration.model.ApiParameterModel;

/**
 * API parameter service
 */
public interface ApiParameterService extends EntityService<ApiParameterModel> {
}
