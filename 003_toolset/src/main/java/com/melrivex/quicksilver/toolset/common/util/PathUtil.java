package com.melrivex.quicksilver.toolset.common.util;

import java.io.File;
import java.io.IOException;

/**
 * The path utility.
 * 
 */
public class PathUtil {
    private static final String TEST_PACKAGE_PATH = "L:/QS-tools/build/output/quicksilver-windows-6.9.0.0-20160805-153323";
    private static final String TEST_ENVIRONMENT_PATH = "L:/QS-tools/build/output/quicksilver-windows-6.9.0.0-20160805-153323/a";

    /**
     * Returns the package path.
     * 
     * @return the package path
     * @throws IOException
     */
    public static String getPackagePath() throws IOException {
        // Outside debug the package path is the working directory. getCanonicalPath turns it into
        // an absolute path without "." or "..".
        return new File(isDebug() ? TEST_PACKAGE_PATH : ".").getCanonicalPath();
    }

    /**
     * Returns the environment path.
     * 
     * @return the environment path.
     * @throws IOException
     */
    public static String getEnvironmentPath() throws IOException {
        // Outside debug the environment is the parent of the working directory. For example, a
        // working directory /x/pkg gives /x.
        return new File(isDebug() ? TEST_ENVIRONMENT_PATH : "..").getCanonicalPath();
    }

    /**
     * Returns the tool path.
     * 
     * @return the tool path
     * @throws IOException
     */
    public static String getToolPath() throws IOException {
        // For example, an environment path /x gives /x/tool.
        return new File(getEnvironmentPath(), "tool").getCanonicalPath();
    }

    /**
     * Returns the toolset jar file names.
     * 
     * @return the toolset jar file names
     * @throws IOException
     */
    public static String[] getIgnoreJars() throws IOException {
        if (isDebug()) {
            return new String[] { "melrivex-toolset", "log4j-slf4j-impl" };
        }
        else {
            return new String[] { "melrivex-toolset" };
        }
    }

    private static boolean isDebug() {
        // Debug mode is on only when the working directory ends with "QS-203-toolset".
        return System.getProperty("user.dir").endsWith("QS-203-toolset");
    }
}
