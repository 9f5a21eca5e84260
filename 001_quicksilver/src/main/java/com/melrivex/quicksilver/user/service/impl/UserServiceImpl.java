/*
 * Manages user accounts on top of the generic entity service: it validates and stores user
 * records, authenticates by login name and password digest, enforces the configured password
 * rules, issues random initial passwords and emailed reset keys, and turns user-pick
 * configurations into concrete user ids. Password changes pass through checkPassword for the rules
 * and then setPassword, which stores the digest and a history row, clears the user cache and sends
 * a notice. Most methods that write user data clear the "qs_user" cache afterwards, while role
 * membership changes clear every cache. The pick-list methods share getUserPickFieldMap, a bounded
 * breadth-first walk over entity-typed fields.
 */
package com.melrivex.quicksilver.user.service.impl;

import com.melrivex.common.advanced.cache.CacheHome;
import com.melrivex.common.advanced.db.dataset.Record;
import com.melrivex.common.basic.constant.BasicExceptionCode;
import com.melrivex.common.basic.exception.BusinessException;
import com.melrivex.common.basic.exception.SystemException;
import com.melrivex.common.basic.type.ParamSql;
import com.melrivex.common.basic.util.ArrayUtil;
import com.melrivex.common.basic.util.Cast;
import com.melrivex.common.basic.util.JsonUtil;
import com.melrivex.common.basic.util.MessageDigestUtil;
import com.melrivex.common.basic.util.SetUtil;
import com.melrivex.common.basic.util.StringUtil;
import com.melrivex.quicksilver.application.license.LicenseManager;
import com.melrivex.quicksilver.base.dao.EntityDao;
import com.melrivex.quicksilver.base.model.EntityModel;
import com.melrivex.quicksilver.base.service.impl.EntityServiceImpl;
import com.melrivex.quicksilver.base.type.DaoContext;
import com.melrivex.quicksilver.base.type.ServiceContext;
import com.melrivex.quicksilver.constant.QsDictionary;
import com.melrivex.quicksilver.constant.QsParameter;
import com.melrivex.quicksilver.constant.QsRelation;
import com.melrivex.quicksilver.dictionary.DictionaryHome;
import com.melrivex.quicksilver.i18n.TextResourceHome;
import com.melrivex.quicksilver.log.BusinessLogHome;
import com.melrivex.quicksilver.message.NoticeHome;
import com.melrivex.quicksilver.misc.MiscHome;
import com.melrivex.quicksilver.privilege.Privilege;
import com.melrivex.quicksilver.privilege.PrivilegeTypeHome;
import com.melrivex.quicksilver.unit.FieldHome;
import com.melrivex.quicksilver.unit.UnitHome;
import com.melrivex.quicksilver.unit.dao.UnitDao;
import com.melrivex.quicksilver.unit.model.FieldModel;
import com.melrivex.quicksilver.unit.util.PlaceHolderContext;
import com.melrivex.quicksilver.unit.util.PlaceHolderUtil;
import com.melrivex.quicksilver.unit.util.ValueHolderData;
import com.melrivex.quicksilver.user.DepartmentHome;
import com.melrivex.quicksilver.user.OnlineUserHome;
import com.melrivex.quicksilver.user.RoleHome;
import com.melrivex.quicksilver.user.UserHome;
import com.melrivex.quicksilver.user.dao.UserDao;
import com.melrivex.quicksilver.user.model.UserModel;
import com.melrivex.quicksilver.user.service.UserService;
import com.melrivex.quicksilver.wfinstance.WfActivityHome;
import com.melrivex.quicksilver.wfinstance.WfProcessHome;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Array;
import java.net.URLEncoder;
import java.security.SecureRandom;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

public class UserServiceImpl extends EntityServiceImpl<UserModel> implements UserService {

	/**
	 * Notice type ids passed to sendNotice: one for account creation, one for a stored password
	 * change, and one for the reset-link email.
	 */
	public static final UUID NOTICE_CREATE = UUID.fromString("ba2cba18-c14c-452d-ae9a-6eacd129c0e3");
	public static final UUID NOTICE_PASSWORD_MODIFY = UUID.fromString("0e6689a3-2bbd-45aa-aa7e-715fb976edf9");
	public static final UUID NOTICE_PASSWORD_FORGET = UUID.fromString("80a1bc83-f020-458c-924f-21ad2e2ccfc5");

	public UserServiceImpl() {
		super(UserHome.UNIT_ID, UserModel.class);
	}

	@Override
	protected void validate(ServiceContext sc, UUID entityId, UserModel entity) {
		DaoContext dc = sc.getDaoContext();
		UserDao dao = UserHome.getDao();
		// Accepts one or more ASCII letters, digits, underscores, hyphens, dots or at signs;
		// anything else, such as a space, is rejected.
		Pattern pattern = Pattern.compile("^[a-zA-Z0-9_\\-\\.\\@]+$");
		// The format check runs only when the model carries FLoginName, so partial updates that
		// leave the login name out skip it.
		if (entity.containsKey("FLoginName") && !pattern.matcher(entity.getLoginName()).matches())
			throw new BusinessException("Qs.User.InvalidLoginName");
		String loginName = entity.getLoginName();
		// On create entityId is null, so oldLoginName is null and any non-null name is checked; on
		// update, keeping the same name skips the lookup, which would otherwise find the user's
		// own row and report a duplicate.
		String oldLoginName = entityId == null ? null : dao.getItem(dc, entityId).getLoginName();
		if (loginName != null && !loginName.equals(oldLoginName) && dao.optItem(dc, loginName) != null)
			throw new BusinessException("Qs.User.LoginNameExist", loginName);
		super.validate(sc, entityId, entity);
	}

	@Override
	public UserModel getItem(ServiceContext sc, String loginName) {
		// Uses the default DaoContext rather than the one from sc, so the lookup does not depend
		// on the caller's context.
		DaoContext dc = DaoContext.getDefaultInstance();
		UserModel user = UserHome.getDao().optItem(dc, loginName);
		if (user == null)
			throw new BusinessException("Qs.Auth.InvalidLoginNameOrPassword");
		if (!user.isEnabled())
			throw new BusinessException("Qs.Auth.UserDisabled");
		return user;
	}

	@Override
	public UserModel getItem(ServiceContext sc, String loginName, String password) {
		DaoContext dc = DaoContext.getDefaultInstance();
		// Stored passwords are Base64 SHA1 digests, as written by setPassword and create, so the
		// input is digested before the comparison.
		password = MessageDigestUtil.digestToBase64(password, "SHA1");
		UserModel user = UserHome.getDao().optItem(dc, loginName);
		// The enabled check comes after the credential check, so a disabled user who gives a wrong
		// password gets the credential error, not the disabled error.
		if (user == null || !user.getPassword().equals(password))
			throw new BusinessException("Qs.Auth.InvalidLoginNameOrPassword");
		if (!user.isEnabled())
			throw new BusinessException("Qs.Auth.UserDisabled");
		return user;
	}

	@Override
	public void modifyPassword(ServiceContext sc, UUID userId, String oldPassword, String newPassword) {
		DaoContext dc = sc.getDaoContext();
		// The administrator account skips every rule in checkPassword. Other users pass
		// oldPassword through, so the minimum-interval rule applies only to self-service changes.
		if (!UserHome.ADMINISTRATOR.equals(userId))
			checkPassword(sc, userId, newPassword, oldPassword);
		// A null oldPassword marks a managed reset, which needs the global MANAGE privilege on the
		// user unit; otherwise the old password must match the stored digest.
		if (oldPassword == null)
			Privilege.checkGlobalPrivilege(sc, UserHome.UNIT_ID, PrivilegeTypeHome.MANAGE);
		else {
			UserModel user = UserHome.getDao().getItem(dc, userId);
			oldPassword = MessageDigestUtil.digestToBase64(oldPassword, "SHA1");
			if (!oldPassword.equals(user.getPassword()))
				throw new BusinessException("Qs.User.OldPasswordError");
		}
		setPassword(sc, userId, newPassword);
		// The user is re-read after the password is stored so the failed-login records for that
		// login name can be deleted.
		UserModel user = UserHome.getDao().getItem(dc, userId);
		OnlineUserHome.getDao().deleteInputPasswordError(dc, user.getLoginName());
	}

	/**
	 * Stores the digest as the current password and also as a history row, which checkPassword
	 * later reads for the interval and reuse rules. The plain password is placed in the
	 * placeholder context so the modify notice can include it.
	 */
	private void setPassword(ServiceContext sc, UUID userId, String password) {
		DaoContext dc = sc.getDaoContext();
		String digest = MessageDigestUtil.digestToBase64(password, "SHA1");
		UserHome.getDao().setPassword(dc, userId, digest);
		UserHome.getDao().setPasswordHistory(dc, userId, digest);
		CacheHome.getCache("qs_user").clear();
		PlaceHolderContext context = new PlaceHolderContext(sc);
		context.setValue("Password", password);
		UUID[] userIds = { userId };
		NoticeHome.getService().sendNotice(sc, userIds, NOTICE_PASSWORD_MODIFY, context);
	}

	@Override
	public JSONObject checkPassword(ServiceContext sc) {
		JSONObject json = new JSONObject();
		// Only the "Default" verify mode produces a prompt; any other mode returns an empty
		// object.
		if (!"Default".equals(QsParameter.getPasswordVerifyMode()))
			return json;
		DaoContext dc = sc.getDaoContext();
		// Converts the update rate from days to milliseconds, e.g. 90 days gives 90*24*3600*1000 =
		// 7,776,000,000 ms. The 1000L factor makes the final product a long.
		long cycleMillis = QsParameter.getPasswordUpdateRate() * 24 * 3600 * 1000L;
		Record last = UserHome.getDao().getLastPasswordHistory(dc, sc.getUserId());
		// With no history row, lastMillis stays 0 and the branch below treats the password as due.
		long lastMillis = last == null ? 0 : last.getDate("FHistoryTime").getTime();
		// A rate of 0 turns the prompt off. Otherwise a password older than the cycle, or one with
		// no history at all, sets needModify, and forceModify reflects the compel parameter.
		if (cycleMillis != 0 && (last == null || new java.util.Date().getTime() - lastMillis > cycleMillis)) {
			json.put("needModify", true);
			json.put("forceModify", QsParameter.isEnablePasswordCompelMifty());
		}
		return json;
	}

	/**
	 * Checks run in a fixed order (interval, length, repeats, character classes, history) and the
	 * first failure throws, so the caller sees only one violation.
	 */
	private void checkPassword(ServiceContext sc, UUID userId, String newPassword, String oldPassword) {
		DaoContext dc = sc.getDaoContext();
		int minLength = QsParameter.getPasswordLengthMin();
		int maxLength = QsParameter.getPasswordLengthMax();
		int maxCharRepeat = QsParameter.getPasswordCharSameNumber();
		int minHistory = QsParameter.getPasswordUpdateNotSameNumber();
		int minDayInterval = QsParameter.getPasswordUpdateIntervalDay();
		String strength = QsParameter.getPasswordIntensity();

		// Check modify interval
		Record last = UserHome.getDao().getLastPasswordHistory(dc, userId);
		// Applies only when oldPassword is non-null, a history row exists and the interval is
		// nonzero. For example, with an interval of 1 day, a change 10 hours after the last one is
		// rejected.
		if (oldPassword != null && last != null && minDayInterval != 0
				&& new Date().getTime() - last.getDate("FHistoryTime").getTime() < minDayInterval * 24 * 3600 * 1000L)
			throw new BusinessException("Qs.User.PasswordModifyTooFrequently", minDayInterval);

		// Check length
		if (newPassword.length() < minLength || newPassword.length() > maxLength)
			throw new BusinessException("Qs.User.PasswordInvalidLength", minLength, maxLength);

		// Check repeat count and type count
		int maxCount = 0;
		Map<Character, Integer> charCounts = new HashMap<>();
		Set<String> types = new HashSet<>();
		// Counts every occurrence of each character across the whole password, not just runs in a
		// row. For "aab1a" the count for 'a' reaches 3, so maxCount is 3.
		for (char c : newPassword.toCharArray()) {
			int count = charCounts.containsKey(c) ? charCounts.get(c) + 1 : 1;
			charCounts.put(c, count);
			maxCount = Math.max(maxCount, count);
			// Only ASCII digits and letters count as "digit" and "char"; every other character,
			// including non-ASCII letters, counts as "special".
			if (c >= '0' && c <= '9')
				types.add("digit");
			else if (c >= 'a' && c <= 'z' || c >= 'A' && c <= 'Z')
				types.add("char");
			else
				types.add("special");
		}
		// The limit is reached once a character appears maxCharRepeat times. With a limit of 3,
		// "aab1a" is rejected, and a limit of 0 or less turns the rule off.
		if (maxCharRepeat > 0 && maxCount >= maxCharRepeat)
			throw new BusinessException("Qs.User.PasswordRepeatExceed", maxCharRepeat);
		// "medium" needs at least two classes and "high" needs all three; any other strength value
		// skips the class check.
		if ("medium".equals(strength) && types.size() < 2)
			throw new BusinessException("Qs.User.PasswordTooSimple1");
		if ("high".equals(strength) && types.size() < 3)
			throw new BusinessException("Qs.User.PasswordTooSimple2");

		// Check duplicate with history
		List<String> passwords = UserHome.getDao().getRecentPasswords(dc, userId, minHistory);
		String digest = MessageDigestUtil.digestToBase64(newPassword, "SHA1");
		// The new digest is compared with the recent history digests fetched above, so any exact
		// reuse within that window is refused.
		if (passwords.contains(digest))
			throw new BusinessException("Qs.User.PasswordDuplicateWithHistory", minHistory);
	}

	/*
	 * @see com.melrivex.quicksilver.base.service.impl.EntityServiceImpl#
	 * setRelation(com.melrivex.quicksilver.base.type.ServiceContext,
	 * java.util.UUID, java.util.UUID, java.util.UUID)
	 */
	@Override
	public void setRelation(ServiceContext sc, UUID relationId, UUID relationEntityId, UUID entityId) {
		// Adding a user to the default role explicitly is refused; this guard applies to adding
		// only, not to removal.
		if (relationId.equals(QsRelation.ROLE_USER) && relationEntityId.equals(RoleHome.DEFAULT))
			throw new BusinessException("Qs.Role.AddUserToDefaultRole");
		super.setRelation(sc, relationId, relationEntityId, entityId);
		// The relation is logged only after the base class has stored it. Role-user changes then
		// clear every cache, not just the user cache.
		if (relationId.equals(QsRelation.ROLE_USER)) {
			BusinessLogHome.getService().logRelation(sc, relationId, true, relationEntityId, entityId);
			CacheHome.clear();
		}
	}

	/*
	 * @see com.melrivex.quicksilver.base.service.impl.EntityServiceImpl#
	 * unsetRelation(com.melrivex.quicksilver.base.type.ServiceContext,
	 * java.util.UUID, java.util.UUID, java.util.UUID)
	 */
	@Override
	public void unsetRelation(ServiceContext sc, UUID relationId, UUID relationEntityId, UUID entityId) {
		// Removal runs through the base class first and is then logged with false, mirroring
		// setRelation.
		super.unsetRelation(sc, relationId, relationEntityId, entityId);
		if (relationId.equals(QsRelation.ROLE_USER)) {
			BusinessLogHome.getService().logRelation(sc, relationId, false, relationEntityId, entityId);
			CacheHome.clear();
		}
	}

	/*
	 * @see
	 * com.melrivex.quicksilver.base.service.impl.EntityServiceImpl#delete(com
	 * .melrivex.quicksilver.base.type.ServiceContext, java.util.UUID)
	 */
	@Override
	public void delete(ServiceContext sc, UUID entityId) {
		super.delete(sc, entityId);
		CacheHome.getCache("qs_user").clear();
	}

	/*
	 * @see
	 * com.melrivex.quicksilver.base.service.impl.EntityServiceImpl#update(com
	 * .melrivex.quicksilver.base.type.ServiceContext, java.util.UUID,
	 * com.melrivex.quicksilver.base.model.EntityModel)
	 */
	@Override
	public void update(ServiceContext sc, UUID entityId, UserModel entity) {
		super.update(sc, entityId, entity);
		CacheHome.getCache("qs_user").clear();
	}

	/*
	 * @see
	 * com.melrivex.quicksilver.base.service.impl.EntityServiceImpl#create(com
	 * .melrivex.quicksilver.base.type.ServiceContext,
	 * com.melrivex.quicksilver.base.model.EntityModel)
	 */
	@Override
	public UUID create(ServiceContext sc, UserModel model) {
		DaoContext dc = sc.getDaoContext();
		UserDao dao = UserHome.getDao();
		// A limit of -1 means unlimited. The check uses >= before the insert, so with a limit of
		// 50 and 50 registered users the create is refused, and the count can reach the limit
		// exactly but not pass it.
		int maxCount = LicenseManager.getLicense().getMaxRegisteredUserCount();
		if (maxCount != -1 && dao.getRegisteredUserCount(dc) >= maxCount)
			throw new BusinessException("Qs.User.LicenseLimitExceedOnCreate");
		UUID userId = super.create(sc, model);
		// When the model carries srcEntityId, related data is copied from that user to the new one
		// after its row exists.
		UUID srcUserId = model.getUuid("srcEntityId");
		if (srcUserId != null)
			dao.copyRelatedData(dc, userId, srcUserId);
		CacheHome.getCache("qs_user").clear();
		// After the row exists the stored password is always set to a freshly generated one, and
		// checkPassword is not applied to it. The plain text reaches the user only through the
		// creation notice.
		String password = getRandomPassword();
		String digest = MessageDigestUtil.digestToBase64(password, "SHA1");
		dao.setPassword(dc, userId, digest);
		dao.setPasswordHistory(dc, userId, digest);
		PlaceHolderContext context = new PlaceHolderContext(sc);
		context.setValue("Password", password, "InputBox-Text");
		UUID[] userIds = { userId };
		NoticeHome.getService().sendNotice(sc, userIds, NOTICE_CREATE, context);
		return userId;
	}

	/**
	 * Builds 8 characters, each from 36 symbols: values 0-9 map to digits and 10-35 to lowercase
	 * letters, e.g. 12 gives 'a'+2 = 'c'.
	 */
	private String getRandomPassword() {
		Random random = new SecureRandom();
		char[] password = new char[8];
		for (int i = 0; i < password.length; i++) {
			int num = random.nextInt(36);
			password[i] = (char) (num < 10 ? (int) '0' + num : (int) 'a' + num - 10);
		}
		return new String(password);
	}

	@Override
	public void sendPasswordResetEmail(String loginName, String email) {
		// Runs without a caller context, so it builds the default service context for the lookups
		// and the notice.
		ServiceContext sc = ServiceContext.getDefaultInstance();
		DaoContext dc = sc.getDaoContext();
		UserModel user = UserHome.getDao().optItem(dc, loginName);
		// An unknown user, a user without an email, or an email that differs ignoring case all
		// produce the same error.
		if (user == null || user.getEmail() == null || !user.getEmail().equalsIgnoreCase(email))
			throw new BusinessException("Qs.User.PasswordResetError");
		Random random = new SecureRandom();
		char[] array = new char[50];
		for (int i = 0; i < array.length; i++) {
			// Picks 50 characters from 62 symbols: 0-9 map to digits, 10-35 to lowercase and 36-61
			// to uppercase, e.g. 40 gives 'A'+4 = 'E'.
			int num = random.nextInt(62);
			array[i] = (char) (num < 10 ? (int) '0' + num : num < 36 ? (int) 'a' + num - 10 : (int) 'A' + num - 36);
		}
		String key = new String(array);
		// The key is stored before the email is built, so the link and the stored key carry the
		// same value.
		UserHome.getDao().setPasswordResetKey(dc, user.getId(), key);
		try {
			// The args parameter is a single-quoted object literal holding the login name and key,
			// URL-encoded as UTF-8. The catch block below treats an encoding failure as
			// unexpected, since UTF-8 is always available on the platform.
			String url = QsParameter.getSystemUrl() + "/Qs.User.PasswordReset.page?args=" + URLEncoder.encode("{loginName:'" + loginName + "',key:'" + key + "'}", "UTF-8");
			PlaceHolderContext phc = new PlaceHolderContext(sc);
			phc.setValue("PasswordResetUrl", url);
			UUID[] userIds = { user.getId() };
			NoticeHome.getService().sendNotice(sc, userIds, NOTICE_PASSWORD_FORGET, phc);
		} catch (UnsupportedEncodingException e) {
			throw new SystemException(BasicExceptionCode.UNEXPECTED, e);
		}
	}

	@Override
	public boolean isPasswordResetKeyValid(ServiceContext sc, String loginName, String key) {
		DaoContext dc = sc.getDaoContext();
		UserModel user = UserHome.getDao().optItem(dc, loginName);
		// A valid key must equal the stored reset key exactly; an unknown login name yields false.
		return user != null && key.equals(user.getPasswordResetKey());
	}

	@Override
	public void resetPassword(ServiceContext sc, String loginName, String key, String password) {
		DaoContext dc = sc.getDaoContext();
		UserModel user = UserHome.getDao().optItem(dc, loginName);
		// Passes null as oldPassword, so the minimum-interval rule does not apply to resets; the
		// other rules still apply to non-administrator accounts.
		if (user != null && key.equals(user.getPasswordResetKey())) {
			if (!UserHome.ADMINISTRATOR.equals(user.getId()))
				checkPassword(sc, user.getId(), password, null);
			setPassword(sc, user.getId(), password);
		} else
			throw new BusinessException("Qs.User.InvalidPasswordResetKey");
	}

	@Override
	public void setEnabled(ServiceContext sc, UUID[] userIds, boolean enabled) {
		DaoContext dc = sc.getDaoContext();
		UserDao dao = UserHome.getDao();
		// Privilege is checked for every id before anything changes, so one failure leaves all
		// users untouched.
		for (UUID userId : userIds)
			Privilege.checkEntityPrivilege(sc, UserHome.UNIT_ID, PrivilegeTypeHome.MANAGE, userId);
		if (!enabled && ArrayUtil.contains(userIds, UserHome.ADMINISTRATOR))
			throw new BusinessException("Qs.User.AdministratorCannotBeDisabled");
		if (enabled) {
			int maxCount = LicenseManager.getLicense().getMaxRegisteredUserCount();
			// Enabling adds the full id count to the current total; e.g. a limit of 10 with 8
			// registered and 3 ids gives 11 > 10 and is refused.
			if (maxCount != -1 && dao.getRegisteredUserCount(dc) + userIds.length > maxCount)
				throw new BusinessException("Qs.User.LicenseLimitExceedOnEnable");
		}
		dao.setEnabled(dc, userIds, enabled);
		CacheHome.getCache("qs_user").clear();
	}

	/**
	 * Returns a two-column title (a type combo box and a text input) and, when items are given,
	 * fills a display "text" on each item in place and returns the items as "data".
	 */
	@Override
	public JSONObject getUserPickListJson(ServiceContext sc, UUID unitId, boolean isWorkflow, JSONArray items) {
		DaoContext dc = sc.getDaoContext();
		JSONObject json = new JSONObject();
		JSONArray listTitle = new JSONArray();
		JSONObject field = new JSONObject();
		JsonUtil.put(field, "name", "type");
		JsonUtil.put(field, "title", TextResourceHome.getText("Qs.User.Pick.Type"));
		JsonUtil.put(field, "control", "ComboBox");
		JsonUtil.put(field, "width", 100);
		JsonUtil.put(field, "items", DictionaryHome.getService().getComboBoxItemsJson(sc, QsDictionary.USER_PICK_TYPE));
		listTitle.put(field);
		field = new JSONObject();
		JsonUtil.put(field, "name", "text");
		JsonUtil.put(field, "title", TextResourceHome.getText("Qs.User.Pick.Text"));
		JsonUtil.put(field, "control", "InputBox");
		listTitle.put(field);
		JsonUtil.put(json, "title", listTitle);

		if (items != null && items.length() > 0) {
			Map<String, EntityDao<?>> pickableDaoMap = new HashMap<>();
			pickableDaoMap.put("User", UserHome.getDao());
			pickableDaoMap.put("Role", RoleHome.getDao());
			pickableDaoMap.put("Department", DepartmentHome.getDao());
			Map<String, String> userFieldMap = getUserPickFieldMap(sc, unitId, isWorkflow, UserHome.UNIT_ID);
			Map<String, String> departmentFieldMap = getUserPickFieldMap(sc, unitId, isWorkflow, DepartmentHome.UNIT_ID);
			for (int i = 0, n = items.length(); i < n; i++) {
				JSONObject item = JsonUtil.getJsonObject(items, i);
				String type = JsonUtil.getString(item, "type");
				String value = JsonUtil.getString(item, "value", null);
				if (pickableDaoMap.containsKey(type)) {
					// Values are an entity UUID, optionally followed by "*" and a second part; a
					// two-part value means sub-departments are included.
					String[] pair = StringUtil.split(value, "*");
					UUID entityId = UUID.fromString(pair[0]);
					EntityModel entity = pickableDaoMap.get(type).optItem(dc, entityId);
					// If the referenced entity no longer exists, the item keeps no text.
					if (entity != null) {
						String text = entity.getString("FName");
						if (pair.length == 2)
							text += "(" + TextResourceHome.getText("Qs.User.Pick.IncludeSubDepartment") + ")";
						JsonUtil.put(item, "text", text);
					}
				} else if (type.equals("UserField"))
					JsonUtil.put(item, "text", userFieldMap.get(value));
				else if (type.equals("DepartmentField")) {
					String[] pair = StringUtil.split(value, "*");
					String text = departmentFieldMap.get(pair[0]);
					if (text != null && pair.length == 2)
						text += "(" + TextResourceHome.getText("Qs.User.Pick.IncludeSubDepartment") + ")";
					JsonUtil.put(item, "text", text);
				} else
					JsonUtil.put(item, "text", value);
			}
			JsonUtil.put(json, "data", items);
		}
		return json;
	}

	/**
	 * Queue entries hold {unit id, whether the field is single-valued, path key, display title}.
	 * The roots are "entity" for unitId and "process" for the workflow process unit, and the
	 * result maps each path ending at entityUnitId to its title.
	 */
	private Map<String, String> getUserPickFieldMap(ServiceContext sc, UUID unitId, boolean isWorkflow, UUID entityUnitId) {
		DaoContext dc = sc.getDaoContext();
		UnitDao unitDao = UnitHome.getDao();

		// Breadth-first walk over entity fields, up to 4 levels deep
		List<Object[]> queue = new LinkedList<>();
		if (unitId != null)
			queue.add(new Object[] { unitId, true, "entity", unitDao.getItem(dc, unitId).getName() });
		if (isWorkflow) {
			UUID uuid = WfProcessHome.UNIT_ID;
			queue.add(new Object[] { uuid, true, "process", unitDao.getItem(dc, uuid).getName() });
		}
		Map<String, String> map = new HashMap<>();
		if (queue.isEmpty())
			return map;
		// Each outer round handles only the n entries present at its start, giving four levels:
		// the roots plus fields up to three hops away. Entries queued during the last round are
		// never visited.
		for (int i = 0; i < 4; i++) {
			int n = queue.size();
			for (int j = 0; j < n; j++) {
				Object[] array = queue.get(0);
				// Roots count too, so with unitId equal to entityUnitId the key "entity" itself
				// maps to the unit name.
				if (array[0].equals(entityUnitId))
					map.put((String) array[2], (String) array[3]);
				// Only single-valued entity fields are expanded further. A multi-valued field is
				// still recorded if its unit matches, but its own fields are not walked. The keys
				// and titles join with "." and "-", e.g. "entity.<name>" and "<unit>-<title>".
				if ((boolean) array[1]) {
					for (FieldModel field : FieldHome.getDao().getItems(dc, (UUID) array[0])) {
						if (field.isEntityType()) {
							String value = array[2] + "." + field.getName();
							String text = array[3] + "-" + field.getTitle();
							queue.add(new Object[] { field.getEntityUnitId(), field.isSingleEntityType(), value, text });
						}
					}
				}
				// The head entry is removed only after its children have been appended at the
				// tail, which keeps the walk level by level.
				queue.remove(0);
			}
		}
		return map;
	}

	private JSONArray getUserPickFields(ServiceContext sc, UUID unitId, boolean isWorkflow, UUID entityUnitId) {
		Map<String, String> map = getUserPickFieldMap(sc, unitId, isWorkflow, entityUnitId);
		JSONArray items = new JSONArray();
		for (Map.Entry<String, String> entry : map.entrySet()) {
			JSONObject item = new JSONObject();
			JsonUtil.put(item, "value", entry.getKey());
			JsonUtil.put(item, "text", entry.getValue());
			JsonUtil.put(items, item);
		}
		// Sorts by display text with String.compareTo, so the ordering is case-sensitive and
		// follows code points.
		JsonUtil.sort(items, new Comparator<Object>() {
			@Override
			public int compare(Object first, Object second) {
				String sa = JsonUtil.getString((JSONObject) first, "text");
				String sb = JsonUtil.getString((JSONObject) second, "text");
				return sa.compareTo(sb);
			}
		});
		return items;
	}

	@Override
	public JSONObject getUserPickJson(ServiceContext sc, UUID unitId, boolean isWorkflow, String type, String value) {
		DaoContext dc = sc.getDaoContext();
		JSONObject json = new JSONObject();
		// The field lists appear only when there is an entity unit or a workflow to walk from.
		if (unitId != null || isWorkflow) {
			JsonUtil.put(json, "userFields", getUserPickFields(sc, unitId, isWorkflow, UserHome.UNIT_ID));
			JsonUtil.put(json, "departmentFields", getUserPickFields(sc, unitId, isWorkflow, DepartmentHome.UNIT_ID));
		}
		Map<String, EntityDao<?>> pickableDaoMap = new HashMap<>();
		pickableDaoMap.put("User", UserHome.getDao());
		pickableDaoMap.put("Role", RoleHome.getDao());
		pickableDaoMap.put("Department", DepartmentHome.getDao());
		if (pickableDaoMap.containsKey(type)) {
			// Only the UUID part before "*" is used to look up the display name.
			String[] pair = StringUtil.split(value, "*");
			UUID entityId = UUID.fromString(pair[0]);
			EntityModel entity = pickableDaoMap.get(type).optItem(dc, entityId);
			if (entity != null)
				JsonUtil.put(json, "text", entity.getString("FName"));
		}
		JsonUtil.put(json, "types", DictionaryHome.getService().getComboBoxItemsJson(sc, QsDictionary.USER_PICK_TYPE));
		return json;
	}

	@Override
	public UUID[] getPickedUserIds(ServiceContext sc, PlaceHolderContext phc, JSONArray items, UUID unitId, UUID entityId, UUID processId) {
		DaoContext dc = sc.getDaoContext();
		// A set collects the ids, so users reached through several items appear once; the returned
		// order is not guaranteed.
		Set<UUID> userIds = new HashSet<>();
		for (int i = 0, n = items.length(); i < n; i++) {
			JSONObject item = JsonUtil.getJsonObject(items, i);
			String type = JsonUtil.getString(item, "type");
			String value = JsonUtil.getString(item, "value", null);
			if (type.equals("User")) {
				userIds.add(UUID.fromString(value));
			} else if (type.equals("Role")) {
				// Role and Department items add only enabled users, and a "*" suffix on a
				// department adds its sub-departments too.
				for (UserModel user : RoleHome.getDao().getEnabledUsers(dc, UUID.fromString(value)))
					userIds.add(user.getId());
			} else if (type.equals("Department")) {
				String[] pair = StringUtil.split(value, "*");
				UUID departmentId = UUID.fromString(pair[0]);
				boolean includeSub = pair.length == 2;
				userIds.addAll(DepartmentHome.getDao().getEnabledUserIds(dc, departmentId, includeSub));
			} else if (type.equals("Initiator")) {
				// Initiator is the user who owns the process identified by processId.
				userIds.add(WfProcessHome.getDao().getItem(dc, processId).getUserId());
			} else if (type.equals("Participant")) {
				ValueHolderData data = phc.getValue("participantUserId");
				if (data != null)
					userIds.add((UUID) data.getValue());
			} else if (type.equals("Executor")) {
				// Executor adds the participant users recorded for the activity that value names
				// within the process.
				for (UserModel user : WfActivityHome.getDao().getParticipantUsers(dc, processId, value))
					userIds.add(user.getId());
			} else if (type.equals("RelevantData")) {
				Object data = WfProcessHome.getDao().getRelevantData(dc, processId, value);
				if (data != null)
					if (data.getClass().isArray()) {
						int m = Array.getLength(data);
						for (int j = 0; j < m; j++)
							userIds.add(Cast.toUuid(Array.get(data, j)));
					} else {
						userIds.add(Cast.toUuid(data));
					}
			} else if (type.equals("UserField")) {
				// The placeholder path resolves to a "|"-separated list of user UUIDs; an empty
				// result adds nothing.
				Object result = PlaceHolderUtil.getValues(new String[] { value }, phc)[0];
				if (!StringUtil.isEmpty(result))
					SetUtil.addAll(userIds, StringUtil.splitUuid(result.toString(), "|"));
			} else if (type.equals("DepartmentField")) {
				String[] pair = StringUtil.split(value, "*");
				// Each department UUID in the resolved list adds its enabled users, including
				// sub-departments when value carries a "*" suffix.
				Object result = PlaceHolderUtil.getValues(new String[] { value }, phc)[0];
				if (!StringUtil.isEmpty(result)) {
					for (UUID departmentId : StringUtil.splitUuid(result.toString(), "|"))
						userIds.addAll(DepartmentHome.getDao().getEnabledUserIds(dc, departmentId, pair.length == 2));
				}
			} else if (type.equals("Sql")) {
				// Placeholders in the SQL text become bound parameters, and every UUID the query
				// returns is added.
				ParamSql ps = PlaceHolderUtil.replaceForSql(value, phc);
				userIds.addAll(MiscHome.getDao().getUuidList(dc, null, ps.getSql(), ps.getParameterArray()));
			} else if (type.equals("JavaClass")) {
			}
		}
		return ArrayUtil.toUuidArray(userIds);
	}

	/* (non-Javadoc)
	 * @see com.melrivex.quicksilver.user.service.UserService#setOnGuard(com.melrivex.quicksilver.base.type.ServiceContext, java.util.UUID, boolean)
	 */
	@Override
	public void setOnGuard(ServiceContext sc, UUID userId, boolean isOnGuard) {
		DaoContext dc = sc.getDaoContext();
		UserHome.getDao().setOnGuard(dc, userId, isOnGuard);
		// Clears the deputy cache as well as the user cache, since the on-guard flag is stored on
		// the user.
		CacheHome.getCache("qs_deputy").clear();
		CacheHome.getCache("qs_user").clear();
	}

	/* (non-Javadoc)
	 * @see com.melrivex.quicksilver.user.service.UserService#setMyAvatar(com.melrivex.quicksilver.base.type.ServiceContext, java.util.UUID)
	 */
	@Override
	public void setMyAvatar(ServiceContext sc, UUID pictureId) {
		DaoContext dc = sc.getDaoContext();
		// Builds a model that carries only the avatar id and applies it to the calling user's own
		// record.
		UserModel user = new UserModel();
		user.setAvatarId(pictureId);
		UserHome.getDao().update(dc, sc.getUserId(), user);
		CacheHome.getCache("qs_user").clear();
	}

}
