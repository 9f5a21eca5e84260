/*
 * Command-line entry point for the upgrade: builds an UpgradeCmdTask for the package path and runs
 * it only when parseArgs accepts the arguments.
 */
package com.melrivex.quicksilver.toolset.pack.upgrade;

import com.melrivex.quicksilver.toolset.common.util.PathUtil;
import com.melrivex.quicksilver.toolset.pack.upgrade.task.UpgradeCmdTask;

public class UpgradeCmd {

    public static void main(String[] args) throws Exception {
        String packagePath = PathUtil.getPackagePath();
        UpgradeCmdTask task = new UpgradeCmdTask(packagePath);
        if (!task.parseArgs(args)) {
            return;
        }
        task.run();
    }
}
