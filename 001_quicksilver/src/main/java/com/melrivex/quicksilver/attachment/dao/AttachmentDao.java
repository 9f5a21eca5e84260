/*
 * Declares attachment queries by owning unit and entity, each with a variant also limited to one
 * uploader, returning either the attachment rows or the disk files they point to.
 */
package com.melrivex.quicksilver.attachment.dao;

import com.melrivex.quicksilver.attachment.model.AttachmentModel;
import com.melrivex.quicksilver.attachment.model.DiskFileModel;
import com.melrivex.quicksilver.base.dao.EntityDao;
import com.melrivex.quicksilver.base.type.DaoContext;

import java.util.List;
import java.util.UUID;

public interface AttachmentDao extends EntityDao<AttachmentModel> {
	List<AttachmentModel> getItems(DaoContext dc, UUID unitId, UUID entityId);

	List<AttachmentModel> getItems(DaoContext dc, UUID unitId, UUID entityId, UUID userId);

	List<DiskFileModel> getDiskFiles(DaoContext dc, UUID unitId, UUID entityId);

	List<DiskFileModel> getDiskFiles(DaoContext dc, UUID unitId, UUID entityId, UUID userId);
}
