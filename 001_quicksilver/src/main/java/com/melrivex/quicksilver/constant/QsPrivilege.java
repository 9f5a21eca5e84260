/*
 * Twenty-three fixed privilege identifiers, each parsed by UUID.fromString once at class
 * initialization. A malformed literal would raise ExceptionInInitializerError on first use of the
 * class. Nine names end in _MANAGE and four end in _CONFIG. The rest name single actions or
 * scopes, such as the import and export entries, the two query entries and the two WORKITEM_READ
 * scopes.
 */
package com.melrivex.quicksilver.constant;

import java.util.UUID;

public class QsPrivilege {
    public static final UUID QUERYSCHEMA_PUBLIC_CONFIG = UUID.fromString("0c1d8f32-540a-4833-b701-57c8b5c973ea");
    public static final UUID QUERYSCHEMA_SQL_CONFIG = UUID.fromString("01efdb30-5102-4ace-a8c0-0d830a64ad90");
    public static final UUID HOMEPAGE_MANAGE = UUID.fromString("cc1a88e3-5da0-4bfb-a267-b8dc8d90b8f3");
    public static final UUID CHART_MANAGE = UUID.fromString("2b879e22-0f25-4236-942e-d5c909013814");
    public static final UUID CACHE_MANAGE = UUID.fromString("c6f7d7f2-63e3-4bd0-90c0-0f3cd0bf6e5d");
    public static final UUID PERFORMANCE_MONITOR = UUID.fromString("a4a2b801-6a85-4b25-8a48-15a2fa9067ec");
    /**
     * SQL_EXPORT is a separate identifier from EXCEL_EXPORT.
     */
    public static final UUID SQL_EXPORT = UUID.fromString("b91c6ca5-96bd-489e-b750-506eba79f524");
    public static final UUID PARAMETER_CONFIG = UUID.fromString("b57516e7-5ff5-46c3-90f9-896cebbbeac4");
    public static final UUID BILL_MANAGE = UUID.fromString("5c0d739e-7132-4be3-a6c5-533211eb5ebf");
    public static final UUID REPORT_MANAGE = UUID.fromString("00503a68-d6f9-4b02-95c3-365d03b7a11f");
    public static final UUID LOGINLOG_MANAGE = UUID.fromString("65d6ae59-9484-4a5e-be22-f1039ec7e966");
    public static final UUID MENU_CONFIG = UUID.fromString("399f40b6-269c-40a8-a25e-039ccad18c47");
    public static final UUID PRIVILEGE_DEFINE = UUID.fromString("6ecefd4c-735f-412d-a0bf-3dada860d900");
    public static final UUID SERIALNUMBER_MANAGE = UUID.fromString("ad2d2617-d238-440b-86ff-d7e2a1938589");
    public static final UUID UNIT_MANAGE = UUID.fromString("64d6f485-652f-4065-b66c-f1674e9e1bf4");
    public static final UUID WORKFLOW_DESIGN = UUID.fromString("1aa06038-fd28-4747-b32c-999995cdb8eb");
    public static final UUID EXCEL_IMPORT = UUID.fromString("154fced9-471f-44a2-b08f-f6b6905b057b");
    public static final UUID EXCEL_EXPORT = UUID.fromString("e6566429-7f28-47ba-aef1-d2660ae4b97e");
    public static final UUID EQUAL_QUERY = UUID.fromString("f313d2ac-7783-4f0d-8de7-c0d0b2389c9b");
    public static final UUID EXTRA_QUERY = UUID.fromString("39d782c6-0e10-4609-b77b-9a3d74cb2521");
    public static final UUID APPLICATION_MANAGE = UUID.fromString("82cd4733-c3a1-4343-8097-a0b7004d6e37");
    /**
     * The two WORKITEM_READ entries are distinct identifiers, and nothing here ranks ALL above
     * DEPARTMENT.
     */
    public static final UUID WORKITEM_READ_ALL = UUID.fromString("c210f353-d996-47ef-9b67-3febb14ff7c6");
    public static final UUID WORKITEM_READ_DEPARTMENT = UUID.fromString("53bbfb07-84e0-4ce1-9038-dfa432bdd46b");

    public QsPrivilege() {
    }
}
