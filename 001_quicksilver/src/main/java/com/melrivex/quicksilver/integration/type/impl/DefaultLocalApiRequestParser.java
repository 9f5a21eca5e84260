/*
 * Builds a LocalApiContext from an HTTP request, choosing by body kind. Multipart bodies yield
 * uploaded file items and an optional JSON args field. Other non-empty bodies are read as text and
 * parsed as JSON or XML according to the API's request format. A _header_ object or element in the
 * body may carry a language that overrides the Accept-Language choice, and the finished context is
 * stored as the thread instance before it is returned.
 */
package com.melrivex.quicksilver.integration.type.impl;

import com.melrivex.common.basic.constant.BasicExceptionCode;
import com.melrivex.common.basic.exception.SystemException;
import com.melrivex.common.basic.util.IoUtil;
import com.melrivex.common.basic.util.JsonUtil;
import com.melrivex.common.basic.util.RequestUtil;
import com.melrivex.common.basic.util.StringUtil;
import com.melrivex.common.basic.util.XmlUtil;
import com.melrivex.quicksilver.attachment.util.TempFileUtil;
import com.melrivex.quicksilver.constant.QsParameter;
import com.melrivex.quicksilver.i18n.LanguageHome;
import com.melrivex.quicksilver.integration.model.LocalApiModel;
import com.melrivex.quicksilver.integration.type.LocalApiContext;
import com.melrivex.quicksilver.integration.type.LocalApiRequestParser;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.fileupload.FileItem;
import org.apache.commons.fileupload.FileUploadException;
import org.apache.commons.fileupload.disk.DiskFileItemFactory;
import org.apache.commons.fileupload.servlet.ServletFileUpload;
import org.dom4j.Document;
import org.dom4j.Element;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Default implementation of {@link LocalApiRequestParser}
 */
public class DefaultLocalApiRequestParser implements LocalApiRequestParser {
    @Override
    public LocalApiContext parse(LocalApiModel api, HttpServletRequest request, HttpServletResponse response) {
        LocalApiContext context = new LocalApiContext(api, request, response);
        String contentType = request.getContentType();
        if (contentType != null && contentType.startsWith("multipart/form-data")) {
            parseForUpload(request, context);
        } else if (request.getContentLength() > 0) {
            String text = IoUtil.readText(RequestUtil.getInputStream(request));
            context.setRequestText(text);
            String format = api.getRequestFormat(api.getGroup());
            // Format names are matched exactly, so a lowercase json falls through to the exception
            // below.
            if ("JSON".equals(format)) {
                JSONObject json = (JSONObject) JsonUtil.parse(text);
                context.setJsonData(json);
                JSONObject header = json.optJSONObject("_header_");
                if (header != null) {
                    setLanguage(context, header.optString("language"));
                }
            } else if ("XML".equals(format)) {
                Document xml = XmlUtil.parse(text);
                context.setXmlData(xml);
                Element header = xml.getRootElement().element("_header_");
                if (header != null) {
                    setLanguage(context, XmlUtil.getString(header, "language", null));
                }
            } else {
                throw new RuntimeException("Unexpected LocalAPI request format: " + format);
            }
        }
        // Registered even when no body was read, so later code on this thread sees this call's
        // context.
        LocalApiContext.setThreadInstance(context);
        return context;
    }

    /**
     * The header language is used only if it is non-empty and accepted by LanguageHome as given,
     * without lowercasing; otherwise the earlier choice stays.
     */
    private void setLanguage(LocalApiContext context, String language) {
        if (!StringUtil.isEmpty(language) && LanguageHome.getDao().isValidCode(language)) {
            context.setLanguage(language);
        }
    }

    @SuppressWarnings("unchecked")
    private void parseForUpload(HttpServletRequest request, LocalApiContext context) {
        try {
            String tempDirectory = TempFileUtil.getTempDirectoryForToday();
            // The first argument is the size threshold in bytes above which an upload is written
            // to the day's temporary directory instead of being kept in memory.
            DiskFileItemFactory factory = new DiskFileItemFactory(0x0A00000, new File(tempDirectory));
            ServletFileUpload upload = new ServletFileUpload(factory);
            // The limit applies to each file separately, not to the whole request.
            upload.setFileSizeMax(QsParameter.getAttachmentSizeLimitByte());

            List<FileItem> items = upload.parseRequest(request);
            for (FileItem item : items) {
                if (!item.isFormField()) {
                    context.addFileItem(item);
                } else {
                    // Only a field named args is read, as a JSON object; other plain fields are
                    // ignored, and a later args field replaces an earlier one. A value starting
                    // with % is taken as URL-encoded, so %7B%7D is decoded to {} before parsing.
                    if (item.getFieldName().equals("args")) {
                        String s = item.getString().trim();
                        if (s.startsWith("%"))
                            s = URLDecoder.decode(s, "UTF-8");

                        context.setJsonData(new JSONObject(s));
                    }
                }
            }
        } catch (FileUploadException e) {
            throw new SystemException("Qs.File.Upload", e);
        } catch (JSONException e) {
            throw new SystemException(BasicExceptionCode.JSON_FORMAT_INVALID, e);
        } catch (UnsupportedEncodingException e) {
            throw new SystemException(BasicExceptionCode.JSON_FORMAT_INVALID, e);
        }
    }
}
