/*
 * Third-party certification actions, adding nothing to those of BaseAction.
 */
package com.melrivex.quicksilver.user.action;

import com.melrivex.quicksilver.base.action.BaseAction;

public interface ThirdPartyCertificationAction extends BaseAction {

}
