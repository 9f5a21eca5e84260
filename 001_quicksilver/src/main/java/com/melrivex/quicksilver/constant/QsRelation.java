/*
 * Four fixed relation identifiers in mirrored name pairs: CHART_ROLE with ROLE_CHART, and
 * USER_ROLE with ROLE_USER. Each pair has two distinct UUIDs.
 */
package com.melrivex.quicksilver.constant;

import java.util.UUID;

public class QsRelation {
    public static final UUID CHART_ROLE = UUID.fromString("07261fd0-33d4-4f4e-8858-bb4757977d58");
    public static final UUID ROLE_CHART = UUID.fromString("5d7dd3a4-e2ef-405f-8f21-f7c8b118027b");
    public static final UUID USER_ROLE = UUID.fromString("0575f9c6-0a5e-465c-874e-7e421a79bde4");
    public static final UUID ROLE_USER = UUID.fromString("1440aab6-5771-4312-a9e9-97324496e5a0");

    public QsRelation() {
    }
}
