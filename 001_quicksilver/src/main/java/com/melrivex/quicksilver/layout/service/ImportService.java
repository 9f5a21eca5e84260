/*
 * Declares a unit's import flow: read and save its configuration, produce a template workbook and
 * its fields SQL, import one sheet of an uploaded file, and look up progress and result files by a
 * progress id.
 */
package com.melrivex.quicksilver.layout.service;

import com.melrivex.quicksilver.base.service.BaseService;
import com.melrivex.quicksilver.base.type.FileResult;
import com.melrivex.quicksilver.base.type.ServiceContext;
import com.melrivex.quicksilver.layout.model.ImportDuplicationModel;
import com.melrivex.quicksilver.layout.model.ImportMappingModel;

import java.util.UUID;

import org.apache.commons.fileupload.FileItem;
import org.json.JSONObject;

public interface ImportService extends BaseService {
	JSONObject getConfigJson(ServiceContext sc, UUID unitId);

	/**
	 * Fields arrive as strings, while duplication and mapping rules arrive as model arrays.
	 */
	void saveConfig(ServiceContext sc, UUID unitId, String[] fieldJson, ImportDuplicationModel[] duplicationJson,
			ImportMappingModel[] mappingJson);

	byte[] getTemplateExcelBytes(ServiceContext sc, UUID unitId);

	String getTemplateFieldsSql(ServiceContext sc, UUID unitId);

	UUID importData(ServiceContext sc, UUID unitId, String sheetName, FileItem file);

	JSONObject getImportProgressJson(ServiceContext sc, UUID progressId);

	FileResult getResultFile(ServiceContext sc, UUID progressId, String fileType);
}
