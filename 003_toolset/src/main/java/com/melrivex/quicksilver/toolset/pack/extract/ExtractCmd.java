/*
 * Command-line entry point: builds an extraction task for the current package path and runs it
 * only when argument parsing succeeds; any exception escapes main.
 */
package com.melrivex.quicksilver.toolset.pack.extract;

import com.melrivex.quicksilver.toolset.common.util.PathUtil;
import com.melrivex.quicksilver.toolset.pack.extract.task.ExtractCmdTask;

public class ExtractCmd {
    public static void main(String[] args) throws Exception {
        String packagePath = PathUtil.getPackagePath();

        ExtractCmdTask task = new ExtractCmdTask(packagePath);
        if (!task.parseArgs(args)) {
            return;
        }
        task.run();
    }
}
