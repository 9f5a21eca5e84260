/*
 * Carries the language for data-access calls. A per-thread instance can be bound with
 * setThreadInstance, and getThreadInstance returns null until it is. A single shared en-us
 * instance serves callers that have none.
 */
package com.melrivex.quicksilver.base.type;

public class DaoContext extends BaseContext {
    private static ThreadLocal<DaoContext> threadInstance = new ThreadLocal<DaoContext>();
    private static final DaoContext defaultInstance = new DaoContext("en-us");

    private String language = null;

    public DaoContext(String language) {
        this.language = language;
    }

    public static DaoContext getDefaultInstance() {
        return defaultInstance;
    }

    public String getLanguage() {
        return language;
    }

    public static DaoContext getThreadInstance() {
        return threadInstance.get();
    }

    public static void setThreadInstance(DaoContext dc) {
        threadInstance.set(dc);
    }

}
