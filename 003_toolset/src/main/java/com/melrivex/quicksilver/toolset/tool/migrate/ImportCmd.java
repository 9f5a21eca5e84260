package com.melrivex.quicksilver.toolset.tool.migrate;

import com.melrivex.quicksilver.toolset.common.util.PathUtil;
import com.melrivex.quicksilver.toolset.tool.migrate.entry.ImportCmdEntry;

/**
 * The main class to run import tool in command mode.
 * 
 * 
 */
public class ImportCmd {
    /**
     * The main method to run the import command.
     * 
     * @param args
     *            Command arguments.
     * @throws Exception
     *             Thrown if the import task cannot be executed successfully.
     */
    public static void main(String[] args) throws Exception {
        // Same flow as export: parse the arguments, then run only if parsing allows it.
        String environmentPath = PathUtil.getEnvironmentPath();
        ImportCmdEntry task = new ImportCmdEntry(environmentPath);
        // False means help was printed or the arguments were rejected, so nothing runs.
        if (!task.parseArgs(args)) {
            return;
        }
        task.run();
    }
}
