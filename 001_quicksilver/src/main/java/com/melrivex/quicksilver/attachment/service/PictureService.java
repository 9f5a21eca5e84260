package com.melrivex.quicksilver.attachment.service;

import com.melrivex.quicksilver.attachment.model.PictureModel;
import com.melrivex.quicksilver.base.service.EntityService;
import com.melrivex.quicksilver.base.type.ServiceContext;

import java.util.UUID;

import org.apache.commons.fileupload.FileItem;

public interface PictureService extends EntityService<PictureModel> {

	/**
	 * Upload a picture.
	 * 
	 * @param sc       Service context.
	 * @param fileItem File item, refers to {@link FileItem}
	 * @return Picture Id.
	 */
	UUID upload(ServiceContext sc, FileItem fileItem);

	/**
	 * Upload a picture as avatar.
	 * 
	 * @param sc       Service context.
	 * @param fileItem File item, refers to {@link FileItem}
	 * @param x        Left X position.
	 * @param y        Top Y position.
	 * @param size     Width or height.
	 * @return Picture Id.
	 */
	UUID uploadAvatar(ServiceContext sc, FileItem fileItem, int x, int y, int size);
}
