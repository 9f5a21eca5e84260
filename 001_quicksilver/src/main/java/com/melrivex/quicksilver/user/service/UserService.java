/*
 * Declares user-account operations on top of the generic EntityService: lookup by login name with
 * or without a password, bulk enabling, password change, reset by key, and a password check. It
 * also covers building user pick lists as JSON, resolving picked items to ids, setting a guard
 * flag and setting the caller's avatar.
 */
package com.melrivex.quicksilver.user.service;

import com.melrivex.quicksilver.base.service.EntityService;
import com.melrivex.quicksilver.base.type.ServiceContext;
import com.melrivex.quicksilver.unit.util.PlaceHolderContext;
import com.melrivex.quicksilver.user.model.UserModel;

import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

public interface UserService extends EntityService<UserModel> {
	public UserModel getItem(ServiceContext sc, String loginName);
	public UserModel getItem(ServiceContext sc, String loginName, String password);
	public void setEnabled(ServiceContext sc, UUID[] userIds, boolean enabled);
	/**
	 * Unlike the other methods here, it takes no ServiceContext.
	 */
	public void sendPasswordResetEmail(String loginName, String email);
	public void modifyPassword(ServiceContext sc, UUID userId, String oldPassword, String newPassword);
	public boolean isPasswordResetKeyValid(ServiceContext sc, String loginName, String passwordResetKey);	
	public void resetPassword(ServiceContext sc, String loginName, String passwordResetKey, String newPassword);
	public JSONObject checkPassword(ServiceContext sc);
	public JSONObject getUserPickListJson(ServiceContext sc, UUID unitId, boolean isWorkflow, JSONArray items);
	public JSONObject getUserPickJson(ServiceContext sc, UUID unitId, boolean isWorkflow, String type, String value);
	/**
	 * Resolves JSON pick items into user ids, given a PlaceHolderContext plus unit, entity and
	 * process ids.
	 */
	public UUID[] getPickedUserIds(ServiceContext sc, PlaceHolderContext phc, JSONArray items, UUID unitId, UUID entityId, UUID processId);
	public void setOnGuard(ServiceContext sc, UUID userId, boolean onGuard);
	public void setMyAvatar(ServiceContext sc, UUID pictureId);
}
