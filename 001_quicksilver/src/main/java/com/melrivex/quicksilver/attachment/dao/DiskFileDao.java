/*
 * Adds a lookup of a stored disk file by its byte size and message digest.
 */
package com.melrivex.quicksilver.attachment.dao;

import com.melrivex.quicksilver.attachment.model.DiskFileModel;
import com.melrivex.quicksilver.base.dao.EntityDao;
import com.melrivex.quicksilver.base.type.DaoContext;

public interface DiskFileDao extends EntityDao<DiskFileModel> {
	DiskFileModel optItem(DaoContext dc, int size, String digest);
}
