/*
 * Declares the picture actions added to the inherited entity ones: upload and view pictures,
 * upload an avatar with crop values, serve an avatar at a size, and read or set the current user's
 * avatar.
 */
package com.melrivex.quicksilver.attachment.action;

import com.melrivex.quicksilver.attachment.model.PictureModel;
import com.melrivex.quicksilver.base.action.EntityAction;
import com.melrivex.quicksilver.base.type.ActionContext;
import com.melrivex.quicksilver.base.type.DataResult;
import com.melrivex.quicksilver.base.type.FileResult;
import com.melrivex.quicksilver.base.type.PageResult;

public interface PictureAction extends EntityAction<PictureModel> {
    PageResult prepareUpload(ActionContext ac);

    DataResult upload(ActionContext ac);

    /**
     * Overrides the inherited declaration; the implementation below reads a required pictureId
     * argument.
     */
    @Override
    PageResult prepareView(ActionContext ac);

    FileResult view(ActionContext ac);

    DataResult uploadAvatar(ActionContext ac);

    FileResult viewAvatar(ActionContext ac);

    PageResult prepareMyAvatar(ActionContext ac);

    DataResult setMyAvatar(ActionContext ac);
}
