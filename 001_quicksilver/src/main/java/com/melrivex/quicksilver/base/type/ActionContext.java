/*
 * Per-request context for the web layer. It holds the servlet request and response, user,
 * language, JSON arguments, uploaded files, page code and platform. It lazily creates the
 * ServiceContext and DaoContext used below it. userId, language and fromWebService are copied into
 * the ServiceContext only when it is first created, so they must be set before getServiceContext,
 * getDaoContext or setThreadInstance first runs. setThreadInstance binds both this context and its
 * ServiceContext to the current thread.
 */
package com.melrivex.quicksilver.base.type;

import com.melrivex.common.basic.util.RequestUtil;
import com.melrivex.quicksilver.constant.QsPlatform;
import com.melrivex.quicksilver.page.PageHome;
import com.melrivex.quicksilver.page.model.PageModel;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.commons.fileupload.FileItem;
import org.json.JSONObject;

public class ActionContext extends BaseContext {
    private static ThreadLocal<ActionContext> threadInstance = new ThreadLocal<>();
    /**
     * Shared fallback with language en-us and no request, created on first call to
     * getDefaultInstance.
     */
    private static ActionContext defaultInstance = null;

    private HttpServletRequest request = null;
    private HttpServletResponse response = null;
    private String language = null;
    private UUID userId = null;
    private JSONObject arguments = new JSONObject();
    private List<FileItem> fileItems = null;
    private ServiceContext serviceContext = null;
    private DaoContext daoContext = null;
    private String pageCode = null;
    private PageModel page = null;
    private String platform = null;
    private boolean fromWebService = false;

    public static ActionContext getDefaultInstance() {
        if (ActionContext.defaultInstance == null) {
            ActionContext instance = new ActionContext();
            instance.setLanguage("en-us");
            ActionContext.defaultInstance = instance;
        }
        return ActionContext.defaultInstance;
    }

    public static ActionContext getThreadInstance() {
        return ActionContext.threadInstance.get();
    }

    /**
     * Also makes the ServiceContext current for the thread and stamps it with the client address
     * read from the request, so the request must be set first.
     */
    public static void setThreadInstance(ActionContext ac) {
        ActionContext.threadInstance.set(ac);

        // overwrite the ip address of serviceContext.
        ServiceContext.setThreadInstance(ac.getServiceContext());
        ac.getServiceContext().setIpAddress(RequestUtil.getRemoteAddr(ac.getRequest()));
    }

    public HttpServletRequest getRequest() {
        return request;
    }

    public void setRequest(HttpServletRequest request) {
        this.request = request;
    }

    public HttpServletResponse getResponse() {
        return response;
    }

    public void setResponse(HttpServletResponse response) {
        this.response = response;
    }

    public HttpSession getSession() {
        // HttpServletRequest.getSession() creates a session when none exists.
        return request.getSession();
    }

    public String getLanguage() {
        return language;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public UUID getUserId() {
        return userId;
    }

    public void setUserId(UUID userId) {
        this.userId = userId;
    }

    public UUID getDepartmentId() {
        return getServiceContext().getDepartmentId();
    }

    public JSONObject getArguments() {
        return arguments;
    }

    public void setArguments(JSONObject arguments) {
        this.arguments = arguments;
    }

    /**
     * Returns the first uploaded file, or null when there are none.
     */
    public FileItem getFileItem() {
        return fileItems != null && !fileItems.isEmpty() ? fileItems.get(0) : null;
    }

    public List<FileItem> getFileItems() {
        // With no uploads this returns a fresh empty list, so adding to it does not store
        // anything; use addFileItem.
        return fileItems == null ? new ArrayList<>() : fileItems;
    }

    public void addFileItem(FileItem fileItem) {
        if (fileItems == null) {
            fileItems = new ArrayList<>();
        }
        fileItems.add(fileItem);
    }

    public String getPageCode() {
        return pageCode;
    }

    public void setPageCode(String pageCode) {
        this.pageCode = pageCode;
        // Clears the cached page so getPage reloads it for the new code.
        this.page = null;
    }

    public PageModel getPage() {
        if (this.page == null && this.pageCode != null) {
            // Loaded once through the DAO context and cached until setPageCode changes the code.
            this.page = PageHome.getDao().getItem(this.getDaoContext(), this.pageCode);
        }
        return this.page;
    }

    public boolean isFileUrl() {
        return this.request.getServletPath().endsWith(".file");
    }

    public String getPlatform() {
        if (platform == null) {
            // Read from the session attribute "platform" and cached for this context; "Computer"
            // is used when the attribute is absent.
            platform = (String) request.getSession().getAttribute("platform");
            if (platform == null) {
                platform = "Computer";
            }
        }
        return platform;
    }

    public boolean isMobile() {
        return QsPlatform.isMobile(getPlatform());
    }

    public ServiceContext getServiceContext() {
        if (serviceContext == null) {
            // Created once; later changes to userId, language or fromWebService do not reach it.
            serviceContext = new ServiceContext(userId, language);
            serviceContext.setFromWebService(fromWebService);
        }
        return serviceContext;
    }

    public DaoContext getDaoContext() {
        if (daoContext == null) {
            // Taken from the ServiceContext, so both layers share one DaoContext.
            daoContext = getServiceContext().getDaoContext();
        }
        return daoContext;
    }

    public boolean isFromWebService() {
        return fromWebService;
    }

    public void setFromWebService(boolean fromWebService) {
        this.fromWebService = fromWebService;
    }
}
