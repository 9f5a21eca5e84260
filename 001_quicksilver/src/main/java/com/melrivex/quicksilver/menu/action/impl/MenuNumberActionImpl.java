/*
 * Handles menu-number requests on top of the generic entity actions for the menu-number unit.
 * prepareForm adds the field info of the owning menu to the base form's client values. getNumbers
 * passes a list of unit ids to the shared service and returns its JSON under "numbers". Both
 * methods depend on MenuNumberHome's DAO and service having been set.
 */
package com.melrivex.quicksilver.menu.action.impl;

import com.melrivex.common.basic.util.JsonUtil;
import com.melrivex.quicksilver.base.action.impl.EntityActionImpl;
import com.melrivex.quicksilver.base.type.ActionContext;
import com.melrivex.quicksilver.base.type.DaoContext;
import com.melrivex.quicksilver.base.type.DataResult;
import com.melrivex.quicksilver.base.type.PageResult;
import com.melrivex.quicksilver.base.type.ServiceContext;
import com.melrivex.quicksilver.menu.MenuNumberHome;
import com.melrivex.quicksilver.menu.action.MenuNumberAction;
import com.melrivex.quicksilver.menu.model.MenuNumberModel;

import java.util.UUID;

import org.json.JSONObject;

public class MenuNumberActionImpl extends EntityActionImpl<MenuNumberModel>
    implements MenuNumberAction {
  public MenuNumberActionImpl() {
    super(MenuNumberHome.UNIT_ID, MenuNumberModel.class);
  }

  @Override
  public PageResult prepareForm(ActionContext ac) {
    ServiceContext sc = ac.getServiceContext();
    DaoContext dc = ac.getDaoContext();
    JSONObject args = ac.getArguments();
    UUID entityId = JsonUtil.getUuid(args, "entityId", null);
    UUID menuId = JsonUtil.getUuid(args, "masterEntityId", null);

    // The base form is built first, so the field info put below is added to the client values the
    // base already set.
    PageResult result = super.prepareForm(ac);

    // For an existing record, the menu id stored on that record replaces any masterEntityId
    // argument. For a new record, masterEntityId names the owning menu.
    if (entityId != null) {
      menuId = MenuNumberHome.getDao().getItem(dc, entityId).getMenuId();
    }
    // When there is neither an entity id nor a masterEntityId, no field info is added and the
    // plain base form is returned.
    if (menuId != null) {
      result.putAllClientValue(MenuNumberHome.getService().getFieldInfo(sc, menuId));
    }

    return result;
  }

  @Override
  public DataResult getNumbers(ActionContext ac) {
    ServiceContext sc = ac.getServiceContext();
    JSONObject args = ac.getArguments();
    // The service returns the numbers for the given unit ids as one JSON object, and that object
    // is returned under the "numbers" key.
    UUID[] unitIds = JsonUtil.getUuidArray(args, "unitIds");
    JSONObject numbers = MenuNumberHome.getService().getNumbers(sc, unitIds);
    return new DataResult().put("numbers", numbers);
  }
}
