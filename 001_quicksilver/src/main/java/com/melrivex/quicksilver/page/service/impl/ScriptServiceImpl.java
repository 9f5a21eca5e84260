/*
 * Stores script URLs per page and returns them in FIndex order, where rows with a null FPageId
 * form the common list. Page lists and the common list are cached in region qs_script, and
 * doCreate, doUpdate and doDelete each clear qs_script and qs_page after the base write. The three
 * createFor methods each insert one row with a fixed script path for the given page id.
 */
package com.melrivex.quicksilver.page.service.impl;

import com.melrivex.common.advanced.cache.CacheHome;
import com.melrivex.common.advanced.cache.annotation.CacheResult;
import com.melrivex.common.basic.util.ArrayUtil;
import com.melrivex.quicksilver.base.service.impl.EntityServiceImpl;
import com.melrivex.quicksilver.base.type.DaoContext;
import com.melrivex.quicksilver.base.type.ServiceContext;
import com.melrivex.quicksilver.page.PageHome;
import com.melrivex.quicksilver.page.ScriptHome;
import com.melrivex.quicksilver.page.model.ScriptModel;
import com.melrivex.quicksilver.page.service.ScriptService;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * 脚本服务
 */
public class ScriptServiceImpl extends EntityServiceImpl<ScriptModel> implements ScriptService {
    public ScriptServiceImpl() {
        super(ScriptHome.UNIT_ID, ScriptModel.class);
    }

    /**
     * The result is cached in qs_script under a key built from the page code, so the page code is
     * resolved to its id only on a cache miss.
     */
    @Override
    @CacheResult(region = "qs_script", key = "pageScripts/<1>")
    public String[] getPageScripts(ServiceContext sc, String pageCode) {
        DaoContext dc = sc.getDaoContext();
        UUID pageId = PageHome.getDao().getItem(dc, pageCode).getId();
        return getScripts(sc, pageId);
    }

    @Override
    @CacheResult(region = "qs_script", key = "commonScripts")
    public String[] getCommonScripts(ServiceContext sc) {
        return getScripts(sc, null);
    }

    /**
     * A null pageId selects rows whose FPageId is null and binds no arguments, because SQL "= ?"
     * with a null value matches no row. Otherwise the id is bound. Rows are sorted by FIndex and
     * only their URLs are kept, so no matching rows gives an empty array.
     */
    private String[] getScripts(ServiceContext sc, UUID pageId) {
        DaoContext dc = sc.getDaoContext();
        String where = pageId == null ? "FPageId is null" : "FPageId = ?";
        String[] order = new String[]{"FIndex"};
        Object[] args = pageId == null ? new Object[]{} : new Object[]{pageId};
        List<String> scripts = new ArrayList<>();
        for (ScriptModel script : ScriptHome.getDao().getItems(dc, null, where, order, args)) {
            scripts.add(script.getUrl());
        }
        return ArrayUtil.toStringArray(scripts);
    }

    /**
     * 为附件页面生成脚本
     *
     * @param sc     服务上下文
     * @param pageId 附件页面编号
     */
    @Override
    public void createForAttachmentPage(ServiceContext sc, UUID pageId) {
        DaoContext dc = sc.getDaoContext();
        ScriptModel script = new ScriptModel(pageId, "quicksilver/page/attachment/AttachmentSlaveList.js", 1);
        ScriptHome.getDao().insert(dc, script);
    }

    /**
     * 为讨论页面生成脚本
     *
     * @param sc     服务上下文
     * @param pageId 讨论页面编号
     */
    @Override
    public void createForNotePage(ServiceContext sc, UUID pageId) {
        DaoContext dc = sc.getDaoContext();
        ScriptModel script = new ScriptModel(pageId, "quicksilver/page/note/NoteList.js", 1);
        ScriptHome.getDao().insert(dc, script);
    }

    /**
     * 为版本页面生成脚本
     *
     * @param sc     服务上下文
     * @param pageId 版本页面编号
     */
    @Override
    public void createForVersionPage(ServiceContext sc, UUID pageId) {
        DaoContext dc = sc.getDaoContext();
        ScriptModel script = new ScriptModel(pageId, "quicksilver/page/version/VersionList.js", 1);
        ScriptHome.getDao().insert(dc, script);
    }

    /**
     * The caches are cleared only after the base create returns, so a failing create leaves them
     * untouched.
     */
    @Override
    protected UUID doCreate(ServiceContext sc, ScriptModel entity) {
        UUID id = super.doCreate(sc, entity);
        CacheHome.getCache("qs_script").clear();
        CacheHome.getCache("qs_page").clear();
        return id;
    }

    /**
     * As with create, clearing follows the base update.
     */
    @Override
    protected void doUpdate(ServiceContext sc, UUID entityId, ScriptModel entity) {
        super.doUpdate(sc, entityId, entity);
        CacheHome.getCache("qs_script").clear();
        CacheHome.getCache("qs_page").clear();
    }

    /**
     * As with create, clearing follows the base delete.
     */
    @Override
    protected void doDelete(ServiceContext sc, UUID entityId) {
        super.doDelete(sc, entityId);
        CacheHome.getCache("qs_script").clear();
        CacheHome.getCache("qs_page").clear();
    }
}
