/*
 * Reads a local API's settings from the inherited entity fields and resolves them against its
 * LocalApiGroupModel. The target is expanded with the group's handler class name, and the request
 * format, response format and standard-response flag come from the API only when its
 * request-response config is enabled, otherwise from the group. The parser, generator and
 * processor class names are fixed defaults.
 */
package com.melrivex.quicksilver.integration.model;

import com.melrivex.common.advanced.db.dataset.Record;
import com.melrivex.common.basic.util.StringUtil;
import com.melrivex.quicksilver.base.model.EntityModel;
import com.melrivex.quicksilver.integration.type.impl.DefaultLocalApiProcessor;
import com.melrivex.quicksilver.integration.type.impl.DefaultLocalApiRequestParser;
import com.melrivex.quicksilver.integration.type.impl.DefaultLocalApiResponseGenerator;

import java.sql.ResultSet;
import java.util.UUID;

import org.json.JSONObject;

/**
 * Local API model
 */
public class LocalApiModel extends EntityModel {
    private static final long serialVersionUID = 1L;

    public LocalApiModel() {
    }

    public LocalApiModel(Record r) {
        super(r);
    }

    public LocalApiModel(ResultSet rs) {
        super(rs);
    }

    public LocalApiModel(JSONObject json) {
        super(json);
    }

    /**
     * Get path
     */
    public String getPath() {
        return getString("FPath");
    }

    /**
     * Is enabled
     */
    public boolean isEnabled() {
        return getBoolean("FEnabled");
    }

    /**
     * Is the target an action method
     */
    public boolean isActionMethod() {
        // Only the exact, case-sensitive value "ActionMethod" counts; any other value, including a
        // missing one, gives false.
        return "ActionMethod".equals(getString("FTargetType"));
    }

    /**
     * Get target
     */
    public String getTarget(LocalApiGroupModel group) {
        // Checks run in order: an empty target gives "", then action-method targets and dotted
        // names are returned unchanged, and only then is the group read. So group may be null in
        // those early cases but not in the last one. Example: target "save" with group handler
        // "OrderHandler" gives "OrderHandler.save"; target "Util.run" stays "Util.run".
        String target = getString("FTarget");
        if (StringUtil.isEmpty(target)) {
            return "";
        }
        if (isActionMethod()) {
            return target;
        }
        if (target.indexOf(".") != -1) {
            return target;
        }
        String handleClassName = group.getHandlerClassName();
        if (StringUtil.isEmpty(handleClassName)) {
            return target;
        }
        return handleClassName + "." + target;
    }

    /**
     * Get groupId
     */
    public UUID getGroupId() {
        return getUuid("FLocalApiGroupId");
    }

    /**
     * Get group
     */
    public LocalApiGroupModel getGroup() {
        // Set only by setGroup under the "group" key, not read from a stored column; the cast
        // fails if that key holds another type.
        return (LocalApiGroupModel) get("group");
    }

    public void setGroup(LocalApiGroupModel group) {
        put("group", group);
    }

    /**
     * Is full handle
     */
    public boolean isFullHandle() {
        // Only the exact value "Full" counts.
        return "Full".equals(getString("FHandleType"));
    }

    /**
     * Is enable request-response config
     */
    public boolean isEnableRrConfig() {
        return getBoolean("FEnableRrConfig");
    }

    /**
     * Get request format
     */
    public String getRequestFormat(LocalApiGroupModel group) {
        // With FEnableRrConfig true the API's own FRequestFormat is used even if empty; otherwise
        // group must be non-null.
        return isEnableRrConfig() ? getString("FRequestFormat") : group.getRequestFormat();
    }

    /**
     * Get request parser
     */
    public String getRequestParserClassName(LocalApiGroupModel group) {
        // Always the default parser; neither group nor any record field affects the result.
        return DefaultLocalApiRequestParser.class.getName();
    }

    /**
     * Get response format
     */
    public String getResponseFormat(LocalApiGroupModel group) {
        return isEnableRrConfig() ? getString("FResponseFormat") : group.getResponseFormat();
    }

    /**
     * Is standard response?
     */
    public boolean isStandardResponse(LocalApiGroupModel group) {
        // Same rule as the request format: the group's flag applies only when the API's
        // request-response config is off.
        return isEnableRrConfig() ? getBoolean("FIsStandardResponse") : group.isStandardResponse();
    }

    /**
     * Get response generator
     */
    public String getResponseGeneratorClassName(LocalApiGroupModel group) {
        return DefaultLocalApiResponseGenerator.class.getName();
    }

    /**
     * Get processor class name
     */
    public String getProcessorClassName(LocalApiGroupModel group) {
        return DefaultLocalApiProcessor.class.getName();
    }
}
