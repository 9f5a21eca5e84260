/*
 * Brings the extracted database up to date by loading the data source configuration, opening the
 * default connection, running initialization.sql and applying backward-compatibility processing,
 * then running each module's upgrade scripts. The steps share state through the context's
 * SqlExecutionContext, which holds the default connection and the error count returned at the end.
 * The order matters: the connection must exist before any script runs, and versions are read only
 * after initialization.
 */
package com.melrivex.quicksilver.toolset.pack.extract.runner;

import com.melrivex.common.basic.util.ListUtil;
import com.melrivex.common.basic.util.StringUtil;
import com.melrivex.quicksilver.toolset.pack.common.model.ModuleModel;
import com.melrivex.quicksilver.toolset.pack.common.runner.PackSqlRunner;
import com.melrivex.quicksilver.toolset.pack.common.util.PackSqlUtil;
import com.melrivex.quicksilver.toolset.pack.common.util.PackUtil;
import com.melrivex.quicksilver.toolset.pack.common.util.SqlExecutionContext;
import com.melrivex.quicksilver.toolset.pack.common.util.SqlMergeNode;
import com.melrivex.quicksilver.toolset.pack.common.util.VersionInfo;
import com.melrivex.quicksilver.toolset.pack.extract.model.ExtractContext;

import java.io.File;
import java.util.List;

public class ExtractSqlRunner extends PackSqlRunner {

	private ExtractContext context;

	public ExtractSqlRunner(ExtractContext context) {
		super(context);
		this.context = context;
	}

	@Override
	public int run() throws Exception {
		// load data source configuration file
		PackUtil.loadDsConfig(context);

		// create connection
		SqlExecutionContext sec = context.getSqlExecutionContext();
		// The key "default" matches the data source id written by ExtractFileRunner.
		String key = "default";
		sec.setDefaultConnection(PackSqlUtil.createConnection(sec, key));

		// execute initialization.sql file
		File initFile = context.getPackageFile("home/tool/sql/main/default/initialization.sql");
		List<File> initFiles = ListUtil.toList(initFile);
		PackSqlUtil.executeSql(sec, sec.getDefaultConnection(), initFiles);

		// process backward compatibility
		PackSqlUtil.processBackwardCompatibility(sec);

		// load version information
		VersionInfo versionInfo = PackSqlUtil.getVersionInfo(sec);

		// initialize new module which version not set
		for (ModuleModel module : context.getModules()) {
			String name = module.getName();

			// set sql version to maximum value in main module for new installed database
			if (name.equals("main") && StringUtil.isEmpty(versionInfo.getCurrentVersion(name))) {
				SqlMergeNode tree = PackSqlUtil.getSqlFileTree(sec, name);
				String sqlVersion = PackSqlUtil.getMaxSqlVersion(tree.getSqlMap());
				PackSqlUtil.setModuleVersion(sec, module, sqlVersion);
			}

			// execute upgrade scripts
			PackSqlUtil.upgrade(sec, module);
		}

		// finish all works
		finish();

		return sec.getErrorCount();
	}
}
