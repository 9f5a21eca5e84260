/*
 * Declares the version DAO, adding nothing beyond the generic entity DAO operations.
 */
package com.melrivex.quicksilver.version.dao;

import com.melrivex.quicksilver.base.dao.EntityDao;
import com.melrivex.quicksilver.version.model.VersionModel;

public interface VersionDao extends EntityDao<VersionModel> {

}
