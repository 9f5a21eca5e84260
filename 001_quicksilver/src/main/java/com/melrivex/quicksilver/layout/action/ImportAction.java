/*
 * Declares the import flow: load and save a unit's import configuration, download a template, open
 * the import dialog, start an import, poll its progress, then download its result file.
 */
package com.melrivex.quicksilver.layout.action;

import com.melrivex.quicksilver.base.action.BaseAction;
import com.melrivex.quicksilver.base.type.ActionContext;
import com.melrivex.quicksilver.base.type.DataResult;
import com.melrivex.quicksilver.base.type.FileResult;
import com.melrivex.quicksilver.base.type.PageResult;

/**
 * Import
 *
 */

public interface ImportAction extends BaseAction {

	PageResult prepareConfig(ActionContext ac);

	DataResult saveConfig(ActionContext ac);

	FileResult downloadTemplate(ActionContext ac);

	PageResult prepareImportDialog(ActionContext ac);

	DataResult importData(ActionContext ac);

	DataResult getImportProgress(ActionContext ac);

	FileResult downloadResult(ActionContext ac);
}
