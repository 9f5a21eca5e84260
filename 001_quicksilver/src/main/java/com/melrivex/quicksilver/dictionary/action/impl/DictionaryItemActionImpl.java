/*
 * Item controller that extends the inherited editable list. It passes the page the parent id of
 * the dictionary whose items are being edited.
 */
package com.melrivex.quicksilver.dictionary.action.impl;

import com.melrivex.common.basic.util.JsonUtil;
import com.melrivex.quicksilver.base.action.impl.EntityActionImpl;
import com.melrivex.quicksilver.base.type.ActionContext;
import com.melrivex.quicksilver.base.type.DaoContext;
import com.melrivex.quicksilver.base.type.PageResult;
import com.melrivex.quicksilver.dictionary.DictionaryHome;
import com.melrivex.quicksilver.dictionary.DictionaryItemHome;
import com.melrivex.quicksilver.dictionary.action.DictionaryItemAction;
import com.melrivex.quicksilver.dictionary.model.DictionaryItemModel;

import java.util.UUID;

import org.json.JSONObject;

/**
 * 字典定义项明细功能控制器
 *
 */
public class DictionaryItemActionImpl extends EntityActionImpl<DictionaryItemModel> implements DictionaryItemAction
{
    
    /**
     * 构造方法
     */
    public DictionaryItemActionImpl()
    {
        super(DictionaryItemHome.UNIT_ID, DictionaryItemModel.class);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public PageResult prepareEditableList(ActionContext ac)
    {

        DaoContext dc = ac.getDaoContext();
        // The base list is built first, and the parent id is then added to that same result.
        PageResult result = super.prepareEditableList(ac);
        JSONObject args = ac.getArguments();
        UUID dictionaryId = JsonUtil.getUuid(args, "masterEntityId");
        // Without masterEntityId no lookup is done and the page gets no parentId. With it, the
        // value sent is whatever the dictionary holds, which may be null.
        if (dictionaryId != null)
        {
            UUID parentId = DictionaryHome.getDao().getItem(dc, dictionaryId).getParentId();
            result.putClientValue("parentId", parentId);
        }
        return result;
    }

}
