/*
 * Handles a session's login lifecycle. login turns the request arguments into LoginOptions for the
 * online user service, but first offers non-administrator logins to a configured custom verifier
 * class when that is enabled. logout, kickOut, isOnline and respondHandshake delegate to the same
 * service using the session or the given ids. prepareLogin and prepareMainFrame gather system
 * parameters and other units' services into page values. login, logout and kickOut return null, so
 * their effect is only on the session and the service.
 */
package com.melrivex.quicksilver.user.action.impl;

import com.melrivex.common.basic.util.Base64Util;
import com.melrivex.common.basic.util.JsonUtil;
import com.melrivex.common.basic.util.ReflectUtil;
import com.melrivex.common.basic.util.StringUtil;
import com.melrivex.quicksilver.application.license.LicenseManager;
import com.melrivex.quicksilver.base.action.impl.EntityActionImpl;
import com.melrivex.quicksilver.base.type.ActionContext;
import com.melrivex.quicksilver.base.type.DaoContext;
import com.melrivex.quicksilver.base.type.DataResult;
import com.melrivex.quicksilver.base.type.PageResult;
import com.melrivex.quicksilver.base.type.ServiceContext;
import com.melrivex.quicksilver.constant.QsParameter;
import com.melrivex.quicksilver.i18n.LanguageHome;
import com.melrivex.quicksilver.menu.MenuHome;
import com.melrivex.quicksilver.menu.MenuNumberHome;
import com.melrivex.quicksilver.page.PageHome;
import com.melrivex.quicksilver.page.model.PageModel;
import com.melrivex.quicksilver.user.DepartmentHome;
import com.melrivex.quicksilver.user.OnlineUserHome;
import com.melrivex.quicksilver.user.ThirdPartyCertificationHome;
import com.melrivex.quicksilver.user.UserHome;
import com.melrivex.quicksilver.user.action.OnlineUserAction;
import com.melrivex.quicksilver.user.model.DepartmentModel;
import com.melrivex.quicksilver.user.model.OnlineUserModel;
import com.melrivex.quicksilver.user.model.UserModel;
import com.melrivex.quicksilver.user.type.LoginHandler;
import com.melrivex.quicksilver.user.type.LoginOptions;
import com.melrivex.quicksilver.user.type.LoginValidator;

import java.util.UUID;

import javax.servlet.http.HttpSession;

import org.json.JSONArray;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class OnlineUserActionImpl extends EntityActionImpl<OnlineUserModel> implements OnlineUserAction {

    private static final Logger logger = LoggerFactory.getLogger(OnlineUserActionImpl.class);

    public OnlineUserActionImpl() {
        super(OnlineUserHome.UNIT_ID, OnlineUserModel.class);
    }

    /**
     * Reads "loginName", "encryption", "password", "language" and "platform" from the arguments.
     * If the verifier accepts, the login has already happened and the method stops; otherwise the
     * password login runs.
     */
    @Override
    public DataResult login(ActionContext ac) {
        JSONObject args = ac.getArguments();
        String loginName = JsonUtil.getString(args, "loginName");
        String encryption = JsonUtil.getString(args, "encryption", null);
        // For this comparison the name is decoded only when "encryption" is "base64", so an
        // encoded administrator name is recognised as well.
        boolean isAdmin = UserHome.ADMINISTRATOR_NAME.equals(OnlineUserHome.ENCRYPTION_BASE64.equals(encryption)
                ? Base64Util.decodeToString(loginName) : loginName);
        if (!isAdmin && QsParameter.isCustomLoginVerifierEnabled()) {
            if (loginByVerifier(ac)) {
                return null;
            }
        }
        String password = JsonUtil.getString(args, "password", null);
        String language = JsonUtil.getString(args, "language", null);
        // Platform defaults to "Computer"; only a different value is written to the session
        // attribute "platform".
        String platform = JsonUtil.getString(args, "platform", "Computer");
        // The administrator check above decoded the name on its own, before this decoding.
        if (OnlineUserHome.ENCRYPTION_BASE64.equals(encryption)) {
            loginName = Base64Util.decodeToString(loginName);
            password = Base64Util.decodeToString(password);
        }
        // Password path: unlike the verifier path, no user id, auth type or auth source is set,
        // only the request, name, password and language.
        LoginOptions options = new LoginOptions();
        options.setRequest(ac.getRequest());
        options.setLoginName(loginName);
        options.setPassword(password);
        options.setLanguage(language);
        OnlineUserHome.getService().login(options);
        if (!"Computer".equals(platform)) {
            ac.getSession().setAttribute("platform", platform);
        }
        return null;
    }

    /**
     * Loads the configured class by name and runs it. Returns true only when the class accepted
     * the request and the login was done. A blank name, a class that fails to load, a class of
     * neither supported type, or a refusal returns false, and login then falls back to the
     * password login. Exceptions from creating or running the class are not caught here.
     */
    private boolean loginByVerifier(ActionContext ac) {
        String className = QsParameter.getCustomLoginVerifierClassName();
        if (StringUtil.isEmpty(className)) {
            logger.warn("Login class is missing");
            return false;
        }
        logger.debug("Login class: {}", className);
        Class<?> cls;
        try {
            cls = Class.forName(className);
        } catch (Exception e) {
            logger.warn("Invalid class: " + className, e);
            return false;
        }
        // LoginHandler is tested first, so a class implementing both interfaces runs as a handler.
        if (LoginHandler.class.isAssignableFrom(cls)) {
            logger.warn("Class LoginHandler is deprecated, use LoginValidator instead");
            @SuppressWarnings("unchecked")
            Class<LoginHandler> handlerClass = (Class<LoginHandler>) cls;
            Class<?>[] parameterTypes = { ActionContext.class };
            // Built with the ActionContext as its one constructor argument; the handler performs
            // the login itself, so no service login is called on this path.
            LoginHandler handler = ReflectUtil.newInstance(handlerClass, parameterTypes, ac);
            if (handler.isAcceptable()) {
                logger.debug("Login is accepted by handler");
                handler.login();
                return true;
            }
        } else if (LoginValidator.class.isAssignableFrom(cls)) {
            @SuppressWarnings("unchecked")
            Class<LoginValidator> validatorClass = (Class<LoginValidator>) cls;
            // Created without arguments. validate returns the id of the user to log in, or null to
            // decline. On an id the service logs that user in with no password, auth type
            // "CustomVerifier" and the class name as auth source.
            LoginValidator validator = ReflectUtil.newInstance(validatorClass);
            UUID userId = validator.validate(ac);
            if (userId != null) {
                logger.debug("Login is accepted by verifier");
                LoginOptions options = new LoginOptions();
                options.setRequest(ac.getRequest());
                options.setUserId(userId);
                options.setLanguage(ac.getLanguage());
                options.setAuthType("CustomVerifier");
                options.setAuthSource(className);
                OnlineUserHome.getService().login(options);
                return true;
            }
        } else {
            logger.warn("Login verifier class '{}' should implements LoginVerifier", className);
        }
        return false;
    }

    @Override
    public DataResult logout(ActionContext ac) {
        ServiceContext sc = ac.getServiceContext();
        OnlineUserHome.getService().logout(sc, ac.getSession());
        return null;
    }

    /**
     * Passes all ids in "entityIds" to the service in a single kickOut call.
     */
    @Override
    public DataResult kickOut(ActionContext ac) {
        JSONObject args = ac.getArguments();
        ServiceContext sc = ac.getServiceContext();
        UUID[] entityIds = JsonUtil.getUuidArray(args, "entityIds");
        OnlineUserHome.getService().kickOut(sc, entityIds);
        return null;
    }

    /**
     * Login page values: system name as title, current language and its choices, and license
     * warnings. The domain flag and display domain are added only when the certification service
     * reports domain login, so otherwise both keys are absent rather than false.
     */
    @Override
    public PageResult prepareLogin(ActionContext ac) {
        ServiceContext sc = ac.getServiceContext();
        PageResult result = new PageResult();
        result.setTitle(QsParameter.getSystemName());
        result.putClientValue("language", ac.getLanguage());
        result.putClientValue("languageItems", LanguageHome.getService().getComboBoxItemsJson(sc));
        result.putClientValue("licenseWarnings", LicenseManager.getWarnings());
        if (ThirdPartyCertificationHome.getService().isDomainLogin(sc)) {
            result.putClientValue("isDomainLogin", true);
            result.putClientValue("domain", ThirdPartyCertificationHome.getService().getDisplayDomain(sc));
        }
        return result;
    }

    /**
     * Main page after login. Tab limits and menu hiding are read per user id; the other settings
     * are system-wide. userName is a server value and the rest go to the client.
     */
    @Override
    public PageResult prepareMainFrame(ActionContext ac) {
        ServiceContext sc = ac.getServiceContext();
        DaoContext dc = sc.getDaoContext();
        PageResult result = new PageResult();
        result.setTitle(QsParameter.getSystemName());
        result.putServerValue("userName", ac.getServiceContext().getUserName());
        result.putClientValue("menuJson", MenuHome.getService().getMenuJson(sc));
        result.putClientValue("feedbackEmail", QsParameter.getFeedbackEmail());
        result.putClientValue("maxTabCount", QsParameter.getMaxTabCount(sc.getUserId()));
        result.putClientValue("maxTabWidth", QsParameter.getMaxTabWidth(sc.getUserId()));
        result.putClientValue("menuWidth", QsParameter.getMenuWidth());
        result.putClientValue("menuExpandLevel", QsParameter.getMenuExpandLevel());
        result.putClientValue("menuHide", QsParameter.isMenuHide(sc.getUserId()));
        result.putClientValue("language", ac.getLanguage());
        // Adds each entry from the menu-number service as its own client value beside the keys
        // above.
        result.putAllClientValue(MenuNumberHome.getService().getNumbersAndUnitIds(sc));

        JSONArray autoOpenPages = new JSONArray();
        JSONArray missingPageCodes = new JSONArray();
        // Each configured code is looked up with optItem, which yields null for an unknown code.
        // For example, codes A and B where only A exists give one autoOpenPages item (code, icon,
        // title) and missingPageCodes ["B"], which is sent only when non-empty.
        for (String pageCode : QsParameter.getAutoOpenPages()) {
            PageModel page = PageHome.getDao().optItem(dc, pageCode);
            if (page == null) {
                missingPageCodes.put(pageCode);
            } else {
                JSONObject item = new JSONObject();
                JsonUtil.put(item, "code", pageCode);
                JsonUtil.put(item, "icon", page.getIcon());
                JsonUtil.put(item, "title", page.getTitle());
                autoOpenPages.put(item);
            }
        }
        result.putClientValue("autoOpenPages", autoOpenPages);
        if (missingPageCodes.length() > 0) {
            result.putClientValue("missingPageCodes", missingPageCodes);
        }

        HttpSession session = ac.getSession();
        // Removed right after it is read, so the arguments reach the client on the first main page
        // load only, not on a reload.
        JSONObject argsFromEmail = (JSONObject) session.getAttribute("offlineArgsFromEmail");
        session.removeAttribute("offlineArgsFromEmail");
        if (argsFromEmail != null) {
            result.putClientValue("argsFromEmail", argsFromEmail);
        }

        return result;
    }

    /**
     * Loads the context's user and department by id and returns the id and name of each.
     */
    @Override
    public DataResult getCurrentUserInformation(ActionContext ac) {
        DaoContext dc = ac.getDaoContext();
        UserModel user = UserHome.getDao().getItem(dc, ac.getUserId());
        DepartmentModel deptartment = DepartmentHome.getDao().getItem(dc, ac.getDepartmentId());
        DataResult result = new DataResult();
        result.put("userId", user.getId());
        result.put("userName", user.getName());
        result.put("departmentId", deptartment.getId());
        result.put("departmentName", deptartment.getName());
        return result;
    }

    /**
     * Looks up the user by login name and password through the service, with a null service
     * context, and returns only the id. The name is used as sent, with no base64 decoding.
     */
    @Override
    public DataResult getUserId(ActionContext ac) {
        JSONObject args = ac.getArguments();
        String loginName = JsonUtil.getString(args, "loginName");
        String password = JsonUtil.getString(args, "password", null);
        UserModel user = UserHome.getService().getItem(null, loginName, password);
        DataResult result = new DataResult();
        result.put("userId", user.getId());
        return result;
    }

    /**
     * Only reads the state; unlike respondHandshake it does not refresh the last access time.
     */
    @Override
    public DataResult isOnline(ActionContext ac) {
        boolean online = OnlineUserHome.getService().isOnline(ac.getSession());
        return new DataResult().put("online", online);
    }

    @Override
    public DataResult respondHandshake(ActionContext ac) {
        HttpSession session = ac.getSession();
        boolean online = OnlineUserHome.getService().isOnline(session);
        // Only a logged-in session is refreshed; an ended one is reported, not an error.
        if (online) {
            OnlineUserHome.getService().refreshLastAccessTime(session);
        }
        return new DataResult().put("online", online);
    }

}
