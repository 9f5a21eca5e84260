/*
 * Tracks which users are logged in, keyed by HTTP session id. Login checks credentials (a
 * third-party check first, then the local login name and password with lockout counting) and
 * enforces license and session limits. It then stores one online record in the database, copies
 * the user fields into session attributes, and keeps the last-access time in the "qs_onlineuser"
 * cache. Requests refresh the session and cache on each call but write the database only after a
 * configured gap, and checkSessions later copies newer cache times into the database and expires
 * stale records. Every removal goes through remove.
 */
package com.melrivex.quicksilver.user.service.impl;

import com.melrivex.common.advanced.cache.CacheHome;
import com.melrivex.common.advanced.db.dataset.Record;
import com.melrivex.common.advanced.transaction.annotation.Transaction;
import com.melrivex.common.basic.exception.BusinessException;
import com.melrivex.common.basic.exception.ParametermizedException;
import com.melrivex.common.basic.util.Cast;
import com.melrivex.common.basic.util.DateUtil;
import com.melrivex.common.basic.util.JsonUtil;
import com.melrivex.common.basic.util.ListUtil;
import com.melrivex.common.basic.util.MessageDigestUtil;
import com.melrivex.common.basic.util.RequestUtil;
import com.melrivex.common.basic.util.StringUtil;
import com.melrivex.quicksilver.application.Configuration;
import com.melrivex.quicksilver.application.cluster.Cluster;
import com.melrivex.quicksilver.application.jocket.inner.InnerJocket;
import com.melrivex.quicksilver.application.license.LicenseManager;
import com.melrivex.quicksilver.base.service.impl.EntityServiceImpl;
import com.melrivex.quicksilver.base.type.DaoContext;
import com.melrivex.quicksilver.base.type.ServiceContext;
import com.melrivex.quicksilver.constant.QsNotice;
import com.melrivex.quicksilver.constant.QsParameter;
import com.melrivex.quicksilver.license.License;
import com.melrivex.quicksilver.log.LoginLogHome;
import com.melrivex.quicksilver.log.model.LoginLogModel;
import com.melrivex.quicksilver.message.NoticeHome;
import com.melrivex.quicksilver.parameter.ParameterHome;
import com.melrivex.quicksilver.privilege.Privilege;
import com.melrivex.quicksilver.privilege.PrivilegeHome;
import com.melrivex.quicksilver.privilege.PrivilegeTypeHome;
import com.melrivex.quicksilver.unit.util.PlaceHolderContext;
import com.melrivex.quicksilver.user.OnlineUserHome;
import com.melrivex.quicksilver.user.ThirdPartyCertificationHome;
import com.melrivex.quicksilver.user.UserHome;
import com.melrivex.quicksilver.user.dao.OnlineUserDao;
import com.melrivex.quicksilver.user.model.OnlineUserModel;
import com.melrivex.quicksilver.user.model.UserModel;
import com.melrivex.quicksilver.user.service.OnlineUserService;
import com.melrivex.quicksilver.user.type.LoginOptions;
import com.melrivex.quicksilver.user.type.OnlineUserRemoveListener;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class OnlineUserServiceImpl extends EntityServiceImpl<OnlineUserModel> implements OnlineUserService {
	private static final Logger logger = LoggerFactory.getLogger(OnlineUserServiceImpl.class);

	/**
	 * Session attribute keys written by writeToSession and read back by getItem; a missing
	 * KEY_USER_ID is how getItem and isOnline tell that a session is not logged in.
	 */
	private static final String KEY_USER_ID = "QS_USER_ID";
	private static final String KEY_USER_NAME = "QS_USER_NAME";
	private static final String KEY_LANGUAGE = "QS_LANGUAGE";
	private static final String KEY_IP_ADDRESS = "QS_IP_ADDRESS";
	private static final String KEY_LAST_ACCESS_TIME = "QS_LAST_ACCESS_TIME";

	/**
	 * Static, so all instances share it; remove calls these listeners in registration order for
	 * every removal, whatever the action.
	 */
	private static List<OnlineUserRemoveListener> onlineUserRemoveListeners = new ArrayList<OnlineUserRemoveListener>();

	public OnlineUserServiceImpl() {
		super(OnlineUserHome.UNIT_ID, OnlineUserModel.class);
	}

	@Override
	@Transaction(propagation = 1)
	public void initialize(ServiceContext sc) {
		logger.info("Checking existing sessions...");

		// In read-only mode the startup sweep is skipped, so stale online records are left in
		// place.
		if (Configuration.isReadOnly()) {
			logger.info("Passed checking existing sessions: application is readonly.");
			return;
		}

		checkSessions(sc);
		logger.info("Finished checking existing sessions.");
	}

	@Override
	public void login(LoginOptions options) {
		// Either a preset userId (already authenticated) or a login name and password is required;
		// checkPassword fills userId on options as a side effect before the private login runs.
		HttpServletRequest request = options.getRequest();
		HttpSession session = request.getSession();
		String ipAddress = RequestUtil.getRemoteAddr(request);

		if (options.getUserId() == null) {
			String loginName = options.getLoginName();
			String password = options.getPassword();
			if (StringUtil.isEmpty(loginName) || StringUtil.isEmpty(password)) {
				throw new IllegalArgumentException("Either userId or loginName/password is required");
			}
			this.checkPassword(options, ipAddress, session);
		}

		this.login(options, session, ipAddress);
	}

	private void login(LoginOptions options, HttpSession session, String ipAddress) {
		// Runs under a new ServiceContext for the user, set as the thread instance so that calls
		// like setUserParameter act for this user; the finally block restores the previous context
		// only when one existed.
		UUID userId = options.getUserId();
		String language = options.getLanguage();
		if (StringUtil.isEmpty(language)) {
			language = QsParameter.getLastLoginLanguage(userId, "en-us");
		}

		ServiceContext oldSc = ServiceContext.getThreadInstance();
		ServiceContext sc = new ServiceContext(userId, language);
		DaoContext dc = sc.getDaoContext();
		try {
			ServiceContext.setThreadInstance(sc);

			OnlineUserDao dao = OnlineUserHome.getDao();
			String sessionId = session.getId();
			// 先删除该session已有的在线记录
			dao.delete(dc, sessionId);
			// The administrator skips the read-only, one-session, license and concurrency checks.
			if (!UserHome.ADMINISTRATOR.equals(userId)) {
				this.checkLogin(sc, userId);
			}

			Date now = new Date();
			UserModel user = UserHome.getDao().getItem(dc, userId);
			OnlineUserModel model = new OnlineUserModel();
			model.setUserId(userId);
			model.setUserName(user.getName());
			model.setLanguage(language);
			model.setIpAddress(ipAddress);
			model.setSessionId(sessionId);
			// Session attributes and the cache entry are written before the database insert, using
			// the model's last-access time, which is not set here.
			this.writeToSession(session, model);
			dao.insert(dc, model);
			// A successful login clears the stored password-error state for this login name, which
			// resets any lockout count.
			dao.deleteInputPasswordError(dc, user.getLoginName());
			ParameterHome.getService().setUserParameter(sc, "QsLastLoginLanguage", language);

			LoginLogModel log = new LoginLogModel(model, now, "Login");
			log.setAuthType(options.getAuthType());
			log.setAuthSource(options.getAuthSource());
			LoginLogHome.getDao().insert(dc, log);

			PrivilegeHome.getDao().deleteTempPrivilege(dc, userId);

		} finally {
			if (oldSc != null) {
				ServiceContext.setThreadInstance(oldSc);
			}
		}
	}

	private void checkPassword(LoginOptions options, String ipAddress, HttpSession session) {
		// If third-party certification accepts, local lockout and password checks are skipped and
		// userId is not set here. Otherwise only an invalid-name-or-password error counts toward
		// lockout; other errors such as a disabled user propagate without counting. The exception
		// is always rethrown.
		if (ThirdPartyCertificationHome.getService().checkPassword(options)) {
			return;
		}

		ServiceContext sc = ServiceContext.getDefaultInstance();
		String loginName = options.getLoginName();
		String password = options.getPassword();

		this.checkPasswordErrorCount(loginName);
		try {
			UserModel user = UserHome.getService().getItem(sc, loginName, password);
			options.setUserId(user.getId());
			options.setAuthType("Default");
		} catch (ParametermizedException e) {
			if ("Qs.Auth.InvalidLoginNameOrPassword".equals(e.getCode())) {
				this.logPasswordError(loginName, ipAddress, session.getId());
			}
			throw e;
		}
	}

	/**
	 * 检查是否还允许登入，如果不行则抛出异常
	 */
	private void checkLogin(ServiceContext sc, UUID userId) {
		DaoContext dc = sc.getDaoContext();
		OnlineUserDao dao = OnlineUserHome.getDao();

		// Checks run in a fixed order: read-only mode, one-session eviction, license expiry,
		// registered users, recent logins, then concurrent users. Evictions from earlier steps
		// have already happened if a later check throws.
		if (Configuration.isReadOnly()) {
			throw new BusinessException("Qs.Auth.ReadOnlyMustAdministrator");
		}

		if (QsParameter.isOneSessionPerUser()) {
			for (OnlineUserModel model : dao.getItemsByUserId(dc, userId)) {
				// With one session per user enabled, every other online record of this user is
				// removed with action "ReloginOut".
				this.remove(model, "ReloginOut");
			}
		}
		License license = LicenseManager.getLicense();

		Date expireDate = license.getExpireDate();
		if (expireDate != null) {
			// Grace period: with an expire date on the 1st at noon, login is refused from just
			// after noon on the 8th.
			Date deadline = DateUtil.add(expireDate, Calendar.DAY_OF_MONTH, 7L); // 过期后7天内允许使用
			if (new Date().after(deadline)) {
				throw new BusinessException("Qs.Auth.LicenseExpired");
			}
		}

		// 检查是否超过最大注册用户数
		int maxRegistered = license.getMaxRegisteredUserCount();
		// -1 means unlimited; the strict greater-than lets the registered count equal the maximum.
		if (maxRegistered != -1) {
			int registered = UserHome.getDao().getRegisteredUserCount(dc);
			if (registered > maxRegistered) {
				throw new BusinessException("Qs.Auth.TooManyRegisteredUsers");
			}
		}

		// 检查是否超过最大近期登录用户数
		int maxRecentLogin = license.getMaxRecentLoginUserCount();
		int dayCount = license.getRecentDayCount();
		// Disabled when either value is -1; unlike the registered check this uses >=, so reaching
		// the limit already refuses login.
		if (maxRecentLogin != -1 && dayCount != -1) {
			int currentLoginUserCount = LoginLogHome.getDao().getRecentLoginUserCount(dc, dayCount, userId);
			if (currentLoginUserCount >= maxRecentLogin) {
				throw new BusinessException("Qs.Auth.TooManyRecentLoginUsers");
			}
		}

		// 检查是否超过最大在线用户数，如果超过则踢掉过去时间最长的用户
		int maxConcurrent = license.getMaxConcurrentUserCount();
		if (maxConcurrent != -1) {
			int onlineCount = dao.getCount(dc);
			if (onlineCount >= maxConcurrent) {
				// Evicts enough of the longest-idle users to leave room for this login: max 10
				// with 12 online gives 3 to remove, leaving 9 plus the new one. If the DAO returns
				// fewer than needed, login is refused and nothing is evicted.
				int idleItemCount = onlineCount - maxConcurrent + 1;
				List<OnlineUserModel> idleItems = dao.getIdleItemsByCount(dc, idleItemCount);
				if (idleItems.size() < idleItemCount) {
					throw new BusinessException("Qs.Auth.ConcurrentUserExceed");
				}
				for (OnlineUserModel model : idleItems) {
					this.remove(model, "CrowdOut"); // 踢出最久没有访问的用户
				}
			}
		}
	}

	private void checkPasswordErrorCount(String loginName) {
		// The "administrator" login name is never locked out.
		if ("administrator".equals(loginName)) {
			// 不限制 administrator 直接登录
			return;
		}

		DaoContext dc = DaoContext.getDefaultInstance();
		int lockCount = QsParameter.getPasswordInputNumber(); // 锁定次数
		if (lockCount == 0) {
			// 0,代表一直不锁定
			return;
		}

		Record state = OnlineUserHome.getDao().getInputPasswordItem(dc, loginName);
		// No stored state, or state not flagged as locked, lets the attempt proceed.
		if (state == null || !state.getBoolean("FLock")) {
			return;
		}

		int lockMinute = QsParameter.getUserLockTime(); // 系统参数中设定的登录锁定时间
		long errorTime = state.getDate("FErrorTime").getTime();
		// Example: last error at 10:00, lock time 30 minutes, now 10:20 gives 600000 ms, shown as
		// ceil(10.0) = 10 minutes. A lock time of 0 means locked until cleared, regardless of
		// waitTime.
		long waitTime = errorTime + Cast.toLong(lockMinute * 60000) - new Date().getTime(); // 应等待的时间
		if (lockMinute == 0) {
			throw new BusinessException("Qs.User.LockedLongTime");
		}
		if (waitTime > 0) {
			int waitMinute = (int) Math.ceil(waitTime / 60000.0);
			throw new BusinessException("Qs.User.LockedShortTime", waitMinute);
		}
	}

	@Transaction(propagation = 4)
	protected void logPasswordError(String loginName, String ipAddress, String sessionId) {
		DaoContext dc = DaoContext.getDefaultInstance();
		UserModel user = UserHome.getDao().optItem(dc, loginName);
		// Unknown login names are only debug-logged: no error count, no log row, no notice.
		if (user == null) {
			logger.debug("Login failed: login name '{}' not exists", loginName);
			return;
		}

		// 记录错误次数
		Record state = OnlineUserHome.getDao().getInputPasswordItem(dc, loginName);
		int maxCount = QsParameter.getPasswordInputNumber();
		if (maxCount > 0) {
			int oldCount = state == null ? 0 : state.getInt("FCount");
			// The state is read before the update, so the count is the previous one: with maxCount
			// 5 and 4 earlier errors, this fifth error sets the lock. maxCount 0 disables
			// counting.
			boolean lock = (oldCount + 1) >= maxCount;
			OnlineUserHome.getDao().updateInputPasswordErrorCount(dc, loginName, lock);
		}

		// 记录错误日志
		Date now = new Date();
		UUID userId = user.getId();
		OnlineUserModel model = new OnlineUserModel();
		model.setUserId(userId);
		model.setIpAddress(ipAddress);
		model.setSessionId(sessionId);
		// The failure log row is built from a model holding only the user id, IP and session id.
		LoginLogModel log = new LoginLogModel(model, now, "LoginFalure");
		LoginLogHome.getDao().insert(dc, log);

		// 发送通知
		if ((state == null || DateUtil.sub(new Date(), state.getDate("FErrorTime"), Calendar.MINUTE) >= 5) && QsParameter.isEnablePasswordInputFailNotice()) {
			// 距上次密码错误超过5分钟才发送
			UUID[] userIds = { userId };
			String language = QsParameter.getLastLoginLanguage(userId, "en-us");
			// Built with a null user and the target user's last login language so the notice is
			// rendered in that language.
			ServiceContext sc = new ServiceContext(null, language, false);
			PlaceHolderContext context = new PlaceHolderContext(sc);
			context.setValue("ip", ipAddress);
			context.setValue("logTime", new Date(), "DateBox-DateTime");
			NoticeHome.getService().sendNotice(sc, userIds, QsNotice.PASSWORD_ERROR, context);
		}
	}

	@Override
	public void logout(ServiceContext sc, HttpSession session) {
		DaoContext dc = sc.getDaoContext();
		// The session is invalidated even when no online record exists for it.
		OnlineUserModel model = OnlineUserHome.getDao().optItem(dc, session.getId());
		if (model != null) {
			this.remove(model, "Logout");
		}
		session.invalidate();
	}

	@Override
	public void kickOut(ServiceContext sc, UUID[] entityIds) {
		// Requires global MANAGE privilege on the online-user unit; ids with no matching record
		// are skipped silently.
		Privilege.checkGlobalPrivilege(sc, OnlineUserHome.UNIT_ID, PrivilegeTypeHome.MANAGE);

		DaoContext dc = sc.getDaoContext();
		for (UUID entityId : entityIds) {
			OnlineUserModel model = OnlineUserHome.getDao().optItem(dc, entityId);
			if (model != null) {
				this.remove(model, "KickOut");
			}
		}
	}

	@Override
	public boolean isOnline(HttpSession session) {
		// Decided only from session attributes, without a database lookup.
		return this.getItem(session) != null;
	}

	@Override
	@Transaction(propagation = 1)
	public void refreshLastAccessTime(HttpSession session) {
		// The model is read from the session before updateToSession overwrites the time, so its
		// last-access time is the previous refresh's time.
		OnlineUserModel model = this.getItem(session);
		if (model == null) {
			throw new BusinessException("Qs.Auth.SessionInvalid");
		}

		Date now = new Date();
		this.updateToSession(session, now);

		// The database is written only when the gap since the previous refresh exceeds the crowded
		// timeout (for example 5 minutes = 300000 ms). Shorter gaps live only in the session and
		// cache until checkSessions copies them over.
		int time = QsParameter.getCrowdedSessionTimeout() * 60 * 1000; // ms
		if (now.getTime() - model.getLastAccessTime().getTime() > time) {
			// 避免太过频繁更新用户最近登入时间
			DaoContext dc = DaoContext.getDefaultInstance();
			model.setLastAccessTime(now);
			OnlineUserHome.getDao().updateLastAccessTime(dc, ListUtil.toList(model));
		}
	}

	@Override
	@Transaction(propagation = 1)
	public void processSessionCreatedEvent(ServiceContext sc, HttpSession session) {
		session.setMaxInactiveInterval(QsParameter.getSessionTimeoutSeconds());
	}

	@Override
	@Transaction(propagation = 1)
	public void processSessionDestoryedEvent(ServiceContext sc, HttpSession session) {
		// In cluster mode destroy events remove nothing; expiry is left to checkSessions, which
		// compares the shared cache and database times.
		if (Cluster.isEnabled()) {
			// 开启群集后不在session销毁时移除在线用户
			return;
		}

		DaoContext dc = sc.getDaoContext();
		OnlineUserModel model = OnlineUserHome.getDao().optItem(dc, session.getId());
		if (model != null) {
			this.remove(model, "Timeout");
		}
	}

	@Override
	@Transaction(propagation = 1)
	public void checkSessions(ServiceContext sc) {
		DaoContext dc = sc.getDaoContext();
		List<OnlineUserModel> updateList = new ArrayList<OnlineUserModel>();
		// With a 1800-second timeout the bound is 30 minutes ago. A record is removed only if both
		// its database time and its cache time are older, and a missing cache entry counts as
		// older.
		Date boundTime = DateUtil.add(new Date(), Calendar.SECOND, -QsParameter.getSessionTimeoutSeconds());
		for (OnlineUserModel model : OnlineUserHome.getDao().getItems(dc)) {
			Date databaseTime = model.getLastAccessTime();
			Date cacheTime = this.getLastAccessTimeInCache(model.getSessionId());
			if (databaseTime.before(boundTime) && (cacheTime == null || cacheTime.before(boundTime))) {
				this.remove(model, "Timeout");
				continue;
			}

			// Surviving records whose cache time is newer get that time copied, written in one
			// batch after the loop.
			if (cacheTime != null && cacheTime.getTime() > databaseTime.getTime()) {
				model.setLastAccessTime(cacheTime);
				updateList.add(model);
			}
		}

		if (!updateList.isEmpty()) {
			OnlineUserHome.getDao().updateLastAccessTime(dc, updateList);
		}
	}

	private void remove(OnlineUserModel model, String action) {
		// Always uses the default DaoContext, not the caller's. Order: delete the row, drop the
		// cache entry, log the action, send {"action": action} to the record's socket, then notify
		// listeners.
		DaoContext dc = DaoContext.getDefaultInstance();
		String sessionId = model.getSessionId();
		OnlineUserHome.getDao().delete(dc, sessionId);
		this.removeLastAccessTimeInCache(sessionId);

		LoginLogModel log = new LoginLogModel(model, new Date(), action);
		LoginLogHome.getDao().insert(dc, log);

		String code = "Qs.Session.Invalidate";
		JSONObject content = JsonUtil.toJsonObject("action", action);
		InnerJocket.sendMessage(model.getSocketId(), code, content);

		for (OnlineUserRemoveListener listener : onlineUserRemoveListeners) {
			listener.onRemove(model, action);
		}
	}

	@Override
	public synchronized void addOnlineUserRemoveListener(ServiceContext sc, OnlineUserRemoveListener listener) {
		onlineUserRemoveListeners.add(listener);
	}

	@Override
	public OnlineUserModel getItem(HttpSession session) {
		// Rebuilt from session attributes, not the database, so the socket id is left unset.
		if (session.getAttribute(KEY_USER_ID) == null) {
			return null;
		}

		OnlineUserModel model = new OnlineUserModel();
		model.setSessionId(session.getId());
		model.setUserId((UUID) session.getAttribute(KEY_USER_ID));
		model.setUserName((String) session.getAttribute(KEY_USER_NAME));
		model.setLanguage((String) session.getAttribute(KEY_LANGUAGE));
		model.setIpAddress((String) session.getAttribute(KEY_IP_ADDRESS));
		model.setLastAccessTime((Date) session.getAttribute(KEY_LAST_ACCESS_TIME));
		return model;
	}

	private void writeToSession(HttpSession session, OnlineUserModel model) {
		session.setAttribute(KEY_USER_ID, model.getUserId());
		session.setAttribute(KEY_USER_NAME, model.getUserName());
		session.setAttribute(KEY_LANGUAGE, model.getLanguage());
		session.setAttribute(KEY_IP_ADDRESS, model.getIpAddress());
		session.setAttribute(KEY_LAST_ACCESS_TIME, model.getLastAccessTime());
		// The cache key "LA-" + session id is the one checkSessions reads to compare against the
		// database time.
		this.setLastAccessTimeInCache(session.getId(), model.getLastAccessTime());
	}

	private void updateToSession(HttpSession session, Date lastAccessTime) {
		session.setAttribute(KEY_LAST_ACCESS_TIME, lastAccessTime);
		this.setLastAccessTimeInCache(session.getId(), lastAccessTime);
	}

	private Date getLastAccessTimeInCache(String sessionId) {
		return (Date) CacheHome.getCache("qs_onlineuser").get("LA-" + sessionId);
	}

	private void setLastAccessTimeInCache(String sessionId, Date time) {
		CacheHome.getCache("qs_onlineuser").put("LA-" + sessionId, time);
	}

	private void removeLastAccessTimeInCache(String sessionId) {
		CacheHome.getCache("qs_onlineuser").remove("LA-" + sessionId);
	}

	/**
	 * 使用用户名和密码进行认证
	 * 
	 * @param loginName
	 *            登录名
	 * @param password
	 *            密码
	 * @return 认证通过后的用户ID
	 */
	@Override
	@Deprecated
	public UUID getUserId(String loginName, String password) {
		DaoContext dc = DaoContext.getDefaultInstance();
		// Compares the Base64 SHA1 digest with the stored password; the enabled check runs after
		// it, so a disabled user sees that error only with the right password. No lockout counting
		// or third-party check.
		password = MessageDigestUtil.digestToBase64(password, "SHA1");
		UserModel user = UserHome.getDao().optItem(dc, loginName);
		if (user == null || !user.getPassword().equals(password)) {
			throw new BusinessException("Qs.Auth.InvalidLoginNameOrPassword");
		}
		if (!user.isEnabled()) {
			throw new BusinessException("Qs.Auth.UserDisabled");
		}
		return user.getId();
	}

	/**
	 * 记录已登录系统的信息
	 * 
	 * @param session
	 *            HttpSession
	 * @param ipAddress
	 *            IP地址
	 * @param userId
	 *            用户ID
	 * @param language
	 *            语言
	 */
	@Override
	@Deprecated
	public void login(HttpSession session, String ipAddress, UUID userId, String language) {
		// Trusts the given userId and goes straight to recording the login, without any password
		// check.
		LoginOptions options = new LoginOptions();
		options.setUserId(userId);
		options.setLanguage(language);
		this.login(options, session, ipAddress);
	}

	/**
	 * 对用户名和密码认证，并记录已登录系统的信息
	 * 
	 * @param session
	 *            HttpSession
	 * @param ipAddress
	 *            IP地址
	 * @param loginName
	 *            登录名
	 * @param password
	 *            密码
	 * @param language
	 *            语言
	 */
	@Override
	@Deprecated
	public void login(HttpSession session, String ipAddress, String loginName, String password, String language) {
		// Unlike the public login, this always checks the password, even though no userId could be
		// preset.
		LoginOptions options = new LoginOptions();
		options.setLoginName(loginName);
		options.setPassword(password);
		options.setLanguage(language);
		this.checkPassword(options, ipAddress, session);
		this.login(options, session, ipAddress);
	}

}
