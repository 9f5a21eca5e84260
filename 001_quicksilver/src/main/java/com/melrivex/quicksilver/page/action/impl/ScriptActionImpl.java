/*
 * Script entity actions whose list query changes for one page code.
 */
package com.melrivex.quicksilver.page.action.impl;

import com.melrivex.common.basic.type.ParamSql;
import com.melrivex.quicksilver.base.action.impl.EntityActionImpl;
import com.melrivex.quicksilver.base.type.ActionContext;
import com.melrivex.quicksilver.page.ScriptHome;
import com.melrivex.quicksilver.page.action.ScriptAction;
import com.melrivex.quicksilver.page.model.ScriptModel;

public class ScriptActionImpl extends EntityActionImpl<ScriptModel> implements ScriptAction {

    public ScriptActionImpl() {
        super(ScriptHome.UNIT_ID, ScriptModel.class);
    }

    @Override
    protected ParamSql getListWhere(ActionContext ac) {
        if (ac.getPageCode().equals("Qs.Script.CommonList")) {
            return new ParamSql("FPageId is null");
        } else {
            return super.getListWhere(ac);
        }
    }

}
