/*
 * Loads one SQL script eagerly: the constructor reads the file, substitutes keyed parameters into
 * the text and splits the result into individual statements.
 */
package com.melrivex.quicksilver.toolset.pack.common.util;

import com.melrivex.common.basic.util.FileUtil;
import com.melrivex.common.basic.util.SqlUtil;
import com.melrivex.common.basic.util.StringUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class SqlFile {
    private File file;
    private List<String> statements;
    private String text;

    public SqlFile(File file, Map<String, String> parameters) {
        this.file = file;
        statements = new ArrayList<>();

        text = FileUtil.readTextFile(file);
        // Substitution runs before splitting so parameter values end up inside the statements,
        // while text keeps the raw unsubstituted content.
        String replacedText = StringUtil.formatByKey(text, parameters);
        for (String sql : SqlUtil.splitStatements(replacedText)) {
            statements.add(sql);
        }
    }

    public File getFile() {
        return file;
    }

    public String getText() {
        return text;
    }

    public List<String> getStatements() {
        return statements;
    }
}
