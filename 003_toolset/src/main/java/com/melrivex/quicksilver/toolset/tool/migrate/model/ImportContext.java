/*
 * Context for the import tool; ImportForm reads its inherited data source file path and home
 * directory.
 */
package com.melrivex.quicksilver.toolset.tool.migrate.model;

import com.melrivex.quicksilver.toolset.tool.common.model.ToolContext;

import org.dom4j.DocumentException;

public class ImportContext extends ToolContext
{
    public ImportContext(String homeDirectory) throws DocumentException
    {
        super(homeDirectory);
    }
}
