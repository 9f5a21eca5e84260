/*
 * Declares the attachment actions added to the inherited entity ones: an upload for one entity,
 * which returns a data result, and a download, which returns a file result.
 */
package com.melrivex.quicksilver.attachment.action;

import com.melrivex.quicksilver.attachment.model.AttachmentModel;
import com.melrivex.quicksilver.base.action.EntityAction;
import com.melrivex.quicksilver.base.type.ActionContext;
import com.melrivex.quicksilver.base.type.DataResult;
import com.melrivex.quicksilver.base.type.FileResult;

public interface AttachmentAction extends EntityAction<AttachmentModel> {
    DataResult uploadEntityAttachment(ActionContext ac);

    FileResult downloadFile(ActionContext ac);
}
