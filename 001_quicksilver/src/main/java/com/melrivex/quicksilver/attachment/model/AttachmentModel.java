/*
 * Wraps one attachment record as the keyed map it inherits from EntityModel, and its typed getters
 * and setters read and write fixed column keys. A record ties a stored disk file (FDiskFileId) to
 * the unit and entity that own it and to the uploading user. The constructors pass a Record,
 * ResultSet or JSONObject straight to the base constructor.
 */
package com.melrivex.quicksilver.attachment.model;

import com.melrivex.common.advanced.db.dataset.Record;
import com.melrivex.quicksilver.base.model.EntityModel;

import java.sql.ResultSet;
import java.util.Date;
import java.util.UUID;

import org.json.JSONObject;

public class AttachmentModel extends EntityModel {

	private static final long serialVersionUID = 1L;

	public AttachmentModel() {
		// nothing to do
	}

	public AttachmentModel(Record record) {
		super(record);
	}

	public AttachmentModel(ResultSet resultSet) {
		super(resultSet);
	}

	public AttachmentModel(JSONObject json) {
		super(json);
	}

	public UUID getUnitId() {
		return getUuid("FUnitId");
	}

	public void setUnitId(UUID unitId) {
		put("FUnitId", unitId);
	}

	public UUID getEntityId() {
		return getUuid("FEntityId");
	}

	public void setEntityId(UUID entityId) {
		put("FEntityId", entityId);
	}

	public UUID getUserId() {
		return getUuid("FUserId");
	}

	public void setUserId(UUID userId) {
		put("FUserId", userId);
	}

	/**
	 * Points at the DiskFileModel that holds the stored bytes; AttachmentServiceImpl follows it to
	 * build downloads.
	 */
	public UUID getDiskFileId() {
		return getUuid("FDiskFileId");
	}

	public void setDiskFileId(UUID diskFileId) {
		put("FDiskFileId", diskFileId);
	}

	/**
	 * Holds the file name the client uploaded, which AttachmentServiceImpl uses as the download
	 * name; the disk file keeps its own stored name.
	 */
	public String getName() {
		return getString("FName");
	}

	public void setName(String name) {
		put("FName", name);
	}

	public int getSize() {
		return getInt("FSize");
	}

	public void setSize(int size) {
		put("FSize", size);
	}

	public Date getUploadTime() {
		return getDate("FUploadTime");
	}

	public void setUploadTime(Date uploadTime) {
		put("FUploadTime", uploadTime);
	}

	public void setDescription(String description) {
		put("FDescription", description);
	}

	public String getDescription() {
		return getString("FDescription");
	}
}
