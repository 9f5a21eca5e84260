/*
 * Describes a file stored on disk and the text and PDF preview copies derived from it, as typed
 * accessors over the keyed map inherited from EntityModel. getPathName joins FPath and FName into
 * the file's location. getCachePathName builds the paths of the derived copies from the record id.
 * The status, version and time keys track preview generation, which isNewVersion and canRegenerate
 * check against PreviewGenerator's version and a one-day wait. isPreviewFileExists caches a disk
 * lookup under an extra key in the same map.
 */
package com.melrivex.quicksilver.attachment.model;

import com.melrivex.common.advanced.db.dataset.Record;
import com.melrivex.common.basic.util.DateUtil;
import com.melrivex.common.basic.util.FileUtil;
import com.melrivex.common.basic.util.ImageUtil;
import com.melrivex.common.basic.util.StringUtil;
import com.melrivex.quicksilver.attachment.util.DiskFileUtil;
import com.melrivex.quicksilver.attachment.util.PreviewGenerator;
import com.melrivex.quicksilver.base.model.EntityModel;

import java.io.File;
import java.sql.ResultSet;
import java.util.Calendar;
import java.util.Date;
import java.util.UUID;

import org.json.JSONObject;

public class DiskFileModel extends EntityModel {

	private static final long serialVersionUID = 1L;

	public DiskFileModel() {
		// nothing to do
	}

	public DiskFileModel(Record record) {
		super(record);
	}

	public DiskFileModel(ResultSet resultSet) {
		super(resultSet);
	}

	public DiskFileModel(JSONObject json) {
		super(json);
	}

	public String getName() {
		return getString("FName");
	}

	public void setName(String name) {
		put("FName", name);
	}

	public String getPath() {
		return getString("FPath");
	}

	public void setPath(String path) {
		put("FPath", path);
	}

	/**
	 * Unlike the F-prefixed keys, AttachmentServiceImpl fills this with the attachment's original
	 * name before it builds a zip download.
	 */
	public String getDisplayName() {
		return getString("XDisplayName");
	}

	public void setDisplayName(String displayName) {
		put("XDisplayName", displayName);
	}

	public int getSize() {
		return getInt("FSize");
	}

	public void setSize(int size) {
		put("FSize", size);
	}

	public String getMessageDigest() {
		return getString("FMessageDigest");
	}

	public void setMessageDigest(String messageDigest) {
		put("FMessageDigest", messageDigest);
	}

	/**
	 * A null or empty path yields the bare name. For example, path "a/b" and name "x.doc" give
	 * "a/b/x.doc" with a "/" separator.
	 */
	public String getPathName() {
		String path = this.getPath();
		String name = this.getName();
		return StringUtil.isEmpty(path) ? name : (path + File.separator + name);
	}

	public String getSerializedTextPathName() {
		return this.getCachePathName("text", "serialized");
	}

	public String getPlainTextPathName() {
		return this.getCachePathName("text", "txt");
	}

	public String getFlashPathName() {
		return this.getCachePathName("pdf", "pdf");
	}

	/**
	 * Spreads the cached copies over nested folders named by the first three characters of the id,
	 * so id "3f2a…" with "pdf" gives "pdf/3/f/2/3f2a….pdf". UUID.toString is always 36 characters,
	 * so the three charAt calls stay in range. The id must be set.
	 */
	private String getCachePathName(String directory, String extension) {
		UUID diskFileId = this.getId();
		StringBuilder sb = new StringBuilder(64);
		sb.append(directory);
		String strId = diskFileId.toString();
		for (int i = 0; i < 3; i++) {
			sb.append(File.separator).append(strId.charAt(i));
		}
		sb.append(File.separator).append(diskFileId).append(".").append(extension);
		return sb.toString();
	}

	public Date getUploadTime() {
		return getDate("FUploadTime");
	}

	public void setUploadTime(Date uploadTime) {
		put("FUploadTime", uploadTime);
	}

	public int getTextFileVersion() {
		return getInt("FTextFileVersion");
	}

	public void setTextFileVersion(int version) {
		put("FTextFileVersion", version);
	}

	public boolean isTextFileHasError() {
		return getBoolean("FTextFileHasError");
	}

	public void setTextFileHasError(boolean hasError) {
		put("FTextFileHasError", hasError);
	}

	public String getTextFileErrorMessage() {
		return getString("FTextFileErrorMessage");
	}

	public void setTextFileErrorMessage(String message) {
		put("FTextFileErrorMessage", message);
	}

	public int getFlashFileVersion() {
		return getInt("FFlashFileVersion");
	}

	public void setFlashFileVersion(int version) {
		put("FFlashFileVersion", version);
	}

	/**
	 * True only when the stored preview version equals the generator's current version.
	 */
	public boolean isNewVersion() {
		return getInt("FFlashFileVersion") == PreviewGenerator.getVersion();
	}

	public Date getFlashFileTime() {
		return getDate("FFlashFileTime");
	}

	/**
	 * True when no preview time is stored, or when more than a day has passed since it. For
	 * example, a time of Monday 10:00 plus one day is Tuesday 10:00, which is before Tuesday
	 * 10:01, so the answer then is true.
	 */
	public boolean canRegenerate() {
		Date time = this.getFlashFileTime();
		return (time == null) || DateUtil.add(time, Calendar.DAY_OF_MONTH, 1L).before(new Date());
	}

	public void setFlashFileTime(Date date) {
		put("FFlashFileTime", date);
	}

	public String getFlashFileStatus() {
		return getString("FFlashFileStatus");
	}

	/**
	 * Status checks compare exact literals, so a null or any other status makes all three checks
	 * false.
	 */
	public boolean isFlashFileError() {
		return "Error".equals(getFlashFileStatus());
	}

	public boolean isFlashFileSuccess() {
		return "Success".equals(getFlashFileStatus());
	}

	public boolean isFlashFileWaiting() {
		return "Waiting".equals(getFlashFileStatus());
	}

	/**
	 * The first call checks the disk and stores the result in this model's own map, so later calls
	 * return that cached answer even if the file has since appeared or been removed.
	 */
	public boolean isPreviewFileExists() {
		String name = "PREVIEW_FILE_EXISTS";
		if (!this.containsKey(name)) {
			put(name, DiskFileUtil.exists(getFlashPathName()));
		}
		return getBoolean(name);
	}

	public void setFlashFileStatus(String status) {
		put("FFlashFileStatus", status);
	}

	public String getFlashFileErrorMessage() {
		return getString("FFlashFileErrorMessage");
	}

	public void setFlashFileErrorMessage(String message) {
		put("FFlashFileErrorMessage", message);
	}

	/**
	 * Decides by the extension of the stored name only, not by the file's content.
	 */
	public boolean isImage() {
		String extension = FileUtil.extractFileExtension(this.getName());
		return ImageUtil.isImageFileExtension(extension);
	}
}
