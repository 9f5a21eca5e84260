package com.melrivex.jocket.endpoint;

import com.melrivex.jocket.util.JocketException;

import java.util.LinkedHashMap;
import java.util.Map;

import javax.websocket.DeploymentException;
import javax.websocket.server.ServerContainer;
import javax.websocket.server.ServerEndpointConfig;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * deploys JocketEndpoint classes at the paths of their JocketServerEndpoint annotation: each path
 * becomes a javax.websocket endpoint (JocketWebSocketEndpoint) on the container's ServerContainer
 * when JocketService starts, or at once when it has started<br>
 * Replacement of the maker's library, written for this project.
 */
public class JocketDeployer {
	private static final Logger logger = LoggerFactory.getLogger(JocketDeployer.class);
	private static final Map<String, Class<? extends JocketEndpoint>> endpoints = new LinkedHashMap<>();
	private static ServerContainer container;

	/**
	 * deploy the endpoint classes (fully qualified names, loaded with the web application's class
	 * loader); a class that can't be loaded, is no JocketEndpoint, has no annotation or takes a path
	 * already taken by another class fails the whole call with JocketException
	 */
	public static synchronized void deploy(String... classNames) throws JocketException {
		Map<String, Class<? extends JocketEndpoint>> found = new LinkedHashMap<>();
		for (String className : classNames) {
			Class<? extends JocketEndpoint> endpointClass = load(className.trim());
			String path = endpointClass.getAnnotation(JocketServerEndpoint.class).value();
			Class<?> other = found.containsKey(path) ? found.get(path) : endpoints.get(path);
			if (other != null && other != endpointClass) {
				throw new JocketException("Jocket path " + path + " is taken by both " + other.getName()
						+ " and " + className + ".");
			}
			found.put(path, endpointClass);
		}
		for (Map.Entry<String, Class<? extends JocketEndpoint>> entry : found.entrySet()) {
			if (endpoints.put(entry.getKey(), entry.getValue()) == null && container != null) {
				register(entry.getKey(), entry.getValue());
			}
		}
	}

	/**
	 * put every endpoint deployed so far on the container; called by JocketService.start
	 */
	public static synchronized void start(ServerContainer serverContainer) throws JocketException {
		container = serverContainer;
		for (Map.Entry<String, Class<? extends JocketEndpoint>> entry : endpoints.entrySet()) {
			register(entry.getKey(), entry.getValue());
		}
	}

	private static Class<? extends JocketEndpoint> load(String className) {
		ClassLoader loader = Thread.currentThread().getContextClassLoader();
		if (loader == null) {
			loader = JocketDeployer.class.getClassLoader();
		}
		Class<?> c;
		try {
			c = Class.forName(className, true, loader);
		} catch (ClassNotFoundException | LinkageError e) {
			throw new JocketException("Cannot load Jocket endpoint class " + className + ".", e);
		}
		if (!JocketEndpoint.class.isAssignableFrom(c)) {
			throw new JocketException(className + " does not implement " + JocketEndpoint.class.getName() + ".");
		}
		if (!c.isAnnotationPresent(JocketServerEndpoint.class)) {
			throw new JocketException(className + " has no @" + JocketServerEndpoint.class.getSimpleName() + ".");
		}
		return c.asSubclass(JocketEndpoint.class);
	}

	private static void register(String path, Class<? extends JocketEndpoint> endpointClass) {
		ServerEndpointConfig config = ServerEndpointConfig.Builder.create(JocketWebSocketEndpoint.class, path)
				.configurator(new JocketHandshakeConfigurator()).build();
		config.getUserProperties().put(JocketWebSocketEndpoint.ENDPOINT_CLASS, endpointClass);
		try {
			container.addEndpoint(config);
		} catch (DeploymentException | RuntimeException e) {
			throw new JocketException("Cannot deploy Jocket endpoint " + endpointClass.getName() + " at " + path + ".", e);
		}
		logger.info("Jocket endpoint {} deployed at {}.", endpointClass.getName(), path);
	}
}
