/*
 * Runs stored remote API test cases in two calls: prepareRun loads a test case, its remote API and
 * that API's group, and returns the API code with a form of resolved URL and saved request data;
 * run invokes the API from an API code and request data in its arguments and returns the response
 * as text. The calls share no state, so run uses whatever the client sends.
 */
package com.melrivex.quicksilver.integration.action.impl;

import com.melrivex.common.basic.util.JsonUtil;
import com.melrivex.common.basic.util.StringUtil;
import com.melrivex.quicksilver.base.action.impl.EntityActionImpl;
import com.melrivex.quicksilver.base.type.ActionContext;
import com.melrivex.quicksilver.base.type.DaoContext;
import com.melrivex.quicksilver.base.type.DataResult;
import com.melrivex.quicksilver.base.type.PageResult;
import com.melrivex.quicksilver.integration.RemoteApiGroupHome;
import com.melrivex.quicksilver.integration.RemoteApiHome;
import com.melrivex.quicksilver.integration.RemoteApiTestCaseHome;
import com.melrivex.quicksilver.integration.action.RemoteApiTestCaseAction;
import com.melrivex.quicksilver.integration.model.RemoteApiGroupModel;
import com.melrivex.quicksilver.integration.model.RemoteApiModel;
import com.melrivex.quicksilver.integration.model.RemoteApiTestCaseModel;
import com.melrivex.quicksilver.integration.util.RemoteApiUtil;

import java.util.UUID;

import org.dom4j.Document;
import org.json.JSONObject;

/**
 * 远程API测试用例操作实现类
 *
 */
public class RemoteApiTestCaseActionImpl extends EntityActionImpl<RemoteApiTestCaseModel> implements RemoteApiTestCaseAction {

    /**
     * 构造方法
     */
    public RemoteApiTestCaseActionImpl() {
        super(RemoteApiTestCaseHome.UNIT_ID, RemoteApiTestCaseModel.class);
    }

    @Override
    public PageResult prepareRun(ActionContext context) {
        DaoContext dc = context.getDaoContext();
        JSONObject args = context.getArguments();
        UUID entityId = JsonUtil.getUuid(args, "entityId");

        // Each lookup uses an id read from the record before it, so the three steps must run in
        // this order.
        RemoteApiTestCaseModel testCase = RemoteApiTestCaseHome.getDao().getItem(dc, entityId);
        RemoteApiModel api = RemoteApiHome.getDao().getItem(dc, testCase.getRemoteApiId());
        RemoteApiGroupModel group = RemoteApiGroupHome.getDao().getItem(dc, api.getGroupId());
        JSONObject formData = new JSONObject();
        // The URL is built from both the API and its group.
        JsonUtil.put(formData, "url", RemoteApiUtil.getUrl(api, group));
        JsonUtil.put(formData, "requestData", testCase.getRequestData());

        PageResult result = new PageResult();
        // apiCode sits outside formData because run reads it as its own argument.
        result.putClientValue("apiCode", api.getCode());
        result.putClientValue("formData",  formData);
        return result;
    }

    @Override
    public DataResult run(ActionContext context) {
        JSONObject args = context.getArguments();
        String apiCode = JsonUtil.getString(args, "apiCode");
        String requestData = JsonUtil.getString(args, "requestData");
        // A null requestData becomes "{}", an empty object; the cast requires the text to be a
        // JSON object.
        JSONObject data = (JSONObject) JsonUtil.parse(StringUtil.coalesce(requestData, "{}"));
        Object response = RemoteApiUtil.invoke(apiCode, null, data);

        DataResult result = new DataResult();
        // JSON is indented four spaces and a dom4j Document is serialised as XML; any other
        // response leaves responseData unset.
        if(response instanceof JSONObject) {
            result.put("responseData", JsonUtil.stringify((JSONObject) response, 4));
        } else if(response instanceof Document) {
            result.put("responseData", ((Document) response).asXML());
        }
        return result;
    }

}
