/*
 * Entity for a page definition, whose values live as F-prefixed columns in the inherited map, with
 * each plain accessor reading or writing one column. A few accessors add logic. isQueryOnLoad
 * turns a three-state text column into a boolean, with a fallback to a system-wide parameter.
 * getToolItemInitArguments parses a JSON column once and keeps the result in the same map under a
 * bracketed key. isMobile compares the edit id with PageHome's mobile constant.
 */
package com.melrivex.quicksilver.page.model;

import com.melrivex.common.advanced.db.dataset.Record;
import com.melrivex.common.basic.util.JsonUtil;
import com.melrivex.common.basic.util.StringUtil;
import com.melrivex.quicksilver.base.model.EntityModel;
import com.melrivex.quicksilver.constant.QsParameter;
import com.melrivex.quicksilver.page.PageHome;

import java.sql.ResultSet;
import java.util.UUID;

import org.json.JSONObject;

public class PageModel extends EntityModel {

	private static final long serialVersionUID = -9037537934846001603L;

	/**
	 * Only a page built from scratch gets the computer edit id, so isMobile is false for it until
	 * the edit id changes. The copying constructors take the edit id from their source.
	 */
	public PageModel() {
		this.setEditId(PageHome.EDITID_COMPUTER);
	}

	public PageModel(Record r) {
		super(r);
	}

	public PageModel(ResultSet rs) {
		super(rs);
	}

	public PageModel(JSONObject json) {
		super(json);
	}

	public String getCode() {
		return this.getString("FCode");
	}

	public void setCode(String code) {
		this.put("FCode", code);
	}

	public String getName() {
		return this.getString("FName");
	}

	public void setName(String name) {
		this.put("FName", name);
	}

	public String getTitle() {
		return this.getString("FTitle");
	}

	public void setTitle(String title) {
		this.put("FTitle", title);
	}

	public String getType() {
		return this.getString("FType");
	}

	public void setType(String type) {
		this.put("FType", type);
	}

	public String getIcon() {
		return this.getString("FIcon");
	}

	public void setIcon(String icon) {
		this.put("FIcon", icon);
	}

	public String getActionMethodName() {
		return this.getString("FActionMethodName");
	}

	public void setActionMethodName(String actionMethodName) {
		this.put("FActionMethodName", actionMethodName);
	}

	public String getUrl() {
		return this.getString("FUrl");
	}

	public void setUrl(String url) {
		this.put("FUrl", url);
	}

	public UUID getUnitId() {
		return this.getUuid("FUnitId");
	}

	public void setUnitId(UUID unitId) {
		this.put("FUnitId", unitId);
	}

	public UUID getMasterUnitId() {
		return this.getUuid("FMasterUnitId");
	}

	public void setMasterUnitId(UUID masterUnitId) {
		this.put("FMasterUnitId", masterUnitId);
	}

	public boolean isSlavePage() {
		return this.getBoolean("FIsSlavePage");
	}

	public void setSlavePage(boolean isSlavePage) {
		this.put("FIsSlavePage", isSlavePage);
	}

	public int getIndex() {
		return this.getInt("FIndex");
	}

	public void setIndex(int index) {
		this.put("FIndex", index);
	}

	public UUID getRelationId() {
		return this.getUuid("FRelationId");
	}

	public void setRelationId(UUID relationId) {
		this.put("FRelationId", relationId);
	}

	public String getLoadHandler() {
		return this.getString("FLoadHandler");
	}

	public void setLoadHandler(String loadHandler) {
		this.put("FLoadHandler", loadHandler);
	}

	public int getFormColumnCount() {
		return this.getInt("FFormColumnCount");
	}

	public int getDialogWidth() {
		return this.getInt("FDialogWidth");
	}

	public void setDialogWidth(int dialogWidth) {
		this.put("FDialogWidth", dialogWidth);
	}

	public int getDialogHeight() {
		return this.getInt("FDialogHeight");
	}

	public void setDialogHeight(int dialogHeight) {
		this.put("FDialogHeight", dialogHeight);
	}

	public void setVisible(boolean visible) {
		this.put("FVisible", visible);
	}

	public void setPlatform(String platform) {
		this.put("FPlatform", platform);
	}

	public boolean isQueryOnLoad() {
		// Empty or "Default" defers to the global list setting, and "Yes" gives true. Any other
		// text, such as "No" or a lowercase "yes", gives false, because the comparison is an exact
		// equals.
		String queryOnLoad = this.getString("FQueryOnLoad");
		if (StringUtil.isEmpty(queryOnLoad) || "Default".equals(queryOnLoad)) {
			return QsParameter.isListQueryOnLoad();
		}
		return "Yes".equals(queryOnLoad);
	}

	public boolean isQueryFormAutoQuery() {
		return this.getBoolean("FQueryFormAutoQuery");
	}

	public boolean hasViewFrame() {
		return this.getBoolean("FHasViewFrame");
	}

	public boolean isDialogMaximized() {
		return this.getBoolean("FDialogMaximized");
	}

	public UUID getQuerySchemaId() {
		return this.getUuid("FQuerySchemaId");
	}

	public String getCreateQuerySchemaBox() {
		return this.getString("FCreateQuerySchemaBox");
	}

	public String getCreateKeywordBox() {
		return this.getString("FCreateKeywordBox");
	}

	public String getVisibleCondition() {
		return this.getString("FVisibleCondition");
	}

	public JSONObject getToolItemInitArguments() {
		// The bracketed key is not a column name; it stores the parsed object next to the columns.
		// Because the check is containsKey, parsing happens once per instance, even when the text
		// is empty and null is stored. Changing FToolItemInitArguments after the first call does
		// not refresh the stored object.
		String key = "[ToolItemInitArguments]";
		if (!this.containsKey(key)) {
			String text = this.getString("FToolItemInitArguments");
			this.put(key, StringUtil.isEmpty(text) ? null : JsonUtil.parse(text));
		}
		return (JSONObject) this.get(key);
	}

	/**
	 * The constant is on the left of equals, so a null edit id yields false instead of an
	 * exception.
	 */
	public boolean isMobile() {
		return PageHome.EDITID_MOBILE.equals(this.getEditId());
	}

}
