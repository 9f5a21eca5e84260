/*
 * Declares the entry points for the desktop homepage, on top of the generic entity actions
 * inherited from EntityAction. Page preparers return a PageResult, while saves, deletion and the
 * item lookup return a DataResult; each takes the request's ActionContext.
 */
package com.melrivex.quicksilver.homepage.action;

import com.melrivex.quicksilver.base.action.EntityAction;
import com.melrivex.quicksilver.base.type.ActionContext;
import com.melrivex.quicksilver.base.type.DataResult;
import com.melrivex.quicksilver.base.type.PageResult;
import com.melrivex.quicksilver.homepage.model.HomepageItemModel;

public interface HomepageItemAction extends EntityAction<HomepageItemModel> {

	PageResult prepareHomepage(ActionContext ac);

	PageResult prepareGraphHomepage(ActionContext ac);

	PageResult prepareGraphHomepageConfig(ActionContext ac);

	DataResult saveGraphHomepageConfig(ActionContext ac);

	PageResult prepareGraphHomepageItem(ActionContext ac);
	
	DataResult getItemJson(ActionContext ac);

	PageResult prepareSystemConfig(ActionContext ac);

	DataResult saveSystemConfig(ActionContext ac);

	PageResult prepareUserConfig(ActionContext ac);

	DataResult saveUserConfig(ActionContext ac);

	DataResult deleteUserConfig(ActionContext ac);

}
