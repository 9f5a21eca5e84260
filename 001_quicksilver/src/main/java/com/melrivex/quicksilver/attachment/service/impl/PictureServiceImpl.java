/*
 * Builds picture records on top of the shared disk files. A plain upload is checked for being an
 * image and stored through the disk-file service with saveToDb. The stored file is read back for
 * its dimensions, and a picture row is then inserted. An avatar is cropped to a square, its
 * largest rendition becomes the picture, and every rendition is also written to an avatar file
 * keyed by the new picture id and its size.
 */
package com.melrivex.quicksilver.attachment.service.impl;

import com.melrivex.common.basic.constant.BasicExceptionCode;
import com.melrivex.common.basic.exception.PlainSystemException;
import com.melrivex.common.basic.exception.SystemException;
import com.melrivex.common.basic.util.ImageUtil;
import com.melrivex.quicksilver.attachment.DiskFileHome;
import com.melrivex.quicksilver.attachment.PictureHome;
import com.melrivex.quicksilver.attachment.model.DiskFileModel;
import com.melrivex.quicksilver.attachment.model.PictureModel;
import com.melrivex.quicksilver.attachment.service.PictureService;
import com.melrivex.quicksilver.attachment.util.DiskFileUtil;
import com.melrivex.quicksilver.base.service.impl.EntityServiceImpl;
import com.melrivex.quicksilver.base.type.ServiceContext;

import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;
import java.util.Date;
import java.util.UUID;

import javax.imageio.ImageIO;

import org.apache.commons.fileupload.FileItem;

public class PictureServiceImpl extends EntityServiceImpl<PictureModel> implements PictureService {

    public PictureServiceImpl() {
        super(PictureHome.UNIT_ID, PictureModel.class);
    }

    @Override
    public UUID upload(ServiceContext sc, FileItem fileItem) {
        // Identical uploads share one disk file, but each call adds a new picture record. A file
        // that is no image is refused before it is written.
        try (InputStream in = fileItem.getInputStream()) {
            // ImageIO.read returns null when no reader can decode the stream. The disk-file
            // service's write reads the item again, so its content must allow a second read.
            if (ImageIO.read(in) == null) {
                throw new PlainSystemException("picture: invalid source image");
            }
        } catch (IOException e) {
            throw new SystemException(BasicExceptionCode.IO, e);
        }
        DiskFileModel diskFile = DiskFileHome.getService().write(sc, fileItem, true);
        return diskFileToPicture(sc, diskFile);
    }

    @Override
    public UUID uploadAvatar(ServiceContext sc, FileItem fileItem, int x, int y, int size) {
        try {
            BufferedImage originImage;
            try (InputStream in = fileItem.getInputStream()) {
                originImage = ImageIO.read(in);
            }
            if (originImage == null) {
                throw new PlainSystemException("avatar: invalid source image");
            }
            int originW = originImage.getWidth();
            int originH = originImage.getHeight();
            if (originW <= 0 || originH <= 0) {
                throw new PlainSystemException("avatar: invalid source image");
            } else if (x < 0 || x >= originW || y < 0 || y >= originH) {
                throw new PlainSystemException("avatar: invalid selection range");
            } else if (size <= 0 || x + size > originW || size < 0 || y + size > originH) {
                throw new PlainSystemException("avatar: invalid selection range");
            }

            // Avatar: cut and resize
            BufferedImage cutImage = originImage.getSubimage(x, y, size, size);
            String format = "png";
            UUID pictureId = null;
            byte[] bytes = null;
            // Renditions go from largest to smallest, and only the first, 640, is stored as the
            // disk file and picture. A selection no larger than a target is kept unscaled: a
            // 100-pixel crop is written as-is for 640 and 128 and scaled only for 80.
            for (int avatarSize : new int[] { 640, 128, 80 }) {
                BufferedImage avatar = cutImage;
                if (avatarSize < size) {
                    Image image = cutImage.getScaledInstance(avatarSize, avatarSize, Image.SCALE_SMOOTH);
                    // Scaled renditions are drawn into an RGB image with no alpha channel, so
                    // transparency is lost; unscaled ones keep the crop's own type.
                    avatar = new BufferedImage(avatarSize, avatarSize, BufferedImage.TYPE_INT_RGB);
                    avatar.getGraphics().drawImage(image, 0, 0, null);
                }
                bytes = ImageUtil.toBytes(avatar, format);
                if (pictureId == null) {
                    // Identical avatar bytes may reuse an existing disk file, but each call still
                    // inserts a new picture row.
                    DiskFileModel diskFile = DiskFileHome.getService().write(sc, bytes, format, true);
                    pictureId = diskFileToPicture(sc, diskFile);
                }
                DiskFileUtil.write(DiskFileUtil.getAvatarFile(pictureId, avatarSize), bytes);
            }
            return pictureId;
        } catch (IOException e) {
            throw new SystemException(BasicExceptionCode.IO, e);
        }

    }

    /**
     * Width and height come from decoding the stored file, size comes from the disk-file model and
     * the uploader from the service context; the new picture's id is returned.
     */
    private UUID diskFileToPicture(ServiceContext sc, DiskFileModel diskFile) {
        try {
            BufferedImage image;
            try (InputStream in = DiskFileUtil.openInputStream(diskFile.getPathName())) {
                image = ImageIO.read(in);
            }
            PictureModel picture = new PictureModel();
            picture.setUploadUserId(sc.getUserId());
            picture.setUploadTime(new Date());
            picture.setSize(diskFile.getSize());
            picture.setWidth(image.getWidth());
            picture.setHeight(image.getHeight());
            picture.setDiskFileId(diskFile.getId());
            return PictureHome.getDao().insert(sc.getDaoContext(), picture);
        } catch (IOException e) {
            throw new SystemException(BasicExceptionCode.IO, e);
        }

    }
}
