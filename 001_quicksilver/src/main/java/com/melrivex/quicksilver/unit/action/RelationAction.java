package com.melrivex.quicksilver.unit.action;

import com.melrivex.quicksilver.base.action.EntityAction;
import com.melrivex.quicksilver.base.type.ActionContext;
import com.melrivex.quicksilver.base.type.DataResult;
import com.melrivex.quicksilver.unit.model.RelationModel;

/**
 * Action for {@link RelationModel} entity.
 *
 */
public interface RelationAction extends EntityAction<RelationModel>
{
  /**
   * Get entity item.
   * Require two parameters:
   *  id: entity id
   *  targetRelationId: target relation id
   * 
   * @param context 
   *  action context
   *  @return 
   *   entity data
   */
  @Override
  DataResult getItem (ActionContext context);
  
  /**
   * Return json for privilege type dropdown box.
   * 
   * @param context action context.
   * @return privilege type dropdown json
   */
  DataResult getPrivilegeTypeBoxDropdownJson(ActionContext context);
}
