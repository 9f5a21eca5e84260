/*
 * Turns named system and per-user parameters into typed values with defaults. Each getter gets the
 * parameter's code, reads it through ParameterHome's DAO using the default DaoContext on every
 * call, and parses the text. The class keeps no cached state of its own. Per-user overloads look
 * up the user's value first, fall back to the system value, then fall back to the default. The
 * int, double and UUID readers catch any exception, log it and return the default, while the
 * string and boolean readers let DAO exceptions reach the caller. A few getters read the DAO
 * directly and so skip the trimming and defaulting.
 */
package com.melrivex.quicksilver.constant;

import com.melrivex.common.basic.util.Cast;
import com.melrivex.common.basic.util.FileUtil;
import com.melrivex.common.basic.util.StringUtil;
import com.melrivex.common.basic.util.UrlUtil;
import com.melrivex.quicksilver.application.Configuration;
import com.melrivex.quicksilver.base.type.DaoContext;
import com.melrivex.quicksilver.i18n.LanguageHome;
import com.melrivex.quicksilver.parameter.ParameterHome;
import com.melrivex.quicksilver.report.ReportSolutionHome;
import com.melrivex.quicksilver.report.model.ReportSolutionModel;

import java.io.File;
import java.util.UUID;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class QsParameter {
	/**
	 * Used only by the int, double and UUID readers to log parse or lookup failures before they
	 * fall back to their default.
	 */
	private static final Logger logger = LoggerFactory.getLogger(QsParameter.class);

	/**
	 * Each constant is the stored key passed to the DAO, so changing a string value changes which
	 * stored parameter every getter for it reads.
	 */
	public static final String COMPANY_NAME = "QsCompanyName";
	public static final String SYSTEM_NAME = "QsSystemName";
	public static final String SYSTEM_URL = "QsSystemUrl";
	public static final String ATTACHMENT_DIRECTORY = "QsAttachmentDirectory";
	public static final String ATTACHMENT_STORE_TYPE = "QsAttachmentStoreType";
	public static final String ATTACHMENT_SERVER_USER_NAME = "QsAttachmentServerUserName";
	public static final String ATTACHMENT_SERVER_PASSWORD = "QsAttachmentServerPassword";
	public static final String ATTACHMENT_SIZE_LIMIT = "QsAttachmentSizeLimit";
	public static final String ATTACHMENT_UNIT_CODE = "QsAttachmentUnitCode";
	public static final String TEMP_DIRECTORY = "QsTempDirectory";
	public static final String REPORT_SOLUTION = "QsReportSolution";
	public static final String DEPUTE_HOURS = "QsDeputeHours";
	public static final String EXCEL_MAX_EXPORT_COUNT = "QsExcelMaxExportCount";
	public static final String SYSTEM_MESSAGE_KEEP_DAYS = "QsSystemMessageKeepDays";
	public static final String SUPPORT_USER_LOG = "QsSupportUserLog";
	public static final String LAST_LOGIN_LANGUAGE = "QsLastLoginLanguage";
	public static final String SYSTEM_I18N_EXCEL_SNAP = "QsSystemI18nExcelSnap";
	/**
	 * These four keys are private, so outside code can reach them only through their boolean or
	 * string getters below.
	 */
	private static final String UUID_LEAD_HEXES = "QsUuidLeadHexes";
	private static final String FORBID_IFRAME_BY_OTHER_DOMAIN = "QsForbidIframeByOtherDomain";
	private static final String RETURN_ERROR_STACK = "QsReturnErrorStack";
	private static final String PROCESS_HTTP_RESPONSE_FOR_VSCAN = "QsProcessHttpResponseForVscan";
	public static final String LIST_PAGE_SIZE = "QsListPageSize";
	public static final String LIST_QUERY_BOX_BACKGROUND_COLOR = "QsListQueryBoxBackgroundColor";
	public static final String LIST_QUERY_SCHEMA_BOX_WIDTH = "QsListQuerySchemaBoxWidth";
	public static final String LIST_KEYWORD_BOX_WIDTH = "QsListKeywordBoxWidth";
	public static final String LIST_SHOW_PAGE_COUNT = "QsListShowPageCount";
	public static final String LIST_QUERY_ON_LOAD = "QsListQueryOnLoad";
	public static final String LIST_QUERYFORM_RECENT_COUNT = "QsQueryFormRecentCount";
	public static final String INDEX_TOP_LEFT_TEXT = "QsIndexTopLeftText";
	public static final String INDEX_TOP_RIGHT_TEXT = "QsIndexTopRightText";
	public static final String MENU_WIDTH = "QsMenuWidth";
	public static final String MENU_EXPAND_LEVEL = "QsMenuExpandLevel";
	public static final String MENU_HIDE = "QsMenuHide";
	public static final String HTMLBOX_EDITOR = "QsHtmlBoxEditor";
	public static final String HTMLBOX_IMAGE_AUTO_UPLOAD = "QsHtmlBoxImageAutoUpload";
	public static final String HTMLBOX_ENTER_MODE = "QsHtmlBoxEnterMode";
	public static final String HTMLBOX_SPELL_CHECK = "QsHtmlBoxSpellCheck";
	public static final String HOMEPAGE_LAST_OPEN_COUNT = "QsHomepageLastOpenCount";
	public static final String FORM_TOP_DOWN_RATIO = "QsFormTopDownRatio";
	public static final String FORM_ALERT_ON_DISCARD = "QsFormAlertOnDiscard";
	public static final String FORM_QUERY_ADD_NEXT = "QsFormQueryAddNext";
	public static final String AUTO_OPEN_PAGES = "QsAutoOpenPages";
	public static final String MAX_TAB_COUNT = "QsMaxTabCount";
	public static final String MAX_TAB_WIDTH = "QsMaxTabWidth";
	public static final String HOMEPAGE_FORMAT = "QsHomepageFormat";
	public static final String SMTP_SERVER = "QsSmtpServer";
	public static final String SMTP_PORT = "QsSmtpPort";
	public static final String SMTP_ENCRYPTION = "QsSmtpEncryption";
	public static final String POP3_SERVER = "QsPop3Server";
	public static final String POP3_PORT = "QsPop3Port";
	public static final String POP3_ENCRYPTION = "QsPop3Encryption";
	public static final String SYSTEM_EMAIL = "QsSystemEmail";
	public static final String SYSTEM_EMAIL_LOGIN_NAME = "QsSystemEmailLoginName";
	public static final String SYSTEM_EMAIL_PASSWORD = "QsSystemEmailPassword";
	public static final String SYSTEM_EMAIL_SENDER_NAME = "QsSystemEmailSenderName";
	public static final String SYSTEM_EMAIL_SUBJECT_PREFIX = "QsSystemEmailSubjectPrefix";
	public static final String USER_EMAIL = "QsUserEmail";
	public static final String USER_EMAIL_PASSWORD = "QsUserEmailPassword";
	public static final String USER_EMAIL_SENDER_NAME = "QsUserEmailSenderName";
	public static final String FEEDBACK_EMAIL = "QsFeedbackEmail";
	public static final String SMTP_SERVER_REQUIRE_AUTHENTICATION = "QsSmtpServerRequireAuthentication";
	public static final String EMAIL_AUTHENTICATION_WITH_BASE64 = "QsEmailAuthenticationWithBase64";
	public static final String SOLR_ENABLED = "QsSolrEnabled";
	public static final String SOLR_SERVER_URL = "QsSolrServerUrl";
	public static final String SOLR_MAX_RESULT_COUNT = "QsSolrMaxResultCount";
	public static final String SOLR_BUILD_PAGE_SIZE = "QsSolrBuildPageSize";
	public static final String SOLR_BUILD_COMMIT_SIZE = "QsSolrBuildCommitSize";
	public static final String SOLR_BLANK_OPERATOR = "QsSolrBlankOperator";
	public static final String FPC_REMOTE_CONVERT = "QsFpcRemoteConvert";
	public static final String FPC_SERVER_URL = "QsFpcServerUrl";
	public static final String FPC_SERVER_USER_NAME = "QsFpcServerUserName";
	public static final String FPC_SERVER_PASSWORD = "QsFpcServerPassword";
	public static final String FPC_MAX_CONCURRENT = "QsFpcMaxConcurrent";
	public static final String FPC_CONVERSION_TIMEOUT = "QsFpcConversionTimeout";
	public static final String FPC_QUEUE_LENGTH = "QsFpcQueueLength";
	public static final String FPC_QUEUE_TIMEOUT = "QsFpcQueueTimeout";
	public static final String FPC_KILL_TIMEOUT_PROCESS = "QsFpcKillTimeoutProcess";
	public static final String FLASH_CONVERT_TIMEOUT = "QsFlashConvertTimeout";
	public static final String SOCKET_IO_ENABLED = "QsSocketIoEnabled";
	public static final String SOCKET_IO_URL = "QsSocketIoUrl";
	public static final String SOCKET_IO_PASSWORD = "QsSocketIoPassword";
	/**
	 * Used when the size-limit parameter is empty and parsed by the same suffix rules, giving 10 *
	 * 1024 * 1024 = 10485760 bytes.
	 */
	private static final String DEFAULT_ATTACHMENT_SIZE_LIMIT = "10M";

	/** 系统参数-会话超时分钟数(本系统参数的单位是分钟) */
	public static final String SESSION_TIMEOUT = "QsSessionTimeout";
	/** 系统参数-繁忙会话超时分钟数(本系统参数的单位是分钟) */
	public static final String CROWDED_SESSION_TIMEOUT = "QsCrowdedSessionTimeout";
	/** 系统参数-每用户只允许一个会话 */
	public static final String ONE_SESSION_PER_USER = "QsOneSessionPerUser";
	/** 系统参数-登录验证模式 */
	public static final String PASSWORD_VERIFY_MODE = "QsPasswordVerifyMode";
	/**
	 * Read by getPasswordVerifyUrl, which returns an empty string rather than null when the value
	 * is unset.
	 */
	public static final String PASSWORD_VERIFY_URL = "QsPasswordVerifyUrl";
	/** AD域名 */
	public static final String AD_DOMAIN = "QsAdDomain";
	/** AD服务器 */
	public static final String AD_SERVER = "QsAdServer";
	/** 是否启用自定义登录验证器 */
	public static final String CUSTOM_LOGIN_VERIFIER_ENABLED = "QsCustomLoginVerifierEnabled";
	/** 自定义登录验证器类名 */
	public static final String CUSTOM_LOGIN_VERIFIER_CLASS_NAME = "QsCustomLoginVerifierClassName";
	/** AD域名数目 */
	public static final int AD_DOMAIN_COUNT = 5;
	/* 启用自定义登录页 */
	public static final String CUSTOM_LOGIN_PAGE_ENABLED = "QsCustomLoginPageEnabled";
	/** 登录页面URL */
	public static final String CUSTOM_LOGIN_PAGE_URL = "QsCustomLoginPageUrl";
	/* 启用外部登录 */
	public static final String OUTER_LOGIN_ENABLED = "QsOuterLoginEnabled";
	/** 外部登录校验地址 */
	public static final String OUTER_LOGIN_VERIFY_URL = "QsOuterLoginVerifyUrl";
	/**系统参数-密码长度下限**/
	public static final String PASSWORD_LENGTH_MIN = "QsPasswordLengthMin";
	/**系统参数-密码长度上限**/
	public static final String PASSWORD_LENGTH_MAX = "QsPasswordLengthMax";
	/**系统参数-密码强度**/
	public static final String PASSWORD_INTENSITY = "QsPasswordIntensity";
	/**系统参数-密码更新率（月）**/
	public static final String PASSWORD_UPDATE_RATE = "QsPasswordUpdateRate";
	//新密码是否可以是原密码
	public static final String PASSWORD_UPDATE_NOTSAMENUMBER = "QsPasswordUpdateNotSameNumber";
	//相同字符的数目
	public static final String PASSWORD_CHAR_SAMENUMBER = "QsPasswordSameCharNumber";
	//密码输入失败次数
	public static final String PASSWORD_INPUT_NUMBER = "QsPasswordInputNumber";
	//强制要求修改初始密码
	public static final String PASSWORD_COMPEL_MIFTY = "QsPasswordCompelMifty";
	//密码输入失败时，是否提示失败和剩余可输入次数
	public static final String PASSWORD_INPUT_FAIL_NOTICE = "QsPasswordInputFailNotice";	
	//密码修改间隔（天）
	public static final String PASSWORD_UPDATE_INTERVALDAY = "QsPasswordUpdateIntervalDay";	
	//锁定用户时间
	public static final String USER_LOCKTIME = "QsUserLockTime";
	//禁用浏览器右键
	public static final String BROWSER_RIGHTCLICK = "QsBrowserRightClick";
	//禁用浏览器复制
	public static final String BROWSER_ONSELECT = "QsBrowserOnSelect";
	//禁用浏览器打印
	public static final String KEYBOARD_CTRLP = "QsKeyboardCtrlP";
	//禁用浏览器复制快捷键
	public static final String KEYBOARD_CTRLC = "QsKeyboardCtrlC";
	//禁止浏览器右键
	public static boolean isDisableBrowserRightClick(){
		// These browser flags read only the system level, so a per-user value under the same key
		// is never consulted. An empty parameter yields false.
		return getBooleanValue(BROWSER_RIGHTCLICK,false);
	}
	//禁止浏览器复制
	public static boolean isDisableBrowserOnSelect(){
		return getBooleanValue(BROWSER_ONSELECT,false);
	}
	//禁用浏览器打印
	public static boolean isDisableKeyboardCtrlP(){
		return getBooleanValue(KEYBOARD_CTRLP,false);
	}
	//禁用浏览器复制快捷键
	public static boolean isDisableKeyboardCtrlC(){
		return getBooleanValue(KEYBOARD_CTRLC,false);
	}
	//是否强制第一次使用系统的用户必须更改密码
	public static boolean isEnablePasswordCompelMifty(){
		// System-level only, and false unless a non-empty value is stored and Cast.toBoolean
		// accepts it as true.
		return getBooleanValue(PASSWORD_COMPEL_MIFTY,false);
	}
	//密码输入失败时，是否提示失败和剩余可输入次数
	
	public static boolean isEnablePasswordInputFailNotice(){
		return getBooleanValue(PASSWORD_INPUT_FAIL_NOTICE,false);
	}
	
	public static int getPasswordUpdateIntervalDay(){
		// Defaults to 0, unlike the neighbouring password getters, which default to -1.
		return getIntValue(PASSWORD_UPDATE_INTERVALDAY, 0);
	}
	public static int getPasswordLengthMin(){
		// Returns -1 when the parameter is empty or not an integer, which lets callers tell "not
		// configured" from any real limit. A parse failure is also logged.
		return getIntValue(PASSWORD_LENGTH_MIN, -1);
	}
	public static int getPasswordLengthMax(){
		return getIntValue(PASSWORD_LENGTH_MAX, -1);
	}
	public static String getPasswordIntensity(){
		// Returns the trimmed stored text, or "low" when empty. The value is not checked against
		// any fixed set here.
		return getStringValue(PASSWORD_INTENSITY, "low");
	}
	public static int getPasswordUpdateRate(){
		return getIntValue(PASSWORD_UPDATE_RATE, -1);
	}
	public static int getPasswordUpdateNotSameNumber(){
		return getIntValue(PASSWORD_UPDATE_NOTSAMENUMBER, -1);
	}
	public static int getPasswordCharSameNumber(){
		return getIntValue(PASSWORD_CHAR_SAMENUMBER, -1);
	}
	public static int getPasswordInputNumber(){
		return getIntValue(PASSWORD_INPUT_NUMBER, -1);
	}
	public static int getUserLockTime(){
		return getIntValue(USER_LOCKTIME, -1);
	}
	/** 获取登录验证模式 */
	public static String getPasswordVerifyMode() {
		// Falls back to "Default" when the parameter is empty. Any other stored text is returned
		// trimmed and unvalidated.
		return getStringValue(PASSWORD_VERIFY_MODE, "Default");
	}
	/** 获取登录验证URL */
	public static String getPasswordVerifyUrl() {
		// Delegates to getStringValue(code), so an unset URL comes back as "" rather than null.
		return getStringValue(PASSWORD_VERIFY_URL);
	}
	/** 是否启用自定义登录验证器 */
	public static boolean isCustomLoginVerifierEnabled() {
		return getBooleanValue(CUSTOM_LOGIN_VERIFIER_ENABLED, false);
	}
	/** 获取自定义登录验证器类名 */
	public static String getCustomLoginVerifierClassName(){
		return getStringValue(CUSTOM_LOGIN_VERIFIER_CLASS_NAME);
	}
	/** 是否启用自定义登录页 */
	public static boolean isCustomLoginPageEnabled(){
		return getBooleanValue(CUSTOM_LOGIN_PAGE_ENABLED, false);
	}
	/** 获取登录页面URL */
	public static String getCustomLoginPageUrl(){
		return getStringValue(CUSTOM_LOGIN_PAGE_URL);
	}
	/** 是否启用外部登录 */
	public static boolean isOuterLoginEnabled(){
		return getBooleanValue(OUTER_LOGIN_ENABLED, false);
	}
	/** 获取外部登录校验地址 */
	public static String getOuterLoginVerifyUrl(){
		return getStringValue(OUTER_LOGIN_VERIFY_URL);
	}
	/**
	 * Reads the raw system value and converts a size with an optional K, M or G suffix into bytes,
	 * capped at Integer.MAX_VALUE. For example "10 mb" becomes "10MB", then "10M", then 10485760.
	 */
	public static int getAttachmentSizeLimitByte() {
		DaoContext dc = DaoContext.getDefaultInstance();
		// Reads the DAO directly instead of through getStringValue, because the text is normalised
		// by the steps below.
		String text = ParameterHome.getDao().getSystemParameter(dc, ATTACHMENT_SIZE_LIMIT);
		if (StringUtil.isEmpty(text)) {
			text = DEFAULT_ATTACHMENT_SIZE_LIMIT;
		}
		// Removing every space and uppercasing lets "10 mb", "10MB" and "10m" all parse the same
		// way.
		text = StringUtil.replace(text, " ", "").toUpperCase();
		// Strips one trailing B so that both "KB" and "K" forms are accepted. A plain "512B"
		// becomes "512" and is read as bytes.
		if (text.endsWith("B")) {
			text = text.substring(0, text.length() - 1);
		}
		if (text.endsWith("K")) {
			// Multiplying by 1024L makes the product a long, so Math.min can clamp it before the
			// int cast. For example "3G" gives 3221225472, which is clamped to 2147483647.
			return (int) Math.min(Integer.MAX_VALUE, Integer.parseInt(text.substring(0, text.length() - 1)) * 1024L);
		} else if (text.endsWith("M")) {
			return (int) Math.min(Integer.MAX_VALUE, Integer.parseInt(text.substring(0, text.length() - 1)) * 1024L * 1024L);
		} else if (text.endsWith("G")) {
			return (int) Math.min(Integer.MAX_VALUE, Integer.parseInt(text.substring(0, text.length() - 1)) * 1024L * 1024L * 1024L);
		} else {
			// With no suffix the number is taken as bytes. There is no catch in this method, so a
			// non-numeric value throws NumberFormatException to the caller.
			return Integer.parseInt(text);
		}
	}
	public static String getAttachmentDirectory() {
		// Unset yields "" through getStringValue. A relative value such as "attach" is joined onto
		// Configuration's extension directory, while an absolute one is used as stored.
		String s = getStringValue(ATTACHMENT_DIRECTORY);
		return new File(s).isAbsolute() ? s : FileUtil.joinPath(Configuration.getExtensionDirectory(), s);
	}
	public static String getAvatarDirectory() {
		// The avatar folder always sits under the resolved attachment directory, so it follows any
		// relative-to-absolute resolution done there.
		return FileUtil.joinPath(getAttachmentDirectory(), "avatar");
	}
	public static boolean isAttachmentDirectoryRemote() {
		// Checks the raw stored text, not the resolved path, and is true only when it begins with
		// two backslash characters.
		return getStringValue(ATTACHMENT_DIRECTORY).startsWith("\\\\");
	}
	public static String getAttachmentServerUserName() {
		return getStringValue(ATTACHMENT_SERVER_USER_NAME);
	}
	public static String getAttachmentServerPassword() {
		return getStringValue(ATTACHMENT_SERVER_PASSWORD);
	}
	public static String getAttachmentStoreType() {
		return getStringValue(ATTACHMENT_STORE_TYPE);
	}
	public static String getAttachmentUnitCode() {
		// Defaults to "Qs.Attachment" when the parameter is empty.
		return getStringValue(ATTACHMENT_UNIT_CODE, "Qs.Attachment");
	}
	public static String getTempDirectory() {
		DaoContext dc = DaoContext.getDefaultInstance();
		// Raw DAO read with no trimming or default, unlike getAttachmentDirectory.
		String dir = ParameterHome.getDao().getSystemParameter(dc, TEMP_DIRECTORY);
		File file = new File(dir);
		// A relative value is appended to the extension directory with File.separator, rather than
		// through FileUtil.joinPath as getAttachmentDirectory does.
		return file.isAbsolute() ? dir : Configuration.getExtensionDirectory() + File.separator + dir;
	}
	public static ReportSolutionModel getReportSolution() {
		DaoContext dc = DaoContext.getDefaultInstance();
		// An empty parameter means no report solution is configured, and the method returns null
		// without querying ReportSolutionHome.
		String text = ParameterHome.getDao().getSystemParameter(dc, REPORT_SOLUTION);
		if (StringUtil.isEmpty(text)) {
			return null;
		} else {
			// Cast.toUuid converts the stored text into the key passed to the report-solution DAO.
			return ReportSolutionHome.getDao().getItem(dc, Cast.toUuid(text));
		}
	}
	public static String getReportSolutionScriptFile() {
		ReportSolutionModel solution = getReportSolution();
		// Gives null both when no solution is configured and when the lookup returned none.
		return solution == null ? null : solution.getScriptFile();
	}
	public static boolean isOneSessionPerUser() {
		return getBooleanValue(ONE_SESSION_PER_USER, false);
	}
	public static String getSystemI18nExcelSnap() {
		return getStringValue(SYSTEM_I18N_EXCEL_SNAP);
	}
	public static String getUuidLeadHexes() {
		return getStringValue(UUID_LEAD_HEXES);
	}
	public static String getCompanyName() {
		return getStringValue(COMPANY_NAME);
	}
	public static String getSystemName() {
		return getStringValue(SYSTEM_NAME);
	}
	public static String getSystemUrl() {
		// UrlUtil.trim is applied after the usual whitespace trim, which getSolrServerUrl and
		// getFpcServerUrl also do.
		return UrlUtil.trim(getStringValue(SYSTEM_URL));
	}
	public static int getSessionTimeout() {
		// Minutes, defaulting to 30 when unset or unparsable.
		return getIntValue(SESSION_TIMEOUT, 30);
	}
	public static int getCrowdedSessionTimeout() {
		return getIntValue(CROWDED_SESSION_TIMEOUT, 5);
	}
	public static int getSessionTimeoutSeconds() {
		// Converts minutes to seconds: the default 30 gives 1800.
		return getSessionTimeout() * 60;
	}
	public static String getSmtpServer() {
		return getStringValue(SMTP_SERVER);
	}
	public static int getSmtpPort() {
		// Defaults to 25 when the parameter is empty or not an integer.
		return getIntValue(SMTP_PORT, 25);
	}
	public static String getSmtpEncryption() {
		// Passing null as the default means an unset encryption setting comes back as null, not
		// "", so callers must handle null.
		return getStringValue(SMTP_ENCRYPTION, null);
	}
	public static String getPop3Server() {
		return getStringValue(POP3_SERVER);
	}
	public static int getPop3Port() {
		// Defaults to 110 when the parameter is empty or not an integer.
		return getIntValue(POP3_PORT, 110);
	}
	public static String getPop3Encryption() {
		return getStringValue(POP3_ENCRYPTION, null);
	}
	public static String getSystemEmail() {
		return getStringValue(SYSTEM_EMAIL);
	}
	public static String getSystemEmailLoginName() {
		return getStringValue(SYSTEM_EMAIL_LOGIN_NAME);
	}
	public static String getSystemEmailSenderName() {
		return getStringValue(SYSTEM_EMAIL_SENDER_NAME);
	}
	public static String getSystemEmailPassword() {
		DaoContext dc = DaoContext.getDefaultInstance();
		// Direct DAO read: whatever is stored is returned untrimmed, and no default is
		// substituted.
		return ParameterHome.getDao().getSystemParameter(dc, SYSTEM_EMAIL_PASSWORD);
	}
	public static String getSystemEmailSubjectPrefix() {
		DaoContext dc = DaoContext.getDefaultInstance();
		// Same direct read as the password, so surrounding spaces in a prefix are kept.
		return ParameterHome.getDao().getSystemParameter(dc, SYSTEM_EMAIL_SUBJECT_PREFIX);
	}
	public static String getUserEmailSenderName(UUID userId) {
		DaoContext dc = DaoContext.getDefaultInstance();
		// User level only, with no fallback to a system value under the same key, unlike
		// getStringValue(userId, code, default).
		return ParameterHome.getDao().getUserParameter(dc, userId, USER_EMAIL_SENDER_NAME);
	}
	public static String getUserEmailPassword(UUID userId) {
		DaoContext dc = DaoContext.getDefaultInstance();
		return ParameterHome.getDao().getUserParameter(dc, userId, USER_EMAIL_PASSWORD);
	}
	public static String getFeedbackEmail() {
		return getStringValue(FEEDBACK_EMAIL);
	}
	public static boolean isSmtpServerRequireAuthentication() {
		return getBooleanValue(SMTP_SERVER_REQUIRE_AUTHENTICATION, false);
	}
	public static boolean isEmailAuthenticationWithBase64() {
		return getBooleanValue(EMAIL_AUTHENTICATION_WITH_BASE64, false);
	}
	public static String[] getAutoOpenPages() {
		DaoContext dc = DaoContext.getDefaultInstance();
		String s = ParameterHome.getDao().getSystemParameter(dc, AUTO_OPEN_PAGES);
		// Splits on commas without trimming the parts. An empty parameter gives the one-element
		// array {"Qs.Homepage"}.
		return StringUtil.isEmpty(s) ? new String[] { "Qs.Homepage" } : StringUtil.split(s, ",");
	}
	public static int getMaxTabCount(UUID userId) {
		// User value first, then system value, then 10.
		return getIntValue(userId, MAX_TAB_COUNT, 10);
	}
	public static int getMaxTabWidth(UUID userId) {
		// User value first, then system value, then 0.
		return getIntValue(userId, MAX_TAB_WIDTH, 0);
	}
	public static int getListPageSize(UUID userId) {
		return getIntValue(userId, LIST_PAGE_SIZE, 25);
	}
	public static String getListQueryBoxBackgroundColor() {
		// Returns null, not "", when no colour is stored.
		return getStringValue(LIST_QUERY_BOX_BACKGROUND_COLOR, null);
	}
	public static int getListQuerySchemaBoxWidth() {
		return getIntValue(LIST_QUERY_SCHEMA_BOX_WIDTH, 175);
	}
	public static int getListKeywordBoxWidth() {
		return getIntValue(LIST_KEYWORD_BOX_WIDTH, 175);
	}
	public static boolean isListShowPageCount() {
		return getBooleanValue(LIST_SHOW_PAGE_COUNT, false);
	}
	public static boolean isListQueryOnLoad() {
		// One of the few flags that defaults to true when unset.
		return getBooleanValue(LIST_QUERY_ON_LOAD, true);
	}
	public static int getListQueryFormRecentCount(UUID userId) {
		// User value first, then system value, then 8.
		return getIntValue(userId, LIST_QUERYFORM_RECENT_COUNT, 8);
	}
	public static int getHomepageLastOpenCount(UUID userId) {
		return getIntValue(userId, HOMEPAGE_LAST_OPEN_COUNT, 20);
	}
	public static int[] getFormTopDownRatio() {
		try {
			DaoContext dc = DaoContext.getDefaultInstance();
			String s = ParameterHome.getDao().getSystemParameter(dc, FORM_TOP_DOWN_RATIO);
			String[] pair = StringUtil.split(s, ":");
			int top = Integer.parseInt(pair[0]);
			int bottom = Integer.parseInt(pair[1]);
			int sum = top + bottom;
			// Normalises the two parts to rounded percentages. "3:1" gives 75 and 25, and "1:7"
			// gives 13 and 88, so the pair need not total exactly 100.
			return new int[] { (int) Math.round(100.0 * top / sum), (int) Math.round(100.0 * bottom / sum) };
		} catch (Exception e) {
			// Any exception, such as a missing parameter or a non-numeric part, returns 52/48.
			// "0:0" raises nothing: 0/0.0 is NaN and Math.round(NaN) is 0, so it returns {0, 0}.
			return new int[] { 52, 48 };
		}
	}
	public static boolean isFormAlertOnDiscard() {
		return getBooleanValue(FORM_ALERT_ON_DISCARD, false);
	}
	public static boolean isFormQueryAddNext() {
		return getBooleanValue(FORM_QUERY_ADD_NEXT, false);
	}
	public static int getMenuWidth() {
		return getIntValue(MENU_WIDTH, 220);
	}
	public static int getMenuExpandLevel() {
		return getIntValue(MENU_EXPAND_LEVEL, 2);
	}
	public static boolean isMenuHide(UUID userId) {
		// Uses the boolean overload, which skips the user lookup when userId is null and then
		// reads the system value.
		return getBooleanValue(userId, MENU_HIDE, false);
	}
	public static String getIndexTopLeftText() {
		return getStringValue(INDEX_TOP_LEFT_TEXT);
	}
	public static String getIndexTopRightText() {
		return getStringValue(INDEX_TOP_RIGHT_TEXT);
	}
	public static boolean supportUserLog() {
		return getBooleanValue(SUPPORT_USER_LOG, false);
	}
	public static boolean isForbidIframeByOtherDomain() {
		return getBooleanValue(FORBID_IFRAME_BY_OTHER_DOMAIN, false);
	}
	public static boolean isReturnErrorStack() {
		// Defaults to true when unset, so the behaviour is on unless explicitly configured
		// otherwise.
		return getBooleanValue(RETURN_ERROR_STACK, true);
	}
	public static boolean isProcessHttpResponseForVscan() {
		// Also defaults to true when the parameter is empty.
		return getBooleanValue(PROCESS_HTTP_RESPONSE_FOR_VSCAN, true);
	}
	public static String getHtmlBoxEditor() {
		// Falls back to "ckeditor" when the parameter is empty.
		return getStringValue(HTMLBOX_EDITOR, "ckeditor");
	}
	public static boolean isHtmlBoxImageAutoUpload() {
		return getBooleanValue(HTMLBOX_IMAGE_AUTO_UPLOAD, false);
	}
	public static boolean isHtmlBoxImageAutoUpload(UUID userId) {
		// Same key as the system-only overload above, but a per-user value takes precedence when
		// present.
		return getBooleanValue(userId, HTMLBOX_IMAGE_AUTO_UPLOAD, false);
	}
	/**
	 * The two values the enter-mode parameter is compared against. The Shift+Enter mode is derived
	 * as the other one.
	 */
	private static final int HTMLBOX_ENTER_MODE_P = 1;
	private static final int HTMLBOX_ENTER_MODE_BR = 2;
	public static int getHtmlEnterMode() {
		return getIntValue(HTMLBOX_ENTER_MODE, HTMLBOX_ENTER_MODE_P);
	}
	public static int getHtmlShiftEnterMode() {
		// Only a stored 1 (or an unset value, which defaults to 1) yields 2. Any other integer,
		// including 2 or 3, yields 1.
		return getHtmlEnterMode() == HTMLBOX_ENTER_MODE_P ? HTMLBOX_ENTER_MODE_BR : HTMLBOX_ENTER_MODE_P;
	}
	public static boolean isHtmlBoxSpellCheck() {
		return getBooleanValue(HTMLBOX_SPELL_CHECK, false);
	}
	public static String getLastLoginLanguage(UUID userId) {
		DaoContext dc = DaoContext.getDefaultInstance();
		// Raw user-level read with no system fallback, no trim and no default.
		return ParameterHome.getDao().getUserParameter(dc, userId, LAST_LOGIN_LANGUAGE);
	}
	public static String getLastLoginLanguage(UUID userId, String defaultLanguage) {
		String language = getLastLoginLanguage(userId);
		// The stored code is used only when it is non-empty and LanguageHome's DAO reports it as
		// valid. Otherwise the caller's default is returned.
		if (!StringUtil.isEmpty(language) && LanguageHome.getDao().isValidCode(language)) {
			return language;
		} else {
			return defaultLanguage;
		}
	}
	public static String getUserHomapageFormat(UUID userId) {
		// User and system formats share one key. The user overload falls back to the system value
		// before using the literal default.
		return getStringValue(userId, HOMEPAGE_FORMAT, "1,300px:*");
	}
	public static String getSystemHomapageFormat() {
		return getStringValue(HOMEPAGE_FORMAT, "1,300px:*");
	}
	public static boolean isSolrEnabled() {
		return getBooleanValue(SOLR_ENABLED, false);
	}
	public static String getSolrServerUrl() {
		return UrlUtil.trim(getStringValue(SOLR_SERVER_URL));
	}
	public static int getSolrMaxResultCount() {
		return getIntValue(SOLR_MAX_RESULT_COUNT, 1000);
	}
	public static int getSolrBuildPageSize() {
		return getIntValue(SOLR_BUILD_PAGE_SIZE, 1000);
	}
	public static int getSolrBuildCommitSize() {
		// The stored value is multiplied by 1024, so the default 1024 becomes 1048576.
		return 1024 * getIntValue(SOLR_BUILD_COMMIT_SIZE, 1024);
	}
	public static String getSolrBlankOperator() {
		// Falls back to "And" when the parameter is empty.
		return getStringValue(SOLR_BLANK_OPERATOR, "And");
	}
	public static boolean isFpcRemoteConvert() {
		return getBooleanValue(FPC_REMOTE_CONVERT, false);
	}
	public static String getFpcServerUrl() {
		return UrlUtil.trim(getStringValue(FPC_SERVER_URL));
	}
	public static String getFpcServerUserName() {
		return getStringValue(FPC_SERVER_USER_NAME);
	}
	public static String getFpcServerPassword() {
		// Passing null as the default means an unset password is null, not "".
		return getStringValue(FPC_SERVER_PASSWORD, null);
	}
	public static int getFpcMaxConcurrent() {
		// Defaults to 2 when unset or unparsable.
		return getIntValue(FPC_MAX_CONCURRENT, 2);
	}
	public static int getFpcConversionTimeout() {
		return getIntValue(FPC_CONVERSION_TIMEOUT, 300);
	}
	/**
	 * Seconds the Print2Flash conversion (FlashGenerator) waits before printing; 300 unless set.
	 */
	public static int getFlashConvertTimeout() {
		return getIntValue(FLASH_CONVERT_TIMEOUT, 300);
	}
	public static int getFpcQueueLength() {
		return getIntValue(FPC_QUEUE_LENGTH, 100);
	}
	public static int getFpcQueueTimeout() {
		// Defaults to 600 when unset or unparsable.
		return getIntValue(FPC_QUEUE_TIMEOUT, 600);
	}
	public static boolean isFpcKillTimeoutProcess() {
		return getBooleanValue(FPC_KILL_TIMEOUT_PROCESS, false);
	}
	public static boolean isSocketIoEnabled() {
		return getBooleanValue(SOCKET_IO_ENABLED, false);
	}
	public static String getSocketIoUrl() {
		return getStringValue(SOCKET_IO_URL);
	}
	public static String getSocketIoPassword() {
		// Null when unset, matching the other password getters that pass null as the default.
		return getStringValue(SOCKET_IO_PASSWORD, null);
	}
	public static int getDeputeHours() {
		// Defaults to 24 when unset or unparsable.
		return getIntValue(DEPUTE_HOURS, 24);
	}
	public static int getExcelMaxExportCount() {
		return getIntValue(EXCEL_MAX_EXPORT_COUNT, 5000);
	}
	public static int getSystemMessageKeepDays() {
		return getIntValue(SYSTEM_MESSAGE_KEEP_DAYS, 15);
	}
	private static final String CORS_MODE = "QsCorsMode";
	public static String getCorsMode() {
		// Falls back to "AllowAll" when no mode is stored.
		return getStringValue(CORS_MODE, "AllowAll");
	}
	public static void setCorsMode(String mode) {
		// Writes at the system level through setValue, so the next getCorsMode call reads the new
		// value back, trimmed.
		setValue(CORS_MODE, mode);
	}
	/**
	 * Writes only the system-level value. This class has no setter for per-user parameters.
	 */
	public static void setValue(String code, String value) {
		DaoContext dc = DaoContext.getDefaultInstance();
		ParameterHome.getDao().setSystemParameter(dc, code, value);
	}
	public static String getStringValue(String code) {
		// Supplies "" as the default, so these getters never return null for an unset value.
		return getStringValue(code, "");
	}
	public static String getStringValue(String code, String defaultValue) {
		DaoContext dc = DaoContext.getDefaultInstance();
		String s = ParameterHome.getDao().getSystemParameter(dc, code);
		// Trimming applies only to a stored non-empty value. The default is returned exactly as
		// passed, null included.
		return StringUtil.isEmpty(s) ? defaultValue : s.trim();
	}
	public static String getStringValue(UUID userId, String code, String defaultValue) {
		DaoContext dc = DaoContext.getDefaultInstance();
		// An empty user value falls through to the system value, so a user cannot override a
		// system setting with an empty string.
		String s = ParameterHome.getDao().getUserParameter(dc, userId, code);
		if (StringUtil.isEmpty(s)) {
			s = ParameterHome.getDao().getSystemParameter(dc, code);
		}
		return StringUtil.isEmpty(s) ? defaultValue : s.trim();
	}
	public static int getIntValue(String code, int defaultValue) {
		String s = null;
		try {
			DaoContext dc = DaoContext.getDefaultInstance();
			s = ParameterHome.getDao().getSystemParameter(dc, code);
			// Integer.parseInt does not trim, so a stored " 30" throws NumberFormatException,
			// which is caught below and turned into the default.
			return StringUtil.isEmpty(s) ? defaultValue : Integer.parseInt(s);
		} catch (Exception e) {
			// s is declared outside the try so the log line shows the raw text that failed. It
			// stays null if the DAO call itself threw.
			String message = "Failed to get integer value of system parameter. code=" + code + ", value=" + s;
			logger.error(message, e);
			return defaultValue;
		}
	}
	public static int getIntValue(UUID userId, String code, int defaultValue) {
		String s = null;
		try {
			DaoContext dc = DaoContext.getDefaultInstance();
			// userId is passed straight to the DAO, unlike the boolean overload, which skips the
			// user lookup for a null id.
			s = ParameterHome.getDao().getUserParameter(dc, userId, code);
			if (StringUtil.isEmpty(s)) {
				s = ParameterHome.getDao().getSystemParameter(dc, code);
			}
			return StringUtil.isEmpty(s) ? defaultValue : Integer.parseInt(s);
		} catch (Exception e) {
			String message = "Failed to get integer value of system parameter. code=" + code + ", value=" + s;
			logger.error(message, e);
			return defaultValue;
		}
	}
	public static double getDoubleValue(String code, double defaultValue) {
		String s = null;
		try {
			DaoContext dc = DaoContext.getDefaultInstance();
			s = ParameterHome.getDao().getSystemParameter(dc, code);
			// Double.parseDouble ignores surrounding whitespace, so a stored " 1.5" parses here,
			// where the int reader would fall back to its default.
			return StringUtil.isEmpty(s) ? defaultValue : Double.parseDouble(s);
		} catch (Exception e) {
			String message = "Failed to get double value of system parameter. code=" + code + ", value=" + s;
			logger.error(message, e);
			return defaultValue;
		}
	}
	public static double getDoubleValue(UUID userId, String code, double defaultValue) {
		String s = null;
		try {
			DaoContext dc = DaoContext.getDefaultInstance();
			// Same user-then-system order as the int overload, with any exception logged and the
			// default returned.
			s = ParameterHome.getDao().getUserParameter(dc, userId, code);
			if (StringUtil.isEmpty(s)) {
				s = ParameterHome.getDao().getSystemParameter(dc, code);
			}
			return StringUtil.isEmpty(s) ? defaultValue : Double.parseDouble(s);
		} catch (Exception e) {
			String message = "Failed to get double value of user parameter. code=" + code + ", value=" + s;
			logger.error(message, e);
			return defaultValue;
		}
	}
	public static boolean getBooleanValue(String code, boolean defaultValue) {
		DaoContext dc = DaoContext.getDefaultInstance();
		String s = ParameterHome.getDao().getSystemParameter(dc, code);
		// No try/catch: a DAO failure propagates to the caller. The untrimmed text goes to
		// Cast.toBoolean.
		return StringUtil.isEmpty(s) ? defaultValue : Cast.toBoolean(s);
	}
	public static boolean getBooleanValue(UUID userId, String code, boolean defaultValue) {
		DaoContext dc = DaoContext.getDefaultInstance();
		// A null userId skips the user-level lookup entirely, so only the system value and the
		// default apply.
		String s = userId == null ? null : ParameterHome.getDao().getUserParameter(dc, userId, code);
		if (StringUtil.isEmpty(s)) {
			s = ParameterHome.getDao().getSystemParameter(dc, code);
		}
		return StringUtil.isEmpty(s) ? defaultValue : Cast.toBoolean(s);
	}
	public static UUID getUuidValue(String code, UUID defaultValue) {
		String s = null;
		try {
			DaoContext dc = DaoContext.getDefaultInstance();
			s = ParameterHome.getDao().getSystemParameter(dc, code);
			// UUID.fromString throws IllegalArgumentException on malformed text, which is caught
			// below, logged and replaced by the default.
			return StringUtil.isEmpty(s) ? defaultValue : UUID.fromString(s);
		} catch (Exception e) {
			String message = "Failed to get UUID value of system parameter. code=" + code + ", value=" + s;
			logger.error(message, e);
			return defaultValue;
		}
	}
	public static UUID getUuidValue(UUID userId, String code, UUID defaultValue) {
		String s = null;
		try {
			DaoContext dc = DaoContext.getDefaultInstance();
			// User value first, then system value. Any lookup or parse exception yields the
			// default after logging.
			s = ParameterHome.getDao().getUserParameter(dc, userId, code);
			if (StringUtil.isEmpty(s)) {
				s = ParameterHome.getDao().getSystemParameter(dc, code);
			}
			return StringUtil.isEmpty(s) ? defaultValue : UUID.fromString(s);
		} catch (Exception e) {
			String message = "Failed to get UUID value of user parameter. code=" + code + ", value=" + s;
			logger.error(message, e);
			return defaultValue;
		}
	}
}
