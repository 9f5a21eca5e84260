/*
 * Entity event codes as plain strings. The first twelve values repeat QsBusinessLogCode's strings
 * exactly. EXPORT, VIEW_CHART, VIEW_REPORT and PRIVILEGE_FAILURE appear only here.
 */
package com.melrivex.quicksilver.constant;

public class QsEntityEventCode {
    public static final String VIEW = "View";
    public static final String CREATE = "Create";
    public static final String UPDATE = "Update";
    public static final String DELETE = "Delete";
    public static final String REVISE = "Revise";
    public static final String ASSIGN = "Assign";
    public static final String EXECUTE = "Execute";
    public static final String DISCARD = "Discard";
    public static final String FINISH = "Finish";
    public static final String SUBMIT = "Submit";
    public static final String SUBMIT_EXECUTE = "SubmitExecute";
    public static final String SUBMIT_FINISH = "SubmitFinish";
    public static final String EXPORT = "Export";
    /**
     * VIEW_CHART and VIEW_REPORT are distinct strings from VIEW, so a match on VIEW does not cover
     * them.
     */
    public static final String VIEW_CHART = "ViewChart";
    public static final String VIEW_REPORT = "ViewReport";
    public static final String PRIVILEGE_FAILURE = "PrivilegeFailure";

    public QsEntityEventCode() {
    }
}
