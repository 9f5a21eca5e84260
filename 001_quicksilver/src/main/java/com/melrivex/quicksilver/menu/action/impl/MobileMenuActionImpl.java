/*
 * Serves mobile menu requests on top of the generic tree entity actions for the mobile menu unit.
 * prepareMenu asks MobileMenuHome's shared service for the caller's item JSON and returns it under
 * "items". That service must be set before the first request.
 */
package com.melrivex.quicksilver.menu.action.impl;

import com.melrivex.quicksilver.base.action.impl.TreeEntityActionImpl;
import com.melrivex.quicksilver.base.type.ActionContext;
import com.melrivex.quicksilver.base.type.DataResult;
import com.melrivex.quicksilver.base.type.ServiceContext;
import com.melrivex.quicksilver.menu.MobileMenuHome;
import com.melrivex.quicksilver.menu.action.MobileMenuAction;
import com.melrivex.quicksilver.menu.model.MobileMenuModel;

public class MobileMenuActionImpl extends TreeEntityActionImpl<MobileMenuModel>
    implements MobileMenuAction {
  public MobileMenuActionImpl() {
    super(MobileMenuHome.UNIT_ID, MobileMenuModel.class);
  }

  @Override
  public DataResult prepareMenu(ActionContext ac) {
    ServiceContext sc = ac.getServiceContext();
    DataResult result = new DataResult();
    // The service gets only the service context, so the items it returns depend on the calling
    // session and not on any request argument.
    result.put("items", MobileMenuHome.getService().getItemsJson(sc));
    return result;
  }
}
