package com.melrivex.quicksilver.unit.action;

import com.melrivex.quicksilver.base.action.EntityAction;
import com.melrivex.quicksilver.base.type.ActionContext;
import com.melrivex.quicksilver.base.type.DataResult;
import com.melrivex.quicksilver.base.type.FileResult;
import com.melrivex.quicksilver.base.type.PageResult;
import com.melrivex.quicksilver.base.type.ScriptResult;
import com.melrivex.quicksilver.unit.model.UnitModel;

/**
 * Action for {@link UnitModel} entity.
 *
 */
public interface UnitAction extends EntityAction<UnitModel>
{
  /**
   * Execute some checking actions before create.
   * 
   * Require one parameter "moduleId" which is unique identifiers of module of this unit.
   * 
   * @param context 
   *  action context
   * @return 
   *  operation result
   */
  DataResult checkBeforeCreate(ActionContext context);

  /**
   * Return unit's client item json.
   *
   * @param context 
   *  action context
   * @return client item json
   */
  DataResult getClientItemJson(ActionContext context);
  
  /**
   * Prepare data for "prepareExport" page and "export" action.
   *
   * @param context 
   *  action context
   * @return 
   *  data for "prepareExport" page
   */
  PageResult prepareExport(ActionContext context);

  /**
   * Export units to a file.
   *
   * Require the following parameter: units - unit id separated by ',' to export.
   * 
   * @param context 
   *  action context
   * @return 
   *  units file
   */
  FileResult export(ActionContext context);

  /**
   * Generate full unit script.
   *
   * Require the following parameter: id - unit id.
   * 
   * @param context 
   *  action context
   * @return full unit script
   */
  ScriptResult getFullScript(ActionContext context);
}
