package com.melrivex.quicksilver.attachment.service;

import com.melrivex.quicksilver.attachment.model.DiskFileModel;
import com.melrivex.quicksilver.base.service.EntityService;
import com.melrivex.quicksilver.base.type.FileResult;
import com.melrivex.quicksilver.base.type.ServiceContext;

import java.util.UUID;

import org.apache.commons.fileupload.FileItem;
import org.json.JSONObject;

/**
 * Stores file content on disk and keeps its record, together with the derived plain text and PDF
 * preview files.
 */
public interface DiskFileService extends EntityService<DiskFileModel> {

	/**
	 * Save file on disk, and save file info in database.
	 * 
	 * @param sc         Service context.
	 * @param fileItem   File item, refers to {@link FileItem}
	 * @param persistent Persistent it or not.
	 * @return File info.
	 */
	DiskFileModel write(ServiceContext sc, FileItem fileItem, boolean persistent);

	/**
	 * Save file on disk, and save file info in database.
	 * 
	 * @param sc         Service context.
	 * @param bytes    File content.
	 * @param extension       File extension.
	 * @param saveToDb Persistent it or not.
	 * @return File info.
	 */
	DiskFileModel write(ServiceContext sc, byte[] bytes, String extension, boolean saveToDb);

	/**
	 * Get the plain text of a file.
	 * 
	 * @param sc       Service context.
	 * @param diskFile File info.
	 * @return Text content.
	 */
	String getText(ServiceContext sc, DiskFileModel diskFile);

	/**
	 * Generate the plain text file.
	 * 
	 * @param sc       Service context.
	 * @param diskFile File info.
	 * @return Text content.
	 */
	String generateTextFile(ServiceContext sc, DiskFileModel diskFile);

	/**
	 * Get preview file info.
	 * 
	 * @param sc         Service context.
	 * @param diskFileId disk file ID.
	 * @return info in json format.
	 */
	JSONObject getPreviewInfo(ServiceContext sc, UUID diskFileId);

	/**
	 * Generate preview file.
	 * 
	 * @param sc       Service context.
	 * @param diskFile File info.
	 */
	void generateFlashFile(ServiceContext sc, DiskFileModel diskFile);

	/**
	 * Upload file.
	 * 
	 * @param sc       Service context.
	 * @param fileItem File item, refers to {@link FileItem}
	 * @param life    File life, e.g. "Week"; its first letter picks the storage folder.
	 * @return Result JSON object.
	 */
	JSONObject upload(ServiceContext sc, FileItem fileItem, String life);

	/**
	 * Download the file by its upload path.
	 * 
	 * @param sc           Service context.
	 * @param path File path returned by upload, relative to the upload folder.
	 * @return File result, which can be accessed by client side.
	 */
	FileResult download(ServiceContext sc, String path);
}
