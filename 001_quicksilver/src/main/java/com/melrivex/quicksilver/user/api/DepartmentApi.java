/*
 * Declares the department API as a tree-entity API over DepartmentModel, adding no methods.
 */
package com.melrivex.quicksilver.user.api;

import com.melrivex.quicksilver.base.api.TreeEntityApi;
import com.melrivex.quicksilver.user.model.DepartmentModel;

public interface DepartmentApi extends TreeEntityApi<DepartmentModel> {
}
