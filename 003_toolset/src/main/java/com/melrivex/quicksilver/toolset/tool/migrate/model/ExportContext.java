/*
 * Context for the export tool; adds nothing beyond ToolContext's home-directory constructor.
 */
package com.melrivex.quicksilver.toolset.tool.migrate.model;

import com.melrivex.quicksilver.toolset.tool.common.model.ToolContext;

import org.dom4j.DocumentException;

public class ExportContext extends ToolContext
{
    public ExportContext(String homeDirectory) throws DocumentException
    {
        super(homeDirectory);
    }
}
