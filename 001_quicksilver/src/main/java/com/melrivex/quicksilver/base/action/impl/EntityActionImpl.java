/*
 * Serves client requests for one business unit's entities: action methods read JSON arguments from
 * an ActionContext, call the entity service and DAO registered for the unit id along with layout,
 * query, privilege and workflow helpers, and return a DataResult, PageResult or FileResult. List
 * reads go through getListDataSet, which combines the overridable getListSelect, getListWhere and
 * getListOrder hooks and may turn off access checking on a slave page. getListData then pages that
 * set through getDataJson and may add equal-match and widened queries that grant temporary
 * privileges. Multi-item writes (save, delete, setRelation, unsetRelation) wrap a failure with the
 * failing item's name through getNamedException, and the prepare methods build setup data for
 * list, editable list, view, form, mobile and sort pages. The ServiceContext carries attributes
 * such as "isListQuery" and "QsRefreshTempPrivilege" from one of these calls to the next.
 */
package com.melrivex.quicksilver.base.action.impl;

import com.melrivex.common.advanced.db.dataset.DataSet;
import com.melrivex.common.advanced.db.dataset.PageDataSet;
import com.melrivex.common.advanced.db.dataset.Record;
import com.melrivex.common.advanced.transaction.annotation.Transaction;
import com.melrivex.common.basic.exception.NamedException;
import com.melrivex.common.basic.type.ParamSql;
import com.melrivex.common.basic.util.JsonUtil;
import com.melrivex.common.basic.util.SqlUtil;
import com.melrivex.common.basic.util.StringUtil;
import com.melrivex.quicksilver.base.action.EntityAction;
import com.melrivex.quicksilver.base.dao.EntityDao;
import com.melrivex.quicksilver.base.model.EntityModel;
import com.melrivex.quicksilver.base.service.EntityService;
import com.melrivex.quicksilver.base.service.TreeEntityService;
import com.melrivex.quicksilver.base.type.ActionContext;
import com.melrivex.quicksilver.base.type.DaoContext;
import com.melrivex.quicksilver.base.type.DataResult;
import com.melrivex.quicksilver.base.type.FileResult;
import com.melrivex.quicksilver.base.type.PageResult;
import com.melrivex.quicksilver.base.type.ServiceContext;
import com.melrivex.quicksilver.base.util.ListQueryUtil;
import com.melrivex.quicksilver.constant.QsParameter;
import com.melrivex.quicksilver.constant.QsPrivilege;
import com.melrivex.quicksilver.i18n.TextResourceHome;
import com.melrivex.quicksilver.layout.EditHome;
import com.melrivex.quicksilver.layout.ExportHome;
import com.melrivex.quicksilver.layout.FormHome;
import com.melrivex.quicksilver.layout.ListHome;
import com.melrivex.quicksilver.layout.ViewItemHome;
import com.melrivex.quicksilver.layout.model.ListModel;
import com.melrivex.quicksilver.layout.service.ListService;
import com.melrivex.quicksilver.layout.util.ListPageUtil;
import com.melrivex.quicksilver.log.BusinessLogHome;
import com.melrivex.quicksilver.page.PageHome;
import com.melrivex.quicksilver.page.model.PageModel;
import com.melrivex.quicksilver.privilege.Privilege;
import com.melrivex.quicksilver.privilege.PrivilegeHome;
import com.melrivex.quicksilver.privilege.PrivilegeTypeHome;
import com.melrivex.quicksilver.privilege.SlavePagePrivilegeHome;
import com.melrivex.quicksilver.privilege.dao.SlavePagePrivilegeDao;
import com.melrivex.quicksilver.query.KeywordHome;
import com.melrivex.quicksilver.query.QuerySchemaHome;
import com.melrivex.quicksilver.query.service.QuerySchemaService;
import com.melrivex.quicksilver.registry.Registry;
import com.melrivex.quicksilver.rule.DuplicationHome;
import com.melrivex.quicksilver.rule.UnitConvertHome;
import com.melrivex.quicksilver.unit.FieldHome;
import com.melrivex.quicksilver.unit.RelationHome;
import com.melrivex.quicksilver.unit.UnitHome;
import com.melrivex.quicksilver.unit.model.FieldModel;
import com.melrivex.quicksilver.unit.model.RelationModel;
import com.melrivex.quicksilver.unit.model.UnitModel;
import com.melrivex.quicksilver.user.UserHome;
import com.melrivex.quicksilver.util.EntityUtil;
import com.melrivex.quicksilver.util.Sorter;
import com.melrivex.quicksilver.wfdefinition.WfButtonHome;
import com.melrivex.quicksilver.wfdefinition.WfNodeHome;
import com.melrivex.quicksilver.wfdefinition.model.WfButtonModel;
import com.melrivex.quicksilver.wfdefinition.model.WfNodeModel;
import com.melrivex.quicksilver.wfinstance.WfProcessHome;
import com.melrivex.quicksilver.wfinstance.WorkItemHome;
import com.melrivex.quicksilver.wfinstance.model.WfProcessModel;
import com.melrivex.quicksilver.wfinstance.model.WorkItemModel;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 实体业务单元操作的实现类。
 * 
 * @param <T> 实体对象的类。
 */
@SuppressWarnings("unchecked")
public class EntityActionImpl<T extends EntityModel> extends BaseActionImpl implements EntityAction<T> {
	/**
	 * Used only by getNamedException, to log a failure while looking up an entity name before it
	 * falls back to the original exception.
	 */
	private static final Logger logger = LoggerFactory.getLogger(EntityActionImpl.class);

	/**
	 * Key for the service and DAO lookups in Registry and for the unit metadata read by most
	 * methods; it is set only by the constructor.
	 */
	private UUID unitId = null;
	/**
	 * Class used to turn the "data" and "initData" JSON arguments into typed entity objects.
	 */
	private Class<T> modelClass = null;

	public EntityActionImpl(UUID unitId, Class<T> modelClass) {
		this.unitId = unitId;
		this.modelClass = modelClass;
	}

	@Override
	public UUID getUnitId() {
		return this.unitId;
	}

	@Override
	public Class<T> getModelClass() {
		return this.modelClass;
	}

	/**
	 * Looked up from Registry on every call rather than cached; the unchecked cast relies on the
	 * registry holding a service for this unit whose model type is T.
	 */
	private EntityService<T> getService() {
		return (EntityService<T>) Registry.getService(this.unitId);
	}

	/**
	 * Same lookup pattern as getService, used for direct reads that bypass the service, such as
	 * names, copy sources and update times.
	 */
	private EntityDao<T> getDao() {
		return (EntityDao<T>) Registry.getDao(this.unitId);
	}


	/**
	 * Reads one entity by the required "entityId", limited to the optional "fieldNames", and
	 * spreads its toJsonObject() fields at the top level of the result instead of nesting them
	 * under a key.
	 */
	@Override
	public DataResult getItem(ActionContext ac) {
		ServiceContext sc = ac.getServiceContext();
		JSONObject args = ac.getArguments();

		UUID entityId = JsonUtil.getUuid(args, "entityId");
		String[] select = JsonUtil.getStringArray(args, "fieldNames", false);

		T entity = this.getService().getItem(sc, entityId, select);
		return new DataResult().putAll(entity.toJsonObject());
	}

	/**
	 * Refreshes form data from two contexts: scc keeps access checking and builds the form JSON,
	 * while scn comes from notCheckAccess() and builds defaults and relation fields for a new
	 * record.
	 */
	@Override
	public DataResult getFormData(ActionContext ac) {
		ServiceContext scc = ac.getServiceContext();
		ServiceContext scn = ac.getServiceContext().notCheckAccess();
		DaoContext dc = ac.getDaoContext();
		JSONObject args = ac.getArguments();

		UUID entityId = JsonUtil.getUuid(args, "entityId", null);
		UUID relationId = JsonUtil.getUuid(args, "relationId", null);
		UUID masterEntityId = JsonUtil.getUuid(args, "masterEntityId", null);
		UUID defaultEditId = JsonUtil.getUuid(args, "editId", null);
		// When no platform is given the "Computer" form is used, so mobile callers must pass their
		// platform to get their own form.
		String platform = JsonUtil.getString(args, "platform", "Computer");

		// An explicit "editId" wins; otherwise the edit id is resolved from the unit and entity,
		// and entityId may be null here for a record not yet saved.
		UUID editId = defaultEditId == null ? EditHome.getDao().getEditId(dc, this.unitId, entityId) : defaultEditId;
		UUID pageId = ac.getPage().getId();

		// The form is chosen by unit, current page and platform, so the page in the ActionContext
		// must be set.
		UUID formId = FormHome.getDao().getItem(ac.getDaoContext(), this.unitId, pageId, platform).getId();

		DataResult result = new DataResult();
		// An existing record reloads its stored values by id; a new one is rebuilt from defaults
		// on every refresh, so client edits are not carried back through this call.
		if (entityId != null) {
			// 对已有记录刷新表单时只刷新editDataJson
			result.put("editDataJson", FormHome.getService().getDataJson(scc, formId, editId, entityId));
		} else {
			// "initData" is optional; when present it is deserialized as the model class and
			// passed as a seed to getDefaultItem together with the relation and master entity.
			T initData = (T) JsonUtil.getObject(args, "initData", null, this.getModelClass());
			T entity = this.getService().getDefaultItem(scn, relationId, masterEntityId, initData);

			JSONObject data = FormHome.getService().getDataJson(scc, formId, editId, entity);
			// Relation fields are filled only for new records, from relationId and masterEntityId;
			// with either missing, it depends on fillRelationJson what, if anything, is written.
			FormHome.getService().fillRelationJson(scn, relationId, masterEntityId, data);
			result.put("editDataJson", data);
		}
		return result;
	}

	/**
	 * Runs up to three list queries in one call: an equal-match query that can answer alone, the
	 * normal paged query, and a widened query with access checking off that tops up a short
	 * keyword result; the two access-free queries grant temporary privileges on what they return.
	 */
	@Override
	public DataResult getListData(ActionContext ac) {
		ServiceContext sc = ac.getServiceContext();
		DaoContext dc = ac.getDaoContext();

		UnitModel unit = UnitHome.getDao().getItem(dc, this.unitId);
		JSONObject args = ac.getArguments();

		String keyword = JsonUtil.getString(args, "keyword", null);
		UUID masterEntityId = JsonUtil.getUuid(args, "masterEntityId", null);
		UUID relationId = JsonUtil.getUuid(args, "relationId", null);
		// Page numbers start at 1, which is also the default.
		int pageIndex = JsonUtil.getInt(args, "pageIndex", 1);

		// Page size comes from the arguments and the current user rather than a fixed value.
		int pageSize = ListPageUtil.getPageSize(args, sc.getUserId());
		boolean hasKeyword = !StringUtil.isEmpty(keyword);

		// 更新查询最近使用的字段设置
		JSONObject queryFormRecent = JsonUtil.getJsonObject(args, "queryFormRecent", null);
		// A non-empty "queryFormRecent" object is stored for the user before querying; an empty
		// object or a missing key changes nothing.
		if (queryFormRecent != null && queryFormRecent.length() > 0) {
			QuerySchemaHome.getService().setQueryFormRecent(sc, this.unitId, queryFormRecent);
		}
		// Set on the shared ServiceContext before any list data set is built and not removed by
		// this method.
		sc.setAttribute("isListQuery", true);

		// The equal-match pass needs all three: a non-empty keyword, a unit that supports equal
		// queries and the global EQUAL_QUERY privilege; if it finds nothing, the code falls
		// through to the normal query.
		if (hasKeyword && unit.supportEqualQuery() && Privilege.hasGlobalPrivilege(sc, QsPrivilege.EQUAL_QUERY)) {
			// 执行一次全等查询
			boolean checkAccess = sc.setCheckAccess(false);
			sc.setAttribute("isEqualQuery", true);
			DataSet<?> ds = this.getListDataSet(ac);
			sc.removeAttribute("isEqualQuery");
			sc.setCheckAccess(checkAccess);
			// 判断全等查询的结果中是否有数据
			JSONObject data = this.getDataJson(ac, ds, pageSize, 1);
			if (data.optJSONArray("records").length() > 0) {
				JsonUtil.put(data, "pageCount", 1); // 当记录多于一页时只显示一页，将总页数设置为1
				// 临时权限授权
				PrivilegeHome.getService().grantTempPrivilege(sc, this.unitId, data.optJSONArray("records"));
				// The early return skips the widened query and the slave-page temporary privilege
				// refresh below.
				return new DataResult().put("data", data);
			}
		}

		// Built with whatever access checking sc had on entry, and run again even if the
		// equal-match pass above ran, because that pass returned early when it found records.
		DataSet<?> ds = this.getListDataSet(ac);
		// Uses the requested pageIndex and page size from the arguments.
		JSONObject data = this.getDataJson(ac, ds, pageSize, pageIndex);

		// 限制扩大查询的结果数
		int count = Math.min(pageSize, unit.getExtraQueryResultLimit());

		// 查询结果不足时执行不检查权限的扩大查询
		if (hasKeyword && data.optJSONArray("records").length() < count
				&& Privilege.hasGlobalPrivilege(sc, QsPrivilege.EXTRA_QUERY)) {
			// count is min(pageSize, unit.getExtraQueryResultLimit()); with page size 20 and limit
			// 5 the widened query runs only when this page has fewer than 5 records, and then
			// fetches just the first 5 access-free rows. It also needs a keyword and the global
			// EXTRA_QUERY privilege, and the previous access setting is restored right after the
			// data set is built.
			boolean checkAccess = sc.setCheckAccess(false);
			DataSet<?> ds2 = this.getListDataSet(ac);
			sc.setCheckAccess(checkAccess);
			JSONObject data2 = this.getDataJson(ac, ds2, count, 1);

			// mergeDataJson folds the widened rows into data and returns the ids to grant;
			// temporary privileges are granted only when that array is not empty.
			if (data2.optJSONArray("records").length() > 0) {
				UUID[] entityIds = ListHome.getService().mergeDataJson(sc, this.unitId, data, data2);
				// 临时权限授权
				if (entityIds.length > 0) {
					PrivilegeHome.getService().grantTempPrivilege(sc, this.unitId, entityIds);
				}
			}
		}

		// 需要时刷新从界面的临时权限
		if (sc.getBooleanAttribute("QsRefreshTempPrivilege", false)) {
			// The flag is raised by getListDataSet for a refreshing slave-page list, so the
			// refresh happens after the rows have been read; any of the up to three getListDataSet
			// calls can raise it.
			SlavePagePrivilegeHome.getService().refreshTempPrivilege(sc, relationId, masterEntityId);
		}

		return new DataResult().put("data", data);
	}

	/**
	 * 根据DataSet对象返回分页的JSON数据。
	 * 
	 * @param ac        Action上下文对象。
	 * @param ds        DataSet对象。
	 * @param pageSize  分页大小。
	 * @param pageIndex 页号。
	 * @return pageSize和pageIndex参数指定的JSON数据。
	 */
	private JSONObject getDataJson(ActionContext ac, DataSet<?> ds, int pageSize, int pageIndex) {
		ServiceContext sc = ac.getServiceContext();
		DaoContext dc = ac.getDaoContext();
		JSONObject args = ac.getArguments();

		// 是否显示分页信息
		boolean showPageCount = JsonUtil.getBoolean(args, "showPageCount", false);

		// With "fieldNames" present the columns come from the unit and those names
		// (entity-selection mode); otherwise they come from "listId" or, when it is absent, the
		// unit's default list.
		String[] fieldNames = JsonUtil.getStringArray(args, "fieldNames", false);
		Iterable<FieldModel> fields = null;
		if (fieldNames != null) {
			// 实体选择模式
			fields = ListHome.getDao().getDataFields(dc, this.unitId, fieldNames, sc.getUserId());
		} else {
			UUID listId = JsonUtil.getUuid(args, "listId", null);
			if (listId == null) {
				listId = ListHome.getDao().getDefaultListId(dc, this.unitId);
			}
			fields = ListHome.getDao().getDataFields(dc, listId, sc.getUserId());
		}

		// The reported timeCost covers only paging and JSON building, not the field lookup above.
		long start = System.currentTimeMillis();
		// Wraps the data set in pages of pageSize and moves to pageIndex; the reported pageIndex
		// is read back from the page set rather than echoed from the argument.
		PageDataSet<?> pds = PageDataSet.create(ds, pageSize).pageJump(pageIndex);
		JSONObject json = new JSONObject();
		// pageCount and totalSize are added only when the client asks with "showPageCount", so
		// callers must not rely on them otherwise.
		if (showPageCount) {
			JsonUtil.put(json, "pageCount", pds.getPageCount());
			JsonUtil.put(json, "totalSize", pds.totalSize());
		}
		JsonUtil.put(json, "records", ListHome.getService().getDataJson(sc, fields, pds));
		JsonUtil.put(json, "pageIndex", pds.getPageIndex());
		JsonUtil.put(json, "hasNextPage", pds.hasNextPage());
		long end = System.currentTimeMillis();
		JsonUtil.put(json, "timeCost", end - start); // 输出用于生成结果的时间

		return json;
	}

	@Override
	public DataResult getMobileListData(ActionContext ac) {
		ServiceContext sc = ac.getServiceContext();
		DaoContext dc = ac.getDaoContext();
		JSONObject args = ac.getArguments();

		// A null listId falls back below to the unit's default list for the request's platform.
		UUID listId = JsonUtil.getUuid(args, "listId");
		int pageIndex = JsonUtil.getInt(args, "pageIndex", 1);
		// Fixed at 20 rows, unlike getListData, which asks ListPageUtil for the page size.
		int pageSize = 20;

		// Built from the same select, where and order hooks and the same slave-page access
		// handling as the desktop list.
		DataSet<?> ds = this.getListDataSet(ac);

		if (listId == null) {
			listId = ListHome.getDao().getDefaultListId(dc, this.unitId, ac.getPlatform());
		}

		JSONObject json = ListHome.getService().getMobileDataJson(sc, listId, ds, pageSize, pageIndex);
		return new DataResult().putAll(json);
	}

	/**
	 * Reloads chosen rows by id, for example to refresh edited rows, using a where clause on the
	 * unit's key field with one placeholder per id.
	 */
	@Override
	public DataResult getListDataById(ActionContext ac) {
		ServiceContext sc = ac.getServiceContext();
		DaoContext dc = ac.getDaoContext();
		JSONObject args = ac.getArguments();

		String[] fieldNames = JsonUtil.getStringArray(args, "fieldNames", false);
		UUID[] entityIds = JsonUtil.getUuidArray(args, "entityIds");
		String keyField = UnitHome.getDao().getItem(dc, this.unitId).getKeyField();
		// For three ids and key field "id" this builds "id in (?,?,?)"; the ids are bound as
		// parameters, not written into the SQL.
		String where = keyField + " in (" + StringUtil.join("?", entityIds.length, ",") + ")";

		JSONArray data;
		// Entity-selection mode picks columns from "fieldNames"; otherwise "listId" selects the
		// list whose select columns and JSON layout are used.
		if (fieldNames != null) {
			String[] select = ListHome.getDao().getSqlSelect(dc, this.getUnitId(), fieldNames, sc.getUserId());
			// The cast to Object[] makes the UUID array be spread as the bind parameters, one per
			// placeholder.
			DataSet<?> ds = this.getService().getItems(sc, select, where, null, (Object[]) entityIds);
			data = ListHome.getService().getDataJson(sc, this.getUnitId(), fieldNames, ds);
		} else {
			UUID listId = JsonUtil.getUuid(args, "listId");
			String[] select = ListHome.getDao().getSqlSelect(dc, listId, sc.getUserId());
			DataSet<?> ds = this.getService().getItems(sc, select, where, null, (Object[]) entityIds);
			data = ListHome.getService().getDataJson(sc, listId, ds);
		}
		return new DataResult().put("data", data);
	}

	/**
	 * Exports the current list query as a file named after the unit code: SQL text for format
	 * "sql", otherwise an .xlsx built from "fieldNames" or, when those are absent, from the list
	 * given by "listId".
	 */
	@Override
	public FileResult exportList(ActionContext ac) {
		ServiceContext sc = ac.getServiceContext();
		DaoContext dc = ac.getDaoContext();
		JSONObject args = ac.getArguments();

		String format = JsonUtil.getString(args, "format", null);
		String[] fieldNames = JsonUtil.getStringArray(args, "fieldNames", false);

		// The exported rows come from the same query as the list on screen, so filters, keyword
		// and access rules match what the user sees.
		DataSet<?> ds = this.getListDataSet(ac);
		UnitModel unit = UnitHome.getDao().getItem(dc, this.unitId);

		if ("sql".equals(format)) {
			String sql = ExportHome.getService().getSqlText(sc, this.unitId, ds);
			return new FileResult(unit.getCode() + ".sql", sql);
		} else if (fieldNames != null) {
			File file = ExportHome.getService().getExcelFile(sc, this.getUnitId(), fieldNames, ds);
			return new FileResult(unit.getCode() + ".xlsx", file);
		} else {
			UUID listId = JsonUtil.getUuid(args, "listId");
			File file = ExportHome.getService().getExcelFile(sc, listId, ds);
			return new FileResult(unit.getCode() + ".xlsx", file);
		}
	}

	@Override
	public DataResult checkListExport(ActionContext ac) {
		ServiceContext sc = ac.getServiceContext();
		// Requires the global EXCEL_EXPORT privilege before any query runs.
		Privilege.checkGlobalPrivilege(sc, QsPrivilege.EXCEL_EXPORT);

		DataSet<?> ds = this.getListDataSet(ac);

		DataResult result = new DataResult();
		// With a limit of 10000 and a query matching 12000 rows, the result carries the confirm
		// text with 10000 filled in at index 0; at or below the limit the result stays empty.
		int maxCount = QsParameter.getExcelMaxExportCount();
		if (ds.size() > maxCount) {
			String message = TextResourceHome.getText("Qs.Export.ExcelMaxCountConfirm");
			result.put("message", StringUtil.formatByIndex(message, maxCount));
		}
		return result;
	}

	/**
	 * 列表查询操作返回的select字段。
	 * 
	 * @param ac Action上下文对象。
	 * @return select字段。
	 */
	protected String[] getListSelect(ActionContext ac) {
		ServiceContext sc = ac.getServiceContext();
		JSONObject args = ac.getArguments();

		String format = JsonUtil.getString(args, "format", null);
		// A null select is returned only for a file request in "sql" format; every other case,
		// including Excel export, uses ListQueryUtil's select for the arguments and platform.
		if (ac.isFileUrl() && "sql".equals(format)) {
			return null;
		}
		return ListQueryUtil.getSelect(sc, args, this.unitId, ac.getPlatform());
	}

	/**
	 * 列表查询操作使用的sql Where条件。
	 * 
	 * @param ac Action上下文对象。
	 * @return 列表查询条件。
	 */
	protected ParamSql getListWhere(ActionContext ac) {
		ServiceContext sc = ac.getServiceContext();
		JSONObject args = ac.getArguments();

		// Overridable hook: getListDataSet and getSorterDataSet both take their filter from here,
		// so an override changes list, export and sort queries together.
		return ListQueryUtil.getWhere(sc, args, this.unitId);
	}

	/**
	 * 列表查询操作使用的sql Order By字段。
	 * 
	 * @param ac Action上下文对象。
	 * @return sql Order By字段。
	 */
	protected String[] getListOrder(ActionContext ac) {
		ServiceContext sc = ac.getServiceContext();
		JSONObject args = ac.getArguments();

		// Overridable ordering hook, read only by getListDataSet.
		return ListQueryUtil.getSqlOrder(sc, args);
	}

	/**
	 * 列表查询操作使用的DataSet对象。
	 * 
	 * @param ac Action上下文对象。
	 * @return DataSet对象。
	 */
	protected DataSet<T> getListDataSet(ActionContext ac) {
		ServiceContext sc = ac.getServiceContext();
		DaoContext dc = sc.getDaoContext();
		JSONObject args = ac.getArguments();

		String[] select = this.getListSelect(ac);
		ParamSql where = this.getListWhere(ac);
		String[] order = this.getListOrder(ac);

		// A null where clause means no filter and an empty parameter array.
		String sql = where == null ? null : where.getSql();
		Object[] param = where == null ? new String[0] : where.getParameterArray();

		UUID masterEntityId = JsonUtil.getUuid(args, "masterEntityId", null);
		UUID relationId = JsonUtil.getUuid(args, "relationId", null);
		boolean isRefresh = JsonUtil.getBoolean(args, "isRefresh", false); // 是否为刷新列表
		// With no page in the context the request counts as not a slave page.
		boolean isSlavePage = ac.getPage() != null && ac.getPage().isSlavePage();
		boolean checkAccess = sc.isCheckAccess();
		// Written on every call, so a later non-slave query in the same context overwrites an
		// earlier true value.
		sc.setAttribute("QsIncludeTempPrivilege", isSlavePage);

		// The master-privilege shortcut applies only when a slave page refreshes its list with
		// both a relation and a master entity.
		if (masterEntityId != null && relationId != null && isRefresh && isSlavePage) {
			sc.setAttribute("QsRefreshTempPrivilege", true);
			// 列表加载操作，刷新临时权限，首先判断当前用户对主实体是否有读取权限
			SlavePagePrivilegeDao sppd = SlavePagePrivilegeHome.getDao();
			UUID masterPrivilegeId = sppd.getMasterPrivilegeId(dc, relationId, this.unitId, PrivilegeTypeHome.READ);
			// If the user may read the master entity under the relation's master READ privilege,
			// checking is turned off for the slave rows so that every slave of that master is
			// listed.
			if (masterPrivilegeId != null && Privilege.hasEntityPrivilege(sc, masterPrivilegeId, masterEntityId)) {
				checkAccess = false; // 不对从实体进行权限检查，来获取全部从实体列表
			}
		}

		// The query runs on sc.clone(checkAccess) instead of changing sc's own flag; checkAccess
		// starts from sc's current setting, so a caller that has already turned checking off, as
		// getListData does, also gets an access-free query.
		return this.getService().getItems(sc.clone(checkAccess), select, sql, order, param);
	}


	@Override
	@Transaction
	public DataResult save(ActionContext ac) {
		ServiceContext sc = ac.getServiceContext();
		JSONObject args = ac.getArguments();

		UUID relationId = JsonUtil.getUuid(args, "relationId", null);
		UUID masterEntityId = JsonUtil.getUuid(args, "masterEntityId", null);
		// "data" is required and is read as an array of the model class.
		T[] entities = (T[]) JsonUtil.getObjectArray(args, "data", this.modelClass);

		// 为新建的实体填充默认值
		for (int i = 0; i < entities.length; i++) {
			// Only new rows (no id) sent together with both relationId and masterEntityId are
			// passed through getDefaultItem, with the row itself as the seed; the result replaces
			// the array element.
			if (entities[i].getId() == null && relationId != null && masterEntityId != null) {
				entities[i] = this.getService().getDefaultItem(sc, relationId, masterEntityId, entities[i]);
			}
		}

		return this.save(ac, entities);
	}

	/**
	 * 保存一组实体对象，没有id的新建，其余的更新。
	 * 
	 * @param <X>      子类实体对象。
	 * @param ac       Action上下文对象。
	 * @param entities 实体对象数组。
	 * @return 包含保存后实体id的结果。
	 */
	protected <X extends EntityModel> DataResult save(ActionContext ac, T[] entities) {
		ServiceContext sc = ac.getServiceContext();

		// Ids are returned in the order of the input array; for a new row this is the id produced
		// by create.
		UUID[] entityIds = new UUID[entities.length];
		for (int i = 0; i < entities.length; i++) {
			T entity = entities[i];
			UUID entityId = entity.getId();
			try {
				// A null id means create; any other id updates that entity with the row's values.
				if (entityId == null) {
					entityId = this.getService().create(sc, entity);
				} else {
					this.getService().update(sc, entityId, entity);
				}
				entityIds[i] = entityId;
			} catch (RuntimeException e) {
				// A single-row save rethrows the error unchanged; with several rows it is wrapped
				// with the failing row's name through getNamedException, and since a new row has
				// no id its name must come from the entity itself.
				throw entities.length == 1 ? e : this.getNamedException(ac, e, entityId, entities[i]);
			}
		}

		return new DataResult().put("entityIds", entityIds);
	}

	@Override
	@Transaction
	public DataResult confirm(ActionContext ac) {
		ServiceContext sc = ac.getServiceContext();
		JSONObject args = ac.getArguments();

		String entityEventCode = JsonUtil.getString(args, "entityEventCode", null);
		// "saveForm" defaults to true and is passed through to the service with each entity.
		boolean saveForm = JsonUtil.getBoolean(args, "saveForm", true);

		UUID[] entityIds = JsonUtil.getUuidArray(args, "entityIds");
		// When "data" is present its entries pair with entityIds by index, so it must hold at
		// least as many items as entityIds.
		T[] entities = args.has("data") ? (T[]) JsonUtil.getObjectArray(args, "data", this.modelClass) : null;

		for (int i = 0; i < entityIds.length; i++) {
			this.getService().confirm(sc, entityEventCode, entityIds[i], entities == null ? null : entities[i],
					saveForm);
		}
		// Returns null rather than an empty result; delete, saveIndex, setRelation and
		// unsetRelation do the same.
		return null;
	}

	/**
	 * 在保存或删除操作抛出异常时，添加对象名称信息，使用NamedException类记录。
	 * 
	 * @param ac       Action上下文对象。
	 * @param e        发生的异常。
	 * @param entityId 名称栏位为空时用于取名称的实体id。
	 * @param entity   名称栏位不为空时用于取名称的实体对象。
	 * @return 保存或删除操作抛出的异常。
	 */
	protected RuntimeException getNamedException(ActionContext ac, RuntimeException e, UUID entityId, T entity) {
		// The whole lookup is guarded, so a failure while finding a name is logged and the
		// original exception is returned unchanged.
		try {
			DaoContext dc = ac.getDaoContext();
			// The unit's name field decides where a name is looked for.
			String fieldName = UnitHome.getDao().getItem(dc, this.unitId).getNameField();
			String name = entity == null ? null : entity.getString(fieldName);
			// An entity's own name-field value wins; the fallbacks below run only when it is empty
			// or no entity was given.
			if (StringUtil.isEmpty(name)) {
				boolean isTextField = entity != null && FieldModel.isTextField(fieldName);
				// When FieldModel.isTextField holds for the name field, the entity's field named
				// by FieldModel.trimPostfix(fieldName) is read as a UUID pointing at a linked
				// entity.
				UUID linkEntityId = isTextField ? entity.getUuid(FieldModel.trimPostfix(fieldName)) : null;
				// A linked entity's name is read through the DAO of the unit that the name field
				// refers to; otherwise a known id is named through this unit's own DAO.
				if (linkEntityId != null) {
					UUID linkUnitId = FieldHome.getDao().getItem(dc, this.unitId, fieldName).getEntityUnitId();
					name = Registry.getEntityDao(linkUnitId).getName(dc, linkEntityId);
				} else if (entityId != null) {
					name = this.getDao().getName(dc, entityId);
				}
			}
			// Without a name the original exception is returned, so callers can always throw the
			// result.
			return StringUtil.isEmpty(name) ? e : new NamedException(name, e);
		} catch (Throwable t) {
			logger.error("error when getting entity name", t);
			return e;
		}
	}

	@Override
	@Transaction
	public DataResult delete(ActionContext ac) {
		ServiceContext sc = ac.getServiceContext();
		JSONObject args = ac.getArguments();

		// Deletes one entity at a time in list order; the method is transactional, and with
		// several ids a failure is rethrown carrying that entity's name.
		UUID[] entityIds = JsonUtil.getUuidArray(args, "entityIds");

		for (UUID entityId : entityIds) {
			try {
				this.getService().delete(sc, entityId);
			} catch (RuntimeException e) {
				// No entity object is passed, so the name is read by id through this unit's DAO.
				throw entityIds.length == 1 ? e : this.getNamedException(ac, e, entityId, null);
			}
		}
		return null;
	}

	@Override
	public DataResult saveIndex(ActionContext ac) {
		ServiceContext sc = ac.getServiceContext();
		JSONObject args = ac.getArguments();

		UUID[] entityIds = JsonUtil.getUuidArray(args, "entityIds");
		// indices, levels and serials are passed through to the service as read, including when
		// any of them is absent.
		int[] indices = JsonUtil.getIntArray(args, "indices", false);
		int[] levels = JsonUtil.getIntArray(args, "levels", false);
		String[] serials = JsonUtil.getStringArray(args, "serials", false);

		this.getService().saveIndex(sc, entityIds, indices, levels, serials);
		return null;
	}

	@Override
	@Transaction
	public DataResult setRelation(ActionContext ac) {
		ServiceContext sc = ac.getServiceContext();
		JSONObject args = ac.getArguments();

		// Links entityId1 to each id in entityId2 through the given relation, one call per pair.
		UUID relationId = JsonUtil.getUuid(args, "relationId");
		UUID entityId1 = JsonUtil.getUuid(args, "entityId1");
		UUID[] entityId2 = JsonUtil.getUuidArray(args, "entityId2");

		for (UUID entityId : entityId2) {
			try {
				this.getService().setRelation(sc, relationId, entityId1, entityId);
			} catch (RuntimeException e) {
				// With more than one target, the failure carries the target's name, read by id
				// through this unit's DAO.
				throw entityId2.length == 1 ? e : this.getNamedException(ac, e, entityId, null);
			}
		}
		return null;
	}

	@Override
	@Transaction
	public DataResult unsetRelation(ActionContext ac) {
		ServiceContext sc = ac.getServiceContext();
		JSONObject args = ac.getArguments();

		UUID relationId = JsonUtil.getUuid(args, "relationId");
		UUID entityId1 = JsonUtil.getUuid(args, "entityId1");
		UUID[] entityId2 = JsonUtil.getUuidArray(args, "entityId2");

		// Mirrors setRelation, removing each pair through the service and using the same error
		// naming.
		for (UUID entityId : entityId2) {
			try {
				this.getService().unsetRelation(sc, relationId, entityId1, entityId);
			} catch (RuntimeException e) {
				throw entityId2.length == 1 ? e : this.getNamedException(ac, e, entityId, null);
			}
		}
		return null;
	}


	@Override
	public PageResult prepareList(ActionContext ac) {
		ServiceContext sc = ac.getServiceContext();
		DaoContext dc = ac.getDaoContext();
		JSONObject args = ac.getArguments();

		UUID schemaId = JsonUtil.getUuid(args, "schemaId", null);
		String keyword = JsonUtil.getString(args, "keyword", null);
		UUID masterEntityId = JsonUtil.getUuid(args, "masterEntityId", null);
		UUID masterUnitId = JsonUtil.getUuid(args, "masterUnitId", null);
		String[] fieldNames = JsonUtil.getStringArray(args, "fieldNames", false);
		JSONObject tempSchemaInfo = JsonUtil.getJsonObject(args, "tempSchemaInfo", null);
		// multiPage stays null when the key is absent, so the list's own setting or the default of
		// true applies further down.
		Boolean multiPage = args.has("multiPage") ? JsonUtil.getBoolean(args, "multiPage") : null;

		// This local unitId has the same value as the field.
		UUID unitId = this.getUnitId();
		PageModel page = ac.getPage();
		boolean isSlavePage = page.isSlavePage();
		UUID userId = ac.getUserId();
		UUID relationId = page.getRelationId();

		UnitModel unit = UnitHome.getDao().getItem(dc, unitId);
		QuerySchemaService qss = QuerySchemaHome.getService();

		// Slave pages always query on load; other pages follow the page's setting.
		boolean queryOnLoad = isSlavePage || page.isQueryOnLoad();

		PageResult result = new PageResult();
		result.putClientValue("keyword", keyword);
		result.putClientValue("masterEntityId", masterEntityId);
		result.putClientValue("masterUnitId", masterUnitId);
		result.putClientValue("fieldNames", fieldNames);
		result.putClientValue("pageType", "List");
		result.putClientValue("unitId", unitId);
		result.putClientValue("unitCode", unit.getCode());
		result.putClientValue("unitName", unit.getName());
		result.putClientValue("queryFormAutoQuery", page.isQueryFormAutoQuery());
		result.putClientValue("pageCode", page.getCode());
		result.putClientValue("isSlavePage", isSlavePage);
		result.putClientValue("relationId", relationId);
		result.putClientValue("collections", qss.getCollectionJson(sc, unitId));
		result.putClientValue("hasViewFrame", page.hasViewFrame());
		result.putClientValue("showPageCount", QsParameter.isListShowPageCount());
		result.putClientValue("queryOnLoad", queryOnLoad);
		result.putClientValue("keywordFields", KeywordHome.getDao().getKeywordFieldNames(dc, unitId));
		result.putClientValue("keywordTitles", KeywordHome.getDao().getKeywordFieldTitles(dc, unitId));
		result.putClientValue("queryFormJson", qss.getQueryFormJson(sc, unitId));
		result.putClientValue("queryFormRecentCount", QsParameter.getListQueryFormRecentCount(userId));

		// 设置查询栏参数
		String temp = page.getCreateQuerySchemaBox();
		// The condition reads (slave page and "Yes") or (not slave page and not "No"): for example
		// a null setting shows the query-schema box on a main page but hides it on a slave page.
		if (isSlavePage && "Yes".equals(temp) || (!isSlavePage && !"No".equals(temp))) {
			result.putClientValue("hasQuerySchemaBox", true);
			result.putClientValue("querySchemaBoxWidth", QsParameter.getListQuerySchemaBoxWidth());
			result.putClientValue("querySchemas", qss.getComboBoxItemsJson(sc, unitId, schemaId, false));
		}
		// The keyword box shows unless the page setting is exactly "No".
		if (!"No".equals(page.getCreateKeywordBox())) {
			result.putClientValue("hasKeywordBox", true);
			result.putClientValue("keywordBoxWidth", QsParameter.getListKeywordBoxWidth());
		}
		// The background colour is sent only when at least one query box is shown.
		if (result.containsClientKey("hasQuerySchemaBox") || result.containsClientKey("hasKeywordBox")) {
			result.putClientValue("queryBoxBackgroundColor", QsParameter.getListQueryBoxBackgroundColor());
		}
		result.putClientValue("toolItemInitArguments", page.getToolItemInitArguments());

		// A temporary schema takes priority over "schemaId"; when both are sent only the temporary
		// one is returned.
		if (tempSchemaInfo != null) {
			result.putClientValue("tempSchema", qss.saveTempSchema(sc, tempSchemaInfo));
			// 标记实体选择框字段是否带有常量过滤条件
			UUID fieldId = JsonUtil.getUuid(tempSchemaInfo, "entityBoxFieldId", null);
			// Adds hasConstantFilterSql only when the temporary schema names an entity-box field
			// whose select list has a constant filter.
			if (fieldId != null && FieldHome.getDao().getItem(dc, fieldId).hasSelectListConstantFilterSql()) {
				result.putClientValue("hasConstantFilterSql", true);
			}
		} else if (schemaId != null) {
			result.putClientValue("schema", qss.getItemSimpleJson(sc, schemaId));
		}

		// Main pages take the user's default schema for the unit and fall back to the page's own
		// schema; slave pages get neither.
		if (!isSlavePage) {
			UUID defaultSchemaId = QuerySchemaHome.getDao().getDefaultSchemaId(dc, unitId, userId);
			if (defaultSchemaId == null && page.getQuerySchemaId() != null) {
				defaultSchemaId = page.getQuerySchemaId();
			}
			if (defaultSchemaId != null) {
				result.putClientValue("defaultSchema", qss.getItemSimpleJson(sc, defaultSchemaId));
			}
		}

		// 如果实体支持并启用了全文检索
		if (unit.isFullTextSearch() && QsParameter.isSolrEnabled()) {
			// Needs both the unit's full-text flag and the global Solr switch.
			result.putClientValue("isFullTextSearch", true);
		}

		// 设置列表的标题信息
		if (fieldNames != null) {
			// In entity-selection mode titles come from the field names and paging defaults to
			// true; otherwise the list bound to this page supplies the titles, the list id and the
			// default for multiPage.
			result.putClientValue("titleJson", ListHome.getService().getTitleJson(sc, unitId, fieldNames));
			result.putClientValue("multiPage", multiPage == null ? true : multiPage);
		} else {
			ListModel list = ListHome.getDao().getItem(dc, unitId, page.getId());
			UUID listId = list.getId();
			result.putClientValue("titleJson", ListHome.getService().getTitleJson(sc, listId));
			result.putClientValue("listId", listId);
			result.putClientValue("multiPage", multiPage == null ? list.isMultiPage() : multiPage);
		}

		// 设置父界面关联对象信息
		if (relationId != null) {
			// The relation is taken from the page, not the arguments, and the related unit is the
			// page's master unit.
			RelationModel relation = RelationHome.getDao().getItem(dc, relationId);
			UUID relationUnitId = page.getMasterUnitId();
			UnitModel relationUnit = UnitHome.getDao().getItem(dc, relationUnitId);
			result.putClientValue("isTableRelation", isSlavePage && relation.isTableRelation());
			result.putClientValue("relationUnitId", relationUnit.getId());
			result.putClientValue("relationUnitCode", relationUnit.getCode());
			result.putClientValue("relationUnitName", relationUnit.getName());
			// A tree is added only on main pages whose related unit is tree-structured, using that
			// unit's business filter SQL.
			if (!isSlavePage && relationUnit.isTreeStructure()) {
				TreeEntityService<?> ts = (TreeEntityService<?>) Registry.getEntityService(relationUnitId);
				String where = relationUnit.getBusinessFilterSql();
				result.putClientValue("hasTree", true);
				result.putClientValue("treeJson", ts.getTreeJson(sc, null, 2, where));
				// For a field relation the tree filters on field1; otherwise the field of this
				// unit bound to the opposite relation is used, and treeField is left out when
				// there is none.
				if (relation.isFieldRelation()) {
					result.putClientValue("treeField", relation.getField1());
				} else {
					FieldModel field = FieldHome.getDao().optItemByRelation(dc, unitId, relation.getOppositeId());
					if (field != null) {
						result.putClientValue("treeField", field.getName());
					}
				}
			}
		}
		return result;
	}

	@Override
	public DataResult prepareMobileList(ActionContext ac) {
		ServiceContext sc = ac.getServiceContext();
		DaoContext dc = ac.getDaoContext();

		String platform = ac.getPlatform();

		JSONObject args = ac.getArguments();

		// The page is looked up by the request's page code rather than taken from ac.getPage().
		PageModel page = PageHome.getDao().getItem(dc, ac.getPageCode());

		UUID schemaId = JsonUtil.getUuid(args, "schemaId", null);
		String keyword = JsonUtil.getString(args, "keyword", null);
		UUID masterEntityId = JsonUtil.getUuid(args, "masterEntityId", null);
		// Arguments can override the page's master unit, relation and slave-page flag.
		UUID masterUnitId = JsonUtil.getUuid(args, "masterUnitId", page.getMasterUnitId());
		UUID relationId = JsonUtil.getUuid(args, "relationId", page.getRelationId());
		boolean isSlavePage = JsonUtil.getBoolean(args, "isSlavePage", page.isSlavePage());
		boolean showSchema = JsonUtil.getBoolean(args, "showSchema", true);
		JSONObject tempSchemaInfo = JsonUtil.getJsonObject(args, "tempSchemaInfo", null);

		UUID unitId = this.getUnitId();

		UnitModel unit = UnitHome.getDao().getItem(dc, unitId);
		UUID pageId = page.getId();
		// The list is the one bound to this unit, page and platform.
		UUID listId = ListHome.getDao().getItem(dc, unitId, pageId, platform).getId();
		QuerySchemaService qss = QuerySchemaHome.getService();

		DataResult result = new DataResult();
		result.put("schemaId", schemaId);
		result.put("keyword", keyword);
		result.put("masterEntityId", masterEntityId);
		result.put("masterUnitId", masterUnitId);
		result.put("unitId", unitId);
		result.put("unitCode", unit.getCode());
		result.put("unitName", unit.getName());
		result.put("pageCode", page.getCode());
		result.put("relationId", relationId);
		result.put("listId", listId);
		result.put("titleJson", ListHome.getService().getMobileTitleJson(sc, listId));
		result.put("keywordTitles", KeywordHome.getDao().getKeywordFieldTitles(dc, unitId));

		// Saved schemas are listed only on main pages and only when "showSchema" is not false.
		if (!isSlavePage && showSchema) {
			result.put("schemas", QuerySchemaHome.getService().getComboBoxItemsJson(sc, unitId, schemaId, false));
		}
		// Same temporary-schema priority and constant-filter flag as prepareList.
		if (tempSchemaInfo != null) {
			result.put("tempSchema", qss.saveTempSchema(sc, tempSchemaInfo));
			// 标记实体选择框字段是否带有常量过滤条件
			UUID fieldId = JsonUtil.getUuid(tempSchemaInfo, "entityBoxFieldId", null);
			if (fieldId != null && FieldHome.getDao().getItem(dc, fieldId).hasSelectListConstantFilterSql()) {
				result.put("hasConstantFilterSql", true);
			}
		} else if (schemaId != null) {
			result.put("schema", qss.getItemSimpleJson(sc, schemaId));
		}
		// Relation details come from masterUnitId, so an overridden master unit changes the unit
		// described here.
		if (isSlavePage && relationId != null) {
			RelationModel relation = RelationHome.getDao().getItem(dc, relationId);
			UnitModel relationUnit = UnitHome.getDao().getItem(dc, masterUnitId);
			result.put("isTableRelation", relation.isTableRelation());
			result.put("relationUnitId", relationUnit.getId());
			result.put("relationUnitCode", relationUnit.getCode());
			result.put("relationUnitName", relationUnit.getName());
		}
		return result;
	}

	@Override
	public PageResult prepareEditableList(ActionContext ac) {
		ServiceContext sc = ac.getServiceContext();
		DaoContext dc = ac.getDaoContext();
		JSONObject args = ac.getArguments();

		UUID masterEntityId = JsonUtil.getUuid(args, "masterEntityId", null);
		T initData = (T) JsonUtil.getObject(args, "initData", null, this.getModelClass());

		// The unit comes from the page found by page code, and the local unitId below names that
		// unit.
		PageModel page = PageHome.getDao().getItem(dc, ac.getPageCode());
		UUID unitId = page.getUnitId();
		String unitCode = UnitHome.getDao().getItem(dc, unitId).getCode();
		ListService listService = ListHome.getService();

		UUID listId = ListHome.getDao().getItem(dc, unitId, page.getId()).getId();
		UUID relationId = page.getRelationId();

		// Builds one default row, seeded from "initData" and the master entity, which the client
		// uses as the template for new rows.
		EntityModel entity = this.getService().getDefaultItem(sc, relationId, masterEntityId, initData);

		JSONObject initDataJson = listService.getDataJson(sc, listId, entity);
		FormHome.getService().fillRelationJson(sc, relationId, masterEntityId, initDataJson);

		JSONObject arguments = new JSONObject();
		JsonUtil.put(arguments, "listId", listId);
		JsonUtil.put(arguments, "relationId", relationId);
		JsonUtil.put(arguments, "masterEntityId", masterEntityId);
		// The arguments echoed here are those the client sends back when it loads the list;
		// pageSize -1 is passed as given.
		JsonUtil.put(arguments, "pageSize", -1);

		PageResult result = new PageResult();
		result.putClientValue("pageType", "EditableList");
		result.putClientValue("arguments", arguments);
		result.putClientValue("titleJson", listService.getEditableTitleJson(sc, listId));
		result.putClientValue("initDataJson", initDataJson);
		// The load, save, delete and export methods the client calls are formed from the unit code
		// plus the name of a method of this class.
		result.putClientValue("loadMethod", unitCode + ".getListData");
		result.putClientValue("saveMethod", unitCode + ".save");
		result.putClientValue("deleteMethod", unitCode + ".delete");
		result.putClientValue("exportMethod", unitCode + ".exportList");
		result.putClientValue("checkBeforeSave", DuplicationHome.getDao().isBeforeSaveCheckRequired(dc, unitId));

		return result;
	}

	@Override
	public PageResult prepareView(ActionContext ac) {
		ServiceContext sc = ac.getServiceContext();
		DaoContext dc = ac.getDaoContext();
		JSONObject args = ac.getArguments();

		UUID entityId = JsonUtil.getUuid(args, "entityId");
		// The entity's name is looked up only when the view is not opened from a list.
		boolean isListView = JsonUtil.getBoolean(args, "isListView", false);

		UnitModel unit = UnitHome.getDao().getItem(dc, this.getUnitId());
		UUID pageId = ac.getPage().getId();

		PageResult result = new PageResult();

		result.putClientValue("unitId", unit.getId());
		result.putClientValue("unitCode", unit.getCode());
		result.putClientValue("unitName", unit.getName());
		result.putClientValue("nameField", unit.getNameField());
		result.putClientValue("entityId", entityId);
		result.putClientValue("attachmentUnitCode", QsParameter.getAttachmentUnitCode());

		if (!isListView) { // 不在列表界面查看时，需要传递实体对象的名称
			result.putClientValue("entityName", Registry.getEntityService(this.unitId).getName(sc, entityId));
		}

		// View-item handlers are put as a server-side value rather than sent as client data.
		result.putServerValue("handlers", ViewItemHome.getService().handleViewItems(sc, pageId, this.unitId, entityId));
		
		// Each call records a "View" business log entry for the entity, synchronously here,
		// whereas prepareForm logs on a separate thread.
		BusinessLogHome.getService().log(ac.getServiceContext(), "View", this.unitId, entityId);
		return result;
	}

	@Override
	public PageResult prepareForm(ActionContext ac) {
		ServiceContext scc = ac.getServiceContext();
		ServiceContext scn = scc.notCheckAccess();
		DaoContext dc = ac.getDaoContext();
		JSONObject args = ac.getArguments();

		UUID entityId = JsonUtil.getUuid(args, "entityId", null);
		// A non-null "batchModifyIds" with no "entityId" selects the batch-modify branch below.
		UUID[] batchModifyIds = JsonUtil.getUuidArray(args, "batchModifyIds", false);
		UUID relationId = JsonUtil.getUuid(args, "relationId", null);
		UUID masterUnitId = JsonUtil.getUuid(args, "masterUnitId", null);
		UUID masterEntityId = JsonUtil.getUuid(args, "masterEntityId", null);
		UUID defaultEditId = JsonUtil.getUuid(args, "editId", null);
		UUID workItemId = JsonUtil.getUuid(args, "workItemId", null);
		boolean addToLastOpen = JsonUtil.getBoolean(args, "addToLastOpen", true);
		boolean isCopy = JsonUtil.getBoolean(args, "isCopy", false);
		boolean isConvert = JsonUtil.getBoolean(args, "isConvert", false);

		PageModel page = ac.getPage();
		// A page with a relation edits the master unit in the form and the page's own unit in a
		// slave list.
		boolean isMasterSlave = page.getRelationId() != null;
		// This local unitId shadows the field, so from here on it means the form's unit, which is
		// the master unit on a master-slave page.
		UUID unitId = isMasterSlave ? page.getMasterUnitId() : page.getUnitId();

		UnitModel unit = UnitHome.getDao().getItem(dc, unitId);
		String nameField = unit.getNameField();
		// The form is always taken for the "Computer" platform here; prepareMobileForm asks for
		// the request's platform instead.
		UUID formId = FormHome.getDao().getItem(dc, unitId, page.getId(), "Computer").getId();
		UUID editId = defaultEditId == null ? EditHome.getDao().getEditId(dc, unitId, entityId) : defaultEditId;

		PageResult result = new PageResult();
		String entityName = null;
		JSONObject dataJson;
		// The branches below differ only in how dataJson is built; the title JSON is shared.
		JSONArray titleJson = FormHome.getService().getTitleJson(scc, formId, editId);

		// Copy merges the default item with the full source entity read by "entityId"
		// (SELECT_ALL); entityId is echoed as srcEntityId, and the form carries no entityId so the
		// copy is not tied to the source's id.
		if (isCopy) {
			T initData = (T) JsonUtil.getObject(args, "initData", null, this.getModelClass());
			T defaultEntity = this.getService().getDefaultItem(scn, relationId, masterEntityId, initData);
			T srcEntity = this.getDao().getItem(dc, entityId, FieldHome.SELECT_ALL);
			T entity = EntityUtil.getCopyItem(scc, unitId, srcEntity, defaultEntity);

			dataJson = FormHome.getService().getDataJson(scc, formId, editId, entity);
			FormHome.getService().fillRelationJson(scn, relationId, masterEntityId, dataJson);
			result.putClientValue("isCopy", true);
			result.putClientValue("srcEntityId", entityId);
		} else if (isConvert) {
			UUID srcUnitId = JsonUtil.getUuid(args, "srcUnitId");
			UUID srcEntityId = JsonUtil.getUuid(args, "srcEntityId");
			T initData = (T) JsonUtil.getObject(args, "initData", null, this.getModelClass());
			T defaultEntity = this.getService().getDefaultItem(scn, relationId, masterEntityId, initData);
			Record srcEntity = Registry.getEntityDao(srcUnitId).getItem(dc, srcEntityId, FieldHome.SELECT_ALL);
			T entity = UnitConvertHome.getService().getConvertItem(scc, srcUnitId, unitId, defaultEntity, srcEntity);
			dataJson = FormHome.getService().getDataJson(scc, formId, editId, entity);
		} else if (entityId == null && batchModifyIds == null) {
			T initData = (T) JsonUtil.getObject(args, "initData", null, this.getModelClass());
			T entity = this.getService().getDefaultItem(scn, relationId, masterEntityId, initData);
			dataJson = FormHome.getService().getDataJson(scc, formId, editId, entity);
			FormHome.getService().fillRelationJson(scn, relationId, masterEntityId, dataJson);
		} else if (entityId == null) {
			// 批量修改界面
			dataJson = new JSONObject();
		} else {
			// Editing an existing entity also reports its name, whether the form is editable and,
			// for units that record update info, the last update time.
			dataJson = FormHome.getService().getDataJson(scc, formId, editId, entityId);
			entityName = dataJson.optString(nameField);
			result.putClientValue("entityId", entityId);
			result.putClientValue("editable", FormHome.getService().isEnabled(scc, formId, entityId));
			if (unit.recordUpdateInfo()) {
				// optItem is used, so a missing entity simply leaves out updateTimeMillis.
				T entity = this.getDao().optItem(dc, entityId);
				Date updateTime = entity == null ? null : entity.getDate(unit.getUpdateTimeField());
				if (updateTime != null) {
					result.putClientValue("updateTimeMillis", updateTime.getTime());
				}
			}
		}

		// Marks the result when any form field uses the "HtmlBox" control; the scan stops at the
		// first match.
		for (int i = 0, n = titleJson.length(); i < n; i++) {
			if (titleJson.optJSONObject(i).optString("control").equals("HtmlBox")) {
				result.setHtmlBoxExists(true);
				break;
			}
		}

		JSONObject editJson = new JSONObject();
		JsonUtil.put(editJson, "title", titleJson);
		JsonUtil.put(editJson, "data", dataJson);
		result.putClientValue("editJson", editJson);

		result.putClientValue("pageType", "Edit");
		result.putClientValue("unitId", unit.getId());
		result.putClientValue("unitCode", unit.getCode());
		result.putClientValue("unitName", unit.getName());
		result.putClientValue("nameField", unit.getNameField());
		result.putClientValue("batchModifyIds", batchModifyIds);

		result.putClientValue("relationId", relationId);
		result.putClientValue("masterUnitId", masterUnitId);
		result.putClientValue("masterEntityId", masterEntityId);
		result.putClientValue("editId", editId);

		result.putClientValue("formId", formId);
		result.putClientValue("nameField", nameField);
		result.putClientValue("checkBeforeSave", DuplicationHome.getDao().isBeforeSaveCheckRequired(dc, unitId));
		result.putClientValue("alertOnDiscard", QsParameter.isFormAlertOnDiscard());
		result.putClientValue("topDownRatio", QsParameter.getFormTopDownRatio());
		result.putClientValue("queryAddNext", QsParameter.isFormQueryAddNext());
		result.putClientValue("columnCount", page.getFormColumnCount());

		result.setTitle(unit.getName());

		// Master-slave pages also get the slave list's titles and a default slave row built
		// against entityId as master, which is null for a new master.
		if (isMasterSlave) { // 包含从数据信息
			UUID slaveUnitId = page.getUnitId();
			EntityService<?> slaveSvc = Registry.getEntityService(slaveUnitId);
			UUID slaveRelationId = page.getRelationId();

			EntityModel defaultEntity = slaveSvc.getDefaultItem(scc, slaveRelationId, entityId, null);
			UUID listId = ListHome.getDao().getItem(dc, slaveUnitId, page.getId()).getId();
			JSONObject initDataJson = ListHome.getService().getDataJson(scc, listId, defaultEntity);
			result.putClientValue("slaveUnitId", slaveUnitId);
			result.putClientValue("slaveUnitName", UnitHome.getDao().getItem(dc, slaveUnitId).getName());
			result.putClientValue("slaveRelationId", slaveRelationId);
			result.putClientValue("slaveListTitleJson", ListHome.getService().getEditableTitleJson(scc, listId));
			result.putClientValue("slaveListInitDataJson", initDataJson);

			// On conversion, the source unit's "<code>.Edit" page is checked for its own relation;
			// when it has one, each source slave row is converted into this slave unit, using
			// defaultEntity from the master-level default as the base.
			if (isConvert) {
				UUID srcUnitId = JsonUtil.getUuid(args, "srcUnitId");
				UUID srcEntityId = JsonUtil.getUuid(args, "srcEntityId");
				UnitModel srcUnit = UnitHome.getDao().getItem(dc, srcUnitId);
				PageModel srcPage = PageHome.getDao().optItem(dc, srcUnit.getCode() + ".Edit");
				UUID srcRelationId = srcPage == null ? null : srcPage.getRelationId();
				if (srcRelationId != null) {
					UUID srcSlaveUnitId = srcPage.getUnitId();
					UUID srcListId = ListHome.getDao().getItem(dc, srcPage.getUnitId(), srcPage.getId()).getId();
					String[] select = FieldHome.SELECT_ALL;
					ParamSql where = RelationHome.getService().getSqlWhere(scc, srcRelationId, srcEntityId);
					String[] order = ListHome.getDao().getSqlOrder(dc, srcListId);
					Object[] whereArgs = where.getParameterArray();

					EntityService<?> srcSlaveSvc = Registry.getEntityService(srcSlaveUnitId);
					// Source slave rows are read with every column and ordered like the source
					// list.
					Iterable<? extends Record> ds = srcSlaveSvc.getItems(scc, select, where.getSql(), order, whereArgs);
					List<Record> list = new ArrayList<Record>();
					for (Record r : ds) {
						list.add(UnitConvertHome.getService().getConvertItem(scc, srcSlaveUnitId, slaveUnitId,
								defaultEntity, r));
					}
					JSONArray data = ListHome.getService().getDataJson(scc, listId, list);
					result.putClientValue("slaveListDataJson", data);
				}
			}

			// An existing master's slave rows are read through the relation's where clause with
			// the slave list's columns and order.
			if (entityId != null) {
				String[] select = ListHome.getDao().getSqlSelect(dc, listId, ac.getUserId());
				ParamSql where = RelationHome.getService().getSqlWhere(scc, slaveRelationId, entityId);
				String[] order = ListHome.getDao().getSqlOrder(dc, listId);
				Object[] whereArgs = where.getParameterArray();
				Iterable<? extends Record> ds = slaveSvc.getItems(scc, select, where.getSql(), order, whereArgs);

				// When copying, each slave row is rebuilt with getCopyItem against the default of
				// the slave unit, and the copies replace the loaded rows.
				if (isCopy) {
					List<Record> list = new ArrayList<Record>();
					Record defaultSlaveEntity = slaveSvc.getDefaultItem(scn);
					for (Record r : ds) {
						list.add(EntityUtil.getCopyItem(scc, slaveUnitId, r, defaultSlaveEntity));
					}
					ds = list;
				}

				JSONArray data = ListHome.getService().getDataJson(scc, listId, ds);
				result.putClientValue("slaveListDataJson", data);
			}
		}

		// Workflow data is added unless "showWorkflow" is false.
		if (JsonUtil.getBoolean(args, "showWorkflow", true)) {
			WorkItemModel workItem = workItemId == null ? null : WorkItemHome.getDao().getItem(dc, workItemId);
			WfProcessModel process = workItem == null ? null
					: WfProcessHome.getDao().getItem(dc, workItem.getProcessId());

			// Cleared only when an administrator borrows another user's to-do item, so that node's
			// page-load handler is not attached.
			boolean addPageLoadHandler = true;
			// 对于配置了工作流并且未指定工作项ID的实体对象，
			// 应用当前正在运行的流程实例待办工作项，如果没有查看流程实例中的内容。
			if (workItem == null && entityId != null && unit.supportWorkflow()) {
				// Picks the first running process; if none is running, the first process listed is
				// kept. For processes [Finished A, Running B] it picks B; for [Finished A,
				// Finished C] it keeps A.
				for (WfProcessModel pm : WfProcessHome.getDao().getEntityProcesses(dc, unitId, entityId)) {
					// 优先取正在运行的流程实例
					if (pm.getStatus().equals("Running")) {
						process = pm;
						break;
					} else if (process == null) {
						process = pm;
					}
				}
				if (process != null && process.getStatus().equals("Running")) {
					// Only a running process can supply a to-do item; the current user's own item
					// is tried first.
					workItem = WorkItemHome.getDao().getTodoItem(dc, process.getId(), ac.getUserId());
					if (workItem == null && ac.getUserId().equals(UserHome.ADMINISTRATOR)) {
						// 系统管理员没有自己的待办工作项时，取该流程的待办工作项
						workItem = WorkItemHome.getDao().getTodoItem(dc, process.getId());
						addPageLoadHandler = false;
					}
				}
			}
			boolean isSubmit = JsonUtil.getBoolean(args, "isSubmit", false);

			// process is non-null here because a work item comes either from "workItemId", whose
			// process is loaded, or from a running process found above.
			if (workItem != null) {
				WfNodeModel node = WfNodeHome.getDao().getItem(dc, workItem.getNodeId());
				JSONObject workflow = new JSONObject();
				String status = workItem.getStatus();
				JsonUtil.put(workflow, "processId", process.getId());
				JsonUtil.put(workflow, "activityId", workItem.getActivityId());
				JsonUtil.put(workflow, "workItemId", workItem.getId());
				JsonUtil.put(workflow, "nodeCode", node.getCode());
				JsonUtil.put(workflow, "nodeName", node.getName());
				// Only a work item in status "Drawn" can be handled from this form.
				JsonUtil.put(workflow, "handleable", status.equals("Drawn"));
				JsonUtil.put(workflow, "listJson", WfProcessHome.getService().getHistoryListJson(scc, process.getId(), true));
				// True only when the work item id was passed in explicitly.
				JsonUtil.put(workflow, "closeDialogAfterFinish", workItemId != null);
				result.putClientValue("workflow", workflow);

				// A "result" button code makes the result report whether that button needs a
				// comment.
				String code = JsonUtil.getString(args, "result", null);
				if (code != null) {
					WfButtonModel button = WfButtonHome.getDao().getItem(dc, node.getId(), code);
					result.putClientValue("isCommentRequired", button.isCommentRequired());
				}
				// The workflow tool bar is sent only for non-submit requests, and the node's
				// page-load handler only when the item is "Drawn" and was not borrowed by an
				// administrator.
				if (!isSubmit) {
					// 非提交请求时输出流程工具栏
					JSONArray toolBarJson = WorkItemHome.getService().getToolBarJson(scc, status, node.getId());
					result.putServerValue("leftToolBarJson", toolBarJson);
					if (addPageLoadHandler && status.equals("Drawn")) {
						result.addLoadHandlers(node.getPageLoadHandler());
					}
				}
			} else if (unit.supportWorkflow() && entityId != null && !isSubmit) {
				// 没有待办工作项时也输出流程按钮
				JSONArray toolBarJson = WorkItemHome.getService().getToolBarJson(scc, null, null);
				// Units with workflow still get the tool bar for an existing entity when there is
				// no to-do item, plus the process history if any process was found.
				result.putServerValue("leftToolBarJson", toolBarJson);
				if (process != null) {
					JSONObject workflow = new JSONObject();
					JsonUtil.put(workflow, "tabTitle", TextResourceHome.getText("Wf.WorkItem.EditTabTitle"));
					JsonUtil.put(workflow, "listJson", WfProcessHome.getService().getHistoryListJson(scc, process.getId(), true));
					JsonUtil.put(workflow, "processId", process.getId());
					result.putClientValue("workflow", workflow);
				}
			}
		}

		// Adds the opened entity to the unit's virtual last-open collection, except for copies or
		// when "addToLastOpen" is false.
		if (entityId != null && !isCopy && addToLastOpen && unit.supportCollection()) {
			// entityNames, schemaId and entityIds are built as final locals for the Runnable to
			// use; entityName is null in the convert branch.
			final String[] entityNames = { entityName };
			final UUID schemaId = QuerySchemaHome.VIRTUAL_LAST_OPEN;
			final UUID[] entityIds = { entityId };
			// Runs on a new thread and the response does not wait for it; errors inside it do not
			// reach the caller.
			new Thread(new Runnable() {
				@Override
				public void run() {
					// The new thread has its own thread-local context, so the access-free context
					// is installed before the service call.
					ServiceContext.setThreadInstance(scn);
					QuerySchemaHome.getService().addToCollection(scn, unitId, schemaId, entityIds, entityNames);
				}
			}).start();
		}

		// 记录浏览日志
		if (entityId != null) {
			// The view log is written on another thread for any non-null entityId, copies
			// included, using the access-free context.
			new Thread(new Runnable() {
				@Override
				public void run() {
					ServiceContext.setThreadInstance(scn);
					BusinessLogHome.getService().log(scn, "View", unitId, entityId);
				}
			}).start();
		}
		return result;
	}

	/**
	 * Mobile counterpart of prepareForm: the form and edit come from the page's own unit for the
	 * request's platform, and there is no master-slave list, copy of slave rows or conversion.
	 */
	@Override
	public DataResult prepareMobileForm(ActionContext ac) {
		ServiceContext scc = ac.getServiceContext();
		ServiceContext scn = scc.notCheckAccess();
		DaoContext dc = ac.getDaoContext();
		JSONObject args = ac.getArguments();

		String platform = ac.getPlatform();

		UUID entityId = JsonUtil.getUuid(args, "entityId", null);
		UUID relationId = JsonUtil.getUuid(args, "relationId", null);
		UUID masterUnitId = JsonUtil.getUuid(args, "masterUnitId", null);
		UUID masterEntityId = JsonUtil.getUuid(args, "masterEntityId", null);
		UUID workItemId = JsonUtil.getUuid(args, "workItemId", null);
		UUID defaultEditId = JsonUtil.getUuid(args, "editId", null);
		boolean isCopy = JsonUtil.getBoolean(args, "isCopy", false);

		PageModel page = ac.getPage();
		// The local unitId is the page's unit, not the field.
		UUID unitId = page.getUnitId();

		UnitModel unit = UnitHome.getDao().getItem(dc, unitId);
		String nameField = unit.getNameField();
		UUID pageId = page.getId();
		UUID formId = FormHome.getDao().getItem(dc, unitId, pageId, platform).getId();
		// An explicit "editId" wins; otherwise it is resolved from the unit and the entity, which
		// may be null.
		UUID editId = defaultEditId == null ? EditHome.getDao().getEditId(dc, unitId, entityId) : defaultEditId;

		DataResult result = new DataResult();
		String entityName = null;

		result.put("unitId", unit.getId());
		result.put("unitCode", unit.getCode());
		result.put("unitName", unit.getName());
		result.put("entityId", entityId);
		result.put("relationId", relationId);
		result.put("masterUnitId", masterUnitId);
		result.put("masterEntityId", masterEntityId);
		result.put("editId", editId);

		// Always includes the tree of slave pages for the edit, even when entityId is null.
		result.put("slavePages", EditHome.getService().getSlavePageTreeJson(scc, unitId, editId, entityId, true));
		// An existing entity loads form JSON by id; a copy keeps the values but removes the key
		// field from "data".
		if (entityId != null) {
			JSONObject formJson = FormHome.getService().getJson(scc, formId, editId, entityId);
			entityName = JsonUtil.getJsonObject(formJson, "data").optString(nameField);
			if (isCopy) {
				formJson.optJSONObject("data").remove(unit.getKeyField());
			} else {
				// Unlike prepareForm, the update time is read with getItem and without checking
				// whether the unit records update info.
				Date updateTime = this.getDao().getItem(dc, entityId).getDate(unit.getUpdateTimeField());
				if (updateTime != null) {
					result.put("updateTimeMillis", updateTime.getTime());
				}
			}
			result.put("formJson", formJson);
		} else {
			// New records are built from defaults and relation fields are written into the "data"
			// object of the form JSON.
			T initData = (T) JsonUtil.getObject(args, "initData", null, this.getModelClass());
			T entity = this.getService().getDefaultItem(scn, relationId, masterEntityId, initData);
			JSONObject json = FormHome.getService().getJson(scc, formId, editId, entity);
			FormHome.getService().fillRelationJson(scn, relationId, masterEntityId, json.optJSONObject("data"));
			result.put("formJson", json);
		}

		// The same process and to-do selection as prepareForm, except that a borrowed
		// administrator item still gets full treatment because there is no page-load handler here.
		if (JsonUtil.getBoolean(args, "showWorkflow", true)) {
			WorkItemModel workItem = workItemId == null ? null : WorkItemHome.getDao().getItem(dc, workItemId);
			WfProcessModel process = workItem == null ? null
					: WfProcessHome.getDao().getItem(dc, workItem.getProcessId());

			// 对于配置了工作流并且未指定工作项ID的实体对象，
			// 应用当前正在运行的流程实例待办工作项，如果没有查看流程实例中的内容。
			if (workItem == null && entityId != null && unit.supportWorkflow()) {
				for (WfProcessModel pm : WfProcessHome.getDao().getEntityProcesses(dc, unitId, entityId)) {
					// 优先取正在运行的流程实例
					if (pm.getStatus().equals("Running")) {
						process = pm;
						break;
					} else if (process == null) {
						process = pm;
					}
				}
				if (process != null && process.getStatus().equals("Running")) {
					workItem = WorkItemHome.getDao().getTodoItem(dc, process.getId(), ac.getUserId());
					if (workItem == null && ac.getUserId().equals(UserHome.ADMINISTRATOR)) {
						// 系统管理员没有自己的待办工作项时，取该流程的待办工作项
						workItem = WorkItemHome.getDao().getTodoItem(dc, process.getId());
					}
				}
			}
			boolean isSubmit = JsonUtil.getBoolean(args, "isSubmit", false);

			if (workItem != null) {
				WfNodeModel node = WfNodeHome.getDao().getItem(dc, workItem.getNodeId());
				JSONObject workflow = new JSONObject();
				String status = workItem.getStatus();
				JsonUtil.put(workflow, "processId", process.getId());
				JsonUtil.put(workflow, "workItemId", workItem.getId());
				JsonUtil.put(workflow, "nodeName", node.getName());
				JsonUtil.put(workflow, "handleable", status.equals("Drawn"));
				// True only when "workItemId" was passed in explicitly.
				JsonUtil.put(workflow, "closePageAfterFinish", workItemId != null);
				// Mobile buttons are embedded in the workflow object and left out for submit
				// requests.
				if (!isSubmit) {
					JSONArray buttons = WorkItemHome.getService().getMobileButtonsJson(scc, status, node.getId());
					JsonUtil.put(workflow, "buttons", buttons);
				}

				String code = JsonUtil.getString(args, "result", null);
				if (code != null) {
					WfButtonModel button = WfButtonHome.getDao().getItem(dc, node.getId(), code);
					JsonUtil.put(workflow, "isCommentRequired", button.isCommentRequired());
				}
				result.put("workflow", workflow);
			} else if (unit.supportWorkflow() && entityId != null && !isSubmit) {
				// 没有待办工作项时也输出流程按钮
				JSONObject workflow = new JSONObject();
				// Without a to-do item an existing workflow entity still gets default buttons,
				// plus the process id when one was found.
				JSONArray buttons = WorkItemHome.getService().getMobileButtonsJson(scc, null, null);
				JsonUtil.put(workflow, "buttons", buttons);
				if (process != null) {
					JsonUtil.put(workflow, "processId", process.getId());
				}
				result.put("workflow", workflow);
			}
		}
		// Added to the last-open collection synchronously and for copies too, unlike prepareForm.
		if (entityId != null && unit.supportCollection()) {
			UUID schemaId = QuerySchemaHome.VIRTUAL_LAST_OPEN;
			UUID[] entityIds = { entityId };
			String[] entityNames = { entityName };
			QuerySchemaHome.getService().addToCollection(scn, unitId, schemaId, entityIds, entityNames);
		}
		return result;
	}

	/**
	 * Sort page setup: the data to order and the method name the client saves the new order with.
	 */
	@Override
	public PageResult prepareSort(ActionContext ac) {
		DaoContext dc = ac.getDaoContext();
		UnitModel unit = UnitHome.getDao().getItem(dc, this.unitId);
		PageResult result = new PageResult();
		result.putClientValue("pageType", "Sort");
		result.putClientValue("saveMethod", unit.getCode() + ".saveIndex");
		result.putClientValue("data", getSorterData(ac));
		return result;
	}

	/**
	 * 排序操作使用的DataSet对象。
	 * 
	 * @param ac Action上下文对象。
	 * @return DataSet对象。
	 */
	protected DataSet<T> getSorterDataSet(ActionContext ac) {
		ServiceContext sc = ac.getServiceContext();
		DaoContext dc = ac.getDaoContext();
		JSONObject args = ac.getArguments();

		UUID relationId = JsonUtil.getUuid(args, "relationId", null);
		UUID masterEntityId = JsonUtil.getUuid(args, "masterEntityId", null);

		UnitModel unit = UnitHome.getDao().getItem(dc, this.unitId);
		ParamSql ps;
		// With a relation but no master entity the rows are limited to those whose parent field is
		// null; otherwise the list where hook decides.
		if (relationId != null && masterEntityId == null) {
			ps = new ParamSql(unit.getParentField() + " is null");
		} else {
			ps = this.getListWhere(ac);
		}

		String[] select;
		String[] order;
		// Tree units list only rows with level above 0, ordered by the tree serial field; flat
		// units are ordered by the index field.
		if (unit.isTreeStructure()) {
			select = new String[] { unit.getKeyField(), unit.getNameField(), unit.getTreeLevelField() };
			ps = SqlUtil.join(ps, new ParamSql(unit.getTreeLevelField() + " > 0"));
			order = new String[] { unit.getTreeSerialField() };
		} else {
			select = new String[] { unit.getKeyField(), unit.getNameField() };
			order = new String[] { unit.getIndexField() };
		}
		// Runs with sc as passed, without the slave-page access handling of getListDataSet.
		return this.getService().getItems(sc, select, ps.getSql(), order, ps.getParameterArray());
	}

	/**
	 * 排序操作使用的数据。
	 * 
	 * @param ac Action上下文对象。
	 * @return JSON数组。
	 */
	protected JSONArray getSorterData(ActionContext ac) {
		DaoContext dc = ac.getDaoContext();
		DataSet<T> ds = this.getSorterDataSet(ac);
		UnitModel unit = UnitHome.getDao().getItem(dc, this.unitId);

		String keyField = unit.getKeyField();
		String nameField = unit.getNameField();
		// The level field is passed only for tree units and is null otherwise.
		String levelField = unit.isTreeStructure() ? unit.getTreeLevelField() : null;
		return Sorter.getJson(ds, keyField, nameField, levelField);
	}

	/**
	 * Sort-and-edit page setup: sorter rows, an empty form, and the method names the client uses
	 * to save the order and reload form data or sorter rows.
	 */
	@Override
	public PageResult prepareSortAndEdit(ActionContext ac) {
		ServiceContext sc = ac.getServiceContext();
		DaoContext dc = ac.getDaoContext();
		JSONObject args = ac.getArguments();

		UUID masterEntityId = JsonUtil.getUuid(args, "masterEntityId", null);
		UUID relationId = JsonUtil.getUuid(args, "relationId", null);

		UnitModel unit = UnitHome.getDao().getItem(dc, this.getUnitId());
		UUID pageId = ac.getPage().getId();
		// unitId here is the field, since this method declares no local of that name; the form is
		// taken for the "Computer" platform.
		UUID formId = FormHome.getDao().getItem(dc, unitId, pageId, "Computer").getId();

		String unitCode = unit.getCode();

		PageResult result = new PageResult();
		result.putClientValue("pageType", "SortAndEdit");
		result.putClientValue("sorterJson", this.getSorterData(ac));
		// The initial form JSON is built with no edit id and no entity.
		result.putClientValue("editJson", FormHome.getService().getJson(sc, formId, null, (UUID) null));
		result.putClientValue("unitId", unit.getId());
		result.putClientValue("unitCode", unitCode);
		result.putClientValue("saveIndexMethod", unitCode + ".saveIndex");
		result.putClientValue("getFormJsonMethod", unitCode + ".getFormData");
		result.putClientValue("getSorterJsonMethod", unitCode + ".getSorterJson");

		// Echoes the master entity and relation back to the client in "postArgs".
		JSONObject postArgs = new JSONObject();
		JsonUtil.put(postArgs, "masterEntityId", masterEntityId);
		JsonUtil.put(postArgs, "relationId", relationId);
		result.putClientValue("postArgs", postArgs);

		return result;
	}

	/**
	 * Returns the same sorter rows as prepareSort under "sorterJson", so a sort-and-edit page can
	 * reload them after changes.
	 */
	@Override
	public DataResult getSorterJson(ActionContext ac) {
		DataResult result = new DataResult();
		result.put("sorterJson", this.getSorterData(ac));
		return result;
	}
}
