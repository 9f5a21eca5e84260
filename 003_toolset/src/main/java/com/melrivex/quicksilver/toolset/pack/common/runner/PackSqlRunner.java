/*
 * Holds the shared context and gives SQL runners a finish step that runs after their work on the
 * context's SQL execution context. For each related data source that has tree units, finish
 * refreshes those trees; it then runs complementRelations and refreshUnits, in that order, on the
 * default connection.
 */
package com.melrivex.quicksilver.toolset.pack.common.runner;

import com.melrivex.common.advanced.db.StaticExecutor;
import com.melrivex.quicksilver.toolset.pack.common.model.PackContext;
import com.melrivex.quicksilver.toolset.pack.common.util.PackSqlUtil;
import com.melrivex.quicksilver.toolset.pack.common.util.SqlExecutionContext;
import com.melrivex.quicksilver.unit.model.UnitModel;

import java.util.List;
import java.util.Map;

public abstract class PackSqlRunner implements PackRunner {

	private PackContext context;

	public PackSqlRunner(PackContext context) {
		this.context = context;
	}

	protected void finish() throws Exception {
		SqlExecutionContext sec = this.context.getSqlExecutionContext();
		Map<String, List<UnitModel>> treeUnitMap = PackSqlUtil.getTreeUnitMap(sec);

		// Data sources with no entry in the tree unit map are skipped.
		for (String dsId : PackSqlUtil.getRelatedDataSourceIds(sec)) {
			if (treeUnitMap.containsKey(dsId)) {
				PackSqlUtil.refreshTrees(sec, dsId, treeUnitMap.get(dsId));
			}
		}

		StaticExecutor.execute(sec.getDefaultConnection(), "java complementRelations()", new Object[0]);
		StaticExecutor.execute(sec.getDefaultConnection(), "java refreshUnits()", new Object[0]);
	}
}
