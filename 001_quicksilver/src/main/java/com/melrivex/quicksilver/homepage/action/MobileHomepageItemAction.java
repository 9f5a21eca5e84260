/*
 * Adds to the generic entity actions a single entry point that supplies the mobile homepage as
 * data rather than as a page.
 */
package com.melrivex.quicksilver.homepage.action;

import com.melrivex.quicksilver.base.action.EntityAction;
import com.melrivex.quicksilver.base.type.ActionContext;
import com.melrivex.quicksilver.base.type.DataResult;
import com.melrivex.quicksilver.homepage.model.MobileHomepageItemModel;

public interface MobileHomepageItemAction extends EntityAction<MobileHomepageItemModel> {

	DataResult prepareHomepage(ActionContext ac);

}
