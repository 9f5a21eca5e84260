/*
 * Entity data access for remote API test cases. It binds the base entity DAO to the
 * RemoteApiTestCaseHome unit id and model class, and adds nothing else.
 */
package com.melrivex.quicksilver.integration.dao.impl;

import com.melrivex.quicksilver.base.dao.impl.EntityDaoImpl;
import com.melrivex.quicksilver.integration.RemoteApiTestCaseHome;
import com.melrivex.quicksilver.integration.dao.RemoteApiTestCaseDao;
import com.melrivex.quicksilver.integration.model.RemoteApiTestCaseModel;

public class RemoteApiTestCaseDaoImpl extends EntityDaoImpl<RemoteApiTestCaseModel> implements RemoteApiTestCaseDao {

    public RemoteApiTestCaseDaoImpl() {
        super(RemoteApiTestCaseHome.UNIT_ID, RemoteApiTestCaseModel.class);
    }
}
