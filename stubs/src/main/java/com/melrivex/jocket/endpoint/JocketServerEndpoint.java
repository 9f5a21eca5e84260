package com.melrivex.jocket.endpoint;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * marks a JocketEndpoint class and gives the path, relative to the web application, at which
 * JocketDeployer deploys it, e.g. "/jocket/inner"<br>
 * Replacement of the maker's library, written for this project.
 */
@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface JocketServerEndpoint {
	/**
	 * the WebSocket path of the endpoint, starting with "/"
	 */
	String value();
}
