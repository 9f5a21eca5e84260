/*
 * Holds the identity and per-call settings of whoever invokes system services. These are user,
 * department, roles, language, the access-check and logging flags, and lazily loaded department
 * and privilege sets. The public constructor loads the user, department name and role ids through
 * the user and department DAOs, using this context's own DaoContext. setThreadInstance binds a
 * context to the current thread together with its DaoContext. A shared default instance without a
 * user is kept as a fallback. Variants with access checks or logging turned off are produced as
 * copies, leaving the original unchanged.
 */
package com.melrivex.quicksilver.base.type;

import com.melrivex.quicksilver.integration.model.Token;
import com.melrivex.quicksilver.privilege.PrivilegeHome;
import com.melrivex.quicksilver.user.DepartmentHome;
import com.melrivex.quicksilver.user.UserHome;
import com.melrivex.quicksilver.user.dao.UserDao;
import com.melrivex.quicksilver.user.model.UserModel;

import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * 系统服务上下文信息
 *
 */
public class ServiceContext extends BaseContext {
	private static ThreadLocal<ServiceContext> threadInstance = new ThreadLocal<ServiceContext>();
	private static ServiceContext defaultInstance = null;

	private Token token = null;
	private UUID userId = null;
	private String userName = null;
	private UUID departmentId = null;
	private String departmentName = null;
	private String language = null;
	private boolean fromWebService = false;
	private DaoContext daoContext = null;
	private UUID[] roleIds = null;
	private Set<UUID> managedDepartmentIds = null;
	private Set<UUID> managedDepartmentIdsWithSub = null;
	private boolean checkAccess = true;
	private boolean writeLog = true;
	private Map<UUID, Set<UUID>> privilegeEntityMap = null;
	private Map<UUID, Set<String>> privilegeDictionaryMap = null;
	private String ipAddress;

	public String getIpAddress() {
		return ipAddress;
	}

	public void setIpAddress(String ipAddress) {
		this.ipAddress = ipAddress;
	}

	public ServiceContext(UUID userId, String language) {
		this(userId, language, true);
	}

	public ServiceContext(UUID userId, String language, boolean checkAccess) {
		this.language = language;
		// The administrator never has access checked, whatever the argument. A null userId does
		// not match the administrator, so the flag is kept as given.
		this.checkAccess = checkAccess && !UserHome.ADMINISTRATOR.equals(userId);
		if (userId != null) {
			// Lookups use getDaoContext, which builds this object's DaoContext from the language
			// assigned above, so the language must be set first. With a null userId no lookup
			// happens and all user fields stay null.
			UserModel user = UserHome.getDao().getItem(getDaoContext(), userId);
			UserDao userDao = UserHome.getDao();
			this.userId = userId;
			this.userName = user.getName();
			this.departmentId = user.getDepartmentId();
			this.departmentName = DepartmentHome.getDao().getItem(getDaoContext(), departmentId).getName();
			this.roleIds = userDao.getRoleIds(getDaoContext(), userId);
		}
	}

	private ServiceContext(ServiceContext sc) {
		// The copy shares the cached department sets and privilege maps by reference. Its
		// DaoContext starts null and is created on first use from the copied language.
		super(sc);
		this.language = sc.language;
		this.userId = sc.userId;
		this.userName = sc.userName;
		this.departmentId = sc.departmentId;
		this.departmentName = sc.departmentName;
		this.managedDepartmentIds = sc.managedDepartmentIds;
		this.managedDepartmentIdsWithSub = sc.managedDepartmentIdsWithSub;
		this.roleIds = sc.roleIds;
		this.checkAccess = sc.checkAccess;
		this.writeLog = sc.writeLog;
		this.fromWebService = sc.fromWebService;
		this.privilegeEntityMap = sc.privilegeEntityMap;
		this.privilegeDictionaryMap = sc.privilegeDictionaryMap;
		this.ipAddress = sc.ipAddress;
	}

	public UUID getUserId() {
		return userId;
	}

	public String getUserName() {
		return userName;
	}

	public UUID getDepartmentId() {
		return departmentId;
	}

	public String getDepartmentName() {
		return departmentName;
	}

	public String getLanguage() {
		return language;
	}

	/**
	 * 数据库访问上下文
	 */
	public DaoContext getDaoContext() {
		if (daoContext == null) {
			daoContext = new DaoContext(language);
		}
		return daoContext;
	}

	/**
	 * 当前用户具有的角色标识
	 */
	public UUID[] getRoleIds() {
		return roleIds;
	}

	/**
	 * 是否是超级管理员身份
	 */
	public boolean isAdministrator() {
		return UserHome.ADMINISTRATOR.equals(userId);
	}

	public boolean isCheckAccess() {
		return checkAccess;
	}

	public boolean setCheckAccess(boolean checkAccess) {
		// Returns the previous flag so a caller can restore it after a block of unchecked calls.
		boolean oldValue = this.checkAccess;
		this.checkAccess = checkAccess;
		return oldValue;
	}

	public ServiceContext notCheckAccess() {
		// Returns a copy with checks off. This instance keeps its own flag.
		return clone(false);
	}

	@Override
	public ServiceContext clone() {
		return new ServiceContext(this);
	}

	public ServiceContext clone(boolean checkAccess) {
		ServiceContext sc = new ServiceContext(this);
		sc.checkAccess = checkAccess;
		return sc;
	}

	public boolean isWriteLog() {
		return writeLog;
	}

	public ServiceContext notWriteLog() {
		ServiceContext sc = new ServiceContext(this);
		sc.writeLog = false;
		return sc;
	}

	public boolean isFromWebService() {
		return fromWebService;
	}

	public void setFromWebService(boolean fromWebService) {
		this.fromWebService = fromWebService;
	}

	public static ServiceContext getDefaultInstance() {
		if (defaultInstance == null) {
			// Built on first use with no user, the en-us language and access checks off.
			defaultInstance = new ServiceContext(null, "en-us", false);
		}
		return defaultInstance;
	}

	public static void setDefaultInstance(ServiceContext defaultInstance) {
		ServiceContext.defaultInstance = defaultInstance;
	}

	public static ServiceContext getThreadInstance() {
		return threadInstance.get();
	}

	public static void setThreadInstance(ServiceContext sc) {
		threadInstance.set(sc);
		// sc must not be null, because its DaoContext is fetched and bound to the thread along
		// with it.
		DaoContext.setThreadInstance(sc.getDaoContext());
	}

	public Set<UUID> getManagedDepartmentIds(boolean withSubDepartment) {
		DaoContext dc = getDaoContext();
		if (withSubDepartment) {
			// Each variant is loaded from the DAO once per context and cached in its own field.
			// Copies made after loading share the same set.
			if (managedDepartmentIdsWithSub == null) {
				managedDepartmentIdsWithSub = UserHome.getDao().getManagedDepartmentIds(dc, this.userId, true);
			}
			return managedDepartmentIdsWithSub;
		} else {
			if (managedDepartmentIds == null) {
				managedDepartmentIds = UserHome.getDao().getManagedDepartmentIds(dc, this.userId, false);
			}
			return managedDepartmentIds;
		}
	}

	@SuppressWarnings("unchecked")
	public Set<UUID> getPrivilegeEntityIds(UUID unitId) {
		DaoContext dc = getDaoContext();
		// One DAO call fills both privilege maps, so getPrivilegeDictionaryValues finds its map
		// ready as well. A unitId with no entry returns null.
		if (privilegeEntityMap == null) {
			Object[] pair = PrivilegeHome.getDao().getPrivilegeEntityAndDictionaryMap(dc, userId);
			privilegeEntityMap = (Map<UUID, Set<UUID>>) pair[0];
			privilegeDictionaryMap = (Map<UUID, Set<String>>) pair[1];
		}
		return privilegeEntityMap.get(unitId);
	}

	@SuppressWarnings("unchecked")
	public Set<String> getPrivilegeDictionaryValues(UUID dictionaryId) {
		DaoContext dc = getDaoContext();
		// Tests the entity map rather than the dictionary map, because both are assigned together
		// from the same DAO result.
		if (privilegeEntityMap == null) {
			Object[] pair = PrivilegeHome.getDao().getPrivilegeEntityAndDictionaryMap(dc, userId);
			privilegeEntityMap = (Map<UUID, Set<UUID>>) pair[0];
			privilegeDictionaryMap = (Map<UUID, Set<String>>) pair[1];
		}
		return privilegeDictionaryMap.get(dictionaryId);
	}
	
	public Token getToken() {
		return token;
	}
	
	public void setToken(Token token) {
		this.token = token;
	}

}
