/*
 * Copies the lines of a text file that contain a match of a regular expression into another file.
 * The arguments are the source file, the expression and the output file, in that order. Matching
 * lines are collected in memory, each ending in "\n", and written only after the whole source is
 * read.
 */
package com.melrivex.quicksilver.toolset.develop;

import com.melrivex.common.basic.constant.BasicExceptionCode;
import com.melrivex.common.basic.exception.SystemException;
import com.melrivex.common.basic.io.UnicodeReader;
import com.melrivex.common.basic.util.Closer;
import com.melrivex.common.basic.util.FileUtil;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The file row extractor utility.
 *
 */
public class FileRowExtractor {
    public static void main(String[] args) {
        String sourceFile = args[0];
        String expression = args[1];
        String outputFile = args[2];

        BufferedReader reader = null;
        // The pattern is compiled before the try, so an invalid expression fails before any file
        // is opened.
        Pattern pattern = Pattern.compile(expression);
        try {
            StringBuilder sb = new StringBuilder();
            reader = new BufferedReader(new UnicodeReader(new FileInputStream(sourceFile)));
            for (String line = reader.readLine(); line != null; line = reader.readLine()) {
                Matcher matcher = pattern.matcher(line);
                // find accepts a match anywhere in the line; the line need not match as a whole.
                if (matcher.find()) {
                    sb.append(line).append("\n");
                }
            }
            FileUtil.writeTextFile(outputFile, sb.toString());
        }
        catch (FileNotFoundException e) {
            throw new SystemException(BasicExceptionCode.FILE_NOT_FOUND, e);
        }
        catch (IOException e) {
            throw new SystemException(BasicExceptionCode.IO, e);
        }
        finally {
            Closer.close(reader);
        }
    }
}
