/*
 * Declares the homepage item service. Beyond entity CRUD, it renders the homepage HTML and returns
 * item and layout-editor JSON. It also saves or deletes system and per-user layouts, each made of
 * a format string plus item arrangements, and stores and loads the graph homepage.
 */
package com.melrivex.quicksilver.homepage.service;

import com.melrivex.quicksilver.base.service.EntityService;
import com.melrivex.quicksilver.base.type.ServiceContext;
import com.melrivex.quicksilver.homepage.model.ArrangementModel;
import com.melrivex.quicksilver.homepage.model.HomepageItemModel;

import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

public interface HomepageItemService extends EntityService<HomepageItemModel> {

	String getHomepageHtml(ServiceContext sc);

	public JSONObject getItemJson(ServiceContext sc, UUID itemId);

	public JSONArray getSystemConfigItemsJson(ServiceContext sc);

	public void saveSystemConfig(ServiceContext sc, String format, ArrangementModel[] arrangements);

	public JSONArray getUserConfigItemsJson(ServiceContext sc);

	public void saveUserConfig(ServiceContext sc, String format, ArrangementModel[] arrangements);

	void deleteUserConfig(ServiceContext sc);

	/**
	 * Returns the saved graph homepage id; setHomepage also makes it the page opened
	 * automatically.
	 */
	public UUID saveGraphHomepageConfig(ServiceContext sc, JSONObject data, boolean setHomepage);

	public JSONObject getGraphHomepageJson(ServiceContext sc);

}
