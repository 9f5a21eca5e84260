/*
 * Entity actions for ScriptModel, with no operations of their own.
 */
package com.melrivex.quicksilver.page.action;

import com.melrivex.quicksilver.base.action.EntityAction;
import com.melrivex.quicksilver.page.model.ScriptModel;

public interface ScriptAction extends EntityAction<ScriptModel> {

}
