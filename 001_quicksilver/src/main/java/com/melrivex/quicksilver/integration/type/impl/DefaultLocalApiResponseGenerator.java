/*
 * Writes a LocalAPI outcome to the servlet response. For a result it picks the first output that
 * applies: raw response text, then a file download, then JSON or XML data according to the API's
 * response format. The data can be wrapped with a _header_ recording success and time cost. For a
 * failure it builds a fresh body holding only a _header_ with success false, the message, the
 * stack trace and, where available, an error code.
 */
package com.melrivex.quicksilver.integration.type.impl;

import com.melrivex.common.basic.exception.ParametermizedException;
import com.melrivex.common.basic.util.JsonUtil;
import com.melrivex.quicksilver.application.servlet.FileServlet;
import com.melrivex.quicksilver.application.util.ApplicationUtil;
import com.melrivex.quicksilver.integration.model.LocalApiModel;
import com.melrivex.quicksilver.integration.type.LocalApiContext;
import com.melrivex.quicksilver.integration.type.LocalApiResponseGenerator;
import com.melrivex.quicksilver.integration.type.LocalApiResult;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.json.JSONObject;

/**
 * Default implementation of {@link LocalApiResponseGenerator}
 */
public class DefaultLocalApiResponseGenerator implements LocalApiResponseGenerator {
    @Override
    public void generate(LocalApiContext context, LocalApiResult result, long timeCost) throws ServletException, IOException {
        HttpServletRequest request = context.getRequest();
        HttpServletResponse response = context.getResponse();
        String responseText = result.getResponseText();
        // Raw text wins over everything else, including a file result and the standard header.
        if (responseText != null) {
            ApplicationUtil.write(context.getResponse(), responseText);
        } else {
            LocalApiModel api = context.getApi();
            String format = api.getResponseFormat(api.getGroup());

            if (result.getFileResult() != null) {
                FileServlet.writeFile(request, response, result.getFileResult());
            } else if ("JSON".equals(format)) {
                // JSON data format
                JSONObject json = result.getJsonData();
                // A standard response adds _header_ into the result's own JSON object, replacing
                // any _header_ key the processor put there; for example, a time cost of 42 gives
                // {"success":true,"timeCost":42} under that key.
                if (api.isStandardResponse(api.getGroup())) {
                    JSONObject header = new JSONObject();
                    JsonUtil.put(header, "success", true);
                    JsonUtil.put(header, "timeCost", timeCost);
                    JsonUtil.put(json, "_header_", header);
                }
                response.setContentType("application/json; charset=UTF-8");
                ApplicationUtil.write(response, json);
            } else if ("XML".equals(format)) {
                // XML data format
                Document document = result.getXmlData();
                if (api.isStandardResponse(api.getGroup())) {
                    // In XML the header is appended as the last child of the root element, after
                    // the data elements.
                    Element header = document.getRootElement().addElement("_header_");
                    header.addElement("success").setText("true");
                    header.addElement("timeCost").setText(timeCost + "");
                }
                response.setContentType("text/xml; charset=UTF-8");
                ApplicationUtil.write(response, document.asXML());
            } else {
                // Formats other than the exact strings JSON and XML are rejected here.
                throw new RuntimeException("Unexpected LocalAPI response format: " + format);
            }
        }
    }

    @Override
    public void generate(LocalApiContext context, Throwable e, long timeCost) {
        HttpServletResponse response = context.getResponse();
        LocalApiModel api = context.getApi();
        // With no API or no group, the error is reported as JSON, so failures before an API is
        // resolved still get a body; the context itself must not be null.
        String format = api == null || api.getGroup() == null ? "JSON" : api.getResponseFormat(api.getGroup());
        if ("JSON".equals(format)) {
            JSONObject header = new JSONObject();
            JsonUtil.put(header, "success", false);
            JsonUtil.put(header, "timeCost", timeCost);
            JsonUtil.set(header, "errorMessage", ApplicationUtil.getMessage(e));
            JsonUtil.set(header, "stackTrace", ApplicationUtil.getStackTraceForHttpResponse(e));
            // Only ParametermizedException carries a code, so other throwables produce a header
            // without errorCode.
            if (e instanceof ParametermizedException) {
                JsonUtil.put(header, "errorCode", ((ParametermizedException) e).getCode());
            }
            JSONObject json = new JSONObject();
            JsonUtil.put(json, "_header_", header);
            response.setContentType("application/json; charset=UTF-8");
            ApplicationUtil.write(response, json);
        } else if ("XML".equals(format)) {
            Document document = DocumentHelper.createDocument();
            // The root is named xml, matching the root LocalApiResult creates for XML data, so
            // clients see the same structure on success and failure.
            Element root = document.addElement("xml");
            Element header = root.addElement("_header_");
            header.addElement("success").setText("false");
            header.addElement("timeCost").setText(timeCost + "");
            header.addElement("errorMessage").setText(ApplicationUtil.getMessage(e));
            header.addElement("stackTrace").setText(ApplicationUtil.getStackTraceForHttpResponse(e));
            if (e instanceof ParametermizedException) {
                header.addElement("errorCode").setText(((ParametermizedException) e).getCode());
            }
            response.setContentType("text/xml; charset=UTF-8");
            ApplicationUtil.write(response, document.asXML());
        } else {
            throw new RuntimeException("Unexpected LocalAPI response format: " + format);
        }
    }
}
