/*
 * Serves the unit-conversion editing form. The base entity form is prepared first, then the field
 * mappings of the conversion being edited are added to it as a client value. The mapping JSON
 * comes from the service held in UnitConvertHome, which must be set before a form is requested.
 */
package com.melrivex.quicksilver.rule.action.impl;

import com.melrivex.common.basic.util.JsonUtil;
import com.melrivex.quicksilver.base.action.impl.EntityActionImpl;
import com.melrivex.quicksilver.base.type.ActionContext;
import com.melrivex.quicksilver.base.type.PageResult;
import com.melrivex.quicksilver.base.type.ServiceContext;
import com.melrivex.quicksilver.rule.UnitConvertHome;
import com.melrivex.quicksilver.rule.action.UnitConvertAction;
import com.melrivex.quicksilver.rule.model.UnitConvertModel;

import java.util.UUID;

import org.json.JSONObject;

/**
 * 单元转换动作类
 */
public class UnitConvertActionImpl extends EntityActionImpl<UnitConvertModel> implements UnitConvertAction {

    /***********************************************************************************************
     * Constructors                                                                                *
     ***********************************************************************************************/

    /**
     * 构造函数.
     */
    public UnitConvertActionImpl() {
        // Binds the base entity action to the built-in unit-conversion unit id and its model
        // class.
        super(UnitConvertHome.UNIT_ID, UnitConvertModel.class);
    }

    /***********************************************************************************************
     * UnitConvertAction Implements                                                                *
     ***********************************************************************************************/

    /** {@inheritDoc} */
    @Override
    public PageResult prepareForm(final ActionContext ac) {
        final ServiceContext sc = ac.getServiceContext();
        JSONObject args = ac.getArguments();
        // entityId is optional; when it is absent, null is what reaches getMappingListJson.
        UUID entityId = JsonUtil.getUuid(args, "entityId", null);
        PageResult result = super.prepareForm(ac);
        // The client reads the mappings under the key "mappingListJson", added after the base form
        // has been filled.
        result.putClientValue("mappingListJson", UnitConvertHome.getService().getMappingListJson(sc, entityId));
        return result;
    }
}
