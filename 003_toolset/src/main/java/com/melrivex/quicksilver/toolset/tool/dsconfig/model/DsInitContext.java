/*
 * Context for the database-initialisation tool, built either from a home directory or from a
 * DsConfigContext, whose home directory and data-source file path it copies.
 */
package com.melrivex.quicksilver.toolset.tool.dsconfig.model;

import com.melrivex.quicksilver.toolset.tool.common.model.ToolContext;

/**
 * 数据库初始化插件上下文
 *
 */
public class DsInitContext extends ToolContext {
	
	/**
	 * 构造函数
	 * @param homeDirectory
	 */
	public DsInitContext(String homeDirectory) {
		super(homeDirectory);
	}

	public DsInitContext(DsConfigContext dsc) {
		super(dsc.getHomeDirectory());
		setDataSourceFilePath(dsc.getDataSourceFilePath());
	}
}
