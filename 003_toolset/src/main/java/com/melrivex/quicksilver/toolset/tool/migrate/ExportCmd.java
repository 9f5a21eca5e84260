package com.melrivex.quicksilver.toolset.tool.migrate;

import com.melrivex.quicksilver.toolset.common.util.PathUtil;
import com.melrivex.quicksilver.toolset.tool.migrate.entry.ExportCmdEntry;

/**
 * The main class to run export tool in command mode.
 * 
 * 
 */

public class ExportCmd {
    /**
     * The main method to run the export command.
     * 
     * @param args
     *            Command arguments.
     * @throws Exception
     *             Thrown if the export task cannot be executed successfully.
     */
    public static void main(String[] args) throws Exception {
        String environmentPath = PathUtil.getEnvironmentPath();
        ExportCmdEntry task = new ExportCmdEntry(environmentPath);
        // False means help was printed or the arguments were rejected, so nothing runs.
        if (!task.parseArgs(args)) {
            return;
        }
        task.run();
    }
}
