/*
 * View item handler that previews the disk file referenced by the entity's FDiskFileId field. It
 * fetches preview info from the disk file service and emits that JSON as the argument of the
 * client-side DiskFileFlashViewItem.generatePreview call inside a script tag.
 */
package com.melrivex.quicksilver.handler.view;

import com.melrivex.common.advanced.db.dataset.Record;
import com.melrivex.quicksilver.attachment.DiskFileHome;
import com.melrivex.quicksilver.base.type.ServiceContext;
import com.melrivex.quicksilver.layout.model.ViewItemModel;
import com.melrivex.quicksilver.unit.util.PlaceHolderContext;

import java.util.UUID;

import org.json.JSONObject;

/**
 * 视图字段类型处理类：磁盘文件在线预览
 */
public class DiskFileFlashViewItemHandler extends BaseViewItemHandler {

    public DiskFileFlashViewItemHandler(ServiceContext sc, PlaceHolderContext phc, ViewItemModel item, UUID entityId, Record entity) {

        super(sc, phc, item, entityId, entity);
    }

    public String getContentHtml() {

        ServiceContext sc = getServiceContext();

        // The file id is read on every render with no caching, and a null id is passed to the
        // service unchanged.
        UUID diskFileId = getEntity().getUuid("FDiskFileId");
        JSONObject json = DiskFileHome.getService().getPreviewInfo(sc, diskFileId);

        StringBuilder sb = new StringBuilder(1024);
        sb.append("<script>");
        sb.append("DiskFileFlashViewItem.generatePreview(").append(json).append(")");
        sb.append("</script>");
        return sb.toString();
    }
}
