package com.melrivex.quicksilver.websocket.model;

import com.melrivex.common.advanced.db.dataset.Record;
import com.melrivex.quicksilver.base.model.EntityModel;

import java.sql.ResultSet;

import org.json.JSONObject;

/**
 * Outer websocket region
 */
public class OuterWebSocketRegionModel extends EntityModel {
	
	/**
	 * Fixed serial version. Change it only when the serialized form changes incompatibly.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Creates an empty instance of outer websocket region
	 */
	public OuterWebSocketRegionModel() {
		// Each constructor only delegates to EntityModel. The getters below read their columns by
		// name from the loaded data.
		super();
	}

	/**
	 * Creates an instance of outer websocket region from record
	 * @param r record
	 */
	public OuterWebSocketRegionModel(Record r) {
		super(r);
	}

	/**
	 * Creates an instance of outer websocket region from result set
	 * @param rs result set
	 */
	public OuterWebSocketRegionModel(ResultSet rs) {
		super(rs);
	}

	/**
	 * Creates an instance of outer websocket region from JSON object
	 * @param json JSON object
	 */
	public OuterWebSocketRegionModel(JSONObject json) {
		super(json);
	}

	/**
	 * Returns code
	 * @return code
	 */
	public String getCode() {
		// Column names here must match the TsOuterWebSocketRegion columns, such as FCode, used by
		// the DAO's query.
		return getString("FCode");
	}

	/**
	 * Returns flag that specifies if this outer websocket region is enabled
	 * @return flag that specifies if this outer websocket region is enabled
	 */
	public boolean isEnabled() {
		return getBoolean("FEnabled");
	}

	/**
	 * Returns class name of handler
	 * @return class name of handler
	 */
	public String getHandlerClassName() {
		return getString("FHandlerClassName");
	}

	/**
	 * Returns websocket timeout minutes
	 * @return websocket timeout minutes
	 */
	public long getTimeoutMinutes() {
		// Reads FTimeoutMinutes as int and widens it to long. getTimeoutMillis reads the same
		// column with getLong.
		return getInt("FTimeoutMinutes");
	}

	/**
	 * Returns websocket timeout milliseconds
	 * @return websocket timeout milliseconds
	 */
	public long getTimeoutMillis() {
		// The column is read as long, so the multiplication runs in long arithmetic. For example,
		// 30 minutes gives 30 * 60 * 1000 = 1,800,000 ms.
		return getLong("FTimeoutMinutes") * 60 * 1000;
	}

}
