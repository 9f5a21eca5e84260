/*
 * Declares the attachment endpoints on top of the generic entity API: upload answers with JSON for
 * the new attachment, and download returns file content.
 */
package com.melrivex.quicksilver.attachment.api;

import com.melrivex.quicksilver.attachment.model.AttachmentModel;
import com.melrivex.quicksilver.base.api.EntityApi;
import com.melrivex.quicksilver.base.type.ApiContext;
import com.melrivex.quicksilver.base.type.FileResult;
import com.melrivex.quicksilver.base.type.JsonResult;

public interface AttachmentApi extends EntityApi<AttachmentModel> {
	JsonResult upload(ApiContext ac);

	FileResult download(ApiContext ac);
}
