/*
 * Service contract for data links that covers building a JSON tree-node list of a unit's links and
 * resolving one link's URL with its placeholders filled for a source entity.
 */
package com.melrivex.quicksilver.datalink.service;

import com.melrivex.quicksilver.base.service.EntityService;
import com.melrivex.quicksilver.base.type.DataResult;
import com.melrivex.quicksilver.base.type.ServiceContext;
import com.melrivex.quicksilver.datalink.model.DataLinkModel;

import java.util.UUID;

import org.json.JSONArray;

public interface DataLinkService extends EntityService<DataLinkModel> {
	JSONArray getPageTreeJson(ServiceContext sc,UUID unitId,UUID entityId);
	DataResult filterUrlAddress(ServiceContext sc,UUID entityId,UUID srcEntityId);
}
