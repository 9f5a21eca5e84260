/*
 * Extracts the package files through the inherited file runner, then writes a datasource.xml
 * describing a single H2 data source into the extension directory's config folder.
 */
package com.melrivex.quicksilver.toolset.pack.extract.runner;

import com.melrivex.common.advanced.db.config.DataSourceConfig;
import com.melrivex.common.advanced.db.config.DataSourceConfigManager;
import com.melrivex.common.advanced.db.config.DataSourceItem;
import com.melrivex.common.basic.util.FileUtil;
import com.melrivex.quicksilver.toolset.pack.common.runner.PackFileRunner;
import com.melrivex.quicksilver.toolset.pack.extract.model.ExtractContext;

public class ExtractFileRunner extends PackFileRunner {

	private ExtractContext context;

	public ExtractFileRunner(ExtractContext context) {
		super(context);
		this.context = context;
	}

	/**
	 * Returns only the copy step's error count, and the data source file is written after the copy
	 * even when the copy reported errors.
	 */
	@Override
	public int run() throws Exception {
		// extract file to destination
		int errorCount = super.run();

		// generate data source configuration file
		generateDataSourceXml();

		// return error count
		return errorCount;
	}

	/**
	 * Builds one pooled H2 item with id "default", the same key ExtractSqlRunner passes to
	 * createConnection, and keeps the ${root} placeholder in the URL as written; any failure here
	 * is thrown rather than counted.
	 */
	private void generateDataSourceXml() throws Exception {
		String id = "default";
		DataSourceItem ds = new DataSourceItem();
		ds.setId(id);
		ds.setDriver("org.h2.Driver");
		ds.setUrl(new StringBuilder("jdbc:h2:${root}/h2/data/").append(id).toString());
		ds.setUser("sa");
		ds.setPassword("");
		ds.setMinPoolSize(3);
		ds.setMaxPoolSize(100);
		ds.setTranslateSql(true);

		DataSourceConfig config = new DataSourceConfig();
		config.addItem(ds);

		String filePath = FileUtil.joinPath(context.getExtensionDirectory(), "config", "datasource.xml");
		DataSourceConfigManager.save(config, filePath, null);
	}
}
