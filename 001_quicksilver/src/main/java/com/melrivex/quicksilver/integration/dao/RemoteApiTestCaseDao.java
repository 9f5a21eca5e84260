/*
 * Entity data access for remote API test cases, with only the inherited operations.
 */
package com.melrivex.quicksilver.integration.dao;

import com.melrivex.quicksilver.base.dao.EntityDao;
import com.melrivex.quicksilver.integration.model.RemoteApiTestCaseModel;

public interface RemoteApiTestCaseDao extends EntityDao<RemoteApiTestCaseModel> {
}
