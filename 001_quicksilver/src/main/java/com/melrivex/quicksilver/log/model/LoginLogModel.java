/*
 * Represents a login log row as an EntityModel field map. The extra constructor builds an entry
 * from an online user's fields, stamped with a time, an action and the current cluster node.
 * LoginLogDaoImpl reads the session ID from it when looking up a session's latest non-Login
 * action.
 */
package com.melrivex.quicksilver.log.model;

import com.melrivex.common.advanced.db.dataset.Record;
import com.melrivex.quicksilver.application.cluster.Cluster;
import com.melrivex.quicksilver.base.model.EntityModel;
import com.melrivex.quicksilver.user.model.OnlineUserModel;

import java.sql.ResultSet;
import java.util.Date;

import org.json.JSONObject;

/**
 * Login Log Model
 */
public class LoginLogModel extends EntityModel {

    private static final long serialVersionUID = 1L;

    public LoginLogModel() {
    }

    public LoginLogModel(Record r) {
        super(r);
    }

    public LoginLogModel(ResultSet rs) {
        super(rs);
    }

    public LoginLogModel(JSONObject json) {
        super(json);
    }

    /**
     * Create a log entry from the online user's data, without its ID
     */
    public LoginLogModel(OnlineUserModel onlineUser, Date time, String action) {
        // Delegates to the matching constructor to copy the online user's fields; FId is removed
        // afterwards.
        this(onlineUser);
        this.remove("FId");
        // These puts run after the copy, so they replace any same-named fields taken from the
        // online user.
        this.put("FTime", time);
        this.put("FAction", action);
        this.put("FClusterNode", Cluster.getCurrentNodeName());
    }

    /**
     * LoginLogDaoImpl.getLogoutAction uses this value to select the session's other log rows.
     */
    public String getSessionId() {
        return getString("FSessionId");
    }

    public String getAuthType() {
        return getString("FAuthType");
    }

    public void setAuthType(String authType) {
        put("FAuthType", authType);
    }

    public String getAuthSource() {
        return getString("FAuthSource");
    }

    public void setAuthSource(String authSource) {
        put("FAuthSource", authSource);
    }

}
