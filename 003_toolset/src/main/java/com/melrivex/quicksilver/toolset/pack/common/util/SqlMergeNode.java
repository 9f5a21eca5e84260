/*
 * Tree node grouping SQL script files by data source id, with child nodes for nested merges. A
 * node without a merge date counts as the root; VersionInfo.isMerged compares a node's name and
 * merge date against recorded history.
 */
package com.melrivex.quicksilver.toolset.pack.common.util;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SqlMergeNode {
    private String name;
    private String mergeDate;
    private List<SqlMergeNode> children;
    private Map<String, List<File>> sqlMap;

    public SqlMergeNode() {
        children = new ArrayList<>();
        sqlMap = new HashMap<>();
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isRoot() {
        return (mergeDate == null);
    }

    public String getMergeDate() {
        return mergeDate;
    }

    public void setMergeDate(String mergeDate) {
        this.mergeDate = mergeDate;
    }

    public List<SqlMergeNode> getChildren() {
        return children;
    }

    public void setChildren(List<SqlMergeNode> children) {
        this.children = children;
    }

    public Map<String, List<File>> getSqlMap() {
        return sqlMap;
    }

    public void setSqlMap(Map<String, List<File>> sqlMap) {
        this.sqlMap = sqlMap;
    }

    /**
     * Appends to the list for that data source, creating it on first use, so files keep insertion
     * order.
     */
    public void addSqlFile(String datasource, File file) {
        if (!sqlMap.containsKey(datasource)) {
            sqlMap.put(datasource, new ArrayList<>());
        }
        sqlMap.get(datasource).add(file);
    }

    /**
     * Replaces any existing list for the data source rather than appending, and stores the
     * caller's list itself, so later addSqlFile calls modify that list.
     */
    public void addSqlFiles(String datasource, List<File> files) {
        sqlMap.put(datasource, files);
    }

    public void addChild(SqlMergeNode child) {
        children.add(child);
    }
}
