/*
 * Holds one layout row that places a homepage item at an index within a region, either for one
 * user or, with no user id, for the whole system; getters read the row's named columns.
 */
package com.melrivex.quicksilver.homepage.model;

import com.melrivex.common.advanced.db.dataset.Record;

import java.sql.ResultSet;
import java.util.UUID;

import org.json.JSONObject;

public class ArrangementModel extends Record {
	private static final long serialVersionUID = -771863898018303851L;

	public ArrangementModel() {
		super();
	}

	public ArrangementModel(Record r) {
		super(r);
	}

	public ArrangementModel(ResultSet rs) {
		super(rs);
	}

	public ArrangementModel(JSONObject json) {
		super(json);
	}

	public UUID getHomepageItemId() {
		return getUuid("FHomepageItemId");
	}

	public UUID getUserId() {
		return getUuid("FUserId");
	}

	public int getRegion() {
		return getInt("FRegion");
	}

	public int getIndex() {
		return getInt("FIndex");
	}
}
