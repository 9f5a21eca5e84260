package com.melrivex.quicksilver.user.type;

import com.melrivex.quicksilver.user.model.OnlineUserModel;

/**
 * When delete online user, execute the callback method of listener.
 */
public interface OnlineUserRemoveListener {
	/**
	 * @param user Online user model
	 * @param action Force logout by administrator, or logout by user self.
	 */
	void onRemove(OnlineUserModel user, String action);
}
