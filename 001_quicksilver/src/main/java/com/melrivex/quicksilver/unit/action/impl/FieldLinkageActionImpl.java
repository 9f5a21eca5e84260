/*
 * Handles requests for field linkage records. The inherited entity handlers do the record work.
 * getLinkageData asks FieldLinkageService for linkage values, given a field id and the form's
 * current values. prepareForm adds to the inherited form the dropdown items of fields that a
 * linkage can point at.
 */
package com.melrivex.quicksilver.unit.action.impl;

import com.melrivex.common.advanced.db.dataset.Record;
import com.melrivex.common.basic.util.JsonUtil;
import com.melrivex.quicksilver.base.action.impl.EntityActionImpl;
import com.melrivex.quicksilver.base.type.ActionContext;
import com.melrivex.quicksilver.base.type.DataResult;
import com.melrivex.quicksilver.base.type.PageResult;
import com.melrivex.quicksilver.base.type.ServiceContext;
import com.melrivex.quicksilver.unit.FieldLinkageHome;
import com.melrivex.quicksilver.unit.action.FieldLinkageAction;
import com.melrivex.quicksilver.unit.model.FieldLinkageModel;
import com.melrivex.quicksilver.unit.service.FieldLinkageService;

import java.util.UUID;

import org.json.JSONObject;

public class FieldLinkageActionImpl extends EntityActionImpl<FieldLinkageModel> implements FieldLinkageAction {

    public FieldLinkageActionImpl() {
        super(FieldLinkageHome.UNIT_ID, FieldLinkageModel.class);
    }

    @Override
    public DataResult getLinkageData(ActionContext ac) {
        ServiceContext sc = ac.getServiceContext();
        JSONObject args = ac.getArguments();

        UUID fieldId = JsonUtil.getUuid(args, "fieldId");
        // The form values are parsed as a Record under form, and they default to null when the
        // argument is absent.
        Record form = (Record) JsonUtil.getObject(args, "form", null, Record.class);

        // The service's JSON object is returned unchanged under the data key.
        JSONObject data = FieldLinkageHome.getService().getLinkageData(sc, fieldId, form);

        return new DataResult().put("data", data);
    }

    @Override
    public PageResult prepareForm(ActionContext ac) {
        ServiceContext sc = ac.getServiceContext();

        JSONObject args = ac.getArguments();
        UUID linkageId = JsonUtil.getUuid(args, "entityId", null); // 重载方法中使用了不同的参数名称
        UUID fieldId = JsonUtil.getUuid(args, "masterEntityId", null); // 重载方法中使用了不同的参数名称

        FieldLinkageService svc = FieldLinkageHome.getService();

        // The inherited form is built first. Both ids, either of which may be null, then go to the
        // service to produce the linkFieldItems dropdown.
        PageResult result = super.prepareForm(ac);
        result.putClientValue("linkFieldItems", svc.getLinkFieldDropdownJson(sc, fieldId, linkageId));

        return result;
    }
}
