/*
 * Context object for the data-source configuration tool: it passes the home directory to
 * ToolContext unchanged and declares dom4j's checked DocumentException for its callers.
 */
package com.melrivex.quicksilver.toolset.tool.dsconfig.model;

import com.melrivex.quicksilver.toolset.tool.common.model.ToolContext;

import org.dom4j.DocumentException;

/**
 * 数据源配置插件上下文
 *
 */
public class DsConfigContext extends ToolContext {
	
	/**
	 * 构造函数
	 * @param homeDirectory
	 * @throws DocumentException
	 */
	public DsConfigContext(String homeDirectory) throws DocumentException {
		super(homeDirectory);
	}
}
