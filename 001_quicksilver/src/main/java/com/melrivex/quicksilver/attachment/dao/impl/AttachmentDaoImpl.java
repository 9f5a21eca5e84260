/*
 * Implements the attachment queries as SQL over TsAttachment, joining TsDiskFile when disk file
 * records are needed.
 */
package com.melrivex.quicksilver.attachment.dao.impl;

import com.melrivex.quicksilver.attachment.AttachmentHome;
import com.melrivex.quicksilver.attachment.dao.AttachmentDao;
import com.melrivex.quicksilver.attachment.model.AttachmentModel;
import com.melrivex.quicksilver.attachment.model.DiskFileModel;
import com.melrivex.quicksilver.base.dao.impl.EntityDaoImpl;
import com.melrivex.quicksilver.base.type.DaoContext;

import java.util.List;
import java.util.UUID;

public class AttachmentDaoImpl extends EntityDaoImpl<AttachmentModel> implements AttachmentDao {
	public AttachmentDaoImpl() {
		super(AttachmentHome.UNIT_ID, AttachmentModel.class);
	}

	@Override
	public List<AttachmentModel> getItems(DaoContext dc, UUID unitId, UUID entityId) {
		// Both unit and entity must match, so the same entity id under another unit returns
		// nothing.
		String sql = "select * from TsAttachment where FUnitId = ? and FEntityId = ?";
		return getExecutor().getObjectList(AttachmentModel.class, sql, unitId, entityId);
	}

	@Override
	public List<AttachmentModel> getItems(DaoContext dc, UUID unitId, UUID entityId, UUID userId) {
		String sql = "select * from TsAttachment where FUnitId = ? and FEntityId = ? and FUserId = ?";
		return getExecutor().getObjectList(AttachmentModel.class, sql, unitId, entityId, userId);
	}

	@Override
	public List<DiskFileModel> getDiskFiles(DaoContext dc, UUID unitId, UUID entityId) {
		// Returns the disk file columns with the attachment's own FName added as XDisplayName. The
		// inner join drops any attachment whose FDiskFileId has no TsDiskFile row, and two
		// attachments sharing one disk file give two rows.
		String sql = " select D.*, A.FName as XDisplayName" +
				" from TsAttachment A inner join TsDiskFile D on D.FId = A.FDiskFileId" +
				" where A.FUnitId = ? and A.FEntityId = ?";
		return getExecutor().getObjectList(DiskFileModel.class, sql, unitId, entityId);
	}

	@Override
	public List<DiskFileModel> getDiskFiles(DaoContext dc, UUID unitId, UUID entityId, UUID userId) {
		// Uses the same join with an extra FUserId match, limiting results to files attached by
		// that user.
		String sql = " select D.*, A.FName as XDisplayName" +
				" from TsAttachment A inner join TsDiskFile D on D.FId = A.FDiskFileId" +
				" where A.FUnitId = ? and A.FEntityId = ? and A.FUserId = ?";
		return getExecutor().getObjectList(DiskFileModel.class, sql, unitId, entityId, userId);
	}
}
