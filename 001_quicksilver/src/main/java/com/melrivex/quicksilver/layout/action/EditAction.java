/*
 * Declares the edit-page entity action, adding two calls that read and change which slave pages an
 * edit shows, with a mobile flag.
 */
package com.melrivex.quicksilver.layout.action;

import com.melrivex.quicksilver.base.action.EntityAction;
import com.melrivex.quicksilver.base.type.ActionContext;
import com.melrivex.quicksilver.base.type.DataResult;
import com.melrivex.quicksilver.layout.model.EditModel;

/**
 * Edit
 *
 */

public interface EditAction extends EntityAction<EditModel> {

	DataResult getSlavePages(ActionContext ac);

	DataResult setVisibleSlavePages(ActionContext ac);
}
