/*
 * Typed accessors over the keyed map inherited from EntityModel, for a picture record that links a
 * name and a stored disk file to its uploader, upload time, byte size and pixel width and height.
 * Only the name and the disk file id can be read back through this class. The upload user, time,
 * size and dimensions have setters only. The constructors pass a Record, ResultSet or JSONObject
 * to the base constructor.
 */
package com.melrivex.quicksilver.attachment.model;

import com.melrivex.common.advanced.db.dataset.Record;
import com.melrivex.quicksilver.base.model.EntityModel;

import java.sql.ResultSet;
import java.util.Date;
import java.util.UUID;

import org.json.JSONObject;

public class PictureModel extends EntityModel {

	private static final long serialVersionUID = 1L;

	public PictureModel() {
		// nothing to do
	}

	public PictureModel(Record record) {
		super(record);
	}

	public PictureModel(ResultSet resultSet) {
		super(resultSet);
	}

	public PictureModel(JSONObject json) {
		super(json);
	}

	public String getName() {
		return getString("FName");
	}

	public void setName(String name) {
		put("FName", name);
	}

	public UUID getDiskFileId() {
		return getUuid("FDiskFileId");
	}

	public void setDiskFileId(UUID diskFileId) {
		put("FDiskFileId", diskFileId);
	}

	public void setUploadUserId(UUID userId) {
		put("FUploadUserId", userId);
	}

	public void setUploadTime(Date uploadTime) {
		put("FUploadTime", uploadTime);
	}

	public void setSize(int size) {
		put("FSize", size);
	}

	public void setWidth(int width) {
		put("FWidth", width);
	}

	public void setHeight(int height) {
		put("FHeight", height);
	}
}
