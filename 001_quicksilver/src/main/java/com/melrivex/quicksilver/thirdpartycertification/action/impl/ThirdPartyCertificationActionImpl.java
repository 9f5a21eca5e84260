package com.melrivex.quicksilver.thirdpartycertification.action.impl;

import com.melrivex.quicksilver.base.action.impl.BaseActionImpl;
import com.melrivex.quicksilver.thirdpartycertification.action.ThirdPartyCertificationAction;

/**
 * Implementation class of ThirdPartyCertificationAction
 * 
 */
public class ThirdPartyCertificationActionImpl extends BaseActionImpl implements ThirdPartyCertificationAction {

}
