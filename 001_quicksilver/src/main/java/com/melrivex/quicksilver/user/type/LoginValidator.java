package com.melrivex.quicksilver.user.type;

import com.melrivex.quicksilver.base.type.ActionContext;

import java.util.UUID;

public interface LoginValidator {
	/**
	 * Validate authentication information in login request. If success, return user ID, else throw an exception.
	 */
	UUID validate(ActionContext ac);
}
