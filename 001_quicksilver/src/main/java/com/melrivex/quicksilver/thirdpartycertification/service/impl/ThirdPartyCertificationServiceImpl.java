/*
 * Signs users in through Active Directory and exposes login-related system parameters.
 * thirdPartyLogin sends the administrator to local password login. Other users go to
 * adServerLogin, which tries a simple LDAP bind against each configured domain in turn and then
 * starts an online session for the matching local user. getItems rebuilds the domain list from
 * QsParameter on every call. It keeps a static cached list whose order survives until the
 * configuration text changes. After a success on a later domain, that domain is moved to the front
 * so it is tried first next time.
 */
package com.melrivex.quicksilver.thirdpartycertification.service.impl;

import com.melrivex.common.basic.exception.BusinessException;
import com.melrivex.common.basic.util.JsonUtil;
import com.melrivex.common.basic.util.StringUtil;
import com.melrivex.quicksilver.base.service.impl.BaseServiceImpl;
import com.melrivex.quicksilver.base.type.DaoContext;
import com.melrivex.quicksilver.base.type.ServiceContext;
import com.melrivex.quicksilver.constant.QsParameter;
import com.melrivex.quicksilver.thirdpartycertification.service.ThirdPartyCertificationService;
import com.melrivex.quicksilver.user.OnlineUserHome;
import com.melrivex.quicksilver.user.UserHome;
import com.melrivex.quicksilver.user.model.UserModel;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.UUID;

import javax.naming.Context;
import javax.naming.NamingException;
import javax.naming.directory.DirContext;
import javax.naming.directory.InitialDirContext;
import javax.servlet.http.HttpSession;

import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ThirdPartyCertificationServiceImpl extends BaseServiceImpl implements ThirdPartyCertificationService {
    private static final Logger logger = LoggerFactory.getLogger(ThirdPartyCertificationServiceImpl.class);

    /**
     * Holds the concatenated domain:server text from the last getItems call; getItems compares
     * against it to detect configuration changes.
     */
    private static String adConfigText = null;

    /**
     * Holds the domain list in try order, shared by all instances; getItems replaces it when the
     * configuration changes, and adServerLogin reorders it.
     */
    private static List<AdItem> adItems = null;

    @Override
    public boolean isEnableADServer(ServiceContext sc) {
        return QsParameter.isEnableADServer();
    }

    /**
     * Returns the first entry's domain, so after a reorder this is the domain that last accepted a
     * login; returns an empty string when no domain is configured.
     */
    @Override
    public String getDisplayDomain(ServiceContext sc) {
        List<AdItem> items = getItems();
        return items.isEmpty() ? "" : items.get(0).domain;
    }

    @Override
    /**
     * see {@link OnlineUserService#login(HttpSession,String,String,String,String)}
     * */
    public void thirdPartyLogin(ServiceContext sc, HttpSession session, String ipAddress, String loginName, String password, String language) {
        String[] select = new String[] { "FId" };
        UserModel user = UserHome.getDao().getItem(sc.getDaoContext(), select, "FLoginName = ?", loginName);
        // The administrator never authenticates against AD and keeps using the local password.
        if (UserHome.ADMINISTRATOR.equals(user.getId())) {
            // Administrator login by local password
            OnlineUserHome.getService().login(session, ipAddress, loginName, password, language);
            return;
        }
        // A successful bind yields the local user's id, and the session is then opened by id
        // without a second password check.
        UUID userId = adServerLogin(loginName, password);
        OnlineUserHome.getService().login(session, ipAddress, userId, language);
    }

    private UUID adServerLogin(String loginName, String password) {
        logger.debug("User login by Active Directory: loginName={}", loginName);
        if (StringUtil.isEmpty(password)) {
            // An empty password would result in an unauthenticated bind
            throw new BusinessException("Qs.Auth.InvalidLoginNameOrPassword", new Object[0]);
        }
        List<AdItem> items = getItems();
        // Domains are tried in list order, and the first one that accepts the bind ends the loop.
        for (int i = 0; i < items.size(); i++) {
            AdItem item = items.get(i);
            logger.debug("Try AD domain: domain={}", item.domain);
            Hashtable<String, String> env = new Hashtable<String, String>();
            env.put(Context.INITIAL_CONTEXT_FACTORY, "com.sun.jndi.ldap.LdapCtxFactory"); //$NON-NLS-1$
            env.put(Context.PROVIDER_URL, new StringBuilder("ldap://").append(item.server).toString()); //$NON-NLS-1$
            env.put(Context.SECURITY_AUTHENTICATION, "simple"); //$NON-NLS-1$
            env.put(Context.SECURITY_PRINCIPAL, new StringBuilder(String.valueOf(loginName)).append("@").append(item.domain).toString()); //$NON-NLS-1$
            env.put(Context.SECURITY_CREDENTIALS, password);
            // Each read and each connect attempt is limited to 5000 ms, which bounds how long a
            // dead server can stall the loop.
            env.put("com.sun.jndi.ldap.read.timeout", "5000"); //$NON-NLS-1$ //$NON-NLS-2$
            env.put("com.sun.jndi.ldap.connect.timeout", "5000"); //$NON-NLS-1$ //$NON-NLS-2$

            // 初始化上下文
            DirContext ctx = null;
            try {
                // Creating the context performs the bind, so reaching the next line means the
                // credentials were accepted; no directory search follows.
                ctx = new InitialDirContext(env);
                DaoContext dc = DaoContext.getDefaultInstance();
                // The user is looked up with the default DaoContext rather than the caller's
                // context.
                UserModel user = UserHome.getDao().optItem(dc, loginName);
                // For example, with [A,B,C] and success at i=2, the list becomes [C,A,B];
                // adConfigText is unchanged, so getItems keeps this order.
                if (i > 0) {
                    List<AdItem> reordered = new ArrayList<AdItem>(items);
                    reordered.add(0, reordered.remove(i));
                    adItems = reordered;
                }
                return user.getId();
            } catch (NamingException e) { // 抛出异常说明用户名或密码错误
                String message = new StringBuilder("AD login failed. loginName=").append(loginName).append(", domain=").append(item.domain).toString();
                // The failure is only logged, and the loop continues with the next domain.
                logger.debug(message, e);
                // ignore
            } finally {
                // Runs on both the success and failure paths, including after the return, so every
                // opened context is closed.
                try {
                    if (ctx != null) {
                        ctx.close();
                    }
                } catch (NamingException e) {
                    logger.error("Failed to close InitialDirContext", e);
                }
            }
        }
        // Reached when no domain accepted the credentials or when no domain is configured.
        throw new BusinessException("Qs.Auth.InvalidLoginNameOrPassword", new Object[0]);
    }

    /**
     * Pairs a domain with its "host:port" address.
     */
    private static class AdItem {

        private String domain;
        private String server;

        public AdItem(String domain, String server) {
            this.domain = domain;
            this.server = server;
        }

        /**
         * Supplies the text that getItems concatenates to fingerprint the configuration.
         */
        public String toString() {
            return new StringBuilder(String.valueOf(this.domain)).append(":").append(this.server).toString(); //$NON-NLS-1$
        }

    }

    /**
     * Reads up to five domain/server/port slots in order and skips incomplete ones.
     */
    private List<AdItem> getItems() {
        List<AdItem> list = new ArrayList<AdItem>();
        addAdItem(list, QsParameter.getADDomain1(), QsParameter.getADServer1(), QsParameter.getADServerPort1());
        addAdItem(list, QsParameter.getADDomain2(), QsParameter.getADServer2(), QsParameter.getADServerPort2());
        addAdItem(list, QsParameter.getADDomain3(), QsParameter.getADServer3(), QsParameter.getADServerPort3());
        addAdItem(list, QsParameter.getADDomain4(), QsParameter.getADServer4(), QsParameter.getADServerPort4());
        addAdItem(list, QsParameter.getADDomain5(), QsParameter.getADServer5(), QsParameter.getADServerPort5());
        StringBuilder sb = new StringBuilder();
        for (AdItem item : list) {
            sb.append(item);
        }
        String text = sb.toString();
        // The cached list, and any reordering of it, is replaced only when the configured text
        // differs from the last call.
        if (!text.equals(adConfigText)) {
            adConfigText = text;
            adItems = list;
        }
        return adItems;
    }

    /**
     * Drops a slot whose domain or server is empty, so partially filled slots are ignored.
     */
    private void addAdItem(List<AdItem> list, String domain, String server, String port) {
        if (StringUtil.isEmpty(domain) || StringUtil.isEmpty(server)) {
            return;
        }
        list.add(new AdItem(domain, new StringBuilder(String.valueOf(server)).append(":").append(port).toString()));
    }

    @Override
    public JSONObject getThirdPartySystemParamter(ServiceContext sc) {
        JSONObject object = new JSONObject();

        JsonUtil.put(object, "enableThirdPartyLoginPage", QsParameter.isEnableThirdPartyLoginPage());
        JsonUtil.put(object, "thirdPartyLoginPageUrl", QsParameter.getThirdPartyLoginPageUrl());

        JsonUtil.put(object, "enbleThirdPartyCertification", QsParameter.isEnableThirdPartyCertification());
        JsonUtil.put(object, "thirdPartyCertificationUrl", QsParameter.getThirdPartyCertificationUrl());

        return object;
    }
}
