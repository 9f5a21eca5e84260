/*
 * Eighteen fixed dictionary identifiers, each parsed by UUID.fromString once when the class
 * initializes. A malformed literal would abort initialization with ExceptionInInitializerError,
 * and later uses of the class would then fail with NoClassDefFoundError. The fields are final and
 * UUID is immutable, so each constant keeps one value for the life of the class.
 */
package com.melrivex.quicksilver.constant;

import java.util.UUID;

public class QsDictionary {
    /**
     * Entries are grouped by name prefix: three PUBLIC_ ones first, five WF_ ones last, and ten
     * others in between.
     */
    public static final UUID PUBLIC_STATUS = UUID.fromString("ed70d9bf-e4a2-4d99-a490-4cdb80d62bf6");
    public static final UUID PUBLIC_GENDER = UUID.fromString("e1f9a94e-c224-42eb-a90f-a8a151a65a34");
    public static final UUID PUBLIC_DUTY = UUID.fromString("0f222a4d-bb5e-4b52-91dd-578601657f0a");
    public static final UUID CLIENT_THEME = UUID.fromString("0c5dc042-d95c-469d-b3e6-84fd1433b39e");
    public static final UUID DATASOURCE = UUID.fromString("dc665e3e-6e3a-4283-becb-4cbd65194d58");
    public static final UUID FIELD_ROLE_CONTROL = UUID.fromString("db32def9-383e-43fe-918a-ab2e793462a9");
    public static final UUID LIST_FIELD_ALIGN = UUID.fromString("799557e9-1b71-496d-91b2-9814c977f0ca");
    public static final UUID QUERYFORM_CHECKBOX = UUID.fromString("511c8a8c-a095-46b8-9d30-c7d0d33606cc");
    public static final UUID SHORTMESSAGE_STATUS = UUID.fromString("7de137a4-98ad-43cd-bec9-6655bbfdf8eb");
    public static final UUID SPECIALPATH_MATCH_MODE = UUID.fromString("126ccc09-61b3-45f3-b7c1-5ec349c5f3ee");
    public static final UUID TOOLITEM_HANDLE_TYPE = UUID.fromString("d6c148ee-b6ea-4dbf-a892-fb69ac9639ab");
    public static final UUID TOOLSUBITEM_EXPAND_MODE = UUID.fromString("1725c091-b54c-4d66-b5e2-683fdf8cb017");
    public static final UUID USER_PICK_TYPE = UUID.fromString("b3510b90-488a-478d-a3de-900a4bf995f5");
    public static final UUID WF_PARTICIPANT_LIST_TYPE = UUID.fromString("a198448e-1719-429c-9393-c198b02e1217");
    public static final UUID WF_RELEVANTDATA_TYPE = UUID.fromString("e52a9e5d-277f-4eb3-9053-d783dd13d96e");
    public static final UUID WF_NODE_BUTTON_TYPE = UUID.fromString("954c9961-fdac-4813-b3b0-c2f70d0dba3e");
    public static final UUID WF_PROCESS_LOG_OPERATION = UUID.fromString("5a67ba6c-4282-4c1a-a52d-0cb54c50fc7e");
    public static final UUID WF_WORKITEM_RESULT = UUID.fromString("bbb93944-7973-408b-a8fe-c948daf0356c");

    public QsDictionary() {
    }
}
