/*
 * Checks a login password outside the local user store, either by posting the credentials to an
 * HTTP endpoint or by binding to one of several Active Directory servers, as picked by the
 * password verify mode parameter. checkPassword sends each login to one of the two checkers. A
 * checker either records the auth type and source on the LoginOptions and returns, or it throws.
 * The AD domain/server pairs are rebuilt from system parameters on every getItems call and cached
 * in a static list that all instances share. That list is locked on its own monitor, and a
 * successful login reorders it.
 */
package com.melrivex.quicksilver.user.service.impl;

import com.melrivex.common.basic.exception.BusinessException;
import com.melrivex.common.basic.exception.SystemException;
import com.melrivex.common.basic.http.HttpQuery;
import com.melrivex.common.basic.util.StringUtil;
import com.melrivex.quicksilver.base.service.impl.BaseServiceImpl;
import com.melrivex.quicksilver.base.type.DaoContext;
import com.melrivex.quicksilver.base.type.ServiceContext;
import com.melrivex.quicksilver.constant.QsParameter;
import com.melrivex.quicksilver.parameter.ParameterHome;
import com.melrivex.quicksilver.user.UserHome;
import com.melrivex.quicksilver.user.model.UserModel;
import com.melrivex.quicksilver.user.service.ThirdPartyCertificationService;
import com.melrivex.quicksilver.user.type.LoginOptions;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.naming.AuthenticationException;
import javax.naming.Context;
import javax.naming.NamingException;
import javax.naming.directory.DirContext;
import javax.naming.directory.InitialDirContext;

import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ThirdPartyCertificationServiceImpl extends BaseServiceImpl implements ThirdPartyCertificationService {
	
	private static final Logger logger = LoggerFactory.getLogger(ThirdPartyCertificationServiceImpl.class);

	/**
	 * Holds the concatenated domain:server text of the cached AD configuration and the list built
	 * from it. getItems swaps in a new list only when this text changes, so a reorder made on the
	 * list lasts while the configuration stays the same.
	 */
	private static String adConfigText = null;
	private static List<AdItem> adItems = null;

	@Override
	public boolean isDomainLogin(ServiceContext sc) {
		return "ActiveDirectory".equals(QsParameter.getPasswordVerifyMode());
	}
	
	/**
	 * Returns the first domain in the shared list, which after a successful login past the first
	 * entry is the domain that last worked. Returns an empty string when no complete domain and
	 * server pair is configured.
	 */
	@Override
	public String getDisplayDomain(ServiceContext sc) {
		List<AdItem> items = getItems();
		synchronized (items) {
			return items.isEmpty() ? "" : items.get(0).domain;
		}
	}

	/**
	 * Returns true only after the selected remote check passes, because a failed check throws
	 * instead of returning false. The built-in administrator gets false, and so does any mode
	 * other than Http or ActiveDirectory.
	 */
	@Override
	public boolean checkPassword(LoginOptions options) {
		ServiceContext sc = ServiceContext.getDefaultInstance();
		String loginName = options.getLoginName();
		String password = options.getPassword();
		UserModel user = UserHome.getService().getItem(sc, loginName);
		UUID userId = user.getId();
		if (userId.equals(UserHome.ADMINISTRATOR)) {
			return false;
		}
		String verifyMode = QsParameter.getPasswordVerifyMode();
		if ("Http".equals(verifyMode)) {
			checkPasswordByRemoteServer(options, loginName, password);
			options.setUserId(userId);
			return true;
		}
		if ("ActiveDirectory".equals(verifyMode)) {
			checkPasswordByActiveDirectory(options, loginName, password);
			options.setUserId(userId);
			return true;
		}
		return false;
	}

	/**
	 * Posts {loginName, password} as JSON to the configured URL with a 10 second connect timeout.
	 * It accepts only status 200 with a boolean success of true. Transport errors raise a
	 * SystemException with code -1, and any other status carries that status code.
	 */
	private void checkPasswordByRemoteServer(LoginOptions options, String loginName, String password) {
		String url = QsParameter.getPasswordVerifyUrl();
		if (StringUtil.isEmpty(url)) {
			throw new SystemException("Qs.Auth.PasswordVerifyUrlMissing");
		}
		JSONObject requestBody = new JSONObject()
				.put("loginName", loginName)
				.put("password",  password);
		HttpQuery query = new HttpQuery(url);
		query.setConnectionTimeout(10000);
		String responseText;
		try {
			query.post(requestBody);
			responseText= query.getResponseText();
		} catch (Exception e) {
			logger.error("Failed to connect to login server. url=" + url, e);
			throw new SystemException("Qs.Auth.PasswordVerifyHttpError", -1);
		}
		int status = query.getStatus();
		if (status != 200) {
			logger.error("Status code is not 200. url=" + url + ", status=" + status);
			throw new SystemException("Qs.Auth.PasswordVerifyHttpError", status);
		}
		// A missing, malformed or non-boolean success value lands in the JSONException branch. The
		// BusinessException for a false success is not caught there and reaches the caller.
		try {
			JSONObject responseJson = new JSONObject(responseText);
			if (!responseJson.getBoolean("success")) {
				throw new BusinessException("Qs.Auth.InvalidLoginNameOrPassword");
			}
		} catch (JSONException e) {
			logger.error("Invalid JSON format or 'success' attribute not exists: " + responseText, e);
			throw new SystemException("Qs.Auth.PasswordVerifyResponseInvalid");
		}
		options.setAuthType("Http");
		options.setAuthSource(url);
	}

	/**
	 * Tries each configured domain in list order with an LDAP simple bind as loginName@domain,
	 * using 5 second connect and read timeouts.
	 */
	private void checkPasswordByActiveDirectory(LoginOptions options, String loginName, String password) {
		logger.debug("User login by Active Directory: loginName={}", loginName);
		// Under LDAP an empty password makes a simple bind unauthenticated, so a blank password is
		// rejected here before any bind.
		if (StringUtil.isEmpty(password)) {
			logger.error("AD login failed, password is empty. loginName={}", loginName);
			throw new BusinessException("Qs.Auth.InvalidLoginNameOrPassword");
		}
		// Iterates a copy taken under the list's lock, so concurrent logins can reorder the shared
		// list without disturbing this loop.
		List<AdItem> shared = getItems();
		List<AdItem> items;
		synchronized (shared) {
			items = new ArrayList<>(shared);
		}
		for (int i = 0; i < items.size(); i++) {
			AdItem item = items.get(i);
			logger.debug("Try AD domain: domain={}", item.domain);
			Hashtable<String, String> env = new Hashtable<String, String>();
			env.put(Context.INITIAL_CONTEXT_FACTORY, "com.sun.jndi.ldap.LdapCtxFactory");
			env.put(Context.PROVIDER_URL, "ldap://" + item.server);
			env.put(Context.SECURITY_AUTHENTICATION, "simple");
			env.put(Context.SECURITY_PRINCIPAL, loginName + "@" + item.domain);
			env.put(Context.SECURITY_CREDENTIALS, password);
			env.put("com.sun.jndi.ldap.read.timeout",    "5000");
			env.put("com.sun.jndi.ldap.connect.timeout", "5000");
			DirContext ctx = null;
			try {
				ctx = new InitialDirContext(env);
				// Example: with domains A, B, C and a successful bind on B (i = 1), the shared
				// list becomes B, A, C.
				if (i > 0) {
					// 使第一项成功的记录在最前面（用数组的移位实现）
					synchronized (shared) {
						shared.remove(item);
						shared.add(0, item);
					}
				}
				options.setAuthType("ActiveDirectory");
				options.setAuthSource(item.domain + "(" + item.server + ")");
				return;
			} catch (AuthenticationException e) {
				logger.error("AD login failed. domain={}, server={}, loginName={}", item.domain, item.server, loginName);
				throw new BusinessException("Qs.Auth.InvalidLoginNameOrPassword", e);
			} catch (Exception e) {
				logger.debug(String.format("Failed to connect to AD server. domain=%s, server=%s, loginName=%s",
						item.domain, item.server, loginName), e);
			} finally {
				try {
					if (ctx != null) {
						ctx.close();
					}
				} catch (NamingException e) {
					logger.error("Failed to close InitialDirContext", e);
				}
			}
		}
		// Reached when no bind succeeded and none was rejected for credentials, which includes the
		// case where no domain is configured.
		throw new BusinessException("Qs.Auth.AdServerNotConnectable");
	}

	/**
	 * Holds one domain/server pair. Its toString gives domain:server, which getItems concatenates
	 * to detect configuration changes.
	 */
	private static class AdItem {
		private String domain;
		private String server;

		public AdItem(String domain, String server) {
			this.domain = domain;
			this.server = server;
		}
		
		@Override
		public String toString() {
			return domain + ":" + server;
		}
	}

	/**
	 * Reads pairs numbered 1 to AD_DOMAIN_COUNT and drops any with a blank half. Example: pairs
	 * (A, a) and (B, b) give the text "A:aB:b". If the cached text matches, the existing list,
	 * possibly reordered, is returned and the fresh one is discarded.
	 */
	private List<AdItem> getItems() {
		DaoContext dc = DaoContext.getDefaultInstance();
		Map<String, String> map = ParameterHome.getDao().getSystemParameterMap(dc);
		List<AdItem> list = new ArrayList<>();
		for (int i = 1; i <= QsParameter.AD_DOMAIN_COUNT; i++) {
			addAdItem(list, map.get(QsParameter.AD_DOMAIN + i), map.get(QsParameter.AD_SERVER + i));
		}
		StringBuilder sb = new StringBuilder();
		for (AdItem item : list) {
			sb.append(item);
		}
		String text = sb.toString();
		// The class lock makes the compare and replace of both static fields one step across
		// instances.
		synchronized (ThirdPartyCertificationServiceImpl.class) {
			if (!text.equals(adConfigText)) {
				adConfigText = text;
				adItems = list;
			}
			return adItems;
		}
	}

	private void addAdItem(List<AdItem> list, String domain, String server) {
		if (StringUtil.isEmpty(domain) || StringUtil.isEmpty(server)) {
			return;
		}
		list.add(new AdItem(domain, server));
	}
}
