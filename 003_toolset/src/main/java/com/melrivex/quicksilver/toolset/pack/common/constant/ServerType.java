/*
 * Two public string constants for server type names, and nothing else.
 */
package com.melrivex.quicksilver.toolset.pack.common.constant;

public class ServerType {
	public static final String TOMCAT = "Tomcat";
	public static final String WILDFLY = "WildFly";
}
