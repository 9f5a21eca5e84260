/*
 * Declares the raw disk-file endpoints on top of the generic entity API: upload answers with a
 * JSON result and download returns a file result.
 */
package com.melrivex.quicksilver.attachment.api;

import com.melrivex.quicksilver.attachment.model.DiskFileModel;
import com.melrivex.quicksilver.base.api.EntityApi;
import com.melrivex.quicksilver.base.type.ApiContext;
import com.melrivex.quicksilver.base.type.FileResult;
import com.melrivex.quicksilver.base.type.JsonResult;

public interface DiskFileApi extends EntityApi<DiskFileModel> {
	JsonResult upload(ApiContext context);

	FileResult download(ApiContext context);
}
