/*
 * Declares the serial number actions beyond the generic entity ones: listing a unit's text fields,
 * turning a serial number on or off, and producing a sample serial number.
 */
package com.melrivex.quicksilver.serialnumber.action;

import com.melrivex.quicksilver.base.action.EntityAction;
import com.melrivex.quicksilver.base.type.ActionContext;
import com.melrivex.quicksilver.base.type.DataResult;
import com.melrivex.quicksilver.serialnumber.model.SerialNumberModel;

/**
 * Action interface of serial number entity.
 * 
 */
public interface SerialNumberAction extends EntityAction<SerialNumberModel> {

	public DataResult getTextFields(ActionContext ac);

	public DataResult setEnabled(ActionContext ac);

	public DataResult getSampleSerialNumber(ActionContext ac);

}
