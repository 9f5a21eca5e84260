/*
 * Concrete third-party certification action with no members of its own.
 */
package com.melrivex.quicksilver.user.action.impl;

import com.melrivex.quicksilver.base.action.impl.BaseActionImpl;
import com.melrivex.quicksilver.user.action.ThirdPartyCertificationAction;

public class ThirdPartyCertificationActionImpl extends BaseActionImpl implements ThirdPartyCertificationAction {

}
