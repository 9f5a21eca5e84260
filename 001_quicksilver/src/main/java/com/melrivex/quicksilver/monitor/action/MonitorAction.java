/*
 * Contract for the monitor screens: preparing the performance and cache pages, supplying their
 * list data as JSON, clearing the cache, and exporting each view as a spreadsheet file.
 */
package com.melrivex.quicksilver.monitor.action;

import com.melrivex.quicksilver.base.action.BaseAction;
import com.melrivex.quicksilver.base.type.ActionContext;
import com.melrivex.quicksilver.base.type.DataResult;
import com.melrivex.quicksilver.base.type.FileResult;
import com.melrivex.quicksilver.base.type.PageResult;

public interface MonitorAction extends BaseAction {
	PageResult preparePerformance(ActionContext ac);

	DataResult getPerformanceListDataJson(ActionContext ac);

	FileResult exportPerformance(ActionContext ac);

	PageResult prepareCache(ActionContext ac);

	PageResult prepareCacheTree(ActionContext ac);

	DataResult getCacheListDataJson(ActionContext ac);

	DataResult clearCache(ActionContext ac);

	FileResult exportCache(ActionContext ac);
}
