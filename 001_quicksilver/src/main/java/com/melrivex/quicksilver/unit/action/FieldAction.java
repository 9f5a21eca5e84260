package com.melrivex.quicksilver.unit.action;

import com.melrivex.quicksilver.base.action.EntityAction;
import com.melrivex.quicksilver.base.type.ActionContext;
import com.melrivex.quicksilver.base.type.DataResult;
import com.melrivex.quicksilver.base.type.FileResult;
import com.melrivex.quicksilver.base.type.PageResult;
import com.melrivex.quicksilver.unit.model.FieldModel;

/**
 * Action for {@link FieldModel} entity.
 *
 */
public interface FieldAction extends EntityAction<FieldModel>
{
  /**
   * Get field title (Require one parameter "id" which is the unique identifier of the field.).
   * 
   * @param context 
   *  action context
   * @return 
   *  DataResult with the field title
   */
  DataResult getTitle(ActionContext context);

  /**
   * Return json for property grid.
   * 
   *  Require one parameter "id" which is the entity's unique identifier.
   * 
   * @param context action context
   * @return property list result
   */
  DataResult getPropertyListDataJson(ActionContext context);

  /**
   * Return json for relation field dropdown.
   * 
   * @param context action context
   * @return relation field dropdown json
   */
  DataResult getRelationDropdownJson(ActionContext context);

  /**
   * Prepare entity's property list.
   *
   * Require one parameter "id" which is the entity's unique identifier.
   * 
   *
   * @param context 
   *  action context
   * @return 
   *  entity property list
   */
  PageResult preparePropertyList(ActionContext context);

  /**
   * Get entity properties.
   *
   * Require one parameter "id" which is the entity's unique identifier.
   * 
   *
   * @param context 
   *  action context
   * @return 
   *  property data
   */
  DataResult getProperties(ActionContext context);

  /**
   * Set entity properties.
   *
   * Require one parameter "id" which is the entity's unique identifier.
   * 
   *
   * @param context 
   *  action context
   * @return 
   *  operation result
   */
  DataResult setProperties(ActionContext context);

  /**
   * Delete properties option.
   *
   * Require parameters:
   * <ul>
   *  <li>id: entity id</li>
   *  <li>propertyId: property id</li>
   * </ul>
   *
   * @param context 
   *  action context
   * @return 
   *  operation result
   */
  DataResult deleteProperties(ActionContext context);

  /**
   * Export entity properties and return the file.
   *
   * @param context 
   *  action context
   * @return 
   *  the properties file
   */
  FileResult exportProperties(ActionContext context);

  /**
   * Prepare data for order configuration.
   * 
   * @param context 
   *  action context
   * @return 
   *  data for order configuration
   */
  PageResult prepareOrderConfig(ActionContext context);

  /**
   * Set order fields for the entity. Required parameters: id-entity id, orderFields-order field ids separated by
   * comma.
   * 
   * @param context
   *  action context
   * @return 
   *  operation result
   */
  DataResult setOrderFields(ActionContext context);

  /**
   * Prepare data for role configuration.
   * 
   * @param context 
   *  action context
   * @return 
   *  data for role configuration
   */
  PageResult prepareRoleConfig(ActionContext context);

  /**
   * Set respective roles' privilege on this entity.
   * 
   * @param context
   *  action context
   * @return
   *  operation result
   */
  DataResult setRoles(ActionContext context);
  
  /**
   * Execute some checking actions before create.
   * 
   * @param context
   *  action context
   * @return
   *  operation result
   */
  DataResult checkBeforeCreate(ActionContext context);
  
  /**
   * Execute some checking actions before generate relation slave page.
   * 
   * @param context
   *  action context
   * @return
   *  operation result
   */
  DataResult checkBeforeGenerateSlavePage(ActionContext context);
  
  /**
   * Prepare data for copy ignore configuration.
   * 
   * @param context
   *  action context
   * @return
   *  prepared data for copy ignore configuration
   */
  DataResult getCopyIgnoreFieldData(ActionContext context);
  
  /**
   * Set copy ignore fields for the entity. Required parameters: entityId-entity id, ignoreFieldIds-ignore field ids separated by
   * comma.
   * 
   * @param context
   *  action context
   * @return
   *  operation result
   */
  DataResult setCopyIgnoreFields(ActionContext context);
}
