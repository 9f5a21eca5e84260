/*
 * Adds a lookup that resolves a picture id to the disk file record its picture row references.
 */
package com.melrivex.quicksilver.attachment.dao;

import com.melrivex.quicksilver.attachment.model.DiskFileModel;
import com.melrivex.quicksilver.attachment.model.PictureModel;
import com.melrivex.quicksilver.base.dao.EntityDao;
import com.melrivex.quicksilver.base.type.DaoContext;

import java.util.UUID;

public interface PictureDao extends EntityDao<PictureModel> {
	DiskFileModel getDiskFile(DaoContext dc, UUID pictureId);
}
