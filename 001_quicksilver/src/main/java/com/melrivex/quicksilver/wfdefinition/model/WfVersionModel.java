/*
 * Wraps one workflow version row: scalar fields are read and written under column names such as
 * FWorkflowId and FVersion through EntityModel's getters and put. Two text columns hold JSON.
 * FNotice is parsed by getNoticeJson into a flat object with an explicit use-default flag per
 * setting, and every notice id and media getter reads through that normalized form. FRelevantData
 * is parsed into RelevantDataDefinition objects and cached by key in relevantDataMap, which
 * setRelevantData clears so the next keyed lookup rebuilds it.
 */
package com.melrivex.quicksilver.wfdefinition.model;

import com.melrivex.common.advanced.db.dataset.Record;
import com.melrivex.common.basic.util.JsonUtil;
import com.melrivex.common.basic.util.SetUtil;
import com.melrivex.common.basic.util.StringUtil;
import com.melrivex.quicksilver.base.model.EntityModel;
import com.melrivex.quicksilver.constant.QsNotice;

import java.sql.ResultSet;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 工作流版本模型
 */
public class WfVersionModel extends EntityModel {

    private static final long serialVersionUID = 1L;
    private static final Logger logger = LoggerFactory.getLogger(WfVersionModel.class);

    /**
     * 构造函数
     *
     */
    public WfVersionModel() {
        super();
    }

    /**
     * 构造函数
     *
     * @param record
     *            Record
     */
    public WfVersionModel(Record record) {
        super(record);
    }

    /**
     * 构造函数
     *
     * @param resultSet
     *            当前数据行
     */
    public WfVersionModel(ResultSet resultSet) {
        super(resultSet);
    }

    /**
     * 构造函数
     *
     * @param json
     *            JSON对象
     */
    public WfVersionModel(JSONObject json) {
        super(json);
    }

    /**
     * 获得WorkflowId
     *
     * @return WorkflowId
     */
    public UUID getWorkflowId() {
        return getUuid("FWorkflowId");
    }

    /**
     * 设定WorkflowId
     *
     * @param workflowId
     *            WorkflowId
     */
    public void setWorkflowId(UUID workflowId) {
        put("FWorkflowId", workflowId);
    }

    /**
     * 获得版本号
     *
     * @return 版本号
     */
    public int getVersion() {
        return getInt("FVersion");
    }

    /**
     * 设定版本号
     *
     * @param version
     *            版本号
     */
    public void setVersion(int version) {
        put("FVersion", version);
    }

    /**
     * 获得版本状态
     *
     * @return 版本状态
     */
    public String getStatus() {
        return getString("FStatus");
    }

    /**
     * 设定版本状态
     *
     * @param status
     *            版本状态
     */
    public void setStatus(String status) {
        put("FStatus", status);
    }

    /**
     * 获得实体事件编码
     *
     * @return 实体事件编码
     */
    public String getEntityEventCode() {
        return getString("FEntityEventCode");
    }

    /**
     * 设定实体事件编码
     *
     * @param code
     *            实体事件编码
     */
    public void setEntityEventCode(String code) {
        put("FEntityEventCode", code);
    }

    /**
     * 获得绑定业务日志编码
     *
     * @return 绑定业务日志编码
     */
    public String getBusinessLogCode() {
        return getString("FBusinessLogCode");
    }

    /**
     * 设定绑定业务日志编码
     *
     * @param code
     *            绑定业务日志编码
     */
    public void setBusinessLogCode(String code) {
        put("FBusinessLogCode", code);
    }

    /**
     * 获得绑定业务日志描述
     *
     * @return 绑定业务日志描述
     */
    public String getBusinessLogDescription() {
        return getString("FBusinessLogDescription");
    }

    /**
     * 设定绑定业务日志描述
     *
     * @param description
     *            绑定业务日志描述
     */
    public void setBusinessLogDescription(String description) {
        put("FBusinessLogDescription", description);
    }

    /**
     * 获得版本描述
     *
     * @return 版本描述
     */
    public String getDescription() {
        return getString("FDescription");
    }

    /**
     * 设定版本描述
     *
     * @param description
     *            版本描述
     */
    public void setDescription(String description) {
        put("FDescription", description);
    }

    /**
     * 设定发布时间
     *
     * @param releaseTime
     *            发布时间
     */
    public void setReleaseTime(Date releaseTime) {
        put("FReleaseTime", releaseTime);
    }

    /**
     * 获得工作项分配提醒（设置中）已选通知方式
     *
     * @return 工作项分配提醒（设置中）已选通知方式
     */
    public Set<String> getWorkItemNoticeMedias() {
        return getNoticeMedias("workItemMedia");
    }

    /**
     * 获得流程完成通知（设置中）已选通知方式
     *
     * @return 流程完成通知（设置中）已选通知方式
     */
    public Set<String> getFinishNoticeMedias() {
        return getNoticeMedias("finishMedia");
    }

    /**
     * 获得流程终止通知（设置中）已选通知方式
     *
     * @return 流程终止通知（设置中）已选通知方式
     */
    public Set<String> getTerminateNoticeMedias() {
        return getNoticeMedias("terminateMedia");
    }

    /**
     *
     * 获得已选通知方式
     *
     * @param key
     *            key
     * @return 已选通知方式
     */
    private Set<String> getNoticeMedias(String key) {
        // The notice JSON is re-parsed and re-normalized from FNotice on every call, so results
        // always follow the current column value.
        JSONObject notice = getNoticeJson();
        // A missing key yields null rather than an empty set. The normalized object only holds the
        // media key when that setting is not using default media and a value was stored, so null
        // means no custom media apply.
        if (!notice.has(key))
            return null;

        String value = JsonUtil.getString(notice, key);
        // The stored value is a comma-separated list, so "sms,mail" becomes a two-element set,
        // while a present but empty value gives an empty set, distinct from the null above.
        return StringUtil.isEmpty(value) ? new HashSet<>() : SetUtil.toSet(StringUtil.split(value, ","));
    }

    /**
     * 获得工作项分配提醒（设置中）通知Id
     *
     * @return 工作项分配提醒（设置中）通知Id
     */
    public UUID getWorkItemNoticeId() {
        // The normalized object only carries workItemNoticeId when the default notice is not used,
        // so otherwise the fallback argument, the same id getNoticeJson uses, applies.
        return JsonUtil.getUuid(getNoticeJson(), "workItemNoticeId", QsNotice.WORKITEM_CREATE);
    }

    /**
     * 获得流程完成通知（设置中）通知Id
     *
     * @return 流程完成通知（设置中）通知Id
     */
    public UUID getFinishNoticeId() {
        return JsonUtil.getUuid(getNoticeJson(), "finishNoticeId", QsNotice.PROCESS_FINISH);
    }

    /**
     * 获得流程终止通知（设置中）通知Id
     *
     * @return 流程终止通知（设置中）通知Id
     */
    public UUID getTerminateNoticeId() {
        return JsonUtil.getUuid(getNoticeJson(), "terminateNoticeId", QsNotice.PROCESS_TERMINATE);
    }

    /**
     * 获得相关数据json
     *
     * @return 相关数据json
     */
    public JSONArray getReleventDataJson() {
        String relevantData = getString("FRelevantData");
        // An empty or null column gives an empty array; non-empty text must parse to a JSON array
        // or the cast fails.
        return StringUtil.isEmpty(relevantData) ? new JSONArray() : (JSONArray) JsonUtil.parse(relevantData);
    }

    /**
     * 获得相关数据
     *
     * @return 相关数据
     */
    public RelevantDataDefinition[] getRelevantData() {
        JSONArray json = getReleventDataJson();
        // Each call parses FRelevantData again and builds new definition objects, unlike the keyed
        // lookup below, which reuses its cache.
        return (RelevantDataDefinition[]) JsonUtil.toObjectArray(json, RelevantDataDefinition.class);
    }

    /**
     * Cache for getRelevantData(String): null means not yet built from the current FRelevantData.
     */
    private Map<String, RelevantDataDefinition> relevantDataMap;

    /**
     * 获得相关数据定义
     *
     * @param key
     *            相关数据Key
     * @return 相关数据定义
     */
    public RelevantDataDefinition getRelevantData(String key) {
        // The map is built on the first lookup after setRelevantData, from the current FRelevantData. When keys
        // repeat, the later definition wins.
        if (relevantDataMap == null) {
            relevantDataMap = new HashMap<>();
            for (RelevantDataDefinition def : getRelevantData()) {
                relevantDataMap.put(def.getKey(), def);
            }
        }

        return relevantDataMap.get(key);
    }

    /**
     * 获得根据TwVersion.FNotice整理后的通知设置JSONObject
     *
     * @return 整理后的通知设置JSONObject
     */
    public JSONObject getNoticeJson() {
        String notice = getString("FNotice");
        JSONObject dbJson;
        try {
            // Empty column text means no stored settings, so every entry below falls back to its
            // default.
            dbJson = StringUtil.isEmpty(notice) ? new JSONObject() : (JSONObject) JsonUtil.parse(notice);
        } catch (Exception e) {
            // A malformed FNotice is logged with the version id and then treated like an empty
            // object rather than failing the caller.
            logger.error("Invalid JSONObject in TwVersion.FNotice. versionId=" + getId(), e);
            dbJson = new JSONObject();
        }

        // Rows come in pairs per event type, notice row first, then media row. Each row names the
        // explicit flag key, a second key that can decide the flag when it is absent, and the key
        // carrying the value.
        String[][] attrs = new String[][] {
                { "useDefaultWorkItemNotice", "workItemNoticeSource", "workItemNoticeId" },
                { "useDefaultWorkItemMedia", "workItemMedia", "workItemNoticeMedia" },
                { "useDefaultFinishNotice", "finishNoticeSource", "finishNoticeId" },
                { "useDefaultFinishMedia", "finishMedia", "finishNoticeMedia" },
                { "useDefaultTerminateNotice", "terminateNoticeSource", "terminateNoticeId" },
                { "useDefaultTerminateMedia", "terminateMedia", "terminateNoticeMedia" }
        };

        // The order must match the row pairs: i equals 0, 2 and 4, so i / 2 selects 0, 1 and 2,
        // giving work-item creation, process finish and process terminate.
        UUID[] defaultNoticeIds = new UUID[] { QsNotice.WORKITEM_CREATE, QsNotice.PROCESS_FINISH, QsNotice.PROCESS_TERMINATE };
        JSONObject json = new JSONObject();
        // Stepping by 2 relies on attrs having an even length, since attrs[i + 1] is read
        // unchecked.
        for (int i = 0; i < attrs.length; i += 2) {
            String[] noticeAttrs = attrs[i];
            String[] mediaAttrs = attrs[i + 1];

            String useDefaultNoticeAttr = noticeAttrs[0];
            String noticeSourceAttr = noticeAttrs[1];
            String noticeIdAttr = noticeAttrs[2];

            String useDefaultMediaAttr = mediaAttrs[0];
            String mediaAttr = mediaAttrs[1];
            String noticeMediaAttr = mediaAttrs[2];

            // An explicit boolean flag wins. Otherwise the default notice is used unless the
            // source key equals "Custom", so {"finishNoticeSource":"Custom"} yields
            // useDefaultFinishNotice false.
            if (dbJson.has(useDefaultNoticeAttr)) {
                JsonUtil.put(json, useDefaultNoticeAttr, dbJson.optBoolean(useDefaultNoticeAttr));
            } else {
                boolean useDefault = !"Custom".equals(dbJson.optString(noticeSourceAttr));
                JsonUtil.put(json, useDefaultNoticeAttr, useDefault);
            }
            // The notice id is copied only for custom notices. If none is stored, the matching
            // default id is written, so a custom setting always has an id.
            if (!json.optBoolean(useDefaultNoticeAttr)) {
                JsonUtil.put(json, noticeIdAttr, JsonUtil.getUuid(dbJson, noticeIdAttr, defaultNoticeIds[i / 2]));
            }

            // Without an explicit media flag, default media is assumed exactly when the
            // noticeMediaAttr key is absent from the stored object.
            if (dbJson.has(useDefaultMediaAttr))
                JsonUtil.put(json, useDefaultMediaAttr, dbJson.optBoolean(useDefaultMediaAttr));
            else
                JsonUtil.put(json, useDefaultMediaAttr, !dbJson.has(noticeMediaAttr));

            if (!json.optBoolean(useDefaultMediaAttr)) {
                // The mediaAttr value is preferred over the noticeMediaAttr value, and either is
                // written under mediaAttr, the key getNoticeMedias reads. If neither exists, no
                // media key is written.
                if (dbJson.has(mediaAttr))
                    JsonUtil.put(json, mediaAttr, dbJson.optString(mediaAttr));
                else if (dbJson.has(noticeMediaAttr)) {
                    JsonUtil.put(json, mediaAttr, dbJson.optString(noticeMediaAttr));
                }
            }
        }

        return json;
    }

    /**
     * 设定通知设置
     *
     * @param notice
     *            通知设置
     */
    public void setNotice(JSONObject notice) {
        // A null argument stores null, so getNoticeJson then sees empty text and returns
        // all-default settings.
        put("FNotice", notice == null ? null : notice.toString());
    }

    /**
     * 设定相关数据json
     *
     * @param relevantData
     *            相关数据json
     */
    public void setRelevantData(JSONArray relevantData) {
        put("FRelevantData", relevantData == null ? null : relevantData.toString());
        // The cached map is dropped so the next getRelevantData(key) rebuilds it from the new
        // array; without this it would keep returning the old definitions.
        relevantDataMap = null;
    }

    /**
     * 获取设定的主办单位
     *
     * @return 设定的主办单位
     */
    public UUID getDepartmentId() {
        return getUuid("FDepartmentId");
    }
}
