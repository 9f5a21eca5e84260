/*
 * Declares the version entity's page actions: a list shown under a master record, a form built
 * from one stored version, and restoring that version onto its entity.
 */
package com.melrivex.quicksilver.version.action;

import com.melrivex.quicksilver.base.action.EntityAction;
import com.melrivex.quicksilver.base.type.ActionContext;
import com.melrivex.quicksilver.base.type.DataResult;
import com.melrivex.quicksilver.base.type.PageResult;
import com.melrivex.quicksilver.version.model.VersionModel;

public interface VersionAction extends EntityAction<VersionModel> {
    PageResult prepareSlaveList(ActionContext ac);

    PageResult prepareEntityForm(ActionContext ac);

    DataResult restore(ActionContext ac);
}
