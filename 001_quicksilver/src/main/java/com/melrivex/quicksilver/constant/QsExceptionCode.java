/*
 * Defines the string keys that name each error condition, grouped by area under banner comments,
 * and registers English fallback text for three application-startup keys. Each key is a dotted
 * string whose middle segment names the area, such as Qs.Auth.SessionInvalid or
 * Wf.Process.NotRunning. The trailing note on a field lists the positional values its message
 * takes, numbered from zero. The static block at the end runs once, when the class is initialized,
 * and passes a small map of key-to-text entries to DefaultMessageLoader.addMessages.
 */
package com.melrivex.quicksilver.constant;

import com.melrivex.common.basic.exception.DefaultMessageLoader;

import java.util.HashMap;
import java.util.Map;

/**
 * Holds only public static final String fields and one static initializer, with no instance state
 * and no methods. Fields set from a plain literal are compile-time constants, which Java copies
 * into every class that reads them. So changing such a literal reaches other classes only after
 * they are recompiled, and reading one does not initialize this class. The three fields assigned
 * through toString() are not constants, so reading any of them initializes the class and runs the
 * registration block first.
 */
public class QsExceptionCode {

    /* ---------------------------------------------------------------------- 应用 */
    public static final String APPLICATION_INIT_FAILED = "Qs.App.InitFailed".toString();  // 0
    /**
     * Calling toString() on a String returns that same string, so the key is exactly the literal
     * text. The call only keeps the field out of Java's constant expressions, which makes readers
     * go through the field at run time.
     */
    public static final String APPLICATION_NO_EXTENSION_DIR = "Qs.App.NoExtensionDirectory".toString();   // 0
    /**
     * Like the two keys above, it gets default text in the static block. That text quotes the
     * first positional value, ${0}, as the name of the configuration file that does not exist.
     */
    public static final String APPLICATION_NO_CONFIG_FILE = "Qs.App.NoConfigurationFile".toString();   // 0
    /* ---------------------------------------------------------------------- 公共 */
    public static final String PUBLIC_TIME_CANNOT_BEFORE_NOW = "Public.TimeCannotBeforeNow";  // 0
    /**
     * The six date and time keys begin with Public. rather than the Qs. or Wf. prefix the other
     * keys carry. Code that matches keys by prefix will see them apart from the rest.
     */
    public static final String PUBLIC_TIME_CANNOT_AFTER_NOW = "Public.TimeCannotAfterNow";  // 0
    public static final String PUBLIC_DATE_CANNOT_BEFORE_TODAY = "Public.DateCannotBeforeToday";  // 0
    public static final String PUBLIC_DATE_CANNOT_AFTER_TODAY = "Public.DateCannotAfterToday";  // 0
    /**
     * MUST_BEFORE, CANNOT_AFTER and the other date variants are six distinct strings. The key
     * chosen when raising decides which message is looked up, even where two conditions read
     * alike.
     */
    public static final String PUBLIC_DATE_MUST_BEFORE_TODAY = "Public.DateMustBeforeToday";  // 0
    public static final String PUBLIC_DATE_MUST_AFTER_TODAY = "Public.DateMustAfterToday";  // 0
    /* ---------------------------------------------------------------------- 授权 */
    public static final String AUTH_INVALID_LOGINNAME_OR_XWORD = "Qs.Auth.InvalidLoginNameOrPassword";  // 0
    /**
     * Deprecated alias that holds the very same string as AUTH_INVALID_LOGINNAME_OR_XWORD. An
     * error raised through either field carries an identical code, and equals() between the two
     * keys is true.
     */
    @Deprecated
    public static final String AUTH_INVALID_LOGINNAME_OR_PASSWORD = "Qs.Auth.InvalidLoginNameOrPassword";  // 0
    /**
     * This is a separate key from the pair above, since it ends in InvalidLoginName with nothing
     * after it. A comparison against one of them does not match the other.
     */
    public static final String AUTH_INVALID_LOGINNAME = "Qs.Auth.InvalidLoginName";    // 0
    public static final String AUTH_SESSION_INVALID = "Qs.Auth.SessionInvalid";  // 0
    public static final String AUTH_USER_DISABLED = "Qs.Auth.UserDisabled";   // 0
    public static final String AUTH_CANNOT_ACCESS_JSP_DIRECTLY = "Qs.Auth.CannotAccessJspDirectly";    // 0
    public static final String AUTH_CONCURRENT_USER_EXCEED = "Qs.Auth.ConcurrentUserExceed";    // 0
    public static final String AUTH_READONLY_MUST_ADMINISTRATOR = "Qs.Auth.ReadOnlyMustAdministrator"; // ${0:-1} - 用户ID, ${1:-1} - 菜单ID, ${2} - 菜单标题, ${3:-1} - 页面ID, 
    public static final String AUTH_LICENSE_EXPIRED = "Qs.Auth.LicenseExpired"; // ${0} - 最早允许登录时间
    public static final String AUTH_TOO_MANY_RECENT_LOGIN_USERS = "Qs.Auth.TooManyRecentLoginUsers";  // 0
    public static final String AUTH_TOO_MANY_REGISTERED_USERS = "Qs.Auth.TooManyRegisteredUsers";  // 0  
    /**
     * Has no positional note. The deprecated field below holds the same string, so both names
     * yield one code.
     */
    public static final String AUTH_XWORD_VERIFY_URL_MISSING = "Qs.Auth.PasswordVerifyUrlMissing";
    /**
     * Deprecated alias of AUTH_XWORD_VERIFY_URL_MISSING with an identical key string. Deleting it
     * only affects code that still refers to this field name.
     */
    @Deprecated
    public static final String AUTH_PASSWORD_VERIFY_URL_MISSING = "Qs.Auth.PasswordVerifyUrlMissing";

    /**
     * The note reserves slot 0 for an HTTP error code. The deprecated twin below holds the same
     * string and takes the same value.
     */
    public static final String AUTH_XWORD_VERIFY_HTTP_ERROR = "Qs.Auth.PasswordVerifyHttpError";     // ${0} - Http错误代码
    /**
     * Deprecated alias with the same key and the same single-value note as
     * AUTH_XWORD_VERIFY_HTTP_ERROR.
     */
    @Deprecated
    public static final String AUTH_PASSWORD_VERIFY_HTTP_ERROR = "Qs.Auth.PasswordVerifyHttpError";     // ${0} - Http错误代码

    /**
     * Unlike the outer-login response key further down, this one has no positional note.
     */
    public static final String AUTH_XWORD_VERIFY_RESPONSE_INVALID = "Qs.Auth.PasswordVerifyResponseInvalid";
    /**
     * Deprecated alias that holds the identical string, Qs.Auth.PasswordVerifyResponseInvalid.
     */
    @Deprecated
    public static final String AUTH_PASSWORD_VERIFY_RESPONSE_INVALID = "Qs.Auth.PasswordVerifyResponseInvalid";

    /**
     * Carries no positional note.
     */
    public static final String AUTH_AD_SERVER_NOT_CONNECTABLE = "Qs.Auth.AdServerNotConnectable";
    /**
     * The outer-login keys mirror the verify keys above but use distinct strings, such as
     * OuterLoginVerifyHttpError instead of PasswordVerifyHttpError. Handling keyed on one family
     * does not match the other.
     */
    public static final String AUTH_OUTER_LOGIN_NOT_ENABLED = "Qs.Auth.OuterLoginNotEnabled";  // 0
    public static final String AUTH_OUTER_LOGIN_VERIFY_URL_MISSING = "Qs.Auth.OuterLoginVerifyUrlMissing";  // 0
    public static final String AUTH_OUTER_LOGIN_VERIFY_HTTP_ERROR = "Qs.Auth.OuterLoginVerifyHttpError";     // ${0} - Http错误代码
    /**
     * Takes one value, the returned data. The matching verify key above takes none.
     */
    public static final String AUTH_OUTER_LOGIN_VERIFY_RESPONSE_INVALID = "Qs.Auth.OuterLoginVerifyResponseInvalid";  // ${0} - 返回数据
    /**
     * Takes two values in order. Slot 0 holds a code and slot 1 holds a message.
     */
    public static final String AUTH_OUTER_LOGIN_VERIFY_FAILED = "Qs.Auth.OuterLoginVerifyFailed";  // ${0} - 错误代码, ${1} - 错误消息
    /* ---------------------------------------------------------------------- 列表 */
    public static final String LIST_NOT_EXIST = "Qs.List.NotExist";  // ${0} - 用户ID, ${1} - 编码, ${2} - 编号, ${3} - 标题
    /**
     * Its key is DefaultListNotExist, while the form and edit counterparts use DefaultNotExist.
     * The three groups do not share one naming pattern for this condition.
     */
    public static final String DEFAULT_LIST_NOT_EXIST = "Qs.List.DefaultListNotExist";     // ${0} - 单位ID
    /**
     * The key text says NotFieldToShow, while the field name says NO_FIELD. A search for message
     * resources should use the key text, not the field name.
     */
    public static final String LIST_NO_FIELD_TO_SHOW = "Qs.List.NotFieldToShow";  //  0
    /**
     * The List, Form and Edit groups each define CannotDeleteDefault and CannotUnsetDefault under
     * their own segment. That gives six different keys, and the delete variant takes two values in
     * each group.
     */
    public static final String LIST_CANNOT_DELETE_DEFAULT = "Qs.List.CannotDeleteDefault";     // ${0} - 单位ID, ${1} - 名称
    public static final String LIST_CANNOT_UNSET_DEFAULT = "Qs.List.CannotUnsetDefault";     //  0
    /* ---------------------------------------------------------------------- 列表筛选条件 */
    public static final String LISTFILTER_UNIT_NOT_MATCH = "Qs.ListFilter.UnitNotMatch";     // ${0} - 单位
    /* ---------------------------------------------------------------------- 表单 */
    public static final String FORM_DEFAULT_NOT_EXIST = "Qs.Form.DefaultNotExist";     //  0
    /**
     * Same NotFieldToShow key text as the list variant, but under Qs.Form, so the two keys differ.
     */
    public static final String FORM_NO_FIELD_TO_SHOW = "Qs.Form.NotFieldToShow";  //  0
    public static final String FORM_NOT_EXIST = "Qs.Form.NotExist";  // ${0} - 用户ID, ${1} - 编码, ${2} - 编号
    /**
     * Takes the same two values as LIST_CANNOT_DELETE_DEFAULT but is a separate key.
     */
    public static final String FORM_CANNOT_DELETE_DEFAULT = "Qs.Form.CannotDeleteDefault";  // ${0} - 单位ID, ${1} - 名称
    public static final String FORM_CANNOT_UNSET_DEFAULT = "Qs.Form.CannotUnsetDefault";  //  0
    /* ---------------------------------------------------------------------- 编辑 */
    public static final String EDIT_NOT_EXIST = "Qs.Edit.NotExist";  // ${0} - 用户ID, ${1} - 编码, ${2} - 编号
    public static final String EDIT_DEFAULT_NOT_EXIST = "Qs.Edit.DefaultNotExist";  //  0
    /**
     * The Edit copy of NotFieldToShow, which is distinct from the List and Form keys.
     */
    public static final String EDIT_NO_FIELD_TO_SHOW = "Qs.Edit.NotFieldToShow";  //  0
    public static final String EDIT_CANNOT_DELETE_DEFAULT = "Qs.Edit.CannotDeleteDefault";  // ${0} - 单位ID, ${1} - 名称
    public static final String EDIT_CANNOT_UNSET_DEFAULT = "Qs.Edit.CannotUnsetDefault";  //  0
    /* ---------------------------------------------------------------------- 实体单位 */
    public static final String ENTITY_NOT_EXIST = "Qs.Entity.NotExist";  // ${0} - 编码, ${1} - 编号, ${2} - 标题
    /**
     * The Entity group has three not-exist keys that differ by what the lookup used. The plain key
     * takes three values, NotExistById takes two, and NotExistByCode takes one.
     */
    public static final String ENTITY_NOT_EXIST_BY_ID = "Qs.Entity.NotExistById";    // ${0} - 编码, ${1} - 编号
    public static final String ENTITY_NOT_EXIST_BY_CODE = "Qs.Entity.NotExistByCode";    // ${0} - 编码
    public static final String ENTITY_DUPLICATED_CODE = "Qs.Entity.DuplicatedCode";    //  0
    /**
     * Takes three values, with the serial number in slot 0 ahead of the two identifiers.
     */
    public static final String ENTITY_NOT_EXIST_BY_TREE_SERIAL = "Qs.Entity.NotExistByTreeSerial";    // ${0} - 序号, ${1} - 编码,  ${2} - 编号
    /**
     * This entity-level field key is separate from FIELD_NOT_EXIST further down, which lives under
     * Qs.Field and takes four values.
     */
    public static final String ENTITY_FIELD_NOT_EXIST = "Qs.Entity.FieldNotExist";    // ${0} - 单位ID, ${1} - 编号, ${2} - 字段ID
    public static final String ENTITY_NO_FIELDS_SELECTED_IN_QUERY = "Qs.Entity.NoFieldsSelectedInQuery";    // ${0} - 名称, ${1} - 编号
    public static final String ENTITY_TREE_SELF_REFERENCE = "Qs.Entity.TreeSelfReference";    //  0
    public static final String ENTITY_TREE_CYCLE_REFERENCE = "Qs.Entity.TreeCycleReference";    //  0
    public static final String ENTITY_TREE_TOO_DEEP = "Qs.Entity.TreeTooDeep";    // ${0} - 深度
    /**
     * CannotDelete1 and CannotDelete2 are different keys with different value lists, four here and
     * three on the next line. The two must not be swapped, or the message gets values in the wrong
     * slots.
     */
    public static final String ENTITY_CANNOT_DELETE_1 = "Qs.Entity.CannotDelete1";    // ${0} - 名称, ${1} - 编号, ${2} - 单位ID, ${3} - 名称
    public static final String ENTITY_CANNOT_DELETE_2 = "Qs.Entity.CannotDelete2";    // ${0} - 名称, ${1} - 编号, ${2} - 度量单位名称
    public static final String ENTITY_CANNOT_DELETE_BUILTIN = "Qs.Entity.CannotDeleteBuiltin";    //  0
    /**
     * Takes one value, a time, shown in slot 0.
     */
    public static final String ENTITY_UPDATED_AFTER_OPEN = "Qs.Entity.UpdatedAfterOpen";    // ${0} - 打开时间
    /* ---------------------------------------------------------------------- 关联 */
    public static final String RELATION_ENTITY_RELATION_EXIST = "Qs.Relation.EntityRelationExist";  // ${0} - 实体单位名称, ${1} - 实体单位编号
    /**
     * RelationExist comes in two keys, one for entity relations and one for unit relations. Each
     * takes two values in the same order.
     */
    public static final String RELATION_UNIT_RELATION_EXIST = "Qs.Relation.UnitRelationExist";  // ${0} - 单位名称, ${1} - 单位编号
    public static final String RELATION_DATASOURCE_DIFFERENT = "Qs.Relation.DataSourceDifferent";  //  0
    public static final String RELATION_NOT_ENTITY_UNIT = "Qs.Relation.NotEntityUnit";  // ${0} - 单位名称, ${1} - 单位编号
    /* ---------------------------------------------------------------------- 数据库 - 表 */
    public static final String TABLE_INVALID_NAME = "Qs.Table.InvalidName";  // ${0} - 表名, ${1} - 字段名
    /* ---------------------------------------------------------------------- 数据库 - 列 */
    public static final String COLUMN_INVALID_NAME = "Qs.Column.InvalidName";  // ${0} - 表名, ${1} - 字段名
    /* ---------------------------------------------------------------------- 单位 */
    public static final String UNIT_INVALID_CODE = "Qs.Unit.InvalidCode";  // ${0} - 公式
    /**
     * Each of the three Unit keys here takes one value. For UNIT_INVALID_CODE that value is a
     * formula rather than a code.
     */
    public static final String UNIT_DUPLICATE_NAME = "Qs.Unit.DuplicateName";  // ${0} - 名称
    public static final String UNIT_DUPLICATE_CODE = "Qs.Unit.DuplicateCode";  // ${0} - 编号
    /**
     * The invalid-field keys from here through UNIT_INVALID_EDIT_FIELD each take two values, a
     * name and then a code, for the field that failed.
     */
    public static final String UNIT_INVALID_PARENT_FIELD = "Qs.Unit.InvalidParentField";  // ${0} - 上级字段名称, ${1} - 上级字段编码
    public static final String UNIT_INVALID_INDEX_FIELD = "Qs.Unit.InvalidIndexField";  // ${0} - 序号字段名称, ${1} - 序号字段编码
    public static final String UNIT_INVALID_TREE_LEVEL_FIELD = "Qs.Unit.InvalidTreeLevelField";  // ${0} - 树形层次字段名称, ${1} - 树形层次字段编码
    public static final String UNIT_INVALID_TREE_SERIAL_FIELD = "Qs.Unit.InvalidTreeSerialField";  // ${0} - 树形序号字段名称, ${1} - 树形序号字段编码
    public static final String UNIT_INVALID_STATUS_FIELD = "Qs.Unit.InvalidStatusField";  // ${0} - 状态字段名称, ${1} - 状态字段编码
    public static final String UNIT_INVALID_MASTER_FIELD = "Qs.Unit.InvalidMasterField";  // ${0} - 主属名称, ${1} - 主属编码
    public static final String UNIT_INVALID_USER_FIELD = "Qs.Unit.InvalidUserField";  // ${0} - 操作人名称, ${1} - 操作人编码
    public static final String UNIT_INVALID_DEPARTMENT_FIELD = "Qs.Unit.InvalidDepartmentField";  // ${0} - 操作部门名称, ${1} - 操作部门编码
    public static final String UNIT_INVALID_EDIT_FIELD = "Qs.Unit.InvalidEditField";  // ${0} - 编辑操作名称, ${1} - 编辑操作编码
    /**
     * FieldNotDateTime and FieldNotEntity add a third value after the field's name and code.
     */
    public static final String UNIT_FIELD_NOT_DATETIME = "Qs.Unit.FieldNotDateTime";  // ${0} - 字段名称, ${1} - 字段编码, ${2} - 操作名称
    public static final String UNIT_FIELD_NOT_ENTITY = "Qs.Unit.FieldNotEntity";  // ${0} - 字段名称, ${1} - 字段编码, ${2} - 操作名称
    public static final String UNIT_MAIN_LIST_PAGE_NOT_EXIST = "Qs.Unit.MainListPageNotExist";  //  0
    public static final String UNIT_NOT_SUPPORT_USER = "Qs.Unit.NotSupportUser";  // ${0} - 名称, ${1} - 编码
    public static final String UNIT_DEFAULT_WORKFLOW_EXIST = "Qs.Unit.DefaultWorkflowExist";  // ${0} - 名称, ${1} - 编码
    public static final String UNIT_WORKFLOW_UNIT_NOT_MATCH = "Qs.Unit.WorkflowUnitNotMatch";  // ${0} - 关联流程实体单位名称, ${1} - 关联流程实体单位编码
    /**
     * These three notes write positions as bare numbers (0, 1) instead of the ${n} form used
     * above. Both styles count slots from zero.
     */
    public static final String UNIT_NO_SLAVE_PAGE = "Qs.Unit.NoSlavePage";  // 0 - 单位名称, 1 - 编码
    public static final String UNIT_CANNOT_DELETE_SYSTEM_UNIT = "Qs.Unit.CannotDeleteSystemUnit";  // 0 - 单位名称, 1 - 编码
    public static final String UNIT_CANNOT_DELETE_IN_PRODUCT_MODE = "Qs.Unit.CannotDeleteInProductMode";  // 0 - 单位名称, 1 - 编码
    /* ---------------------------------------------------------------------- 字段 */
    public static final String FIELD_NOT_EXIST = "Qs.Field.NotExist";  // ${0} - 单位名称, ${1} - 单位编号, ${2} - 字段名称, ${3} - 字段编号
    public static final String FIELD_INVALID_TYPE = "Qs.Field.InvalidType";  // ${0} - 名称, ${1} - 编号
    public static final String FIELD_TABLE_NOT_EXIST = "Qs.Field.TableNotExist";  // ${0} - 名称, ${1} - 编号, ${2} - 表名
    public static final String FIELD_COLUMN_EXIST = "Qs.Field.ColumnExist";  // ${0} - 名称, ${1} - 编号, ${2} - 列名
    public static final String FIELD_TYPE_INCOMPATIBLE = "Qs.Field.TypeIncompatible";  // ${0} - 名称, ${1} - 编号
    public static final String FIELD_SOURCE_TYPE_CHANGED = "Qs.Field.SourceTypeChanged";  // ${0} - 名称, ${1} - 编号
    /**
     * Takes four values, like FIELD_NOT_EXIST, but its first pair describes the owning record and
     * its second pair the field.
     */
    public static final String FIELD_CANNOT_GENERATE_PAGE = "Qs.Field.CannotGeneratePage";  // ${0} - 名称, ${1} - 编号, ${2} - 字段名称, ${3} - 字段编号
    public static final String FIELD_RELATION_NOT_EXIST = "Qs.Field.RelationNotExist";   // ${0} - 实体单位名称, ${1} - 实体单位编号, ${2} - 数据库关联名称, ${3} - 数据库关联编号
    public static final String FIELD_CANNOT_BE_EMPTY = "Qs.Field.CannotBeEmpty";   // ${0} - 实体单位名称, ${1} - 实体单位编号, ${2} - 字段名称
    /**
     * The plain and Slave value-not-unique keys take the same four values but are separate keys.
     */
    public static final String FIELD_VALUE_NOT_UNIQUE = "Qs.Field.ValueNotUnique";   // ${0} - 字段名称, ${1} - 字段值, ${2} - 原单位名称, ${3} - 原单位编号
    public static final String FIELD_SLAVE_VALUE_NOT_UNIQUE = "Qs.Field.SlaveValueNotUnique";   // ${0} - 字段名称, ${1} - 字段值, ${2} - 原单位名称, ${3} - 原单位编号
    /**
     * Carries no positional values.
     */
    public static final String FIELD_MEB_DATASOURCE_DIFFERENT = "Qs.Field.MebDataSourceDifferent";   //  0
    /**
     * The note mixes ${0} with bare {1} and {2}. It lists three values: a field name, a length
     * before translation and a length after.
     */
    public static final String FIELD_I18N_SIZE_TOO_LONG = "Qs.Field.I18nSizeTooLong";   // ${0} - 字段名 {1} - 原长度 {2} - 翻译后长度
    /* ---------------------------------------------------------------------- 单位名称变更 */
    public static final String UNIT_CONVERT_ITEM_NOT_EXIST_BY_UNIT_ID = "Qs.UnitConvert.ItemNotExistByUnitId";  //  0
    /* ---------------------------------------------------------------------- 操作 */
    public static final String OPERATION_NOT_EXIST = "Qs.Operation.NotExist";  // ${0} - 操作名称, ${1} - 操作编号
    /**
     * Both Operation keys take the operation's name in slot 0 and its number in slot 1.
     */
    public static final String OPERATION_INVALID_VALIDATION_EXPRESSION_RESULT = "Qs.Operation.InvalidValidationExpressionResult";  // ${0} - 操作名称, ${1} - 操作编号
    /* ---------------------------------------------------------------------- 工具栏项 */
    public static final String TOOLITEM_INVALID_TYPE = "Qs.ToolItem.InvalidType";  // ${0} - 菜单名, ${1} - ID, ${2} - 页面名
    /**
     * Takes one value, a name.
     */
    public static final String TOOLITEM_SUBITEM_DUPLICATED = "Qs.ToolItem.SubItemDuplicated";  // ${0} - 名称
    /* ---------------------------------------------------------------------- 编辑操作 */
    public static final String ASD_NOT_EXIST_BY_UNIT_ID = "Qs.Asd.NotExistByUnitId";  // ${0} - 编辑操作ID, ${1} - 编辑操作编码, ${2} - 编辑操作名称
    /**
     * The by-unit-code lookup takes one value, while the by-unit-id key above takes three.
     */
    public static final String ASD_NOT_EXIST_BY_UNIT_CODE = "Qs.Asd.NotExistByUnitCode";  // ${0} - 编辑操作编码
    public static final String ASD_ACTION_CODE_INVALID = "Qs.Asd.ActionCodeInvalid";  // ${0} - 单位编码, ${1} - 单位名称
    /* ---------------------------------------------------------------------- 页面 */
    public static final String PAGE_ENTITY_TYPE_NOT_EXIST = "Qs.Page.EntityTypeNotExist";    // ${0} - 类型
    /**
     * Takes two values, a page type and then a number.
     */
    public static final String PAGE_CODE_EXIST = "Qs.Page.CodeExist";    // ${0} - 页面类型, ${1} - 编号
    /* ---------------------------------------------------------------------- 条件 */
    public static final String CONDITION_INVALID_OPERATOR = "Qs.Condition.InvalidOperator";    // ${0} - 操作符
    /* ---------------------------------------------------------------------- SQL */
    public static final String SQL_INVALID_PLACEHOLDER = "Qs.Sql.InvalidPlaceHolder";    // ${0} - 占位符, ${1} - SQL语句
    /* ---------------------------------------------------------------------- 查询定义 */
    public static final String QUERYSCHEMA_DELETE_PUBLIC = "Qs.QuerySchema.DeletePublic";  // ${0} - 名称
    /**
     * Each QuerySchema key takes the schema's name in slot 0. The collection keys add identifiers
     * after it.
     */
    public static final String QUERYSCHEMA_DELETE_WITH_RELATED_DATA = "Qs.QuerySchema.DeleteWithRelatedData";  // ${0} - 查询定义名称
    public static final String QUERYSCHEMA_SELECT_COLLECTION = "Qs.QuerySchema.SelectCollection";  // ${0} - 查询定义名称, ${1} - 编号, ${2} - 字段名称, ${3} - 字段编号
    public static final String QUERYSCHEMA_NOT_SUPPORT_COLLECTION = "Qs.QuerySchema.NotSupportCollection";  // ${0} - 查询定义名称, ${1} - 编号
    public static final String QUERYSCHEMA_CANNOT_BE_PRIVATE = "Qs.QuerySchema.CannotBePrivate";  // ${0} - 名称
    /**
     * The key text is Qs.QuerySchema.IsSelf, without the Parent segment the field name has. The
     * next two keys likewise drop PARENT_.
     */
    public static final String QUERYSCHEMA_PARENT_IS_SELF = "Qs.QuerySchema.IsSelf";    // ${0} - 名称
    public static final String QUERYSCHEMA_PARENT_HAS_PARENT_QUERYSCHEMA = "Qs.QuerySchema.HasParentQuerySchema";  // ${0} - 名称
    public static final String QUERYSCHEMA_PARENT_HAS_SUB_QUERYSCHEMA = "Qs.QuerySchema.HasSubQuerySchema";  // ${0} - 名称
    /**
     * The two menu-reference keys differ only in their last word, CannotBeDeleted versus
     * CannotBeSub. Each takes one name.
     */
    public static final String QUERYSCHEMA_REFENENCED_BY_MENU_CANNOT_BE_DELETED = "Qs.QuerySchema.ReferencedByMenuCannotBeDeleted";    // ${0} - 名称
    public static final String QUERYSCHEMA_REFENENCED_BY_MENU_CANNOT_BE_SUB = "Qs.QuerySchema.ReferencedByMenuCannotBeSub";    // ${0} - 名称
    /* ---------------------------------------------------------------------- 菜单 */
    public static final String MENU_CANNOT_SELECT_SUB_QUERYSCHEMA = "Qs.Menu.CannotSelectSubQuerySchema";   // ${0} - 查询定义ID, ${1} - 名称, ${2} - 编号
    /* ---------------------------------------------------------------------- 用户 */
    public static final String USER_INVALID_LOGIN_NAME = "Qs.User.InvalidLoginName";    // ${0} - 用户ID, ${1} - 用户编码, ${2} - 用户名称
    /**
     * Has no positional values. The deprecated twin below holds the identical string.
     */
    public static final String USER_OLD_XWORD_ERROR = "Qs.User.OldPasswordError";    //  0
    @Deprecated
    public static final String USER_OLD_PASSWORD_ERROR = "Qs.User.OldPasswordError";    //  0

    /**
     * The field name is spelled RESRT, but the key text reads PasswordResetError. Its note takes
     * two values.
     */
    public static final String USER_XWORD_RESRT_ERROR = "Qs.User.PasswordResetError";    // 0 - 重置口令流水号, 1 - 错误次数
    @Deprecated
    public static final String USER_PASSWORD_RESRT_ERROR = "Qs.User.PasswordResetError";    // 0 - 重置口令流水号, 1 - 错误次数

    /**
     * The deprecated field two lines down holds this same InvalidPasswordResetKey string.
     */
    public static final String USER_INVALID_XWORD_RESRT_KEY = "Qs.User.InvalidPasswordResetKey";    //  0
    @Deprecated
    public static final String USER_INVALID_PASSWORD_RESRT_KEY = "Qs.User.InvalidPasswordResetKey";    //  0

    /**
     * Takes one name.
     */
    public static final String USER_ADMINISTRATOR_CANNOT_BE_DISABLED = "Qs.User.AdministratorCannotBeDisabled";    // ${0} - 名称
    public static final String USER_LOGIN_NAME_EXIST = "Qs.User.LoginNameExist";    // ${0} - 登录名
    /**
     * The create and enable variants each take three values. Slot 1 holds the licensed count in
     * both, but slot 2 counts created users in one and active users in the other.
     */
    public static final String USER_LICENSE_LIMITATION_EXCEED_ON_CREATE = "Qs.User.LicenseLimitExceedOnCreate";  // 0 - 名称, 1 - 授权用户数, 2 - 已创建用户数 
    public static final String USER_LICENSE_LIMITATION_EXCEED_ON_ENABLE = "Qs.User.LicenseLimitExceedOnEnable";  // 0 - 名称, 1 - 授权用户数, 2 - 已有效用户数 
    /**
     * Each XWORD key from here to USER_XWORD_DUPLICATE_WITH_HISTORY is followed by a deprecated
     * PASSWORD field with the identical string. Either name therefore produces the same code.
     */
    public static final String USER_XWORD_INVALID_LENGTH = "Qs.User.PasswordInvalidLength";
    @Deprecated
    public static final String USER_PASSWORD_INVALID_LENGTH = "Qs.User.PasswordInvalidLength";
    /**
     * TooSimple1 and TooSimple2 are distinct keys, so each can carry its own message.
     */
    public static final String USER_XWORD_TOO_SIMPLE1 = "Qs.User.PasswordTooSimple1";
    @Deprecated
    public static final String USER_PASSWORD_TOO_SIMPLE1 = "Qs.User.PasswordTooSimple1";
    public static final String USER_XWORD_TOO_SIMPLE2 = "Qs.User.PasswordTooSimple2";
    @Deprecated
    public static final String USER_PASSWORD_TOO_SIMPLE2 = "Qs.User.PasswordTooSimple2";
    /**
     * Deprecated twin on the next line.
     */
    public static final String USER_XWORD_REPEAT_EXCEED = "Qs.User.PasswordRepeatExceed";
    @Deprecated
    public static final String USER_PASSWORD_REPEAT_EXCEED = "Qs.User.PasswordRepeatExceed";
    /**
     * Deprecated twin on the next line.
     */
    public static final String USER_XWORD_MODIFY_TOO_FREQUENTLY = "Qs.User.PasswordModifyTooFrequently";
    @Deprecated
    public static final String USER_PASSWORD_MODIFY_TOO_FREQUENTLY = "Qs.User.PasswordModifyTooFrequently";
    /**
     * Takes one value, a kept count, which the deprecated twin below repeats in its note.
     */
    public static final String USER_XWORD_DUPLICATE_WITH_HISTORY = "Qs.User.PasswordDuplicateWithHistory"; // 0 - 保留个数
    @Deprecated
    public static final String USER_PASSWORD_DUPLICATE_WITH_HISTORY = "Qs.User.PasswordDuplicateWithHistory"; // 0 - 保留个数
    /**
     * The short-lock key takes an error count, while the long-lock key takes a lock time. These
     * are different values in the same slot 0.
     */
    public static final String USER_LOCKED_SHORT_TIME = "Qs.User.LockedShortTime"; // 0 - 错误次数
    public static final String USER_LOCKED_LONG_TIME = "Qs.User.LockedLongTime"; // 0 - 锁定时间

    /* ---------------------------------------------------------------------- 权限 */
    public static final String PRIVILEGE_CANNOT_CREATE = "Qs.Privilege.CannotCreate";  // ${0} - 单位编码, ${1} - 单位名称
    /**
     * The create, access and manage keys all take the unit code first and then the unit name.
     */
    public static final String PRIVILEGE_CANNOT_ACCESS = "Qs.Privilege.CannotAccess";  // ${0} - 单位编码, ${1} - 单位名称
    public static final String PRIVILEGE_NO_MANAGE = "Qs.Privilege.NoManage";  // ${0} - 单位编码, ${1} - 单位名称
    /**
     * Reverses the usual order, with the name in slot 0 and the unit code in slot 1.
     */
    public static final String PRIVILEGE_NOT_EXIST = "Qs.Privilege.NotExist";  // ${0} - 名称, ${1} - 单位编码
    /**
     * Check1 and Check2 are separate keys, and each takes one name.
     */
    public static final String PRIVILEGE_CHECK_1 = "Qs.Privilege.Check1";  // ${0} - 名称
    public static final String PRIVILEGE_CHECK_2 = "Qs.Privilege.Check2";  // ${0} - 名称
    /**
     * The two following keys live under Qs.PrivilegeType rather than Qs.Privilege, despite sharing
     * the PRIVILEGE prefix in their field names.
     */
    public static final String PRIVILEGETYPE_ACCESS_BIT_OUT_OF_RANGE = "Qs.PrivilegeType.AccessBitOutOfRange";  // ${0} - 访问类型
    public static final String PRIVILEGETYPE_ACCESS_BIT_USED = "Qs.PrivilegeType.AccessBitUsed";   // ${0} - 名称
    public static final String PRIVILEGETYPE_REQUIRED_BITS_INVALID = "Qs.PrivilegeType.RequiredBitsInvalid";   // ${0} - 名称
    /**
     * The add-slave and update-slave keys take the same two values as PRIVILEGE_CANNOT_CREATE.
     */
    public static final String PRIVILEGE_CANNOT_ADD_SLAVE = "Qs.Privilege.CannotAddSlave";  // ${0} - 单位编码, ${1} - 单位名称
    public static final String PRIVILEGE_CANNOT_UPDATE_SLAVE = "Qs.Privilege.CannotUpdateSlave";  // ${0} - 单位编码, ${1} - 单位名称
    /**
     * Its note names four slots and ends with an ellipsis, so the note alone does not fix how many
     * values follow.
     */
    public static final String PRIVILEGE_SOURCE_CANNOT_CYCLE = "Qs.Privilege.SourceCannotCycle";  // ${0} - 操作人名称, ${1} - 操作人编码, ${2} - 源名称, ${3} - 源单位编码 ...
    /**
     * Takes one name.
     */
    public static final String PRIVILEGE_ADMINISTRATOR_REQUIRED = "Qs.Privilege.AdministratorRequired";    // ${0} - 名称
    /* ---------------------------------------------------------------------- 图表 */
    public static final String CHART_INVALID_SQL = "Qs.Chart.InvalidSql";   //  0
    /**
     * The first six Chart keys carry no positional values.
     */
    public static final String CHART_NO_PRIMARY_KEY = "Qs.Chart.NoPrimaryKey";   //  0
    public static final String CHART_VIEW_OTHER_USER_CHART = "Qs.Chart.ViewOtherUserChart";   //  0
    public static final String CHART_NOT_AUTHORIZED = "Qs.Chart.NotAuthorized";   //  0
    public static final String CHART_CANNOT_ADD_TO_MENU = "Qs.Chart.CannotAddToMenu";   //  0
    public static final String CHART_PRIVATE_WITH_SQL_OR_HANDLER = "Qs.Chart.PrivateWithSqlOrHandler";   //  0
    /**
     * The key lives under Qs.ChartParameter, and the next one under Qs.ChartCatalog, even though
     * both field names start with CHART_.
     */
    public static final String CHART_PARAMETER_TREE_CONFLICT = "Qs.ChartParameter.TreeConflict";   //  0 - 树形参数名称，1 - 表格参数名称
    public static final String CHART_CATALOG_CANNOT_DELETE_BUILTIN = "Qs.ChartCatalog.CannotDeleteBuiltin";   //  0 - 分类名称
    /**
     * Takes five values, from slot 0 to slot 4, with the acting user last.
     */
    public static final String CHART_QUERYSCHEMA_NOT_PUBLIC = "Qs.Chart.QuerySchemaNotPublic";   //  0 - 图表名，1 - 图表编号，2 - 查询定义名，3 - 查询定义编号，4 - 操作人
    /* ---------------------------------------------------------------------- 起始页配置 */
    public static final String HOMEPAGE_INVALID_FORMAT = "Qs.Homepage.InvalidFormat";   //  0
    /**
     * The first three Homepage keys carry no values, and the last three take one name each.
     */
    public static final String HOMEPAGE_CANNOT_SET_PUBLIC = "Qs.Homepage.CannotSetPublic";   //  0
    public static final String HOMEPAGE_RELATE_ENTITY_NOT_PUBLIC = "Qs.Homepage.RelateEntityNotPublic";   //  0
    public static final String HOMEPAGE_PAGE_CHART_NOT_ALLOWED = "Qs.Homepage.PageChartNotAllowed";  // 0 - 名称
    public static final String HOMEPAGE_CHART_PARAMETER_NO_DEFAULT_VALUE = "Qs.Homepage.ChartParameterNoDefaultValue";  // 0 - 名称
    public static final String HOMEPAGE_REPORT_PARAMETER_NO_DEFAULT_VALUE = "Qs.Homepage.ReportParameterNoDefaultValue";  // 0 - 名称

    /* ---------------------------------------------------------------------- 文件 */
    public static final String FILE_UPLOAD = "Qs.File.Upload";   //  0
    /**
     * The two File keys and the two Attachment keys use separate segments, Qs.File and
     * Qs.Attachment.
     */
    public static final String FILE_WRITE = "Qs.File.Write";   //  0
    public static final String ATTACHMENT_FILE_REMOVED = "Qs.Attachment.FileRemoved";   //  0
    public static final String ATTACHMENT_CANNOT_DELETE_FOR_OTHER_USER = "Qs.Attachment.CannotDeleteForOtherUser";   //  0
    /* ---------------------------------------------------------------------- 参数 */
    public static final String PARAMETER_VALUE_TOO_LONG = "Qs.Parameter.ValueTooLong";   //  0 - 名称，1 - 编号，2 - 值
    /* ---------------------------------------------------------------------- 报表 */
    public static final String REPORT_NOT_EXIST_BY_TEMPLATE_FILE = "Qs.Report.NotExistByTemplateFile";   //  0 - 文件名, 1 - 编辑操作编码, 2 - 编辑操作名称
    /**
     * The report template key takes three values, while this one takes none.
     */
    public static final String REPORT_NOT_AUTHORIZED = "Qs.Report.NotAuthorized";   //  0
    /* ---------------------------------------------------------------------- 单据 */
    public static final String BILL_NOT_EXIST_BY_TEMPLATE_FILE = "Qs.Bill.NotExistByTemplateFile";   //  0 - 文件名, 1 - 编辑操作编码, 2 - 编辑操作名称
    /**
     * Takes a code and then a unit name.
     */
    public static final String BILL_NO_DEFAULT_ITEM = "Qs.Bill.NoDefaultItem";   //  0 - 编码，1 - 单位名称
    /* ---------------------------------------------------------------------- 杂项 */
    public static final String MISC_URL_TIMEOUT = "Qs.Misc.UrlTimeout";   // 0 - URL
    /* ---------------------------------------------------------------------- 序号 */
    public static final String SERIALNUMBER_SERIAL_TOO_LONG = "Qs.SerialNumber.SerialTooLong";   // 0 - 序号名称，1 - 序号编号
    /* ---------------------------------------------------------------------- 导入 */
    public static final String IMPORT_NO_DATA = "Qs.Import.NoData";   // 0 - 无数据
    /**
     * Takes a name and a number. IMPORT_NO_DATA above takes one value.
     */
    public static final String IMPORT_NO_COLUMN = "Qs.Import.NoColumn";   // 0 - 名称，1 - 编号
    /**
     * Takes four values, with the offending text first and the column name last.
     */
    public static final String IMPORT_INVALID_DICTIONARY_TEXT = "Qs.Import.InvalidDictionaryText";   // 0 - 文本，1 - 字段名称，2 - 字段编号，3 - 列名称
    /**
     * This note and the next two list four bare positions without saying what each holds.
     */
    public static final String IMPORT_INVALID_ENTITY = "Qs.Import.InvalidEntity";   // 0, 1, 2, 3
    public static final String IMPORT_LINK_TIMEOUT = "Qs.Import.LinkTimeout";   // 0, 1, 2, 3
    public static final String IMPORT_USER_NOT_MATCH = "Qs.Import.UserNotMatch";   // 0, 1, 2, 3
    /**
     * Takes two versions, the format version first and then the server version.
     */
    public static final String IMPORT_INVALID_FORMAT = "Qs.Import.InvalidFormat";   // 0 - 格式版本，1 - 服务器版本
    /* ---------------------------------------------------------------------- 引用 */
    public static final String PLACEHOLDER_INVALID = "Qs.PlaceHolder.Invalid";   //  0 - 占位符
    /**
     * Both PlaceHolder keys take the placeholder itself as their only value.
     */
    public static final String PLACEHOLDER_INCOMPATIBLE = "Qs.PlaceHolder.Incompatible";   //  0 - 占位符
    /* ---------------------------------------------------------------------- 工作流程 */
    public static final String WORKFLOW_CANNOT_ENABLE = "Wf.Workflow.CannotEnable";    // ${0} - 名称
    /**
     * The workflow, version, process, activity, work-item and deputy keys use the Wf. prefix
     * instead of Qs.
     */
    public static final String WORKFLOW_CODE_EXIST = "Wf.Workflow.CodeExist";    // ${0} - 编码
    public static final String WORKFLOW_NOT_ENABLED = "Wf.Workflow.NotEnabled";    // ${0} - 编码，1 - 名称
    /**
     * The no-default-version key takes two values, while the department variant below adds a
     * third.
     */
    public static final String WORKFLOW_NO_DEFAULT_ACTIVE_VERSION = "Wf.Workflow.NoDefaultActiveVersion";    // ${0} - 编码，1 - 名称
    public static final String WORKFLOW_NO_DEPARTMENT_AND_DEFAULT_ACTIVE_VERSION = "Wf.Workflow.NoDepartmentAndDefaultActiveVersion";    // ${0} - 编码，1 - 名称，2 - 编码
    /* ---------------------------------------------------------------------- 流程版本 */
    public static final String VERSION_CANNOT_DELETE_ACTIVE = "Wf.Version.CannotDeleteActive";    // ${0} - 编码，1 - 名称，2 - 版本号
    /**
     * Takes four values, ending with a reason.
     */
    public static final String VERSION_FIX_ERROR_FIRST = "Wf.Version.FixErrorFirst";    // ${0} - 编码，1 - 名称，2 - 版本号，3 - 原因
    /**
     * Takes one ID.
     */
    public static final String VERSION_NOT_EXIST = "Wf.Version.NotExist";    // ${0} - ID
    /* ---------------------------------------------------------------------- 流程实例 */
    public static final String PROCESS_HAS_TERMINABLE_ITEM = "Wf.Process.HasTerminableItem";    // ${0} - 单位ID
    /**
     * Every Process key except HasTerminableItem above takes one unit ID.
     */
    public static final String PROCESS_ALREADY_START = "Wf.Process.AlreadyStart";    // ${0} - 单位ID
    public static final String PROCESS_CANNOT_SUSPEND = "Wf.Process.CannotSuspend";    // ${0} - 单位ID
    public static final String PROCESS_CANNOT_RESUME = "Wf.Process.CannotResume";    // ${0} - 单位ID
    public static final String PROCESS_CANNOT_TERMINATE = "Wf.Process.CannotTerminate";    // ${0} - 单位ID
    public static final String PROCESS_NOT_RUNNING = "Wf.Process.NotRunning";    // ${0} - 单位ID
    public static final String PROCESS_RUNNING_ENTITY_PROCESS_NOT_EXIST = "Wf.Process.RunningEntityProcessNotExist";    // ${0} - 单位ID
    /* ---------------------------------------------------------------------- 活动实例 */
    public static final String ACTIVITY_RUNNING_ACTIVITY_NOT_EXIST = "Wf.Activity.RunningActivityNotExist";    // ${0} - 单位ID
    /**
     * Takes three values, a unit ID followed by a user's ID and name.
     */
    public static final String ACTIVITY_PARTICIPANT_ALREADY_EXIST = "Wf.Activity.ParticipantAlreadyExist";    // ${0} - 单位ID, 1 - 用户ID， 2 - 用户名称
    /* ---------------------------------------------------------------------- 工作项 */
    public static final String WORKITEM_NOT_DRAWN = "Wf.WorkItem.NotDrawn";    // ${0} - 单位ID
    public static final String WORKITEM_INVALID_PARTICIPANT_COUNT = "Wf.WorkItem.InvalidParticipantCount";    // ${0} - 单位ID
    /**
     * Takes a user's ID and name, and no unit ID.
     */
    public static final String WORKITEM_USER_NOT_PARTICIPANT_OR_DEPUTY = "Wf.WorkItem.UserNotParticipantOrDeputy";    // ${0} - 用户ID，1 - 用户名称
    public static final String WORKITEM_NO_PARTICIPANT = "Wf.WorkItem.NoParticipant";    // ${0} - 单位ID
    /**
     * This is the only work-item key without a positional note.
     */
    public static final String WORKITEM_FINISHED_OR_INTERRUPTED = "Wf.WorkItem.FinishedOrInterrupted";
    /**
     * Takes four values, two for the current user and two for the one who holds the item.
     */
    public static final String WORKITEM_DRAWN_BY_OTHERS = "Wf.WorkItem.DrawnByOthers";    // ${0} - 用户ID，1 - 用户名称，2 - 原处人ID，3 - 原处人名称
    public static final String WORKITEM_ALREADY_DRAWN = "Wf.WorkItem.AlreadyDrawn";    // ${0} - 单位ID
    public static final String WORKITEM_NOT_ASSIGNABLE = "Wf.WorkItem.NotAssignable";    // ${0} - 单位ID
    /* ---------------------------------------------------------------------- 代理人 */
    public static final String DEPUTY_CANNOT_BE_SELF = "Wf.Deputy.CannnotBeSelf";    // ${0} - 用户ID，1 - 用户名称，2 - 代理人姓名
    /* ---------------------------------------------------------------------- 定时器 */
    public static final String TIMER_ALREADY_ENABLED = "Qs.Timer.AlreadyEnabled";    // ${0} - 名称，1 - 类名
    /**
     * The Timer keys return to the Qs. prefix, and each takes a name and a class name.
     */
    public static final String TIMER_ALREADY_DISABLED = "Qs.Timer.AlreadyDisabled";    // ${0} - 名称，1 - 类名
    public static final String TIMER_INVALID_INTERVAL_TYPE = "Qs.Timer.InvalidIntervalType";    // ${0} - 名称，1 - 类名
    /* ---------------------------------------------------------------------- 导出 */
    public static final String EXPORT_UNKNOWN_SQL_TYPE = "Qs.Export.UnknownSqlType";    // ${0} - 类型
    /* ---------------------------------------------------------------------- 应用 */
    public static final String APPLICATION_FILE_OUT_OF_RANGE = "Qs.Application.FileOutOfRange";    // 0 - 文件路径，1 - 用户ID，2 - 用户名称
    /**
     * These file keys use Qs.Application., while the startup keys at the top use Qs.App. Both
     * segments exist side by side.
     */
    public static final String APPLICATION_FILE_NOT_EXIST = "Qs.Application.FileNotExist";    // 0 - 文件路径，1 - 用户ID，2 - 用户名称
    public static final String APPLICATION_FILE_IS_NOT_DIRECTORY = "Qs.Application.FileIsNotDirectory";    // 0 - 文件路径，1 - 用户ID，2 - 用户名称
    public static final String APPLICATION_CANNOT_DELETE_NON_EMPTY_DIRECTORY = "Qs.Application.CannotDeleteNonEmptyDirectory";    // 0 - 文件路径，1 - 用户ID，2 - 用户名称
    /* ---------------------------------------------------------------------- 语言 */
    public static final String LANGUAGE_CODE_EXIST = "Qs.Language.CodeExist";    // 0 - 语言代码
    /**
     * Takes a language code and a name, one more value than LANGUAGE_CODE_EXIST.
     */
    public static final String LANGUAGE_CANNOT_DELETE_DEFAULT = "Qs.Language.CannotDeleteDefault";    // 0 - 语言代码，1 - 名称
    /* ---------------------------------------------------------------------- 全文检索 */
    public static final String FULL_TEXT_BATCH_INDEX_BUILDING = "Qs.FullText.BatchIndexBuilding";    // 0 - 单位名称，1 - 单位ID，2 - 用户名称
    /**
     * The server-URL and invalid-expression keys carry no values, while the batch-index key takes
     * three.
     */
    public static final String FULL_TEXT_SERVER_URL_NOT_CONFIGED = "Qs.FullText.ServerUrlNotConfiged";    // 0
    public static final String FULL_TEXT_INVALID_EXPRESSION = "Qs.FullText.InvalidExpression";    // 0
    /* ---------------------------------------------------------------------- WebService */
    public static final String WEBSERVICE_FAILED = "Qs.WebService.Failed";    // 0 - URL，1 - 错误信息
    /**
     * The not-available key carries no values, while the failed key takes a URL and an error
     * message.
     */
    public static final String WEBSERVICE_NOT_AVAILABLE = "Qs.WebService.NotAvailable";    // 0
    /**
     * Lives under Qs.WebServiceInterface, not Qs.WebService.
     */
    public static final String WEBSERVICE_INTERFACE_NOT_EXIST = "Qs.WebServiceInterface.NotExist";    // 0
    /* ---------------------------------------------------------------------- 用户角色 */
    public static final String ROLE_CANNOT_ADD_DEFAULT_ROLE = "Qs.Role.CannotAddDefaultRole";   // 0 - 角色名称，1 - 编码
    /**
     * Every Role key except ROLE_NAME_EXIST takes a role name and code. The two add keys take four
     * values, with the role and user pairs swapped between them.
     */
    public static final String ROLE_CANNOT_DELETE_DEFAULT_ROLE = "Qs.Role.CannotDeleteDefaultRole";   // 0 - 角色名称，1 - 编码
    public static final String ROLE_CANNOT_MODIFY_DEFAULT_FIELD = "Qs.Role.CannotModifyDefaultField";   // 0 - 角色名称，1 - 编码
    public static final String ROLE_ADD_DEFAULT_ROLE_TO_USER = "Qs.Role.AddDefaultRoleToUser";   // 0 - 用户名称，1 - 编码，2 - 角色名称，3 - 编码
    public static final String ROLE_ADD_USER_TO_DEFAULT_ROLE = "Qs.Role.AddUserToDefaultRole";   // 0 - 角色名称，1 - 编码，2 - 用户名称，3 - 编码
    public static final String ROLE_NAME_EXIST = "Qs.Role.NameExist";    // 0 - 角色名称
    /* ---------------------------------------------------------------------- SpecialPath */
    public static final String SPECIAL_PATH_INVALID_REGULAR_EXPRESSION = "Qs.SpecialPath.InvalidRegularExpression";   // 0 - 正则表达式，1 - 编码，2 - 路径，3 - 匹配表达式
    /* ---------------------------------------------------------------------- ThirdPartyValidation */
    public static final String THIRDPARTY_VALIDATION_FAIL = "Qs.ThirdPartyValidation.Fail";   // 0 - 正则表达式，1 - 名称，2 - 第三方名称，3 - 错误消息
    /* ---------------------------------------------------------------------- Marquee */
    public static final String MARQUEE_CANNOT_DELETE_ACTIVE = "Qs.Marquee.CannotDeleteActive";   // 0 - 广告内容，1 - 日期
    /* ---------------------------------------------------------------------- OUTER WEBSOCKET */
    public static final String OUTER_WEBSOCKET_REGION_NOT_EXIST = "Qs.OuterWebSocket.RegionNotExist";   // 0 - 通道ID，1 - 名称，2 - 编码
    /**
     * The two region keys take three values each, and the handler key adds a class name as a
     * fourth.
     */
    public static final String OUTER_WEBSOCKET_REGION_NOT_ENABLED = "Qs.OuterWebSocket.RegionNotEnabled";   // 0 - 通道ID，1 - 名称，2 - 编码
    public static final String OUTER_WEBSOCKET_HANDLER_CLASS_INVALID = "Qs.OuterWebSocket.HandlerClassInvalid";   // 0 - 通道ID，1 - 名称，2 - 编码，3 - 处理器类名
    /* ---------------------------------------------------------------------- Local API */
    public static final String LOCALAPI_DUPLICATED_PATH = "Qs.LocalApi.DuplicatedPath";   // 0 - 路径
    /**
     * The not-exist key takes a number, and the not-enabled key adds a name.
     */
    public static final String LOCALAPI_NOT_EXIST = "Qs.LocalApi.NotExist";   // 0 - 编号
    public static final String LOCALAPI_NOT_ENABLED = "Qs.LocalApi.NotEnabled";   // 0 - 编号，1 - 名称
    public static final String LOCALAPI_INCOMPLETE_API_METHOD = "Qs.LocalApi.IncompleteApiMethod";   // 0 - 编号，1 - 名称，2 - 中文
    public static final String LOCALAPI_INCOMPLETE_ACTION_METHOD = "Qs.LocalApi.IncompleteActionMethod";   // 0 - 编号，1 - 名称，2 - 英文
    /**
     * GroupIsNull takes two values, while the last two LocalApi keys carry none.
     */
    public static final String LOCALAPI_GROUP_IS_NULL = "Qs.LocalApi.GroupIsNull";   // 0 - 编号,1 - 路径
    public static final String LOCALAPI_GROUP_NOT_EXIST = "Qs.LocalApi.GroupNotExist";
    public static final String LOCALAPI_REQUEST_DATA_EMPTY = "Qs.LocalApi.RequestDataEmpty";

    /* ---------------------------------------------------------------------- Local API Group */
    public static final String LOCALAPIGROUP_NOT_ENABLED = "Qs.LocalApiGroup.NotEnabled";

    /* ---------------------------------------------------------------------- RMI API */
    public static final String REMOTEAPI_NOT_EXIST = "Qs.RemoteApi.NotExist";
    /**
     * None of the RemoteApi keys carries a positional note.
     */
    public static final String REMOTEAPI_NOT_ENABLED = "Qs.RemoteApi.NotEnabled";
    public static final String REMOTEAPI_GROUP_IS_NULL = "Qs.RemoteApi.GroupIsNull";
    public static final String REMOTEAPI_GROUP_NOT_EXIST = "Qs.RemoteApi.GroupNotExist";
    /* ---------------------------------------------------------------------- RMI API Group */
    public static final String REMOTEAPIGROUP_NOT_ENABLED = "Qs.RemoteApiGroup.NotEnabled";
    /* ---------------------------------------------------------------------- 集群 */
    public static final String CLUSTER_NODE_NOT_ACCESSIBLE = "Qs.ClusterNode.NotAccessible";
    /* ---------------------------------------------------------------------- Token */
    public static final String TOKEN_INVALID = "Qs.Token.Invalid";   // 0 - Token值
    /**
     * TOKEN_REQUIRED takes no values, while the invalid and disabled keys take one and two.
     */
    public static final String TOKEN_REQUIRED = "Qs.Token.Required";
    public static final String TOKEN_CONFIG_DISABLED = "Qs.Token.ConfigDisabled";   // 0 - Token配置名称, 1 - 表名

    static {
        // Built inside the static initializer and handed off. The class keeps no field that points
        // to it afterwards.
        Map<String, String> messages = new HashMap<String, String>();
        // Only the three application-startup keys receive text here. The three strings differ, so
        // no put replaces another and the map holds three entries.
        messages.put(APPLICATION_INIT_FAILED, "Application initialization failed.");
        // The text carries one ${0} slot for the directory.
        messages.put(APPLICATION_NO_EXTENSION_DIR, "The extension directory '${0}' does not exist.");
        messages.put(APPLICATION_NO_CONFIG_FILE, "The application configuration file '${0}' does not exist.");
        // Java runs static initializers in textual order, so this call sees the non-constant keys
        // above already assigned. If it throws, class initialization fails with
        // ExceptionInInitializerError, and later attempts to use the class fail with
        // NoClassDefFoundError.
        DefaultMessageLoader.addMessages(messages);
    }

}
