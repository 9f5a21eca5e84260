package com.melrivex.quicksilver.toolset.common.util;

/**
 * The starter utility.
 *
 */
public class StarterUtil {
    /**
     * Writer and reader both use this prefix, so changing it changes what isStop recognizes.
     */
    private static String prefix = "[qs-toolset-exit] ";

    /**
     * Prints a stop flag with the given exit code.
     * 
     * @param exitCode the exit code
     */
    public static void stop(int exitCode) {
        // Writes a single line such as "[qs-toolset-exit] 3" to stderr.
        System.err.println(prefix + exitCode);
    }

    /**
     * Returns whether the given message is a stop flag.
     * 
     * @param message the message
     * @return whether the given message is a stop flag
     */
    public static boolean isStop(String message) {
        return message.startsWith(prefix);
    }

    /**
     * Returns exit code in the given stop flag.
     * 
     * @param message the stop flag
     * @return exit code in the stop flag
     */
    public static int getExitCode(String message) {
        // For example, "[qs-toolset-exit] 3" gives 3. Any text after the number throws
        // NumberFormatException.
        return Integer.parseInt(message.substring(prefix.length()));
    }
}
