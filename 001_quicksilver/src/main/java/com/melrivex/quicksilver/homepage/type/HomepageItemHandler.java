package com.melrivex.quicksilver.homepage.type;

import java.util.UUID;

import org.json.JSONObject;

/**
 * implement this interface to add homepage item
 * 
 */

/**
 * 实现此接口以定制首页项
 * 
 */
public interface HomepageItemHandler {

	/**
	 * return id for the item
	 * 
	 * @return the item id
	 */
	/**
	 * 返回项ID
	 * 
	 * @return ID
	 */
	public UUID getItemId();

	/**
	 * return the json format of the tool bar
	 * 
	 * @return the json format of the tool bar
	 */
	/**
	 * 返回工具栏JSON串
	 * 
	 * @return JSON串
	 */
	public JSONObject getToolBarJson();

	/**
	 * return the rendered html text for the item
	 * 
	 * @return the rendered html text
	 */
	/**
	 * 返回渲染过的HTML串
	 * 
	 * @return HTML串
	 */
	public String getContentHtml();

	/**
	 * the height (by pixels) of the item
	 * 
	 * @return the height (by pixels) of the item
	 */
	/**
	 * 此项的高度（单位：像素）
	 * 
	 * @return 高度
	 */
	public int getContentHeight();

	/**
	 * if the item is visible for the current user
	 * 
	 * @return true if the item is visible for the current user
	 */
	/**
	 * 为当前用户显示或隐藏此项
	 * 
	 * @return true if the item is visible for the current user
	 */
	public boolean isContentVisible();

	/**
	 * if the item has tool bar
	 * 
	 * @return if the item has tool bar
	 */
	/**
	 * 该项是否有工具栏
	 * 
	 * @return 有或没有
	 */
	public boolean hasToolBar();
}
