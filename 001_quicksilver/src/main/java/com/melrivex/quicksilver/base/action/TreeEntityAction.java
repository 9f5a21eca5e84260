/*
 * Adds reads that return tree-shaped JSON: under a parent, for explicit ids, or with another
 * unit's records attached as fruits.
 */
package com.melrivex.quicksilver.base.action;

import com.melrivex.quicksilver.base.model.TreeEntityModel;
import com.melrivex.quicksilver.base.type.ActionContext;
import com.melrivex.quicksilver.base.type.DataResult;

public interface TreeEntityAction<T extends TreeEntityModel> extends EntityAction<T> {
  DataResult getTreeData(ActionContext ctx);

  DataResult getTreeDataById(ActionContext ctx);

  DataResult getTreeDataWithFruits(ActionContext ctx);
}
