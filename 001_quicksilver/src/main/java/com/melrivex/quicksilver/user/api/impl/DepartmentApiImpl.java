/*
 * Implements the department API entirely through TreeEntityApiImpl. The constructor only binds it
 * to the department unit id and the DepartmentModel type.
 */
package com.melrivex.quicksilver.user.api.impl;

import com.melrivex.quicksilver.base.api.impl.TreeEntityApiImpl;
import com.melrivex.quicksilver.user.DepartmentHome;
import com.melrivex.quicksilver.user.api.DepartmentApi;
import com.melrivex.quicksilver.user.model.DepartmentModel;

public class DepartmentApiImpl extends TreeEntityApiImpl<DepartmentModel> implements DepartmentApi {

    public DepartmentApiImpl() {
        super(DepartmentHome.UNIT_ID, DepartmentModel.class);
    }

}
