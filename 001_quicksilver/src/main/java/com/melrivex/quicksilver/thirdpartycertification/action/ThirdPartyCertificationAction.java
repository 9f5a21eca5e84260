package com.melrivex.quicksilver.thirdpartycertification.action;

import com.melrivex.quicksilver.base.action.BaseAction;

/**
 * Action interface for third-party certification.
 * 
 */
public interface ThirdPartyCertificationAction extends BaseAction {

}
