/*
 * Looks up stored disk files in TsDiskFile through the shared entity DAO base.
 */
package com.melrivex.quicksilver.attachment.dao.impl;

import com.melrivex.quicksilver.attachment.DiskFileHome;
import com.melrivex.quicksilver.attachment.dao.DiskFileDao;
import com.melrivex.quicksilver.attachment.model.DiskFileModel;
import com.melrivex.quicksilver.base.dao.impl.EntityDaoImpl;
import com.melrivex.quicksilver.base.type.DaoContext;

public class DiskFileDaoImpl extends EntityDaoImpl<DiskFileModel> implements DiskFileDao {
	public DiskFileDaoImpl() {
		super(DiskFileHome.UNIT_ID, DiskFileModel.class);
	}

	@Override
	public DiskFileModel optItem(DaoContext dc, int size, String digest) {
		// Size and digest must both match. When several rows do, ordering by FUploadTime
		// descending with limit 1 returns the newest upload.
		String sql = "select * from TsDiskFile where FSize=? and FMessageDigest=? order by FUploadTime desc limit 1";
		return getExecutor().getObject(DiskFileModel.class, sql, size, digest);
	}
}
