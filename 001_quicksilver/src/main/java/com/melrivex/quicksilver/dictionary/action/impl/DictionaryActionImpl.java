/*
 * Adds three requests to the inherited entity actions, and each one reads its JSON arguments from
 * the call context and delegates to the service registered in DictionaryHome. The combo-box
 * request returns items under the key data, the mobile select request reuses that result as page
 * values, and export wraps the service's SQL text in a file.
 */
package com.melrivex.quicksilver.dictionary.action.impl;

import com.melrivex.common.basic.util.JsonUtil;
import com.melrivex.common.basic.util.StringUtil;
import com.melrivex.quicksilver.base.action.impl.EntityActionImpl;
import com.melrivex.quicksilver.base.type.ActionContext;
import com.melrivex.quicksilver.base.type.DataResult;
import com.melrivex.quicksilver.base.type.FileResult;
import com.melrivex.quicksilver.base.type.PageResult;
import com.melrivex.quicksilver.base.type.ServiceContext;
import com.melrivex.quicksilver.dictionary.DictionaryHome;
import com.melrivex.quicksilver.dictionary.action.DictionaryAction;
import com.melrivex.quicksilver.dictionary.model.DictionaryModel;
import com.melrivex.quicksilver.dictionary.service.DictionaryService;

import java.util.UUID;

import org.json.JSONObject;

/**
 * 字典定义功能控制器
 *
 */
public class DictionaryActionImpl extends EntityActionImpl<DictionaryModel> implements DictionaryAction
{
    
    /**
     * 构造方法
     */
    public DictionaryActionImpl()
    {
        // Binds the inherited entity actions to the dictionary unit and its model class.
        super(DictionaryHome.UNIT_ID, DictionaryModel.class);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public DataResult getComboBoxItemsJson(ActionContext ac)
    {
        
        ServiceContext sc = ac.getServiceContext();
        JSONObject args = ac.getArguments();
        UUID dictionaryId = JsonUtil.getUuid(args, "dictionaryId");
        String parentValue = JsonUtil.getString(args, "parentValue", null);
        DataResult result = new DataResult();
        DictionaryService svc = DictionaryHome.getService();
        // With no parent value every item of the dictionary is returned; otherwise only the items
        // listed under that parent value in the upper combo box.
        if (StringUtil.isEmpty(parentValue))
        {
            result.put("data", svc.getComboBoxItemsJson(sc, dictionaryId));
        }
        else
        {
            result.put("data", svc.getComboBoxItemsJson(sc, dictionaryId, parentValue));
        }
        return result;
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public FileResult export(ActionContext ac)
    {
        
        ServiceContext sc = ac.getServiceContext();
        JSONObject args = ac.getArguments();
        UUID dictionaryId = JsonUtil.getUuid(args, "dictionaryId");
        String sql = DictionaryHome.getService().getSqlText(sc, dictionaryId);
        // The file name is fixed, so every export downloads as Dictionary.sql whichever dictionary
        // was chosen.
        return new FileResult("Dictionary.sql", sql);
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public PageResult prepareMobileSelect(ActionContext ac)
    {

        DataResult data = getComboBoxItemsJson(ac);
        PageResult result = new PageResult();
        // Copies every key of the combo-box result, so the page receives the items under data just
        // as the JSON request does.
        result.putAllClientValue(data.getJson());
        return result;
    }

}
