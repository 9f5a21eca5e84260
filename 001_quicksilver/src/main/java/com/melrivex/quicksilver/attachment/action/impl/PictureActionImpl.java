/*
 * Serves picture and avatar requests. Uploads go to PictureHome's service, which returns the new
 * picture id to the client. Page preparation loads models through DAOs and passes ids and names to
 * the client as client values. Viewing resolves a picture's disk-file record and returns its
 * stored path through DiskFileUtil. Avatar reading uses the current user's record from UserHome's
 * DAO, and avatar setting uses UserHome's service.
 */
package com.melrivex.quicksilver.attachment.action.impl;

import com.melrivex.common.basic.util.JsonUtil;
import com.melrivex.quicksilver.attachment.PictureHome;
import com.melrivex.quicksilver.attachment.action.PictureAction;
import com.melrivex.quicksilver.attachment.model.DiskFileModel;
import com.melrivex.quicksilver.attachment.model.PictureModel;
import com.melrivex.quicksilver.attachment.util.DiskFileUtil;
import com.melrivex.quicksilver.base.action.impl.EntityActionImpl;
import com.melrivex.quicksilver.base.type.ActionContext;
import com.melrivex.quicksilver.base.type.DaoContext;
import com.melrivex.quicksilver.base.type.DataResult;
import com.melrivex.quicksilver.base.type.FileResult;
import com.melrivex.quicksilver.base.type.PageResult;
import com.melrivex.quicksilver.base.type.ServiceContext;
import com.melrivex.quicksilver.user.UserHome;
import com.melrivex.quicksilver.user.model.UserModel;

import java.util.UUID;

import org.json.JSONObject;

public class PictureActionImpl extends EntityActionImpl<PictureModel> implements PictureAction {
    public PictureActionImpl() {
        super(PictureHome.UNIT_ID, PictureModel.class);
    }

    @Override
    public PageResult prepareUpload(ActionContext ac) {
        JSONObject args = ac.getArguments();
        // pictureId is optional here: without it the page is returned with no values, and with it
        // the existing picture's id and name are sent to the client.
        UUID pictureId = JsonUtil.getUuid(args, "pictureId", null);
        PageResult result = new PageResult();
        if (pictureId != null) {
            PictureModel picture = PictureHome.getDao().getItem(ac.getDaoContext(), pictureId);
            result.putClientValue("pictureId", pictureId);
            result.putClientValue("pictureName", picture.getName());
        }
        return result;
    }

    @Override
    public DataResult upload(ActionContext ac) {
        ServiceContext sc = ac.getServiceContext();
        // The service stores the uploaded file item and returns the new picture's id.
        UUID pictureId = PictureHome.getService().upload(sc, ac.getFileItem());
        return new DataResult().put("pictureId", pictureId);
    }

    @Override
    public PageResult prepareView(ActionContext ac) {
        JSONObject args = ac.getArguments();
        // Unlike prepareUpload, pictureId is read without a default, and the picture is always
        // loaded so its name can be sent.
        UUID pictureId = JsonUtil.getUuid(args, "pictureId");
        PictureModel picture = PictureHome.getDao().getItem(ac.getDaoContext(), pictureId);
        PageResult result = new PageResult();
        result.putClientValue("pictureId", pictureId);
        result.putClientValue("pictureName", picture.getName());
        return result;
    }

    @Override
    public FileResult view(ActionContext ac) {
        DaoContext dc = ac.getDaoContext();
        JSONObject args = ac.getArguments();
        UUID pictureId = JsonUtil.getUuid(args, "pictureId");
        // Resolves the picture's disk-file record through the picture DAO and serves the stored
        // path as an image.
        DiskFileModel diskFile = PictureHome.getDao().getDiskFile(dc, pictureId);
        return DiskFileUtil.getImageResult(diskFile.getPathName());
    }

    @Override
    public PageResult prepareMyAvatar(ActionContext ac) {
        DaoContext dc = ac.getDaoContext();
        UserModel user = UserHome.getDao().getItem(dc, ac.getUserId());
        // The avatar id stored on the current user's record is passed to the client unchanged.
        UUID pictureId = user.getAvatarId();
        PageResult result = new PageResult();
        result.putClientValue("pictureId", pictureId);
        return result;
    }

    @Override
    public DataResult uploadAvatar(ActionContext ac) {
        ServiceContext sc = ac.getServiceContext();
        JSONObject args = ac.getArguments();
        // x, y and size are read as ints without defaults and passed with the uploaded file to the
        // service, which returns the new picture id.
        int x = JsonUtil.getInt(args, "x");
        int y = JsonUtil.getInt(args, "y");
        int size = JsonUtil.getInt(args, "size");
        UUID pictureId = PictureHome.getService().uploadAvatar(sc, ac.getFileItem(), x, y, size);
        return new DataResult().put("pictureId", pictureId);
    }

    @Override
    public FileResult viewAvatar(ActionContext ac) {
        JSONObject args = ac.getArguments();
        UUID pictureId = JsonUtil.getUuid(args, "pictureId", null);
        // size defaults to 80 and pictureId to null when absent; both go unchanged to
        // DiskFileUtil.getAvatarResult.
        int size = JsonUtil.getInt(args, "size", 80);
        return DiskFileUtil.getAvatarResult(pictureId, size);
    }

    @Override
    public DataResult setMyAvatar(ActionContext ac) {
        ServiceContext sc = ac.getServiceContext();
        JSONObject args = ac.getArguments();
        UUID pictureId = JsonUtil.getUuid(args, "pictureId");
        // Sets the current user's avatar through the user service, then returns null instead of a
        // DataResult.
        UserHome.getService().setMyAvatar(sc, pictureId);
        return null;
    }
}
