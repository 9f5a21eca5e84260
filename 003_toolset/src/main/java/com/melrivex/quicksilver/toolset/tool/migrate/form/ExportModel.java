/*
 * Settings for one export run, filled either from the command line or from the form. Data source
 * ids are resolved against the stored DataSourceConfig only when they are asked for. Table lists
 * arrive as newline-separated text and are stored as sets of names qualified with a data source
 * prefix.
 */
package com.melrivex.quicksilver.toolset.tool.migrate.form;

import com.melrivex.common.advanced.db.config.DataSourceConfig;
import com.melrivex.common.advanced.db.config.DataSourceItem;
import com.melrivex.common.basic.util.StringUtil;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class ExportModel {

	private DataSourceConfig dataSourceConfig;
	private List<String> dataSourceIds;
	/**
	 * Stays 0 unless the form supplies a value; the command-line path never sets it.
	 */
	private int maxRowCount;
	private boolean singleFile;
	private boolean generateDrop;
	private boolean viewAsTable;
	private boolean abortOnError;
	private String directory;
	/**
	 * Both sets start empty, so their getters return a non-null set even when no setter has run.
	 */
	private Set<String>	exportTableSet = new HashSet<String>();
	private Set<String> ignoreTableSet = new HashSet<String>();


	public DataSourceConfig getDataSourceConfig() {
		return dataSourceConfig;
	}

	public void setDataSourceConfig(DataSourceConfig dataSourceConfig) {
		this.dataSourceConfig = dataSourceConfig;
	}

	public List<String> getDataSourceIds() {
		return dataSourceIds;
	}

	public void setDataSourceIds(List<String> dataSourceIds) {
		this.dataSourceIds = dataSourceIds;
	}

	/**
	 * Needs both the config and the ids to be set first. It returns whatever getItem gives for
	 * each id, in the order of the ids.
	 */
	public List<DataSourceItem> getDataSources() {
		List<DataSourceItem> list = new ArrayList<DataSourceItem> ();
		for (String dataSourceId : dataSourceIds) {
			list.add(dataSourceConfig.getItem(dataSourceId));
		}
		return list;
	}

	public DataSourceItem getDataSource(String dataSourceId) {
		return dataSourceConfig.getItem(dataSourceId);
	}

	public int getMaxRowCount() {
		return maxRowCount;
	}

	public void setMaxRowCount(int maxRowCount) {
		this.maxRowCount = maxRowCount;
	}

	/**
	 * The new set replaces the old one and is not merged with it.
	 */
	public void setIgnoredTables(String ignoreTables) {
		this.ignoreTableSet = splitTables(ignoreTables);
	}

	public Set<String> getIgnoredTables() {
		return ignoreTableSet;
	}

	public void setExportTables(String exportTables) {
		this.exportTableSet = splitTables(exportTables);
	}

	public Set<String> getExportTables() {
		return exportTableSet;
	}

	public boolean isSingleFile() {
		return singleFile;
	}

	public void setSingleFile(boolean singleFile) {
		this.singleFile = singleFile;
	}

	public boolean isAbortOnError() {
		return abortOnError;
	}

	public void setAbortOnError(boolean abortOnError) {
		this.abortOnError = abortOnError;
	}

	public boolean isViewAsTable() {
		return viewAsTable;
	}

	public void setViewAsTable(boolean viewAsTable) {
		this.viewAsTable = viewAsTable;
	}

	public String getDirectory() {
		return directory;
	}

	public void setDirectory(String directory) {
		this.directory = directory;
	}

	public boolean isGenerateDrop() {
		return generateDrop;
	}

	public void setGenerateDrop(boolean generateDrop) {
		this.generateDrop = generateDrop;
	}

	/**
	 * Splits on newlines, trims each line, which also removes a trailing carriage return, and
	 * skips blank lines. A name with no dot gets "default." in front, e.g. "orders" becomes
	 * "default.orders", while "ds1.orders" is kept as is. The set drops repeated names.
	 */
	private Set<String> splitTables(String tables) {
		Set<String> set = new HashSet<String>();
		for (String item : StringUtil.split(tables, "\n")) {
			item = item.trim();
			if (item.length() > 0) {
				if (!item.contains(".")) {
					item = new StringBuilder("default.").append(item).toString();
				}
				set.add(item);
			}
		}
		return set;
	}
}
