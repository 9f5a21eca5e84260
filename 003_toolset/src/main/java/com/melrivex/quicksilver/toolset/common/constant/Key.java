/*
 * Holds string keys under an Ets.Install or Ets.Upgrade prefix, naming install and upgrade
 * settings kept in a shared context, such as ports, server type and directory, deploy mode and the
 * upgrade war path.
 */
package com.melrivex.quicksilver.toolset.common.constant;

/**
 * 上下文Key
 */
public class Key {
	// install
	public static final String INSTALL_PORT_HTTP = "Ets.Install.HttpPort";
	/**
	 * The stored key is each constant's value, not its field name, so renaming a field leaves
	 * existing context entries readable.
	 */
	public static final String INSTALL_PORT_HTTPS = "Ets.Install.HttpsPort";
	public static final String INSTALL_PORT_AJP = "Ets.Install.AjpPort";
	public static final String INSTALL_APP_NAME = "Ets.Install.AppName";
	public static final String INSTALL_SERVER_TYPE = "Ets.Install.ServerType";
	public static final String INSTALL_SERVER_VERSION = "Ets.Install.ServerVersion";
	public static final String INSTALL_SERVER_DIRECTORY = "Ets.Install.ServerDirectory";
	public static final String INSTALL_DEPLOY_MODE = "Ets.Install.DeployMode";
	public static final String INSTALL_REPORT_SOLUTION = "Ets.Install.ReportSolution";
	public static final String INSTALL_BIND_SOLR = "Ets.Install.BindSolr";
	public static final String INSTALL_PATH = "Ets.Install.Path";
	
	// upgrade
	public static final String UPGRADE_WAR_PATH = "Ets.Upgrade.WarPath";
}
