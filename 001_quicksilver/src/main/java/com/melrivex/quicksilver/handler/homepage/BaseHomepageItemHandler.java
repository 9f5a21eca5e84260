/*
 * Shared base for homepage item handlers. It keeps the service context and homepage item passed
 * in, and supplies defaults that subclasses override: height from the item, content and toolbar
 * shown, and no toolbar JSON.
 */
package com.melrivex.quicksilver.handler.homepage;

import com.melrivex.quicksilver.base.type.ServiceContext;
import com.melrivex.quicksilver.homepage.model.HomepageItemModel;
import com.melrivex.quicksilver.homepage.type.HomepageItemHandler;

import java.util.UUID;

import org.json.JSONObject;

public abstract class BaseHomepageItemHandler implements HomepageItemHandler {
	private ServiceContext sc;
	private HomepageItemModel item;

	public BaseHomepageItemHandler(ServiceContext sc, HomepageItemModel item) {
		this.sc = sc;
		this.item = item;
	}

	protected ServiceContext getServiceContext() {
		return sc;
	}

	protected HomepageItemModel getItem() {
		return item;
	}

	@Override
	public UUID getItemId() {
		return item.getId();
	}

	@Override
	public int getContentHeight() {
		return item.getHeight();
	}

	@Override
	public boolean isContentVisible() {
		return true;
	}

	@Override
	public boolean hasToolBar() {
		return true;
	}

	@Override
	public JSONObject getToolBarJson() {
		return null;
	}

}
