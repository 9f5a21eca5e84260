/*
 * Declares the disk-file actions added to the inherited entity ones. They cover preview lookup and
 * preview content, a conversion monitor page and its data, image viewing by id or by path,
 * converting an uploaded file into a preview, and the preview status of a stored file. Each takes
 * the request's ActionContext.
 */
package com.melrivex.quicksilver.attachment.action;

import com.melrivex.quicksilver.attachment.model.DiskFileModel;
import com.melrivex.quicksilver.base.action.EntityAction;
import com.melrivex.quicksilver.base.type.ActionContext;
import com.melrivex.quicksilver.base.type.DataResult;
import com.melrivex.quicksilver.base.type.FileResult;
import com.melrivex.quicksilver.base.type.PageResult;

public interface DiskFileAction extends EntityAction<DiskFileModel> {
    DataResult getPreviewInfo(ActionContext ac);

    FileResult getPreviewFlash(ActionContext ac);

    PageResult prepareConversionMonitor(ActionContext ac);

    DataResult getConversionMonitorData(ActionContext ac);

    FileResult viewImageById(ActionContext ac);

    FileResult viewImageByPath(ActionContext ac);

    FileResult convertToPreview(ActionContext ac);

    DataResult getFlashFileStatus(ActionContext ac);
}
