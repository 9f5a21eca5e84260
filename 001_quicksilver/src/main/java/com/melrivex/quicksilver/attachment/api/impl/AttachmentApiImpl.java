/*
 * Serves attachment requests tied to a business entity, reading arguments from the request JSON
 * and handing the work to the attachment service from AttachmentHome. Upload and download delegate
 * directly to that service. getListWhere narrows which attachment rows a user may list, based on
 * their read privileges.
 */
package com.melrivex.quicksilver.attachment.api.impl;

import com.melrivex.common.basic.type.ParamSql;
import com.melrivex.common.basic.util.JsonUtil;
import com.melrivex.quicksilver.attachment.AttachmentHome;
import com.melrivex.quicksilver.attachment.api.AttachmentApi;
import com.melrivex.quicksilver.attachment.model.AttachmentModel;
import com.melrivex.quicksilver.attachment.service.AttachmentService;
import com.melrivex.quicksilver.base.api.impl.EntityApiImpl;
import com.melrivex.quicksilver.base.type.ApiContext;
import com.melrivex.quicksilver.base.type.FileResult;
import com.melrivex.quicksilver.base.type.JsonResult;
import com.melrivex.quicksilver.base.type.ServiceContext;
import com.melrivex.quicksilver.integration.annotation.Api;
import com.melrivex.quicksilver.integration.annotation.ApiAttribute;
import com.melrivex.quicksilver.privilege.Privilege;
import com.melrivex.quicksilver.privilege.PrivilegeTypeHome;

import java.util.UUID;

import org.json.JSONObject;

public class AttachmentApiImpl extends EntityApiImpl<AttachmentModel> implements AttachmentApi {
	public AttachmentApiImpl() {
		super(AttachmentHome.UNIT_ID, AttachmentModel.class);
	}

	@Override
	@Api(path = "upload", input = {
			@ApiAttribute(name = "unitId", type = "uuid"),
			@ApiAttribute(name = "entityId", type = "uuid"),
			@ApiAttribute(name = "description", type = "string")
	})
	public JsonResult upload(ApiContext ac) {
		// unitId and entityId name the owning entity. The description falls back to an empty
		// string, and the uploaded file comes from the request's file item rather than from the
		// JSON.
		ServiceContext sc = ac.getServiceContext();
		JSONObject args = ac.getRequestJson();
		UUID unitId = JsonUtil.getUuid(args, "unitId");
		UUID entityId = JsonUtil.getUuid(args, "entityId");
		String description = JsonUtil.getString(args, "description", "");

		AttachmentService service = AttachmentHome.getService();
		UUID attachmentId = service.uploadEntityAttachment(sc, unitId, entityId, ac.getFileItem(), description);
		return new JsonResult().put("id", attachmentId);
	}

	@Override
	@Api(path = "download")
	public FileResult download(ApiContext ac) {
		ServiceContext sc = ac.getServiceContext();
		JSONObject args = ac.getRequestJson();
		UUID[] attachmentIds = JsonUtil.getUuidArray(args, "attachmentIds", false);
		UUID unitId = JsonUtil.getUuid(args, "unitId", null);
		UUID entityId = JsonUtil.getUuid(args, "entityId", null);
		// An explicit attachmentIds array takes precedence. Only when it is absent are unitId and
		// entityId used, and either of them may still be null because both default to null.
		if (attachmentIds != null) {
			return AttachmentHome.getService().getDownloadResult(sc, attachmentIds);
		}
		else {
			return AttachmentHome.getService().getDownloadResult(sc, unitId, entityId);
		}
	}

	@Override
	protected ParamSql getListWhere(ApiContext ac) {
		ServiceContext sc = ac.getServiceContext();
		JSONObject args = ac.getRequestJson();
		// masterUnitId is used only for the per-entity privilege check; none of the returned
		// clauses filter on the unit.
		UUID unitId = JsonUtil.getUuid(args, "masterUnitId", null);
		UUID entityId = JsonUtil.getUuid(args, "masterEntityId", null);

		boolean globalRead = Privilege.hasGlobalPrivilege(sc, AttachmentHome.UNIT_ID, PrivilegeTypeHome.READ);
		// Example: with no masterEntityId, a user with global READ gets null instead of a clause.
		// Anyone else gets "FUserId = ?" bound to their own user id, so they list only their own
		// uploads.
		if (entityId == null) {
			return globalRead ? null : new ParamSql("FUserId = ?", sc.getUserId());
		}
		else if (globalRead || Privilege.hasEntityPrivilege(sc, unitId, PrivilegeTypeHome.READ, entityId)) {
			// 具有对业务实体的 READ 权限，返回所有附件
			return new ParamSql("FEntityId = ?", entityId);
		}
		else {
			// 只返回用户自己上传的附件
			return new ParamSql("FEntityId = ? and FUserId = ?", entityId, sc.getUserId());
		}
	}
}
