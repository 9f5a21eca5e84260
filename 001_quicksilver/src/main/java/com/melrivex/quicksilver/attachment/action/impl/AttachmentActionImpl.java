/*
 * Handles requests for attachment entities. It adds three things to the generic entity action: an
 * upload tied to one entity, a download, and row filtering for the attachment list. Each method
 * takes a ServiceContext and JSON arguments from the ActionContext and passes the work to the
 * AttachmentService obtained from AttachmentHome. getListWhere overrides a base-class method and
 * builds the list filter from the caller's read privileges.
 */
package com.melrivex.quicksilver.attachment.action.impl;

import com.melrivex.common.basic.type.ParamSql;
import com.melrivex.common.basic.util.JsonUtil;
import com.melrivex.quicksilver.attachment.AttachmentHome;
import com.melrivex.quicksilver.attachment.action.AttachmentAction;
import com.melrivex.quicksilver.attachment.model.AttachmentModel;
import com.melrivex.quicksilver.attachment.service.AttachmentService;
import com.melrivex.quicksilver.base.action.impl.EntityActionImpl;
import com.melrivex.quicksilver.base.type.ActionContext;
import com.melrivex.quicksilver.base.type.DataResult;
import com.melrivex.quicksilver.base.type.FileResult;
import com.melrivex.quicksilver.base.type.PageResult;
import com.melrivex.quicksilver.base.type.ServiceContext;
import com.melrivex.quicksilver.constant.QsParameter;
import com.melrivex.quicksilver.privilege.Privilege;
import com.melrivex.quicksilver.privilege.PrivilegeTypeHome;

import java.util.UUID;

import org.json.JSONObject;

public class AttachmentActionImpl extends EntityActionImpl<AttachmentModel> implements AttachmentAction {
    public AttachmentActionImpl() {
        // Binds the inherited entity operations to the attachment unit id and model class.
        super(AttachmentHome.UNIT_ID, AttachmentModel.class);
    }

    @Override
    public PageResult prepareList(ActionContext ac) {
        // Keeps the base list page and adds maxSize, the attachment size limit in bytes, as a
        // client value.
        PageResult result = super.prepareList(ac);
        result.putClientValue("maxSize", QsParameter.getAttachmentSizeLimitByte());
        return result;
    }

    @Override
    public DataResult uploadEntityAttachment(ActionContext ac) {
        ServiceContext sc = ac.getServiceContext();
        JSONObject args = ac.getArguments();
        // unitId and entityId are read with the overload that has no default, unlike the
        // null-defaulting reads in downloadFile.
        UUID unitId = JsonUtil.getUuid(args, "unitId");
        UUID entityId = JsonUtil.getUuid(args, "entityId");
        // description falls back to an empty string when the argument is absent.
        String description = JsonUtil.getString(args, "description", "");
        AttachmentService service = AttachmentHome.getService();
        // The uploaded file comes from the context's file item; the service returns the new
        // attachment's id, which the client receives under the key id.
        UUID attachmentId = service.uploadEntityAttachment(sc, unitId, entityId, ac.getFileItem(), description);
        return new DataResult().put("id", attachmentId);
    }

    @Override
    public FileResult downloadFile(ActionContext ac) {
        ServiceContext sc = ac.getServiceContext();
        JSONObject args = ac.getArguments();
        UUID[] attachmentIds = JsonUtil.getUuidArray(args, "attachmentIds", false);
        UUID unitId = JsonUtil.getUuid(args, "unitId", null);
        UUID entityId = JsonUtil.getUuid(args, "entityId", null);
        // When attachmentIds is given, exactly those attachments are downloaded; otherwise the
        // download falls back to unitId and entityId, which are null if missing.
        if (attachmentIds != null) {
            return AttachmentHome.getService().getDownloadResult(sc, attachmentIds);
        } else {
            return AttachmentHome.getService().getDownloadResult(sc, unitId, entityId);
        }
    }

    @Override
    protected ParamSql getListWhere(ActionContext ac) {
        ServiceContext sc = ac.getServiceContext();
        JSONObject args = ac.getArguments();
        UUID entityId = JsonUtil.getUuid(args, "masterEntityId", null);
        UUID unitId = ac.getPage().getMasterUnitId();
        // The entity id comes from the arguments and the unit id from the page's master unit;
        // global READ on the attachment unit skips the per-entity check below.
        boolean globalRead = Privilege.hasGlobalPrivilege(sc, AttachmentHome.UNIT_ID, PrivilegeTypeHome.READ);
        // without read privilege, users only see their own attachments
        if (entityId == null) {
            // With no master entity, a global reader gets null instead of a condition, and every
            // other user is limited to rows whose FUserId is their own id.
            return globalRead ? null : new ParamSql("FUserId = ?", sc.getUserId());
        }
        // For a given entity, global read or READ on that entity shows all of its attachments.
        // Example: user U listing entity E without either privilege gets FEntityId = E and FUserId
        // = U.
        if (globalRead || Privilege.hasEntityPrivilege(sc, unitId, PrivilegeTypeHome.READ, entityId)) {
            return new ParamSql("FEntityId = ?", entityId);
        }
        return new ParamSql("FEntityId = ? and FUserId = ?", entityId, sc.getUserId());
    }
}
