/*
 * Handles miscellaneous client requests. Each method reads its arguments from the ActionContext
 * and passes the work to MiscHome's service or to other homes: units, edits, query schemas, disk
 * files, the licence and dictionaries. The outcome is wrapped in a DataResult, PageResult,
 * FileResult or ScriptResult. The prepare methods fill client values for a page, and the other
 * methods return JSON, files or raw text. Two pairs of methods share HTTP session state:
 * getCaptcha stores the text that verifyCaptcha later compares, and prepareOpenPageFromEmail
 * stores arguments that getOnlineArgsFromEmail hands back once and then removes.
 */
package com.melrivex.quicksilver.misc.action.impl;

import com.melrivex.common.advanced.transaction.TransactionHome;
import com.melrivex.common.basic.exception.BusinessException;
import com.melrivex.common.basic.util.FormatUtil;
import com.melrivex.common.basic.util.JsonUtil;
import com.melrivex.common.basic.util.RequestUtil;
import com.melrivex.common.basic.util.StringUtil;
import com.melrivex.quicksilver.application.Configuration;
import com.melrivex.quicksilver.application.cluster.Cluster;
import com.melrivex.quicksilver.application.util.ApplicationUtil;
import com.melrivex.quicksilver.attachment.DiskFileHome;
import com.melrivex.quicksilver.attachment.model.DiskFileModel;
import com.melrivex.quicksilver.base.action.impl.BaseActionImpl;
import com.melrivex.quicksilver.base.type.ActionContext;
import com.melrivex.quicksilver.base.type.DaoContext;
import com.melrivex.quicksilver.base.type.DataResult;
import com.melrivex.quicksilver.base.type.FileResult;
import com.melrivex.quicksilver.base.type.PageResult;
import com.melrivex.quicksilver.base.type.ScriptResult;
import com.melrivex.quicksilver.base.type.ServiceContext;
import com.melrivex.quicksilver.constant.QsParameter;
import com.melrivex.quicksilver.constant.QsPrivilege;
import com.melrivex.quicksilver.datalink.DataLinkHome;
import com.melrivex.quicksilver.dictionary.DictionaryHome;
import com.melrivex.quicksilver.i18n.TextResourceHome;
import com.melrivex.quicksilver.layout.EditHome;
import com.melrivex.quicksilver.layout.service.EditService;
import com.melrivex.quicksilver.license.License;
import com.melrivex.quicksilver.misc.MiscHome;
import com.melrivex.quicksilver.misc.action.MiscAction;
import com.melrivex.quicksilver.misc.model.CaptchaModel;
import com.melrivex.quicksilver.misc.model.MemoryFileModel;
import com.melrivex.quicksilver.misc.service.MiscService;
import com.melrivex.quicksilver.privilege.Privilege;
import com.melrivex.quicksilver.privilege.PrivilegeTypeHome;
import com.melrivex.quicksilver.query.KeywordHome;
import com.melrivex.quicksilver.query.QuerySchemaHome;
import com.melrivex.quicksilver.query.service.QuerySchemaService;
import com.melrivex.quicksilver.registry.Registry;
import com.melrivex.quicksilver.unit.FieldHome;
import com.melrivex.quicksilver.unit.UnitHome;
import com.melrivex.quicksilver.unit.dao.FieldDao;
import com.melrivex.quicksilver.unit.model.UnitModel;
import com.melrivex.quicksilver.user.OnlineUserHome;
import com.melrivex.quicksilver.user.UserHome;

import java.util.UUID;

import javax.servlet.http.HttpSession;

import org.apache.commons.fileupload.FileItem;
import org.json.JSONArray;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Stateless apart from the shared logger, so one instance can serve many requests, with
 * per-request data coming only through the ActionContext argument.
 */
public class MiscActionImpl extends BaseActionImpl implements MiscAction {
    /**
     * Written to only by the failure path of uploadCkEditorFile.
     */
    private static final Logger logger = LoggerFactory.getLogger(MiscActionImpl.class);

    @Override
    public DataResult putLongUrlArguments(ActionContext ac) {
        ServiceContext sc = ac.getServiceContext();
        // The whole argument object is stored through the service, and only the generated UUID
        // goes back to the client under "key".
        UUID key = MiscHome.getService().putLongUrlArguments(sc, ac.getArguments());
        return new DataResult().put("key", key);
    }

    @Override
    public PageResult prepareEntityAssign(ActionContext ac) {
        // The only client value is the current user's id.
        return new PageResult().putClientValue("userId", ac.getUserId());
    }

    @Override
    public PageResult prepareEntityInfo(ActionContext ac) {
        ServiceContext sc = ac.getServiceContext();
        DaoContext dc = ac.getDaoContext();
        JSONObject args = ac.getArguments();
        // A missing entityId means a new object is being edited, and a missing editId lets the DAO
        // choose the edit layout below.
        UUID entityId = JsonUtil.getUuid(args, "entityId", null);
        UUID defaultEditId = JsonUtil.getUuid(args, "editId", null);
        String unitCode = JsonUtil.getString(args, "unitCode");
        UnitModel unit = UnitHome.getDao().getItem(dc, unitCode);
        UUID unitId = unit.getId();
        // The read-privilege check runs only for an existing entity, and is skipped whenever the
        // request carries any non-null "NotCheckAccess" attribute.
        if (entityId != null && ac.getRequest().getAttribute("NotCheckAccess") == null) {
            Privilege.checkEntityPrivilege(sc, unitId, PrivilegeTypeHome.READ, entityId);
        }
        // get edit
        EditService service = EditHome.getService();
        // An explicit editId in the arguments wins; otherwise the DAO picks one from the unit and
        // the entity id, which may be null for a new object.
        UUID editId = defaultEditId == null ? EditHome.getDao().getEditId(dc, unitId, entityId) : defaultEditId;
        JSONArray pages = service.getSlavePageTreeJson(sc, unitId, editId, entityId, false);
        JSONArray datalinkPages = DataLinkHome.getService().getPageTreeJson(sc, unitId, entityId);
        String entityName;
        // A new object has no stored name yet, so a localized placeholder text is used instead.
        if (entityId == null) {
            entityName = TextResourceHome.getText("Qs.Edit.NewObjectName");
        } else {
            entityName = Registry.getEntityService(unitId).getName(sc, entityId);
        }
        PageResult result = new PageResult();
        result.setTitle(unit.getName());
        // The template receives the unit name at index 0 and the entity name at index 1; with a
        // unit named Order and entity A-17, a template of ${0}: ${1} yields Order: A-17.
        result.putClientValue("typeAndName", StringUtil
                .formatByIndex(TextResourceHome.getText("Qs.Edit.TypeAndName"), unit.getName(), entityName));
        result.putClientValue("unitId", unitId);
        result.putClientValue("unitCode", unitCode);
        result.putClientValue("entityId", entityId);
        result.putClientValue("entityName", entityName);
        result.putClientValue("pages", pages);
        result.putClientValue("datalinkPages", datalinkPages);
        // Only existing entities of units that support collections are added to the virtual
        // last-open schema. The service takes parallel arrays, so one-element id and name arrays
        // are built here.
        if (entityId != null && unit.supportCollection()) {
            UUID schemaId = QuerySchemaHome.VIRTUAL_LAST_OPEN;
            UUID[] entityIds = new UUID[]{entityId};
            String[] entityNames = new String[]{entityName};
            QuerySchemaHome.getService().addToCollection(sc, unitId, schemaId, entityIds, entityNames);
        }
        return result;
    }

    @Override
    public PageResult prepareMultiEntityBoxItems(ActionContext ac) {
        ServiceContext sc = ac.getServiceContext();
        DaoContext dc = ac.getDaoContext();
        JSONObject args = ac.getArguments();
        String unitCode = JsonUtil.getString(args, "unitCode");
        UUID fieldId = JsonUtil.getUuid(args, "fieldId", null);
        // Defaults to 0 when absent.
        int sorterWidth = JsonUtil.getInt(args, "sorterWidth", 0);
        UnitModel unit = UnitHome.getDao().getItem(dc, unitCode);
        UUID unitId = unit.getId();
        PageResult result = new PageResult();
        QuerySchemaService qss = QuerySchemaHome.getService();
        result.putClientValue("unitId", unitId);
        result.putClientValue("unitName", unit.getName());
        result.putClientValue("unitCode", unitCode);
        result.putClientValue("querySchemas", qss.getComboBoxItemsJson(sc, unitId, false));
        result.putClientValue("keywordTitles", KeywordHome.getDao().getKeywordFieldTitles(dc, unitId));
        // Only a positive width is stored, and as a server value rather than a client value, so a
        // zero or negative width leaves the page default in place.
        if (sorterWidth > 0) {
            result.putServerValue("sorterWidth", sorterWidth);
        }
        // Without a field, the page is titled with the unit name and the list column with a
        // generic name text. With a field, the title comes from that field and the list column
        // takes the title of the unit's name field.
        if (fieldId == null) {
            result.setTitle(unit.getName());
            result.putClientValue("listTitle", TextResourceHome.getText("Qs.Field.Name"));
        } else {
            FieldDao dao = FieldHome.getDao();
            result.setTitle(dao.getItem(dc, fieldId).getTitle());
            // This getItem overload looks the field up by unit id and the unit's name field rather
            // than by field id.
            result.putClientValue("listTitle", dao.getItem(dc, unit.getId(), unit.getNameField()).getTitle());
        }
        return result;
    }

    @Override
    public DataResult getEntityName(ActionContext ac) {
        DaoContext dc = ac.getDaoContext();
        JSONObject args = ac.getArguments();
        String unitCode = JsonUtil.getString(args, "unitCode");
        UUID entityId = JsonUtil.getUuid(args, "entityId");
        // The entity DAO is found in the Registry by unit code, and the name is read straight from
        // it.
        String name = Registry.getEntityDao(unitCode).getName(dc, entityId);
        return new DataResult().put("name", name);
    }

    @Override
    public DataResult isOpenViewPage(ActionContext ac) {
        ServiceContext sc = ac.getServiceContext();
        JSONObject args = ac.getArguments();
        String unitCode = JsonUtil.getString(args, "unitCode");
        UUID entityId = JsonUtil.getUuid(args, "entityId");
        // Defaults to true, so callers that omit it are treated as opening from a list.
        boolean forList = JsonUtil.getBoolean(args, "forList", true);
        DataResult result = new DataResult();
        result.put("isOpenViewPage", MiscHome.getService().isOpenViewPage(sc, unitCode, entityId, forList));
        return result;
    }

    @Override
    public DataResult getMultiEntityBoxItemListData(ActionContext ac) {
        ServiceContext sc = ac.getServiceContext();
        JSONObject args = ac.getArguments();
        UUID unitId = JsonUtil.getUuid(args, "unitId");
        UUID[] entityIds = JsonUtil.getUuidArray(args, "entityIds");
        // The unit id and entity id array are passed through unchanged, and the service's JSON
        // array is returned under "data".
        JSONArray data = MiscHome.getService().getMultiEntityBoxItemListDataJson(sc, unitId, entityIds);
        return new DataResult().put("data", data);
    }

    @Override
    public PageResult prepareSqlExecute(ActionContext ac) {
        String[] dataSources = TransactionHome.getTransactionProvider().getDataSourceIds();
        PageResult result = new PageResult();
        // Preselects the "default" data source, the same name the SQL methods below fall back to.
        result.putClientValue("dataSourceId", "default");
        result.putClientValue("dataSources", dataSources);
        // A captcha is demanded everywhere except in develop mode.
        result.putClientValue("requireCaptcha", !Configuration.isDevelopMode());
        return result;
    }

    @Override
    public DataResult executeSql(ActionContext ac) {
        ServiceContext sc = ac.getServiceContext();
        JSONObject args = ac.getArguments();
        // Falls back to the "default" data source when the client names none.
        String dataSource = JsonUtil.getString(args, "dataSource", "default");
        String sql = JsonUtil.getString(args, "sql");
        JSONObject json = MiscHome.getService().executeSql(sc, dataSource, sql);
        // The service's JSON keys are merged into the top level of the response rather than nested
        // under one key.
        return new DataResult().putAll(json);
    }

    @Override
    public DataResult getSqlResultList(ActionContext ac) {
        ServiceContext sc = ac.getServiceContext();
        JSONObject args = ac.getArguments();
        String dataSource = JsonUtil.getString(args, "dataSource", "default");
        String sql = JsonUtil.getString(args, "sql");
        // Paging defaults to index 1 and MiscHome.SQL_RESULT_PAGE_SIZE rows, and the page count is
        // computed only on request.
        int pageIndex = JsonUtil.getInt(args, "pageIndex", 1);
        int pageSize = JsonUtil.getInt(args, "pageSize", MiscHome.SQL_RESULT_PAGE_SIZE);
        boolean showPageCount = JsonUtil.getBoolean(args, "showPageCount", false);
        MiscService svc = MiscHome.getService();
        // The service takes pageSize before pageIndex, which is the reverse of the order in which
        // they are read above.
        JSONObject json = svc.getSqlResultListJson(sc, dataSource, sql, pageSize, pageIndex, showPageCount);
        return new DataResult().put("list", json);
    }

    @Override
    public FileResult exportResultSet(ActionContext ac) {
        ServiceContext sc = ac.getServiceContext();
        JSONObject args = ac.getArguments();
        String dataSource = JsonUtil.getString(args, "dataSource", "default");
        String sql = JsonUtil.getString(args, "sql");
        // The statements come back as one string and are sent as a file named ResultSet.sql.
        String statements = MiscHome.getService().getInsertStatementsForResultSet(sc, dataSource, sql);
        return new FileResult("ResultSet.sql", statements);
    }

    @Override
    public PageResult prepareApplicationManage(ActionContext ac) {
        ServiceContext sc = ac.getServiceContext();
        // The privilege is only reported to the client here, not enforced; each file operation
        // below goes through the service.
        boolean hasPrivilege = Privilege.hasGlobalPrivilege(sc, QsPrivilege.APPLICATION_MANAGE);
        PageResult result = new PageResult();
        result.putClientValue("hasPrivilege", hasPrivilege);
        result.putClientValue("isClusterEnabled", Cluster.isEnabled());
        return result;
    }

    @Override
    public DataResult getApplicationFileList(ActionContext ac) {
        ServiceContext sc = ac.getServiceContext();
        JSONObject args = ac.getArguments();
        String path = JsonUtil.getString(args, "path");
        // Each of the five application-file methods passes the same fixed empty second argument to
        // the service, together with the client's path.
        JSONArray files = MiscHome.getService().getApplicationFileListData(sc, "", path);
        return new DataResult().put("files", files);
    }

    @Override
    public DataResult uploadApplicationFile(ActionContext ac) {
        ServiceContext sc = ac.getServiceContext();
        JSONObject args = ac.getArguments();
        String path = JsonUtil.getString(args, "path");
        // The uploaded item comes from the multipart request through the context, and null is
        // returned because there is no payload to send back.
        MiscHome.getService().uploadApplicationFile(sc, "", path, ac.getFileItem());
        return null;
    }

    @Override
    public DataResult uploadApplicationFilePackage(ActionContext ac) {
        ServiceContext sc = ac.getServiceContext();
        JSONObject args = ac.getArguments();
        String path = JsonUtil.getString(args, "path");
        // Same call pattern as a single upload, but the item is handed to the package method.
        MiscHome.getService().uploadApplicationFilePackage(sc, "", path, ac.getFileItem());
        return null;
    }

    @Override
    public FileResult downloadApplicationFile(ActionContext ac) {
        ServiceContext sc = ac.getServiceContext();
        JSONObject args = ac.getArguments();
        String path = JsonUtil.getString(args, "path");
        // The file names are taken relative to path, and the service builds the whole FileResult.
        String[] files = JsonUtil.getStringArray(args, "files");
        return MiscHome.getService().getApplicationFileDownloadResult(sc, "", path, files);
    }

    @Override
    public DataResult deleteApplicationFile(ActionContext ac) {
        ServiceContext sc = ac.getServiceContext();
        JSONObject args = ac.getArguments();
        String path = JsonUtil.getString(args, "path");
        String[] files = JsonUtil.getStringArray(args, "files");
        // Deletes the named files under path and returns null, as the uploads do.
        MiscHome.getService().deleteApplicationFile(sc, "", path, files);
        return null;
    }

    @Override
    public DataResult uploadKindEditorFile(ActionContext ac) {
        // The reply is always a JSON object: error 0 with a url on success, or error 1 with a
        // message. Any exception is caught here, so the editor never receives a server error page.
        JSONObject json = new JSONObject();
        try {
            ServiceContext sc = ac.getServiceContext();
            FileItem item = ac.getFileItem();
            DiskFileModel diskFile = DiskFileHome.getService().write(sc, item, false);
            // The stored file's directory and name are joined with a slash and sent as the path
            // parameter of the image-view URL.
            String path = diskFile.getPath() + "/" + diskFile.getName();
            JsonUtil.put(json, "error", 0);
            JsonUtil.put(json, "url", "Qs.DiskFile.ViewImageByPath.file?path=" + path);
        } catch (Exception e) {
            JsonUtil.put(json, "error", 1);
            JsonUtil.put(json, "message", ApplicationUtil.getMessage(e));
        }
        // Sent as raw text of the serialized object rather than as DataResult keys, so the editor
        // gets exactly this JSON.
        return new DataResult().setText(json.toString());
    }

    @Override
    public DataResult uploadCkEditorFile(ActionContext ac) {
        // CKEditor passes a callback number that must be echoed back so the matching dialog
        // receives the result.
        int funcNum = RequestUtil.getInt(ac.getRequest(), "CKEditorFuncNum");
        // The reply is a script run in the upload frame. Placeholder 0 is the callback number, 1
        // is the file URL and 2 is an error message; one of the last two is always left empty.
        String script = "" +
                "<script>" +
                "window.parent.CKEDITOR.tools.callFunction(${0}, '${1}', '${2}');" +
                "</script>";
        DataResult result = new DataResult();
        // HTML content type, because the browser must run the returned script block.
        result.setContentType("text/html; charset=UTF-8");
        try {
            ServiceContext sc = ac.getServiceContext();
            FileItem item = ac.getFileItem();
            DiskFileModel diskFile = DiskFileHome.getService().write(sc, item, false);
            String path = diskFile.getPath() + "/" + diskFile.getName();
            String url = "Qs.DiskFile.ViewImageByPath.file?path=" + path;
            // The URL is escaped because it is placed inside single quotes in the script.
            return result.setText(StringUtil.formatByIndex(script, funcNum, escapeJsString(url), ""));
        } catch (Exception e) {
            logger.error("Failed to upload file in CKEditor.", e);
            String message = ApplicationUtil.getMessage(e);
            // On failure the URL slot is empty and the escaped error message fills the message
            // slot, after the exception has been logged.
            return result.setText(StringUtil.formatByIndex(script, funcNum, "", escapeJsString(message)));
        }
    }

    // Escapes text for use inside a single-quoted JavaScript string within an HTML script block
    private static String escapeJsString(String text) {
        // Null passes through unchanged.
        if (text == null) {
            return null;
        }
        // Backslashes are doubled first so the backslashes added by later replacements are not
        // doubled again. Replacing < with \x3C stops a </script> inside the text from closing the
        // block, so a'b<c becomes a\'b\x3Cc.
        return text.replace("\\", "\\\\")
                .replace("'", "\\'")
                .replace("\r", "\\r")
                .replace("\n", "\\n")
                .replace("<", "\\x3C");
    }

    @Override
    public DataResult writeLog(ActionContext ac) {
        ServiceContext sc = ac.getServiceContext();
        JSONObject args = ac.getArguments();
        // Defaults to the debug level when the client sends none.
        String level = JsonUtil.getString(args, "level", "debug");
        String message = JsonUtil.getString(args, "message");
        MiscHome.getService().writeLog(sc, level, message);
        return null;
    }

    @Override
    public DataResult testConnection(ActionContext ac) {
        // Does no other work, so a successful reply only shows that the request reached this
        // handler.
        return new DataResult().put("success", true);
    }

    @Override
    public PageResult prepareBatchUpload(ActionContext ac) {
        // Returns null rather than a PageResult.
        return null;
    }

    @Override
    public PageResult prepareInstallWordPaster(ActionContext ac) {
        PageResult result = new PageResult();
        // The only setting is the HTML box flag.
        result.setHtmlBoxExists(true);
        return result;
    }

    @Override
    public PageResult prepareOpenPageFromEmail(ActionContext ac) {
        JSONObject args = ac.getArguments();
        HttpSession session = ac.getRequest().getSession();
        PageResult result = new PageResult();
        // Online sessions keep the arguments under onlineArgsFromEmail for getOnlineArgsFromEmail
        // to read. Other sessions get a redirect and keep them under offlineArgsFromEmail instead.
        if (OnlineUserHome.getService().isOnline(session)) {
            session.setAttribute("onlineArgsFromEmail", args);
        } else {
            result.setRedirectUrl("");
            session.setAttribute("offlineArgsFromEmail", args);
        }
        return result;
    }

    @Override
    public DataResult getOnlineArgsFromEmail(ActionContext ac) {
        HttpSession session = ac.getSession();
        DataResult result = new DataResult();
        // Read once and then removed, so a second call finds no stored arguments.
        result.put("args", session.getAttribute("onlineArgsFromEmail"));
        session.removeAttribute("onlineArgsFromEmail");
        return result;
    }

    @Override
    public FileResult getCaptcha(ActionContext ac) {
        ServiceContext sc = ac.getServiceContext();
        CaptchaModel captcha = MiscHome.getService().getCaptcha(sc);
        // Each call replaces the session's previous captcha text, so only the most recently
        // fetched image can pass verification.
        ac.getSession().setAttribute("captcha", captcha.getText());
        FileResult result = new FileResult("Captcha.png", captcha.getImage());
        // Shown inline in the page rather than offered as a download.
        result.setDownload(false);
        return result;
    }

    @Override
    public DataResult verifyCaptcha(ActionContext ac) {
        JSONObject args = ac.getArguments();
        String userInput = JsonUtil.getString(args, "text");
        String imageText = (String) ac.getSession().getAttribute("captcha");
        DataResult result = new DataResult();
        // The comparison ignores case. If the session holds no captcha text,
        // equalsIgnoreCase(null) gives false, so pass is false.
        result.put("pass", userInput.equalsIgnoreCase(imageText));
        return result;
    }

    @Override
    public PageResult prepareAbout(ActionContext ac) {
        ServiceContext sc = ac.getServiceContext();
        // Fields that mean no limit are shown as localized Unlimited text: a null expiry date, or
        // -1 for a count.
        License license = Configuration.getLicense();
        PageResult result = new PageResult();
        result.putClientValue("systemName", QsParameter.getSystemName());
        result.putClientValue("version", MiscHome.getService().getModuleVersionText(sc));
        result.putClientValue("licenseTo", license.getLicenseTo());
        if (license.getExpireDate() == null) {
            result.putClientValue("expireDate", TextResourceHome.getText("Qs.About.Unlimited"));
        } else {
            result.putClientValue("expireDate", FormatUtil.formatDate(license.getExpireDate()));
        }
        if (license.getMaxRegisteredUserCount() == -1) {
            result.putClientValue("maxRegistered", TextResourceHome.getText("Qs.About.Unlimited"));
        } else {
            result.putClientValue("maxRegistered", license.getMaxRegisteredUserCount());
        }
        if (license.getMaxConcurrentUserCount() == -1) {
            result.putClientValue("maxConcurrent", TextResourceHome.getText("Qs.About.Unlimited"));
        } else {
            result.putClientValue("maxConcurrent", license.getMaxConcurrentUserCount());
        }
        int recentUserCount = license.getMaxRecentLoginUserCount();
        int recentDayCount = license.getRecentDayCount();
        // Unlimited if either the user count or the day count is -1. Otherwise the template gets
        // users at index 0 and days at index 1, for example 50 users within 30 days.
        if (recentUserCount == -1 || recentDayCount == -1) {
            result.putClientValue("maxRecentLogin", TextResourceHome.getText("Qs.About.Unlimited"));
        } else {
            String template = TextResourceHome.getText("Qs.About.MaxRecentLoginData");
            String text = StringUtil.formatByIndex(template, recentUserCount, recentDayCount);
            result.putClientValue("maxRecentLogin", text);
        }
        return result;
    }

    @Override
    public FileResult getLogo(ActionContext ac) {
        ServiceContext sc = ac.getServiceContext();
        JSONObject args = ac.getArguments();
        String fileName = JsonUtil.getString(args, "fileName");
        MemoryFileModel memoryFile = MiscHome.getService().getLogoMemoryFile(sc, fileName);
        FileResult result = new FileResult(memoryFile);
        // Served inline, like the captcha image.
        result.setDownload(false);
        return result;
    }

    @Override
    public PageResult prepareDatabaseIndexManage(ActionContext ac) {
        // Same data-source list and default as the SQL page, without the captcha flag.
        String[] dataSources = TransactionHome.getTransactionProvider().getDataSourceIds();
        PageResult result = new PageResult();
        result.putClientValue("dataSourceId", "default");
        result.putClientValue("dataSources", dataSources);
        return result;
    }

    @Override
    public DataResult getDatabaseIndexes(ActionContext ac) {
        ServiceContext sc = ac.getServiceContext();
        JSONObject args = ac.getArguments();
        // Unlike the SQL methods, no default data source is supplied here.
        String dataSource = JsonUtil.getString(args, "dataSource");
        JSONArray data = MiscHome.getService().getDatabaseIndexes(sc, dataSource);
        return new DataResult().put("data", data);
    }

    @Override
    public DataResult getRecommendedDatabaseIndexes(ActionContext ac) {
        ServiceContext sc = ac.getServiceContext();
        JSONObject args = ac.getArguments();
        // Also has no data-source default.
        String dataSource = JsonUtil.getString(args, "dataSource");
        JSONArray data = MiscHome.getService().getRecommendedDatabaseIndexes(sc, dataSource);
        return new DataResult().put("data", data);
    }

    @Override
    public DataResult createRecommendedDatabaseIndexes(ActionContext ac) {
        ServiceContext sc = ac.getServiceContext();
        JSONObject args = ac.getArguments();
        String dataSource = JsonUtil.getString(args, "dataSource");
        // Returns null once the service call finishes.
        MiscHome.getService().createRecommendedDatabaseIndexes(sc, dataSource);
        return null;
    }

    @Override
    public ScriptResult getParamters(ActionContext ac) {
        // Passes only the service context and returns the service's script result unchanged.
        return MiscHome.getService().getParamters(ac.getServiceContext());
    }

    @Override
    public PageResult prepareCorsConfig(ActionContext ac) {
        // Only the single user id UserHome.ADMINISTRATOR passes; everyone else gets a
        // BusinessException carrying a text resource key.
        if (!UserHome.ADMINISTRATOR.equals(ac.getUserId())) {
            throw new BusinessException("Qs.Privilege.AdministratorRequired");
        }
        ServiceContext sc = ac.getServiceContext();
        JSONObject json = MiscHome.getService().getCorsConfigJson(sc);
        PageResult result = new PageResult();
        // The mode combo items come from the dictionary with this fixed id.
        UUID dictionaryId = UUID.fromString("4ee52d9a-70f4-4bb4-821c-0c88e7ed6783");
        result.putClientValue("modeItems", DictionaryHome.getService().getComboBoxItemsJson(sc, dictionaryId));
        // The stored CORS settings are merged into the client values after modeItems has been set.
        result.putAllClientValue(json);
        return result;
    }

    @Override
    public DataResult saveCorsConfig(ActionContext ac) {
        ServiceContext sc = ac.getServiceContext();
        JSONObject args = ac.getArguments();
        String mode = JsonUtil.getString(args, "mode");
        String[] whiteList = JsonUtil.getStringArray(args, "whiteList");
        // The mode and white list are passed to the service as received, and null is returned.
        MiscHome.getService().saveCorsConfig(sc, mode, whiteList);
        return null;
    }

}
