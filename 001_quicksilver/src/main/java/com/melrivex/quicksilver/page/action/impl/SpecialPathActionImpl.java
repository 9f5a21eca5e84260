/*
 * prepareConfig sends the stored special path configuration and the match mode choices to the
 * page. saveConfig takes the edited list back as one array. getFullScript returns the script for a
 * language.
 */
package com.melrivex.quicksilver.page.action.impl;

import com.melrivex.common.basic.util.JsonUtil;
import com.melrivex.quicksilver.base.action.impl.EntityActionImpl;
import com.melrivex.quicksilver.base.type.ActionContext;
import com.melrivex.quicksilver.base.type.DataResult;
import com.melrivex.quicksilver.base.type.PageResult;
import com.melrivex.quicksilver.base.type.ScriptResult;
import com.melrivex.quicksilver.base.type.ServiceContext;
import com.melrivex.quicksilver.constant.QsDictionary;
import com.melrivex.quicksilver.dictionary.DictionaryHome;
import com.melrivex.quicksilver.page.SpecialPathHome;
import com.melrivex.quicksilver.page.action.SpecialPathAction;
import com.melrivex.quicksilver.page.model.SpecialPathModel;

import org.json.JSONArray;
import org.json.JSONObject;

public class SpecialPathActionImpl extends EntityActionImpl<SpecialPathModel> implements SpecialPathAction {

    public SpecialPathActionImpl() {
        super(SpecialPathHome.UNIT_ID, SpecialPathModel.class);
    }

    @Override
    public PageResult prepareConfig(ActionContext ac) {
        ServiceContext sc = ac.getServiceContext();
        JSONArray items = SpecialPathHome.getService().getConfigJson(sc);
        JSONArray matchModes = DictionaryHome.getService().getComboBoxItemsJson(sc, QsDictionary.SPECIALPATH_MATCH_MODE);
        PageResult result = new PageResult();
        result.putClientValue("items", items);
        result.putClientValue("matchModes", matchModes);
        return result;
    }

    @Override
    public DataResult saveConfig(ActionContext ac) {
        ServiceContext sc = ac.getServiceContext();
        JSONObject args = ac.getArguments();
        SpecialPathModel[] items = (SpecialPathModel[]) JsonUtil.getObjectArray(args, "items", SpecialPathModel.class);
        SpecialPathHome.getService().save(sc, items);
        return null;
    }

    @Override
    public ScriptResult getFullScript(ActionContext ac) {
        JSONObject args = ac.getArguments();
        String language = JsonUtil.getString(args, "language");
        return SpecialPathHome.getService().getFullScript(null, language);
    }

}
