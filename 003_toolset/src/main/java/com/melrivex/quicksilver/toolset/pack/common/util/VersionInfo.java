/*
 * Holds current module versions and the merge dates recorded in history, both copied into private
 * maps with a null argument treated as empty, and answers whether a merge node was already
 * applied.
 */
package com.melrivex.quicksilver.toolset.pack.common.util;

import java.util.HashMap;
import java.util.Map;

public class VersionInfo {
    private Map<String, String> currentVersionMap;
    private Map<String, String> historyVersionMap;

    public VersionInfo(Map<String, String> currentVersionMap, Map<String, String> historyVersionMap) {
        this.currentVersionMap = new HashMap<>();
        this.historyVersionMap = new HashMap<>();

        if (currentVersionMap != null) {
            this.currentVersionMap.putAll(currentVersionMap);
        }

        if (historyVersionMap != null) {
            this.historyVersionMap.putAll(historyVersionMap);
        }
    }

    public String getCurrentVersion(String moduleName) {
        return currentVersionMap.get(moduleName);
    }

    public boolean isMerged(SqlMergeNode node) {
        String mergeDate = node.getMergeDate();
        String historyDate = historyVersionMap.get(node.getName());

        // True only when the node has a merge date equal to the history entry under its name; root
        // nodes, having no date, are never merged.
        return (mergeDate != null && mergeDate.equals(historyDate));
    }
}
