/*
 * Declares tree-structured storage for field group models, with no members of its own.
 */
package com.melrivex.quicksilver.layout.dao;

import com.melrivex.quicksilver.base.dao.TreeEntityDao;
import com.melrivex.quicksilver.layout.model.FieldGroupModel;

public interface FieldGroupDao extends TreeEntityDao<FieldGroupModel> {

}
