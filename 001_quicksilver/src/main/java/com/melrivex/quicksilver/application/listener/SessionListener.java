/*
 * Forwards servlet session creation and destruction events to the online-user service. Before each
 * call it binds the default service context to the current thread.
 */
package com.melrivex.quicksilver.application.listener;

import com.melrivex.quicksilver.base.type.ServiceContext;
import com.melrivex.quicksilver.user.OnlineUserHome;

import javax.servlet.http.HttpSessionEvent;
import javax.servlet.http.HttpSessionListener;

/**
 * session listener
 */
public class SessionListener implements HttpSessionListener {

	@Override
	public void sessionCreated(HttpSessionEvent event) {
		// A default context is bound for every event, so the service call always runs with a
		// thread instance set.
		ServiceContext sc = ServiceContext.getDefaultInstance();
		ServiceContext.setThreadInstance(sc);
		OnlineUserHome.getService().processSessionCreatedEvent(sc, event.getSession());
	}

	@Override
	public void sessionDestroyed(HttpSessionEvent event) {
		ServiceContext sc = ServiceContext.getDefaultInstance();
		ServiceContext.setThreadInstance(sc);
		OnlineUserHome.getService().processSessionDestoryedEvent(sc, event.getSession());
	}

}
