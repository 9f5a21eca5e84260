/*
 * Entity service for remote API test cases that adds nothing to the inherited behaviour: no cache
 * clearing and no extra validation.
 */
package com.melrivex.quicksilver.integration.service.impl;

import com.melrivex.quicksilver.base.service.impl.EntityServiceImpl;
import com.melrivex.quicksilver.integration.RemoteApiTestCaseHome;
import com.melrivex.quicksilver.integration.model.RemoteApiTestCaseModel;
import com.melrivex.quicksilver.integration.service.RemoteApiTestCaseService;

public class RemoteApiTestCaseServiceImpl extends EntityServiceImpl<RemoteApiTestCaseModel> 
	implements RemoteApiTestCaseService {

	/**
	 * Only supplies the unit id and model class.
	 */
	public RemoteApiTestCaseServiceImpl() {
		super(RemoteApiTestCaseHome.UNIT_ID, RemoteApiTestCaseModel.class);
	}
}
