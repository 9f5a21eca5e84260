package com.melrivex.quicksilver.integration.service;

import com.melrivex.quicksilver.base.service.EntityService;
import com.melrivex.quicksilver.integration.model.RemoteApiTestCaseModel;

/**
 * Remote API Test Case service
 */
public interface RemoteApiTestCaseService extends EntityService<RemoteApiTestCaseModel> {
}
