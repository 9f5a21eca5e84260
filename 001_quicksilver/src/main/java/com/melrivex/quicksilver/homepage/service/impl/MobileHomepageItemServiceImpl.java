/*
 * Serves mobile homepage items as a JSON array for the client, one entry per item read, in FIndex
 * order. Each entry carries text, icon and function name, plus parsed arguments and a page url
 * when present.
 */
package com.melrivex.quicksilver.homepage.service.impl;

import com.melrivex.common.basic.util.JsonUtil;
import com.melrivex.common.basic.util.StringUtil;
import com.melrivex.quicksilver.base.service.impl.EntityServiceImpl;
import com.melrivex.quicksilver.base.type.DaoContext;
import com.melrivex.quicksilver.base.type.ServiceContext;
import com.melrivex.quicksilver.homepage.MobileHomepageItemHome;
import com.melrivex.quicksilver.homepage.dao.MobileHomepageItemDao;
import com.melrivex.quicksilver.homepage.model.MobileHomepageItemModel;
import com.melrivex.quicksilver.homepage.service.MobileHomepageItemService;
import com.melrivex.quicksilver.page.PageHome;

import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

public class MobileHomepageItemServiceImpl extends EntityServiceImpl<MobileHomepageItemModel> implements MobileHomepageItemService {

	public MobileHomepageItemServiceImpl() {
		super(MobileHomepageItemHome.UNIT_ID, MobileHomepageItemModel.class);
	}

	@Override
	public JSONArray getItemsJson(ServiceContext sc) {
		DaoContext dc = sc.getDaoContext();
		JSONArray json = new JSONArray();
		MobileHomepageItemDao dao = MobileHomepageItemHome.getDao();
		String[] order = { "FIndex" };
		// Items are read in FIndex order.
		for (MobileHomepageItemModel model : dao.getItems(dc, null, null, order)) {
			JSONObject item = new JSONObject();
			JsonUtil.put(item, "text", model.getName());
			JsonUtil.put(item, "icon", model.getIcon());
			JsonUtil.put(item, "functionName", model.getFunctionName());
			String arguments = model.getArguments();
			// Arguments are stored as a JSON string and sent parsed as args; an empty string
			// leaves args out.
			if (!StringUtil.isEmpty(arguments)) {
				JsonUtil.put(item, "args", JsonUtil.parse(arguments));
			}
			UUID pageId = model.getPageId();
			// An item tied to a page gets a url built from the page code, so code Sales gives
			// Sales.page.
			if (pageId != null) {
				String pageCode = PageHome.getDao().getItem(dc, pageId).getCode();
				JsonUtil.put(item, "url", pageCode + ".page");
			}
			json.put(item);
		}
		return json;
	}

}
