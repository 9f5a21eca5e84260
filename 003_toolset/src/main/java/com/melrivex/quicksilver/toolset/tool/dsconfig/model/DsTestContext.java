/*
 * Context for the connection-test tool, built either from a home directory or from a
 * DsConfigContext, whose home directory and data-source file path it copies.
 */
package com.melrivex.quicksilver.toolset.tool.dsconfig.model;

import com.melrivex.quicksilver.toolset.tool.common.model.ToolContext;

/**
 * 数据库连接测试插件上下文
 *
 */
public class DsTestContext extends ToolContext {
	
	/**
	 * 构造函数
	 * @param homeDirectory
	 */
	public DsTestContext(String homeDirectory) {
		super(homeDirectory);
	}

	public DsTestContext(DsConfigContext dsc) {
		super(dsc.getHomeDirectory());
		setDataSourceFilePath(dsc.getDataSourceFilePath());
	}
}
