/*
 * Four fixed notice identifiers, each parsed from a literal by UUID.fromString once at class
 * initialization, so every use sees the same UUID instance.
 */
package com.melrivex.quicksilver.constant;

import java.util.UUID;

public class QsNotice {
    public static final UUID PROCESS_FINISH = UUID.fromString("5da6c6f9-053d-4bb6-a554-bdce5df5e029");
    public static final UUID PROCESS_TERMINATE = UUID.fromString("649a7798-4ca8-4f2c-a902-72560f9e23bb");
    public static final UUID WORKITEM_CREATE = UUID.fromString("4bac11b3-6779-4cdc-992d-fd843634f9f8");
    public static final UUID PASSWORD_ERROR = UUID.fromString("63b74cc0-47e0-451a-a51c-4abe3950a585");

    public QsNotice() {
    }
}
