/*
 * Declares the query schema actions on top of the generic EntityAction for QuerySchemaModel.
 * Methods returning PageResult prepare a page, such as the config, visibility and query form
 * editors or the form preview, while those returning DataResult serve data requests or apply a
 * change. Several prepare methods have a matching set method, for example prepareQueryFormConfig
 * with setQueryFormConfig.
 */
package com.melrivex.quicksilver.query.action;

import com.melrivex.quicksilver.base.action.EntityAction;
import com.melrivex.quicksilver.base.type.ActionContext;
import com.melrivex.quicksilver.base.type.DataResult;
import com.melrivex.quicksilver.base.type.PageResult;
import com.melrivex.quicksilver.query.model.QuerySchemaModel;

public interface QuerySchemaAction extends EntityAction<QuerySchemaModel> {
	DataResult getItemData(ActionContext ac);

	DataResult getComboBoxItems(ActionContext ac);

	DataResult addToCollection(ActionContext ac);

	DataResult deleteFromCollection(ActionContext ac);

	DataResult getEntityBoxDropdownListData(ActionContext ac);

	DataResult getHomepageLastOpenListData(ActionContext ac);

	PageResult prepareConfig(ActionContext ac);

	DataResult getConfigSorterData(ActionContext ac);

	PageResult prepareVisibleIndexAndDefaultConfig(ActionContext ac);

	DataResult setVisibleIndexAndDefault(ActionContext ac);

	PageResult prepareQueryFormConfig(ActionContext ac);

	DataResult setQueryFormConfig(ActionContext ac);

	DataResult getQueryFormConfigJson(ActionContext ac);

	PageResult prepareQueryFormPreview(ActionContext ac);

	DataResult getQueryFormDetail(ActionContext ac);

	DataResult setQueryFormControlVisibility(ActionContext ac);

	DataResult getParentBoxItems(ActionContext ac);
}
