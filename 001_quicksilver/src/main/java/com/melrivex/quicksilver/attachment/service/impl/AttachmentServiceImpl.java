/*
 * Uploads, downloads and deletes entity attachments on top of the disk file service and the
 * attachment DAO. An upload checks read privilege on the entity, writes the bytes through
 * DiskFileHome's service, inserts an attachment row that points at the disk file, then starts
 * background preview and text generation that can rebuild the entity's full-text index. A download
 * checks read privilege once per entity for attachments the user did not upload; it returns a
 * single file directly or zips several. Deleting another user's attachment needs update privilege,
 * and the entity is then reindexed.
 */
package com.melrivex.quicksilver.attachment.service.impl;

import com.melrivex.common.basic.exception.BusinessException;
import com.melrivex.common.basic.lang.AsyncRunner;
import com.melrivex.common.basic.type.ParamSql;
import com.melrivex.common.basic.util.ArrayUtil;
import com.melrivex.common.basic.util.StringUtil;
import com.melrivex.quicksilver.attachment.AttachmentHome;
import com.melrivex.quicksilver.attachment.DiskFileHome;
import com.melrivex.quicksilver.attachment.model.AttachmentModel;
import com.melrivex.quicksilver.attachment.model.DiskFileModel;
import com.melrivex.quicksilver.attachment.service.AttachmentService;
import com.melrivex.quicksilver.attachment.util.DiskFileUtil;
import com.melrivex.quicksilver.attachment.util.FileItemUtil;
import com.melrivex.quicksilver.base.service.impl.EntityServiceImpl;
import com.melrivex.quicksilver.base.type.DaoContext;
import com.melrivex.quicksilver.base.type.FileResult;
import com.melrivex.quicksilver.base.type.ServiceContext;
import com.melrivex.quicksilver.privilege.Privilege;
import com.melrivex.quicksilver.privilege.PrivilegeTypeHome;
import com.melrivex.quicksilver.query.FullTextHome;

import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.apache.commons.fileupload.FileItem;

public class AttachmentServiceImpl extends EntityServiceImpl<AttachmentModel> implements AttachmentService {

	public AttachmentServiceImpl() {
		super(AttachmentHome.UNIT_ID, AttachmentModel.class);
	}

	@Override
	public UUID uploadEntityAttachment(final ServiceContext sc, final UUID unitId, final UUID entityId,
			final FileItem fileItem) {
		// Delegates with a null description.
		return uploadEntityAttachment(sc, unitId, entityId, fileItem, null);
	}

	@Override
	public UUID uploadEntityAttachment(ServiceContext sc, UUID unitId, UUID entityId, FileItem fileItem,
			String description) {
		// Only READ privilege on the entity is required. The check runs before anything is
		// written, so if it throws, no disk file or row is created.
		Privilege.checkEntityPrivilege(sc, unitId, PrivilegeTypeHome.READ, entityId);
		String fileName = FileItemUtil.getName(fileItem);
		// Passes true to the persistent flag, so the disk file info is also saved in the database.
		DiskFileModel diskFile = DiskFileHome.getService().write(sc, fileItem, true);
		return uploadEntityAttachment(sc, unitId, entityId, fileName, diskFile, description);
	}

	private UUID uploadEntityAttachment(ServiceContext sc, UUID unitId, UUID entityId, String fileName,
			DiskFileModel diskFile, String description) {
		AttachmentModel attachment = new AttachmentModel();
		attachment.setUnitId(unitId);
		attachment.setEntityId(entityId);
		attachment.setUserId(sc.getUserId());
		attachment.setName(fileName);
		attachment.setSize(diskFile.getSize());
		attachment.setUploadTime(new Date());
		attachment.setDiskFileId(diskFile.getId());
		attachment.setDescription(description);
		// The row is inserted synchronously, so the caller gets the id while preview and text
		// generation may still be pending.
		final UUID attachmentId = AttachmentHome.getDao().insert(sc.getDaoContext(), attachment);
		// The Runnable keeps using the request's ServiceContext and disk file model after this
		// method has returned.
		AsyncRunner.run("FilePreviewAndTextGenerator", new Runnable() {

			@Override
			public void run() {
				try {
					DiskFileHome.getService().generateFlashFile(sc, diskFile);
				} finally {
					// Text extraction and reindexing are skipped when the disk file already has a
					// nonzero text version.
					if (diskFile.getTextFileVersion() == 0) {
						String text = DiskFileHome.getService().generateTextFile(sc, diskFile);
						// The entity's index is rebuilt only when some text was extracted.
						if (!StringUtil.isEmpty(text)) {
							FullTextHome.getService().buildEntityIndex(sc, unitId, entityId);
						}
					}
				}
			}
		});
		return attachmentId;
	}

	@Override
	public ParamSql getWhereSql(ServiceContext sc, UUID privilegeTypeId) {
		// Returns null rather than a filter; the methods here check privileges themselves.
		return null;
	}

	@Override
	public FileResult getDownloadResult(ServiceContext sc, UUID[] attachmentIds) {
		DaoContext dc = sc.getDaoContext();
		List<AttachmentModel> attachments = AttachmentHome.getDao().getItems(dc, attachmentIds);
		// The key joins the unit and entity ids with "$", so ten attachments on the same entity
		// trigger a single privilege check.
		Set<String> validatedEntities = new HashSet<String>();
		Map<UUID, String> fileNameMap = new HashMap<UUID, String>();
		for (AttachmentModel attachment : attachments) {
			// other users' attachments need read privilege on the owning entity, checked once per entity
			if (!sc.getUserId().equals(attachment.getUserId())) {
				UUID unitId = attachment.getUnitId();
				UUID entityId = attachment.getEntityId();
				if (validatedEntities.add(unitId + "$" + entityId)) {
					Privilege.checkEntityPrivilege(sc, unitId, PrivilegeTypeHome.READ, entityId);
				}
			}
			// Keyed by disk file id, so attachments that share a disk file collapse to one entry,
			// and the name put last wins.
			fileNameMap.put(attachment.getDiskFileId(), attachment.getName());
		}
		// Exactly one attachment is served under its own name without zipping; zero or several
		// attachments fall through to the zip path.
		if (attachments.size() == 1) {
			AttachmentModel attachment = attachments.get(0);
			DiskFileModel diskFile = DiskFileHome.getDao().getItem(dc, attachment.getDiskFileId());
			FileResult result = DiskFileUtil.getDownloadResult(diskFile.getPathName());
			result.setFileName(attachment.getName());
			return result;
		}
		// Taking ids from the map's key set removes duplicate disk files before the lookup.
		UUID[] array = ArrayUtil.toArray(UUID.class, fileNameMap.keySet());
		List<DiskFileModel> diskFiles = DiskFileHome.getDao().getItems(dc, array);
		for (DiskFileModel diskFile : diskFiles) {
			// Copies each attachment's name onto its disk file model for the zip result.
			diskFile.setDisplayName(fileNameMap.get(diskFile.getId()));
		}
		return DiskFileUtil.getDownloadResult("attachments.zip", diskFiles);
	}

	@Override
	public FileResult getDownloadResult(ServiceContext sc, UUID unitId, UUID entityId) {
		DaoContext dc = sc.getDaoContext();
		List<DiskFileModel> diskFiles;
		// With read privilege, every attachment of the entity is returned; otherwise the query
		// also receives the current user id.
		if (Privilege.hasEntityPrivilege(sc, unitId, PrivilegeTypeHome.READ, entityId)) {
			diskFiles = AttachmentHome.getDao().getDiskFiles(dc, unitId, entityId);
		} else {
			diskFiles = AttachmentHome.getDao().getDiskFiles(dc, unitId, entityId, sc.getUserId());
		}
		return DiskFileUtil.getDownloadResult("attachments.zip", diskFiles);
	}

	@Override
	public void delete(ServiceContext sc, UUID attachmentId) {
		AttachmentModel attachment = AttachmentHome.getDao().getItem(sc.getDaoContext(), attachmentId);
		// No privilege check is made when access checking is off or when the caller uploaded the
		// attachment.
		if (sc.isCheckAccess() && !attachment.getUserId().equals(sc.getUserId())) {
			UUID unitId = attachment.getUnitId();
			UUID entityId = attachment.getEntityId();
			if (!Privilege.hasEntityPrivilege(sc, unitId, PrivilegeTypeHome.UPDATE, entityId)) {
				throw new BusinessException("Qs.Attachment.CannotDeleteForOtherUser");
			}
		}
		// Only the attachment row is deleted here; the disk file record it points at is left
		// alone.
		AttachmentHome.getDao().delete(sc.getDaoContext(), attachmentId);
		// Rebuilds the owning entity's full-text index after the row is gone.
		FullTextHome.getService().buildEntityIndex(sc, attachment.getUnitId(), attachment.getEntityId());
	}
}
