/*
 * Declares service operations over DatabaseMarkModel entities beyond the generic EntityService
 * ones: marking a database for an entity id, reading and saving a JSON configuration, and building
 * a FileResult of diff SQL from an array of mark ids.
 */
package com.melrivex.quicksilver.database.service;

import com.melrivex.quicksilver.base.service.EntityService;
import com.melrivex.quicksilver.base.type.FileResult;
import com.melrivex.quicksilver.base.type.ServiceContext;
import com.melrivex.quicksilver.database.model.DatabaseMarkModel;

import java.util.UUID;

import org.json.JSONObject;

public interface DatabaseMarkService extends EntityService<DatabaseMarkModel> {
	void markDatabase(ServiceContext sc,DatabaseMarkModel entity,UUID entityId);
	JSONObject getConfigJson(ServiceContext sc);
	FileResult getDiffSqlContent(ServiceContext sc,String[] markIds);
	void saveConfig(ServiceContext sc,String[] ignoreMarkDatabaseTables,JSONObject duplicationConfigsJson);
}
