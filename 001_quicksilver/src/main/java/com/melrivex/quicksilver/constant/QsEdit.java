/*
 * Seven fixed UUID identifiers in two name groups: three CHART_ entries and four HOMEPAGE_ITEM_
 * entries. Each is parsed once at class initialization, and a malformed literal would fail that
 * initialization.
 */
package com.melrivex.quicksilver.constant;

import java.util.UUID;

public class QsEdit {
    public static final UUID CHART_STANDARD = UUID.fromString("54ba42a7-e200-486d-aceb-672598dbd92f");
    public static final UUID CHART_SPECIAL = UUID.fromString("15045e7d-7030-43a7-95ae-90095556ed2a");
    public static final UUID CHART_PRIVATE = UUID.fromString("a46b22eb-9d2a-41a2-8982-282d50304e8f");
    public static final UUID HOMEPAGE_ITEM_QUERY = UUID.fromString("9cc262fe-70e4-420e-9be9-6a74f63f412c");
    public static final UUID HOMEPAGE_ITEM_CHART = UUID.fromString("f6f4ec41-5e7d-41f0-8872-8f22fe55a581");
    public static final UUID HOMEPAGE_ITEM_REPORT = UUID.fromString("c3470bbc-1381-4038-9b7f-323abee59825");
    public static final UUID HOMEPAGE_ITEM_OTHER = UUID.fromString("224aa0c8-3461-4bd7-9fd6-3283cdbc9867");

    public QsEdit() {
    }
}
