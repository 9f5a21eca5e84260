/*
 * Decides whether a request path may open a JSP directly or may skip login, keeps the stored
 * special-path rows, and builds a script that loads virtual directories. Each check first tries
 * built-in case-insensitive regexes and returns true on a hit. Otherwise it reads the stored rows
 * for that key, where the last matching row decides. Check results and the script are cached in
 * qs_specialpath, which save clears after writing. save also rejects a batch that contains any
 * invalid regex.
 */
package com.melrivex.quicksilver.page.service.impl;

import com.melrivex.common.advanced.cache.CacheHome;
import com.melrivex.common.advanced.cache.annotation.CacheResult;
import com.melrivex.common.basic.exception.BusinessException;
import com.melrivex.common.basic.util.Cast;
import com.melrivex.common.basic.util.JsonUtil;
import com.melrivex.quicksilver.base.service.impl.EntityServiceImpl;
import com.melrivex.quicksilver.base.type.DaoContext;
import com.melrivex.quicksilver.base.type.ScriptResult;
import com.melrivex.quicksilver.base.type.ServiceContext;
import com.melrivex.quicksilver.page.SpecialPathHome;
import com.melrivex.quicksilver.page.model.SpecialPathModel;
import com.melrivex.quicksilver.page.service.SpecialPathService;
import com.melrivex.quicksilver.privilege.Privilege;
import com.melrivex.quicksilver.privilege.PrivilegeTypeHome;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 特殊路径服务
 */
public class SpecialPathServiceImpl extends EntityServiceImpl<SpecialPathModel> implements SpecialPathService {
    private final static Logger logger = LoggerFactory.getLogger(SpecialPathServiceImpl.class);

    public SpecialPathServiceImpl() {
        super(SpecialPathHome.UNIT_ID, SpecialPathModel.class);
    }

    /**
     * Built-in patterns must match the whole path, ignoring case. A hit returns true before any
     * stored row is read, so stored rows cannot turn these off.
     */
    private final static List<String> defaultDirectlyAccessibleJsps;
    static {
        defaultDirectlyAccessibleJsps = new ArrayList<>();
        defaultDirectlyAccessibleJsps.add("Index\\.jsp");
        defaultDirectlyAccessibleJsps.add("quicksilver/report/birt/.*\\.jsp");
        defaultDirectlyAccessibleJsps.add("quicksilver/editor/(.*/)?FileUpload\\.jsp");
    }

    private final static List<String> defaultBypassSessionPaths;
    static {
        defaultBypassSessionPaths = new ArrayList<>();
        defaultBypassSessionPaths.add("");
        defaultBypassSessionPaths.add("Index\\.jsp");
        defaultBypassSessionPaths.add("quicksilver/editor/(.*/)?FileUpload\\.jsp");
        defaultBypassSessionPaths.add("(.*/)?Qs\\.Misc\\.ActionError\\.page");
        defaultBypassSessionPaths.add("(.*/)?Qs\\.Misc\\.BrowserInvalid\\.page");
        defaultBypassSessionPaths.add("(.*/)?Qs\\.Misc\\.InstallWordPaster\\.page");
        defaultBypassSessionPaths.add("(.*/)?Qs\\.Misc\\.OpenPageFromEmail\\.page");
        defaultBypassSessionPaths.add("(.*/)?Qs\\.User\\.PasswordForget\\.page");
        defaultBypassSessionPaths.add("(.*/)?Qs\\.User\\.PasswordReset\\.page");
        defaultBypassSessionPaths.add("(.*/)?Qs\\.OnlineUser\\.Login\\.page");
        defaultBypassSessionPaths.add("(.*/)?Qs\\.DiskFile\\.GetConversionMonitorData\\.data");
        defaultBypassSessionPaths.add("(.*/)?Qs\\.EventLog\\.Log\\.data");
        defaultBypassSessionPaths.add("(.*/)?Qs\\.Misc\\.PutLongUrlArguments\\.data");
        defaultBypassSessionPaths.add("(.*/)?Qs\\.Misc\\.TestConnection\\.data");
        defaultBypassSessionPaths.add("(.*/)?Qs\\.Misc\\.WriteLog\\.data");
        defaultBypassSessionPaths.add("(.*/)?Qs\\.OnlineUser\\.IsOnline\\.data");
        defaultBypassSessionPaths.add("(.*/)?Qs\\.OnlineUser\\.Login\\.data");
        defaultBypassSessionPaths.add("(.*/)?Qs\\.OnlineUser\\.Logout\\.data");
        defaultBypassSessionPaths.add("(.*/)?Qs\\.OnlineUser\\.RespondHandshake\\.data");
        defaultBypassSessionPaths.add("(.*/)?Qs\\.Page\\.GetInformation\\.data");
        defaultBypassSessionPaths.add("(.*/)?Qs\\.Timer\\.isRunningOnThisClusterNode\\.data");
        defaultBypassSessionPaths.add("(.*/)?Qs\\.TextResource\\.GetText\\.data");
        defaultBypassSessionPaths.add("(.*/)?Qs\\.User\\.ResetPassword\\.data");
        defaultBypassSessionPaths.add("(.*/)?Qs\\.User\\.SendPasswordResetEmail\\.data");
        defaultBypassSessionPaths.add("(.*/)?Qs\\.DiskFile\\.ViewImageByPath\\.file");
        defaultBypassSessionPaths.add("(.*/)?Qs\\.Misc\\.GetLogo\\.file");
    }

    @Override
    @CacheResult(region = "qs_specialpath", key = "isJspDirectlyAccessible/<1>")
    public boolean isJspDirectlyAccessible(ServiceContext sc, String path) {
        for (String template : defaultDirectlyAccessibleJsps) {
            // matches() needs the whole path to fit, so Index.jsp matches but a/Index.jsp does
            // not.
            if (Pattern.compile(template, Pattern.CASE_INSENSITIVE).matcher(path).matches()) {
                return true;
            }
        }
        // Reached only when no built-in pattern matched.
        return match(sc, path, "JspDirectlyAccessible");
    }

    @Override
    @CacheResult(region = "qs_specialpath", key = "isBypassSession/<1>")
    public boolean isBypassSession(ServiceContext sc, String path) {
        for (String template : defaultBypassSessionPaths) {
            if (Pattern.compile(template, Pattern.CASE_INSENSITIVE).matcher(path).matches()) {
                return true;
            }
        }
        // Reached only when no built-in pattern matched.
        return match(sc, path, "BypassSession");
    }

    /**
     * Scans every stored row for key in DAO order and keeps the value of the last row that
     * matches. A later row can therefore override an earlier one, and a row whose value casts to
     * false can deny a path that an earlier row allowed. Returns false when no row matches.
     */
    private boolean match(ServiceContext sc, String path, String key) {
        // A null context falls back to the default DAO context.
        DaoContext dc = sc == null ? DaoContext.getDefaultInstance() : sc.getDaoContext();
        boolean match = false;
        for (SpecialPathModel item : SpecialPathHome.getDao().getItems(dc, key)) {
            String matchMode = item.getMatchMode();
            // A stored regex that fails to compile is logged with its match mode and path and then
            // skipped, so the remaining rows still decide.
            try {
                // Plain-text rows compare the whole path ignoring case. Rows that are neither
                // plain text nor regex never change the result.
                if (item.isPlainText()) {
                    if (path.equalsIgnoreCase(item.getPath())) {
                        match = Cast.toBoolean(item.getValue());
                    }
                } else if (item.isRegularExpression()) {
                    if (Pattern.compile(item.getPath(), Pattern.CASE_INSENSITIVE).matcher(path).matches()) {
                        match = Cast.toBoolean(item.getValue());
                    }
                }
            } catch (Throwable e) {
                logger.error("Invalid {}: {}", matchMode, item.getPath());
            }
        }
        return match;
    }

    @Override
    public JSONArray getConfigJson(ServiceContext sc) {
        DaoContext dc = sc.getDaoContext();
        // Global READ on the special-path unit is checked before any row is read.
        Privilege.checkGlobalPrivilege(sc, SpecialPathHome.UNIT_ID, PrivilegeTypeHome.READ);
        // Sorting by FKey then FIndex groups the rows of each key in their stored order.
        String[] order = new String[]{"FKey", "FIndex"};
        JSONArray json = new JSONArray();
        for (SpecialPathModel item : SpecialPathHome.getDao().getItems(dc, null, null, order)) {
            JSONObject object = new JSONObject();
            JsonUtil.put(object, "FMatchMode", item.getMatchMode());
            JsonUtil.put(object, "FPath", item.getPath());
            JsonUtil.put(object, "FKey", item.getKey());
            JsonUtil.put(object, "FValue", item.getValue());
            json.put(object);
        }
        return json;
    }

    @Override
    public void save(ServiceContext sc, SpecialPathModel[] items) {
        DaoContext dc = sc.getDaoContext();
        // Writing requires global MANAGE on the special-path unit.
        Privilege.checkGlobalPrivilege(sc, SpecialPathHome.UNIT_ID, PrivilegeTypeHome.MANAGE);
        // Every regex row is checked before anything is saved, so one bad pattern rejects the
        // whole batch, and its path goes into the error message.
        for (SpecialPathModel item : items) {
            if (item.isRegularExpression()) {
                String path = item.getPath();
                try {
                    // Compiling is what surfaces a syntax error; the match against an empty string
                    // is discarded.
                    Pattern.compile(path).matcher("").matches();
                } catch (Throwable e) {
                    throw new BusinessException("Qs.SpecialPath.InvalidRegularExpression", new Object[]{path});
                }
            }
        }
        SpecialPathHome.getDao().save(dc, items);
        // Cleared after saving so that cached path checks and scripts reflect the new rows.
        CacheHome.getCache("qs_specialpath").clear();
    }

    @Override
    @CacheResult(region = "qs_specialpath", key = "fullScript/<1>")
    public ScriptResult getFullScript(ServiceContext sc, String language) {
        // The DAO context is built from language instead of taken from sc, and the cached result
        // is kept per language.
        DaoContext dc = new DaoContext(language);
        JSONArray json = new JSONArray();
        for (SpecialPathModel item : SpecialPathHome.getDao().getItems(dc, "VirtualDirectory")) {
            JSONObject object = new JSONObject();
            // Plain-text rows carry isPlainText true, while regex rows leave the flag out. Rows of
            // neither kind still get an entry with only virtualDirectory.
            if (item.isPlainText()) {
                JsonUtil.put(object, "isPlainText", true);
                JsonUtil.put(object, "path", item.getPath());
            } else if (item.isRegularExpression()) {
                JsonUtil.put(object, "path", item.getPath());
            }
            JsonUtil.put(object, "virtualDirectory", item.getValue());
            json.put(object);
        }
        StringBuilder sb = new StringBuilder();
        // With no VirtualDirectory rows the text is Utility.loadVirtualDirectories([]);
        sb.append("Utility.loadVirtualDirectories(").append(json).append(");");
        ScriptResult result = new ScriptResult();
        result.setContentType("application/javascript; charset=UTF-8");
        result.setText(sb.toString());
        return result;
    }
}
