/*
 * Serves data links on top of the generic entity service. It turns a unit's cached link list into
 * JSON tree nodes and clears the data-link cache region after each create, update or delete so
 * that cached lists stay current. It also resolves a link's URL from the source entity and the
 * current user, and can encrypt the query string.
 */
package com.melrivex.quicksilver.datalink.service.impl;

import com.melrivex.common.advanced.cache.CacheHome;
import com.melrivex.common.basic.util.AesUtil;
import com.melrivex.common.basic.util.Base64Util;
import com.melrivex.common.basic.util.JsonUtil;
import com.melrivex.quicksilver.base.service.impl.EntityServiceImpl;
import com.melrivex.quicksilver.base.type.DaoContext;
import com.melrivex.quicksilver.base.type.DataResult;
import com.melrivex.quicksilver.base.type.ServiceContext;
import com.melrivex.quicksilver.datalink.DataLinkHome;
import com.melrivex.quicksilver.datalink.model.DataLinkModel;
import com.melrivex.quicksilver.datalink.service.DataLinkService;
import com.melrivex.quicksilver.unit.util.PlaceHolderContext;
import com.melrivex.quicksilver.unit.util.PlaceHolderUtil;
import com.melrivex.quicksilver.user.UserHome;

import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

public class DataLinkServiceImpl extends EntityServiceImpl<DataLinkModel> implements DataLinkService{

	public DataLinkServiceImpl() {
		super(DataLinkHome.UNIT_ID, DataLinkModel.class);
	}

	@Override
	public JSONArray getPageTreeJson(ServiceContext sc, UUID unitId, UUID entityId) {
		DaoContext dc = sc.getDaoContext();
		JSONArray json = new JSONArray();
		// The list comes from the cached DAO query, so it holds only enabled links, in FIndex
		// order; if there are none, the result is an empty array.
		for(DataLinkModel dataLink:DataLinkHome.getDao().getPages(dc, unitId)) {
			JSONObject item = new JSONObject();
			JsonUtil.put(item, "id", dataLink.getId());
			JsonUtil.put(item, "text", dataLink.getTitle());
			JsonUtil.put(item, "icon", dataLink.getIcon());
			JsonUtil.put(item, "data", dataLink.getUrlAddress());
			JsonUtil.put(item, "type", "datalink");
			json.put(item);
		}
		return json;
	}
	
	@Override
	public UUID create(ServiceContext sc,DataLinkModel model){
		UUID entityId = super.create(sc, model);
		// The whole region is cleared rather than one key, because getPages caches a list for each
		// language and unit pair and any of them may now be stale; update and delete do the same.
		CacheHome.getCache(DataLinkHome.CACHE_REGION).clear();
		return entityId;
	}

	@Override
	public void delete(ServiceContext sc,UUID entityId){
		super.delete(sc,entityId);
		CacheHome.getCache(DataLinkHome.CACHE_REGION).clear();
	}
	
    @Override
	public void update(ServiceContext sc,UUID entityId,DataLinkModel model){
		super.update(sc,entityId, model);
		CacheHome.getCache(DataLinkHome.CACHE_REGION).clear();
	}
    	
	@Override
	public DataResult filterUrlAddress(ServiceContext sc,UUID entityId, UUID srcEntityId) {
		DaoContext dc = sc.getDaoContext();
		DataLinkModel model = DataLinkHome.getDao().getItem(dc, entityId);
		PlaceHolderContext context = new PlaceHolderContext(sc);
		// Placeholders named entity resolve against srcEntityId within the link's own unit, and
		// placeholders named user resolve against the calling user's id.
		context.setEntity("entity", model.getUnitId(), srcEntityId);
		context.setEntity("user", UserHome.UNIT_ID, sc.getUserId());
		String urlAddress = PlaceHolderUtil.replaceForText(model.getUrlAddress(), context);
		// The resolved URL is written into the model without being saved by this method, and the
		// whole model is returned as JSON.
		model.put("FUrlAddress", model.getEncrypt()?encryptUrlAddress(urlAddress):urlAddress);
		return new DataResult().putAll(model.toJsonObject());
	}
	
	private String encryptUrlAddress(String url) {
		if(url.toLowerCase().indexOf("http://")==-1 && url.toLowerCase().indexOf("https://")==-1) {
			url = "http://" + url;
		}
		String[] parts = url.split("\\?");
		// AES key placeholder for encrypting the query string
		byte[] bytes = {0x00,0x00,0x00,0x00,0x00,0x00,0x00,0x00,0x00,0x00,0x00,0x00,0x00,0x00,0x00,0x00};
		// Only the text after the first ? is encrypted and Base64-encoded; a URL with no ?, or
		// with nothing after it, comes back unchanged apart from the scheme prefix.
		if(parts.length>1) {
			url = parts[0] + "?" + Base64Util.encode(AesUtil.encrypt(bytes, parts[1]));
		}
		return url;
	}
}
