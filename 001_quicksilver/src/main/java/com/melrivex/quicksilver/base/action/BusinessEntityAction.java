/*
 * Adds business-process steps (assign, submit, execute, finish, discard, revise) to the entity
 * action contract; each takes an ActionContext and returns a DataResult.
 */
package com.melrivex.quicksilver.base.action;

import com.melrivex.quicksilver.base.model.BusinessEntityModel;
import com.melrivex.quicksilver.base.type.ActionContext;
import com.melrivex.quicksilver.base.type.DataResult;

public interface BusinessEntityAction<T extends BusinessEntityModel> extends EntityAction<T> {
  DataResult assign(ActionContext ac);

  DataResult submit(ActionContext ac);

  DataResult execute(ActionContext ac);

  DataResult finish(ActionContext ac);

  DataResult discard(ActionContext ac);

  DataResult revise(ActionContext ac);
}
