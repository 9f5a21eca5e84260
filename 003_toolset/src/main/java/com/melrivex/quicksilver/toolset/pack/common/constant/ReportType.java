/*
 * Two public string constants for report type names, and nothing else.
 */
package com.melrivex.quicksilver.toolset.pack.common.constant;

public class ReportType {
	public static final String BIRT = "BIRT";
	public static final String FINE_REPORT = "FineReport";
}
