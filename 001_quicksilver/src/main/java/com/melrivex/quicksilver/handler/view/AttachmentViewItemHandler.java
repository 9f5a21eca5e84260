/*
 * View item handler that renders an entity's attachment list. It lazily loads the attachment
 * records whose FEntityId matches the viewed entity and hides itself when there are none.
 * Otherwise it turns each record into a JSON object and passes the array to the client-side
 * EntityView.generateAttachmentList call inside a script tag. The attachment unit code comes from
 * a system parameter and is used both to pick the DAO and to find the unit's name field.
 */
package com.melrivex.quicksilver.handler.view;

import com.melrivex.common.advanced.db.dataset.DataSet;
import com.melrivex.common.advanced.db.dataset.Record;
import com.melrivex.common.basic.util.FormatUtil;
import com.melrivex.common.basic.util.JsonUtil;
import com.melrivex.common.basic.util.StringUtil;
import com.melrivex.quicksilver.base.dao.EntityDao;
import com.melrivex.quicksilver.base.model.EntityModel;
import com.melrivex.quicksilver.base.type.DaoContext;
import com.melrivex.quicksilver.base.type.ServiceContext;
import com.melrivex.quicksilver.constant.QsParameter;
import com.melrivex.quicksilver.layout.model.ViewItemModel;
import com.melrivex.quicksilver.registry.Registry;
import com.melrivex.quicksilver.unit.FieldHome;
import com.melrivex.quicksilver.unit.UnitHome;
import com.melrivex.quicksilver.unit.model.UnitModel;
import com.melrivex.quicksilver.unit.util.PlaceHolderContext;

import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 附件视图字段处理类
 */
public class AttachmentViewItemHandler extends BaseViewItemHandler {

    /**
     * Cached attachment records, null until getItems first runs; isVisible and getContentHtml then
     * share the same result.
     */
    private DataSet<? extends EntityModel> ds;

    public AttachmentViewItemHandler(ServiceContext sc, PlaceHolderContext phc, ViewItemModel item, UUID entityId, Record entity) {

        super(sc, phc, item, entityId, entity);
    }

    public String getContentHtml() {

        DaoContext dc = getServiceContext().getDaoContext();

        String unitCode = QsParameter.getAttachmentUnitCode();
        UnitModel unit = UnitHome.getDao().getItem(dc, unitCode);

        JSONArray data = new JSONArray();
        for (EntityModel attachment : getItems()) {
            String userName = attachment.getString("FUserId$");
            String uploadUserName = attachment.getString("FUploadUserId$");
            JSONObject object = new JSONObject();
            JsonUtil.put(object, "id", attachment.getId());
            JsonUtil.put(object, "name", attachment.getString(unit.getNameField()));
            // Prefers the upload user's name and falls back to the owning user's name when the
            // upload name is missing.
            JsonUtil.put(object, "uploader", StringUtil.coalesce(uploadUserName, userName));
            JsonUtil.put(object, "time", FormatUtil.formatDate(attachment.getDate("FUploadTime")));
            JsonUtil.put(object, "size", FormatUtil.formatFileSize(attachment.getInt("FSize")));
            JsonUtil.put(object, "diskFileId", attachment.getUuid("FDiskFileId"));
            data.put(object);
        }

        StringBuilder sb = new StringBuilder(1024);
        sb.append("<script>");
        sb.append("EntityView.generateAttachmentList(").append(data).append(")");
        sb.append("</script>");
        return sb.toString();
    }

    public boolean isVisible() {

        return !getItems().isEmpty();
    }

    @SuppressWarnings("unchecked")
    private DataSet<? extends EntityModel> getItems() {

        // Queries only once per handler instance, so later calls reuse ds and see the attachments
        // as they were at first access.
        if (ds == null) {
            DaoContext dc = getServiceContext().getDaoContext();
            String where = "FEntityId = ?";
            Object[] args = { getEntityId() };
            String unitCode = QsParameter.getAttachmentUnitCode();
            EntityDao<?> dao = Registry.getEntityDao(unitCode);
            // The registry returns a wildcard-typed DAO, so the result is cast to a data set of
            // entity models; the unchecked annotation covers that cast.
            ds = (DataSet<? extends EntityModel>)dao.getItems(dc, FieldHome.SELECT_ALL, where, null, args);
        }
        return ds;
    }
}
