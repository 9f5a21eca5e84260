/*
 * Exposes upload and download for stored disk files under fixed qs/file paths, passing each
 * request to the service obtained from DiskFileHome.
 */
package com.melrivex.quicksilver.attachment.api.impl;

import com.melrivex.common.basic.util.JsonUtil;
import com.melrivex.common.basic.util.StringUtil;
import com.melrivex.quicksilver.attachment.DiskFileHome;
import com.melrivex.quicksilver.attachment.api.DiskFileApi;
import com.melrivex.quicksilver.attachment.model.DiskFileModel;
import com.melrivex.quicksilver.base.api.impl.EntityApiImpl;
import com.melrivex.quicksilver.base.type.ApiContext;
import com.melrivex.quicksilver.base.type.FileResult;
import com.melrivex.quicksilver.base.type.JsonResult;
import com.melrivex.quicksilver.base.type.ServiceContext;
import com.melrivex.quicksilver.integration.annotation.Api;
import com.melrivex.quicksilver.integration.annotation.ApiAttribute;

import javax.servlet.http.HttpServletRequest;

import org.json.JSONObject;

public class DiskFileApiImpl extends EntityApiImpl<DiskFileModel> implements DiskFileApi {
	public DiskFileApiImpl() {
		super(DiskFileHome.UNIT_ID, DiskFileModel.class);
	}

	@Override
	@Api(path = "/qs/file/upload", input = @ApiAttribute(name = "life", type = "string"))
	public JsonResult upload(ApiContext context) {
		ServiceContext sc = context.getServiceContext();

		HttpServletRequest request = context.getRequest();
		JSONObject args = context.getRequestJson();
		// life is read from both the query parameter and the JSON body. The parameter is passed to
		// coalesce first, so it is the one used whenever coalesce returns its first non-null
		// argument.
		String life = StringUtil.coalesce(request.getParameter("life"), JsonUtil.getString(args, "life", null));

		JSONObject json = DiskFileHome.getService().upload(sc, context.getFileItem(), life);
		return new JsonResult().putAll(json);
	}

	@Override
	@Api(path = "/qs/file/download/*")
	public FileResult download(ApiContext context) {
		ServiceContext sc = context.getServiceContext();
		String path = context.getPath();
		// Strips the route prefix so only the trailing part reaches the service; for example,
		// qs/file/download/ab/c.png becomes ab/c.png. A path that does not start exactly with that
		// prefix, such as one with a leading slash, is passed on unchanged.
		return DiskFileHome.getService().download(sc, path.replaceFirst("^qs/file/download/", ""));
	}
}
