/*
 * Implements the mobile homepage action by binding the generic entity actions to the mobile unit
 * id and model. It returns the service's item JSON under the single key items of a DataResult.
 */
package com.melrivex.quicksilver.homepage.action.impl;

import com.melrivex.quicksilver.base.action.impl.EntityActionImpl;
import com.melrivex.quicksilver.base.type.ActionContext;
import com.melrivex.quicksilver.base.type.DataResult;
import com.melrivex.quicksilver.base.type.ServiceContext;
import com.melrivex.quicksilver.homepage.MobileHomepageItemHome;
import com.melrivex.quicksilver.homepage.action.MobileHomepageItemAction;
import com.melrivex.quicksilver.homepage.model.MobileHomepageItemModel;

public class MobileHomepageItemActionImpl extends EntityActionImpl<MobileHomepageItemModel>
		implements MobileHomepageItemAction {

	public MobileHomepageItemActionImpl() {
		super(MobileHomepageItemHome.UNIT_ID, MobileHomepageItemModel.class);
	}

	@Override
	public DataResult prepareHomepage(ActionContext ac) {
		ServiceContext sc = ac.getServiceContext();
		DataResult result = new DataResult();
		// Depends on the service having been set in MobileHomepageItemHome beforehand.
		result.put("items", MobileHomepageItemHome.getService().getItemsJson(sc));
		return result;
	}

}
