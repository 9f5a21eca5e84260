/*
 * Cache region name "system" and key "batchIndexBuilding", held as constants.
 */
package com.melrivex.quicksilver.constant;

public class QsCache {
    public static final String REGION_SYSTEM = "system";
    public static final String KEY_BATCH_INDEX_BUILDING = "batchIndexBuilding";

    public QsCache() {
    }
}
