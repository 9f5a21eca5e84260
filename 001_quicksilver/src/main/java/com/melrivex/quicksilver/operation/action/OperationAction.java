package com.melrivex.quicksilver.operation.action;

import com.melrivex.quicksilver.base.action.EntityAction;
import com.melrivex.quicksilver.base.type.ActionContext;
import com.melrivex.quicksilver.base.type.DataResult;
import com.melrivex.quicksilver.base.type.FileResult;
import com.melrivex.quicksilver.operation.model.OperationModel;

/**
 * Defines the client-facing actions of operations.
 */
public abstract interface OperationAction extends EntityAction<OperationModel> {
    /**
     * Export SQL scripts of an operation.
     *
     * @param ac ActionContext
     * @return FileResult object
     */
    public abstract FileResult exportSql(ActionContext ac);

    /**
     * Execute an operation.
     *
     * @param ac ActionContext
     * @return DataResult object
     */
    public abstract DataResult execute(ActionContext ac);
}
