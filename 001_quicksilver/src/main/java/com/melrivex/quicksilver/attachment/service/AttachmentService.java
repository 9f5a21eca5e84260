package com.melrivex.quicksilver.attachment.service;

import com.melrivex.quicksilver.attachment.model.AttachmentModel;
import com.melrivex.quicksilver.base.service.EntityService;
import com.melrivex.quicksilver.base.type.FileResult;
import com.melrivex.quicksilver.base.type.ServiceContext;

import java.util.UUID;

import org.apache.commons.fileupload.FileItem;

/**
 * Attachments tie stored disk files to entities. A single download keeps the attachment name,
 * while several are bundled.
 */
public interface AttachmentService extends EntityService<AttachmentModel> {

	/**
	 * Upload and save an attachment.
	 * 
	 * @param sc         Service context.
	 * @param unitId     Unit Id.
	 * @param entityId   Entity Id.
	 * @param fileItem   File item, refers to {@link FileItem}
	 * @return Attachment Id.
	 */
	UUID uploadEntityAttachment(ServiceContext sc, UUID unitId, UUID entityId, FileItem fileItem);

	/**
	 * Upload and save an attachment.
	 * 
	 * @param sc          Service context.
	 * @param unitId      Unit Id.
	 * @param entityId    Entity Id.
	 * @param fileItem    File item, refers to {@link FileItem}
	 * @param description File description.
	 * @return Attachment Id.
	 */
	UUID uploadEntityAttachment(ServiceContext sc, UUID unitId, UUID entityId, FileItem fileItem, String description);

	/**
	 * Get the attachments of an entity for downloading.
	 * 
	 * @param sc         Service context.
	 * @param unitId     Unit Id.
	 * @param entityId   Entity Id.
	 * @return File result, refers to {@link FileResult}
	 */
	FileResult getDownloadResult(ServiceContext sc, UUID unitId, UUID entityId);

	/**
	 * Get the given attachments for downloading.
	 * 
	 * @param sc            Service context.
	 * @param attachmentIds Attachment Ids.
	 * @return File result, refers to {@link FileResult}
	 */
	FileResult getDownloadResult(ServiceContext sc, UUID[] attachmentIds);
}
