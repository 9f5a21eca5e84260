/*
 * Implements the page actions by reading named arguments from the ActionContext's JSON and handing
 * them to the page service, the page DAO or the menu service. Returned JSON is wrapped in a
 * DataResult, PageResult or ScriptResult. Methods that only change state return null instead of a
 * result. The inherited list query is also narrowed by platform.
 */
package com.melrivex.quicksilver.page.action.impl;

import com.melrivex.common.basic.type.ParamSql;
import com.melrivex.common.basic.util.JsonUtil;
import com.melrivex.common.basic.util.SqlUtil;
import com.melrivex.quicksilver.base.action.impl.EntityActionImpl;
import com.melrivex.quicksilver.base.type.ActionContext;
import com.melrivex.quicksilver.base.type.DaoContext;
import com.melrivex.quicksilver.base.type.DataResult;
import com.melrivex.quicksilver.base.type.PageResult;
import com.melrivex.quicksilver.base.type.ScriptResult;
import com.melrivex.quicksilver.base.type.ServiceContext;
import com.melrivex.quicksilver.menu.MenuHome;
import com.melrivex.quicksilver.page.PageHome;
import com.melrivex.quicksilver.page.action.PageAction;
import com.melrivex.quicksilver.page.model.PageModel;

import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

public class PageActionImpl extends EntityActionImpl<PageModel> implements PageAction {

    public PageActionImpl() {
        super(PageHome.UNIT_ID, PageModel.class);
    }

    @Override
    public DataResult getClientItemJson(ActionContext ac) {
        final ServiceContext sc = ac.getServiceContext();
        final DaoContext dc = ac.getDaoContext();
        JSONObject args = ac.getArguments();
        String pageCode = JsonUtil.getString(args, "pageCode", null);
        UUID pageId = PageHome.getDao().getItem(dc, pageCode).getId();
        JSONObject json = PageHome.getService().getClientItemJson(sc, pageId);
        return new DataResult().putAll(json);
    }

    @Override
    public DataResult addToMenu(ActionContext ac) {
        ServiceContext sc = ac.getServiceContext();
        JSONObject args = ac.getArguments();
        UUID pageId = JsonUtil.getUuid(args, "pageId");
        UUID moduleId = JsonUtil.getUuid(args, "moduleId");
        MenuHome.getService().addPageToMenu(sc, pageId, moduleId);
        return null;
    }

    @Override
    public PageResult prepareSlavePageGenerate(ActionContext ac) {
        ServiceContext sc = ac.getServiceContext();
        JSONObject args = ac.getArguments();
        UUID relationId = JsonUtil.getUuid(args, "relationId");
        JSONArray listData = PageHome.getService().getSlavePageGenerationListDataJson(sc, relationId);
        return new PageResult().putClientValue("listData", listData);
    }

    @Override
    public DataResult generateSlavePage(ActionContext ac) {
        ServiceContext sc = ac.getServiceContext();
        JSONObject args = ac.getArguments();
        UUID[] relationIds = JsonUtil.getUuidArray(args, "relationIds");
        boolean[] editables = JsonUtil.getBooleanArray(args, "editables");
        PageHome.getService().generateSlavePage(sc, relationIds, editables);
        return null;
    }

    @Override
    public DataResult getSlavePages(ActionContext ac) {
        ServiceContext sc = ac.getServiceContext();
        JSONObject args = ac.getArguments();
        UUID unitId = JsonUtil.getUuid(args, "entityId");
        boolean isMobile = JsonUtil.getBoolean(args, "isMobile", false);
        JSONObject json = PageHome.getService().getSlavePagesJson(sc, unitId, isMobile);
        return new DataResult().putAll(json);
    }

    @Override
    public DataResult setVisibleSlavePages(ActionContext ac) {
        ServiceContext sc = ac.getServiceContext();
        JSONObject args = ac.getArguments();
        UUID unitId = JsonUtil.getUuid(args, "entityId");
        boolean isMobile = JsonUtil.getBoolean(args, "isMobile", false);
        UUID[] slavePageIds = JsonUtil.getUuidArray(args, "selectedValues");
        PageHome.getService().setVisibleSlavePages(sc, unitId, isMobile, slavePageIds);
        return null;
    }

    @Override
    public ScriptResult getFullScript(ActionContext ac) {
        JSONObject args = ac.getArguments();
        boolean isMobile = JsonUtil.getBoolean(args, "mobile", false);
        String language = JsonUtil.getString(args, "language");
        return PageHome.getService().getFullScript(null, isMobile, language);
    }

    @Override
    public DataResult getInformation(ActionContext ac) {
        ServiceContext sc = ac.getServiceContext();
        DaoContext dc = ac.getDaoContext();
        JSONObject args = ac.getArguments();
        String pageCode = JsonUtil.getString(args, "pageCode");
        UUID pageId = PageHome.getDao().getItem(dc, pageCode).getId();
        return new DataResult().putAll(PageHome.getService().getClientItemJson(sc, pageId));
    }

    @Override
    protected ParamSql getListWhere(ActionContext ac) {
        ParamSql where = super.getListWhere(ac);
        JSONObject args = ac.getArguments();
        String platform = JsonUtil.getString(args, "platform", null);
        if ("Computer".equals(platform)) {
            where = SqlUtil.join(where, new ParamSql("FEditId=?", PageHome.EDITID_COMPUTER));
        } else if ("Mobile".equals(platform)) {
            where = SqlUtil.join(where, new ParamSql("FEditId=?", PageHome.EDITID_MOBILE));
        }
        return where;
    }

}
