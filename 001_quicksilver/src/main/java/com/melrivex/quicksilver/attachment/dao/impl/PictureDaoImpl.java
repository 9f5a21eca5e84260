/*
 * Resolves pictures to their disk file rows through the FDiskFileId column of TsPicture.
 */
package com.melrivex.quicksilver.attachment.dao.impl;

import com.melrivex.quicksilver.attachment.PictureHome;
import com.melrivex.quicksilver.attachment.dao.PictureDao;
import com.melrivex.quicksilver.attachment.model.DiskFileModel;
import com.melrivex.quicksilver.attachment.model.PictureModel;
import com.melrivex.quicksilver.base.dao.impl.EntityDaoImpl;
import com.melrivex.quicksilver.base.type.DaoContext;

import java.util.UUID;

public class PictureDaoImpl extends EntityDaoImpl<PictureModel> implements PictureDao {
	public PictureDaoImpl() {
		super(PictureHome.UNIT_ID, PictureModel.class);
	}

	@Override
	public DiskFileModel getDiskFile(DaoContext dc, UUID pictureId) {
		// The subquery picks the picture's FDiskFileId. If no picture has that id, the subquery
		// yields null, FId = null matches no row, and the query finds nothing.
		String sql = "select * from TsDiskFile where FId = (select FDiskFileId from TsPicture where FId=?)";
		return getExecutor().getObject(DiskFileModel.class, sql, pictureId);
	}
}
