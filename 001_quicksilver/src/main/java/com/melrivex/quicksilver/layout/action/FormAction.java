package com.melrivex.quicksilver.layout.action;

import com.melrivex.quicksilver.base.action.EntityAction;
import com.melrivex.quicksilver.layout.model.FormModel;

/**
 * Form
 *
 */

public interface FormAction extends EntityAction<FormModel> {
}
