/*
 * Names the execution types ExecutionMonitor keys listeners, serials and statistics by; each also
 * ends its listener's logger name.
 */
package com.melrivex.quicksilver.monitor.tool;

/**
 * The execute types in Quick Silver.
 */
public class ExecutionTypes {

	public static final String API = "Api";
	public static final String ACTION = "Action";
	public static final String SERVICE = "Service";
	public static final String DAO = "Dao";
	public static final String TRANSACTION = "Transaction";
	public static final String SQL = "Sql";
	
}
