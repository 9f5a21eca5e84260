/*
 * SQL step of the upgrade: runs PackSqlUtil.upgrade for each module of the context in turn on one
 * shared SqlExecutionContext, then calls finish and returns the error count that context gathered.
 */
package com.melrivex.quicksilver.toolset.pack.upgrade.runner;

import com.melrivex.quicksilver.toolset.pack.common.model.ModuleModel;
import com.melrivex.quicksilver.toolset.pack.common.runner.PackSqlRunner;
import com.melrivex.quicksilver.toolset.pack.common.util.PackSqlUtil;
import com.melrivex.quicksilver.toolset.pack.common.util.SqlExecutionContext;
import com.melrivex.quicksilver.toolset.pack.upgrade.model.UpgradeContext;

public class UpgradeSqlRunner extends PackSqlRunner {

    private UpgradeContext context;

    public UpgradeSqlRunner(UpgradeContext context) {
        super(context);
        this.context = context;
    }

    @Override
    public int run() throws Exception {
        SqlExecutionContext sec = this.context.getSqlExecutionContext();
        for (ModuleModel module : this.context.getModules()) {
            PackSqlUtil.upgrade(sec, module);
        }
        this.finish();
        return sec.getErrorCount();
    }

}
