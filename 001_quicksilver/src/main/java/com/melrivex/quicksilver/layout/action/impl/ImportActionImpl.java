/*
 * Drives data import for a unit by delegating each step to the import service. prepareConfig and
 * saveConfig load and store the unit's template field names, duplication rules and field mappings.
 * downloadTemplate and prepareImportDialog look up the unit to name the template file and title
 * the dialog. importData hands the uploaded file item to the service and returns an import id;
 * getImportProgress and downloadResult take that id back, so they only work after importData has
 * produced it.
 */
package com.melrivex.quicksilver.layout.action.impl;

import com.melrivex.common.basic.util.JsonUtil;
import com.melrivex.common.basic.util.StringUtil;
import com.melrivex.quicksilver.base.action.impl.BaseActionImpl;
import com.melrivex.quicksilver.base.type.ActionContext;
import com.melrivex.quicksilver.base.type.DaoContext;
import com.melrivex.quicksilver.base.type.DataResult;
import com.melrivex.quicksilver.base.type.FileResult;
import com.melrivex.quicksilver.base.type.PageResult;
import com.melrivex.quicksilver.base.type.ServiceContext;
import com.melrivex.quicksilver.i18n.TextResourceHome;
import com.melrivex.quicksilver.layout.ImportHome;
import com.melrivex.quicksilver.layout.action.ImportAction;
import com.melrivex.quicksilver.layout.model.ImportDuplicationModel;
import com.melrivex.quicksilver.layout.model.ImportMappingModel;
import com.melrivex.quicksilver.unit.UnitHome;
import com.melrivex.quicksilver.unit.model.UnitModel;

import java.util.UUID;

import org.json.JSONObject;

/**
 * Import
 *
 */

public class ImportActionImpl extends BaseActionImpl implements ImportAction {

	@Override
	public PageResult prepareConfig(ActionContext ac) {
		ServiceContext sc = ac.getServiceContext();
		JSONObject args = ac.getArguments();
		// The unit is read from masterEntityId here, while the other calls read it from unitId.
		UUID unitId = JsonUtil.getUuid(args, "masterEntityId");
		JSONObject json = ImportHome.getService().getConfigJson(sc, unitId);
		return new PageResult().putAllClientValue(json);
	}

	@Override
	public DataResult saveConfig(ActionContext ac) {
		ServiceContext sc = ac.getServiceContext();
		JSONObject args = ac.getArguments();
		UUID unitId = JsonUtil.getUuid(args, "unitId");
		String[] templateFieldNames = JsonUtil.getStringArray(args, "templateFieldNames");
		// The duplication configs and field mappings are bound from JSON arrays into model arrays,
		// then saved together with the template field names.
		ImportDuplicationModel[] dups = (ImportDuplicationModel[]) JsonUtil.getObjectArray(args, "duplicationConfigs", ImportDuplicationModel.class);
		ImportMappingModel[] mappings = (ImportMappingModel[]) JsonUtil.getObjectArray(args, "fieldMappings", ImportMappingModel.class);
		ImportHome.getService().saveConfig(sc, unitId, templateFieldNames, dups, mappings);
		// Nothing is returned to the client after saving.
		return null;
	}

	@Override
	public FileResult downloadTemplate(ActionContext ac) {
		ServiceContext sc = ac.getServiceContext();
		DaoContext dc = ac.getDaoContext();
		JSONObject args = ac.getArguments();
		UUID unitId = JsonUtil.getUuid(args, "unitId");
		Object content = ImportHome.getService().getTemplateExcelBytes(sc, unitId);
		// The unit is loaded only to name the file; a unit named Customer gives Customer.xlsx.
		UnitModel unit = UnitHome.getDao().getItem(dc, unitId);
		return new FileResult(unit.getName() + ".xlsx", content);
	}

	@Override
	public PageResult prepareImportDialog(ActionContext ac) {
		JSONObject args = ac.getArguments();
		DaoContext dc = ac.getDaoContext();
		UUID unitId = JsonUtil.getUuid(args, "unitId");
		UnitModel unit = UnitHome.getDao().getItem(dc, unitId);
		// The title text holds an index placeholder that formatByIndex fills with the unit name as
		// argument zero.
		String pageTitle = TextResourceHome.getText("Qs.Import.DialogTitle");
		PageResult result = new PageResult();
		// The unit id is passed to the client with the dialog page.
		result.putClientValue("unitId", unitId);
		result.setTitle(StringUtil.formatByIndex(pageTitle, new Object[] { unit.getName() }));
		return result;
	}

	@Override
	public DataResult importData(ActionContext ac) {
		ServiceContext sc = ac.getServiceContext();
		JSONObject args = ac.getArguments();
		UUID unitId = JsonUtil.getUuid(args, "unitId");
		// The duplicationAction string is passed through unchanged; the service decides what it
		// means for duplicate rows.
		String action = JsonUtil.getString(args, "duplicationAction");
		// The file comes from the request's file item, not from the JSON arguments.
		UUID importId = ImportHome.getService().importData(sc, unitId, action, ac.getFileItem());
		return new DataResult().put("importId", importId);
	}

	@Override
	public DataResult getImportProgress(ActionContext ac) {
		ServiceContext sc = ac.getServiceContext();
		JSONObject args = ac.getArguments();
		UUID importId = JsonUtil.getUuid(args, "importId");
		JSONObject json = ImportHome.getService().getImportProgressJson(sc, importId);
		return new DataResult().putAll(json);
	}

	@Override
	public FileResult downloadResult(ActionContext ac) {
		ServiceContext sc = ac.getServiceContext();
		JSONObject args = ac.getArguments();
		UUID importId = JsonUtil.getUuid(args, "importId");
		String resultType = JsonUtil.getString(args, "resultType");
		// The service chooses and builds the file for the given resultType and returns it as is.
		return ImportHome.getService().getResultFile(sc, importId, resultType);
	}
}
