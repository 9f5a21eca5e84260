/*
 * Declares the department service: tree-structured entity operations inherited from
 * TreeEntityService, plus bulk enabling or disabling by id array.
 */
package com.melrivex.quicksilver.user.service;

import com.melrivex.quicksilver.base.service.TreeEntityService;
import com.melrivex.quicksilver.base.type.ServiceContext;
import com.melrivex.quicksilver.user.model.DepartmentModel;

import java.util.UUID;

public interface DepartmentService extends TreeEntityService<DepartmentModel> {
	public void setEnabled(ServiceContext sc, UUID[] departmentIds, boolean enabled);
}
