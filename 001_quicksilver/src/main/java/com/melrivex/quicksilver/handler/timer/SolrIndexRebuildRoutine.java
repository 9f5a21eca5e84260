/*
 * Timer routine that rebuilds the full-text index for one unit, running as administrator, but only
 * when that unit has full-text search enabled. The unit code and the filter both come from the
 * constructor's JSON args and are reused on every run.
 */
package com.melrivex.quicksilver.handler.timer;

import com.melrivex.quicksilver.base.type.DaoContext;
import com.melrivex.quicksilver.base.type.ServiceContext;
import com.melrivex.quicksilver.query.FullTextHome;
import com.melrivex.quicksilver.timer.type.TimerRoutine;
import com.melrivex.quicksilver.unit.UnitHome;
import com.melrivex.quicksilver.unit.model.UnitModel;
import com.melrivex.quicksilver.user.UserHome;

import org.json.JSONObject;

/**
 * Solr 全文检索索引重建定时器
 */
public class SolrIndexRebuildRoutine implements TimerRoutine {

    private String unitCode = null;
    private String filter = null;

    public SolrIndexRebuildRoutine(JSONObject args) {

        unitCode = args.optString("unitCode");
        filter = args.optString("filter");
    }

    public void execute() {

        ServiceContext sc = new ServiceContext(UserHome.ADMINISTRATOR, "en-us");
        // Binds the administrator context to the current thread before any DAO or index work
        // starts.
        ServiceContext.setThreadInstance(sc);

        DaoContext dc = sc.getDaoContext();
        UnitModel unit = UnitHome.getDao().getItem(dc, unitCode);
        // Units without full-text search are skipped without error, and nothing is indexed for
        // them.
        if (unit.isFullTextSearch()) {
            FullTextHome.getService().buildEntityIndex(sc, unit.getId(), filter);
        }
    }
}
