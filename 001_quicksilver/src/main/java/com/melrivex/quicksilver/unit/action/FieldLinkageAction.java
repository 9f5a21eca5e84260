package com.melrivex.quicksilver.unit.action;

import com.melrivex.quicksilver.base.action.EntityAction;
import com.melrivex.quicksilver.base.type.ActionContext;
import com.melrivex.quicksilver.base.type.DataResult;
import com.melrivex.quicksilver.unit.model.FieldLinkageModel;

/**
 * Action for {@link FieldLinkageModel} entity.
 *
 */
public interface FieldLinkageAction extends EntityAction<FieldLinkageModel>
{
  /**
   * Get linkage data between two fields.
   *
   * Require the following parameter: 
   * <ul>
   *  <li>fieldId: field id</li>
   * </ul>
   * 
   * @param context 
   *  action context
   * @return linkage data
   */
  DataResult getLinkageData(ActionContext context);
}
