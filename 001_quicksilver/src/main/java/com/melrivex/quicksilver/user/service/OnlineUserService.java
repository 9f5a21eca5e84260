/*
 * Declares the tracking of logged-in users keyed by servlet HttpSession. It covers login and
 * logout, per-session lookup and online checks, forced removal by user id, access-time refresh,
 * periodic session checks and session lifecycle event hooks. Listeners can be registered to
 * observe removals.
 */
package com.melrivex.quicksilver.user.service;

import com.melrivex.quicksilver.base.service.EntityService;
import com.melrivex.quicksilver.base.type.ServiceContext;
import com.melrivex.quicksilver.user.model.OnlineUserModel;
import com.melrivex.quicksilver.user.type.LoginOptions;
import com.melrivex.quicksilver.user.type.OnlineUserRemoveListener;

import java.util.UUID;

import javax.servlet.http.HttpSession;

public interface OnlineUserService extends EntityService<OnlineUserModel> {
	/**
	 * Takes a ServiceContext like the other state-changing calls, unlike getItem, isOnline and
	 * refreshLastAccessTime, which take only the session.
	 */
	public void initialize(ServiceContext sc);
	public OnlineUserModel getItem(HttpSession httpSession);
	public boolean isOnline(HttpSession httpSession);
	public void login(LoginOptions loginOptions);
	public void logout(ServiceContext sc, HttpSession httpSession);
	public void kickOut(ServiceContext sc, UUID[] userIds);
	public void refreshLastAccessTime(HttpSession httpSession);
	public void checkSessions(ServiceContext sc);
	public void processSessionCreatedEvent(ServiceContext sc, HttpSession httpSession);
	public void processSessionDestoryedEvent(ServiceContext sc, HttpSession httpSession);
	public void addOnlineUserRemoveListener(ServiceContext sc, OnlineUserRemoveListener onlineUserRemoveListener);
	
	/**
	 * The deprecated methods below take raw credentials or ids instead of a LoginOptions bundle,
	 * and no ServiceContext.
	 */
	@Deprecated
	public UUID getUserId(String loginName, String password);
	
	@Deprecated
	public void login(HttpSession session, String ipAddress, UUID userId, String language);
	
	@Deprecated
	public void login(HttpSession session, String ipAddress, String loginName, String password, String language);
}
