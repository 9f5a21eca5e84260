package com.melrivex.quicksilver.layout.action;

import com.melrivex.quicksilver.base.action.EntityAction;
import com.melrivex.quicksilver.layout.model.ListColorModel;

/**
 * List Color
 *
 */

public interface ListColorAction extends EntityAction<ListColorModel> {
}
