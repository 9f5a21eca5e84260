/*
 * Compares two directory trees by relative path and writes a text report of what disappeared and
 * what appeared. main parses the options, stores the optional regular expression in the static
 * pattern field, and then lists both trees through fillFileNames. subtract writes the paths found
 * only in the old tree under "Delete:" and those found only in the new tree under "Add:". pattern
 * must be set before the listings start, because fillFileNames reads it for every entry.
 */
package com.melrivex.quicksilver.toolset.develop;

import com.melrivex.common.basic.util.FileUtil;
import com.melrivex.quicksilver.toolset.common.util.CmdUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.commons.cli.BasicParser;
import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.CommandLineParser;
import org.apache.commons.cli.OptionBuilder;
import org.apache.commons.cli.Options;
import org.apache.commons.cli.ParseException;

/**
 * The directory differentiator utility.
 *
 */
public class DirectoryDiff {
    /**
     * Shared by main and the recursive listing; null keeps every path.
     */
    private static String pattern;

    public static void main(String[] args) throws ParseException {
        Options options = new Options();
        OptionBuilder.hasArg();
        OptionBuilder.isRequired();
        OptionBuilder.withArgName("OLD");
        OptionBuilder.withDescription("the old directory");
        options.addOption(OptionBuilder.create("old"));
        OptionBuilder.hasArg();
        OptionBuilder.isRequired();
        OptionBuilder.withArgName("NEW");
        OptionBuilder.withDescription("the new directory");
        options.addOption(OptionBuilder.create("new"));
        OptionBuilder.hasArg();
        OptionBuilder.withArgName("PATTERN");
        OptionBuilder.withDescription("the file pattern (regular expression)");
        options.addOption(OptionBuilder.create("pattern"));
        OptionBuilder.hasArg();
        OptionBuilder.withArgName("OUTPUT");
        OptionBuilder.withDescription("the output file");
        options.addOption(OptionBuilder.create("output"));
        OptionBuilder.hasArg();
        OptionBuilder.withArgName("INCLUDE DIRECORY");
        OptionBuilder.withDescription("whether include direcrtory change or not");
        options.addOption(OptionBuilder.create("incdir"));

        // A lone "?" prints the help before parsing, because parsing would fail without the
        // required old and new options.
        if (args.length == 1 && "?".equals(args[0])) {
            CmdUtil.printHelp("importcmd", options);
            return;
        }

        CommandLineParser parser = new BasicParser();
        CommandLine cmd = parser.parse(options, args);

        String oldDir = cmd.getOptionValue("old");
        String newDir = cmd.getOptionValue("new");
        String output = cmd.getOptionValue("output", "DirectoryDiff.txt");
        // Only "true", in any letter case, turns on directory entries; any other value leaves them
        // off.
        boolean includeDir = Boolean.parseBoolean(cmd.getOptionValue("incdir", "false"));
        pattern = cmd.getOptionValue("pattern", null);

        System.out.println("oldDir: " + oldDir);
        System.out.println("newDir: " + newDir);
        System.out.println("pattern: " + pattern);
        System.out.println("includeDir: " + includeDir);
        System.out.println("output: " + output);

        // A root that does not exist gives an empty list, so every path in the other tree is
        // reported.
        List<String> list1 = fillFileNames(new File(oldDir), includeDir, -1, null);
        List<String> list2 = fillFileNames(new File(newDir), includeDir, -1, null);

        StringBuilder sb = new StringBuilder();
        sb.append("Delete:\n\n");
        subtract(list1, list2, sb);
        sb.append("\nAdd:\n\n");
        subtract(list2, list1, sb);

        FileUtil.writeTextFile(output, sb.toString());
    }

    /**
     * Writes each entry of list1 that is absent from list2, in list1's order; the set avoids
     * rescanning list2 for every entry.
     */
    private static void subtract(List<String> list1, List<String> list2, StringBuilder sb) {
        Set<String> set = new HashSet<>(list2);
        for (String item : list1) {
            if (!set.contains(item)) {
                sb.append(item).append("\n");
            }
        }
    }

    private static List<String> fillFileNames(File dir, boolean includeDir, int fileNameStartIndex,
            List<String> list) {
        if (list == null) {
            list = new ArrayList<String>();
        }
        if (!dir.exists()) {
            return list;
        }
        if (fileNameStartIndex == -1) {
            // The +1 also drops the separator after the root: for root /data/a (length 7) the
            // start index is 8, so /data/a/x/y.txt becomes x/y.txt. Both trees yield paths in this
            // root-relative form, which is what lets subtract match them.
            fileNameStartIndex = dir.getAbsolutePath().length() + 1;
        }
        File[] files = dir.listFiles();
        if (files == null) {
            return list;
        }

        // sort files before directories, then by name
        Arrays.sort(files, new Comparator<File>() {
            public int compare(File a, File b) {
                if (a.isFile() != b.isFile()) {
                    return a.isFile() ? -1 : 1;
                }
                else {
                    return a.getName().compareTo(b.getName());
                }
            }
        });

        for (File file : files) {
            if (file.isFile() || includeDir) {
                // Backslashes become forward slashes, so a path reads the same whichever separator
                // the platform uses.
                String fileName = file.getAbsolutePath().substring(fileNameStartIndex)
                        .replaceAll("\\\\", "/");
                // String.matches requires the pattern to match the whole relative path, not just
                // part of it.
                if (pattern == null || fileName.matches(pattern)) {
                    list.add(fileName);
                }
            }

            // Subdirectories are always searched, even when their own entry was skipped or
            // filtered out.
            if (file.isDirectory()) {
                fillFileNames(file, includeDir, fileNameStartIndex, list);
            }
        }
        return list;
    }
}
