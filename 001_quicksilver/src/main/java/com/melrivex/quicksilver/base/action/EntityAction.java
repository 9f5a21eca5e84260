/*
 * Declares the operations an entity action offers for one unit and model class: JSON reads (form,
 * list, sorter, item), writes (save, delete, confirm, relations, index), page preparation for
 * view, form, list and sort screens, list export, and mobile variants. Each takes an
 * ActionContext; data calls return DataResult, page calls PageResult, export a FileResult.
 */
package com.melrivex.quicksilver.base.action;

import com.melrivex.quicksilver.base.model.EntityModel;
import com.melrivex.quicksilver.base.type.ActionContext;
import com.melrivex.quicksilver.base.type.DataResult;
import com.melrivex.quicksilver.base.type.FileResult;
import com.melrivex.quicksilver.base.type.PageResult;

import java.util.UUID;

public interface EntityAction<T extends EntityModel> extends BaseAction {
  /**
   * Identifies the unit whose registered service the implementations delegate to.
   */
  UUID getUnitId();

  Class<T> getModelClass();

  DataResult getFormData(ActionContext ac);

  DataResult getListData(ActionContext ac);

  DataResult getListDataById(ActionContext ac);

  DataResult getSorterJson(ActionContext ac);

  DataResult getItem(ActionContext ac);

  DataResult save(ActionContext ac);

  DataResult delete(ActionContext ac);

  DataResult confirm(ActionContext ac);

  DataResult setRelation(ActionContext ac);

  DataResult unsetRelation(ActionContext ac);

  DataResult saveIndex(ActionContext ac);

  PageResult prepareView(ActionContext ac);

  PageResult prepareForm(ActionContext ac);

  PageResult prepareList(ActionContext ac);

  PageResult prepareEditableList(ActionContext ac);

  PageResult prepareSort(ActionContext ac);

  PageResult prepareSortAndEdit(ActionContext ac);

  DataResult checkListExport(ActionContext ac);

  FileResult exportList(ActionContext ac);

  DataResult prepareMobileForm(ActionContext ac);

  DataResult prepareMobileList(ActionContext ac);

  DataResult getMobileListData(ActionContext ac);
}
