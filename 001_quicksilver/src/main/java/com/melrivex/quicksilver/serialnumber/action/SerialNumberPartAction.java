package com.melrivex.quicksilver.serialnumber.action;

import com.melrivex.quicksilver.base.action.EntityAction;
import com.melrivex.quicksilver.serialnumber.model.SerialNumberPartModel;

/**
 * Action interface of serial number part entity.
 * 
 */
public interface SerialNumberPartAction extends EntityAction<SerialNumberPartModel> {

}
