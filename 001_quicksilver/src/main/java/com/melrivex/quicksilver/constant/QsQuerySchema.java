/*
 * Holds one fixed UUID, WORKITEM_TODO, parsed once at class initialization.
 */
package com.melrivex.quicksilver.constant;

import java.util.UUID;

public class QsQuerySchema {
    public static final UUID WORKITEM_TODO = UUID.fromString("d6a812ef-c2f5-4bc3-8571-eb2e77f1906f");

    public QsQuerySchema() {
    }
}
