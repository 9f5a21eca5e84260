package com.melrivex.quicksilver.it;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.webapp.WebAppContext;

/**
 * One node of a Quicksilver cluster for ClusterJobsTest, run in a JVM of its own (the application
 * keeps static state): the web application in an embedded Jetty 9.4 as QsTestEnvironment starts
 * it, on the home copy and port given as arguments (home, port).
 */
public class ClusterNodeMain {

	/** Starts the node and serves until the process is ended. */
	public static void main(String[] args) throws Exception {
		System.setProperty("jetty.home", args[0] + "/jetty");
		System.setProperty("jetty.http.port", args[1]);
		System.setProperty("org.hyperic.sigar.path", QsTestEnvironment.ROOT.resolve("001_quicksilver/target/sigar").toString());
		Server server = new Server(Integer.parseInt(args[1]));
		WebAppContext context = new WebAppContext(QsTestEnvironment.ROOT.resolve("001_quicksilver/src/main/webapp").toString(),
				"/quicksilver");
		context.setAttribute("org.eclipse.jetty.server.webapp.ContainerIncludeJarPattern",
				".*/quicksilver-[^/]*\\.jar$|.*/001_quicksilver/target/classes/?$|.*/apache-jsp-[^/]*\\.jar$"
						+ "|.*/javax-websocket-server-impl-[^/]*\\.jar$");
		context.setThrowUnavailableOnStartupException(true);
		org.eclipse.jetty.webapp.Configuration.ClassList.setServerDefault(server).addBefore(
				"org.eclipse.jetty.webapp.JettyWebXmlConfiguration", "org.eclipse.jetty.annotations.AnnotationConfiguration");
		server.setHandler(context);
		server.start();
		System.out.println("QS-NODE-STARTED");
		server.join();
	}
}
