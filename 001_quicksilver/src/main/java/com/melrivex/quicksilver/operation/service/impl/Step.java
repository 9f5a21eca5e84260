/*
 * Runs one configured operation step against an entity. The step's type string picks a single
 * branch. Validation branches do privilege checks, SQL existence checks, a reflectively loaded
 * StepValidator, or an expression evaluated in the PlaceHolderContext. Execution branches run SQL
 * text or a SQL file, call a reflectively loaded StepExecutor, save the form or JSON into the
 * entity, act on workflow processes and activities, fire entity events or send notices. SQL text
 * is split into statements, each wrapped in a SqlPair for its data source and turned into
 * parameterized SQL by PlaceHolderUtil before the misc DAO runs it. A failed validation ends in a
 * PlainBusinessException with the step's message; otherwise the entity id is returned.
 */
package com.melrivex.quicksilver.operation.service.impl;

import com.melrivex.common.advanced.db.dataset.Record;
import com.melrivex.common.basic.exception.BusinessException;
import com.melrivex.common.basic.exception.PlainBusinessException;
import com.melrivex.common.basic.exception.SystemException;
import com.melrivex.common.basic.type.ParamSql;
import com.melrivex.common.basic.util.FileUtil;
import com.melrivex.common.basic.util.JsonUtil;
import com.melrivex.common.basic.util.ReflectUtil;
import com.melrivex.common.basic.util.SqlUtil;
import com.melrivex.common.basic.util.StringUtil;
import com.melrivex.quicksilver.application.Configuration;
import com.melrivex.quicksilver.base.dao.EntityDao;
import com.melrivex.quicksilver.base.model.EntityModel;
import com.melrivex.quicksilver.base.service.EntityService;
import com.melrivex.quicksilver.base.type.DaoContext;
import com.melrivex.quicksilver.base.type.ServiceContext;
import com.melrivex.quicksilver.message.NoticeHome;
import com.melrivex.quicksilver.misc.MiscHome;
import com.melrivex.quicksilver.operation.OperationStepHome;
import com.melrivex.quicksilver.operation.model.OperationStepModel;
import com.melrivex.quicksilver.operation.type.StepExecutor;
import com.melrivex.quicksilver.operation.type.StepValidator;
import com.melrivex.quicksilver.privilege.Privilege;
import com.melrivex.quicksilver.registry.Registry;
import com.melrivex.quicksilver.unit.UnitHome;
import com.melrivex.quicksilver.unit.util.PlaceHolderContext;
import com.melrivex.quicksilver.unit.util.PlaceHolderUtil;
import com.melrivex.quicksilver.user.UserHome;
import com.melrivex.quicksilver.util.SqlPair;
import com.melrivex.quicksilver.wfinstance.WfActivityHome;
import com.melrivex.quicksilver.wfinstance.WfProcessHome;
import com.melrivex.quicksilver.wfinstance.model.WfProcessModel;

import java.io.File;
import java.lang.reflect.Constructor;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Step {

	private static final Logger logger = LoggerFactory.getLogger(Step.class);

	/**
	 * Dispatches on step.getType(), which must be non-null because equals is called on it; a type
	 * matching no branch does nothing and returns entityId unchanged. Callers should keep the
	 * returned id, because a form save with a null entityId creates the entity and returns the new
	 * id.
	 */
	public static UUID execute(ServiceContext sc, OperationStepModel step, UUID unitId, UUID entityId, Record form,
			PlaceHolderContext context) {
		DaoContext dc = sc.getDaoContext();
		String type = step.getType();
		String content = step.getContent();
		// Stays true unless a Validation-Sql, Validation-JavaClass or Validation-Expression branch
		// reports failure; the check after the dispatch turns false into an exception.
		boolean success = true;

		if (type.equals(OperationStepHome.TYPE_VALIDATION_PRIVILEGE_TYPE)) {
			Privilege.checkEntityPrivilege(sc, unitId, step.getPrivilegeTypeId(), entityId);
		} else if (type.equals(OperationStepHome.TYPE_VALIDATION_PRIVILEGE)) {
			Privilege.checkEntityPrivilege(sc, step.getPrivilegeId(), entityId);
		} else if (type.equals("Validation-Sql")) {
			// every statement must return at least one row
			for (String sql : SqlUtil.splitStatements(content)) {
				SqlPair pair = new SqlPair(sql);
				ParamSql ps = PlaceHolderUtil.replaceForSql(pair.getSql(), context);
				// The first statement that finds no row fails the step, and the break skips the
				// remaining statements.
				if (!MiscHome.getDao().exists(dc, pair.getDataSource(), ps.getSql(), ps.getParameterArray())) {
					success = false;
					break;
				}
			}
		} else if (type.equals("Validation-JavaClass")) {
			// content holds a fully qualified class name; the new instance must implement
			// StepValidator or the cast fails.
			StepValidator validator = (StepValidator) ReflectUtil.newInstance(content);
			success = validator.validate(sc, entityId, form);
		} else if (type.equals("Validation-Expression")) {
			Object result = context.eval(content);
			try {
				// A non-Boolean result fails the cast and a null result fails on unboxing; both
				// land in the catch and are reported with the expression and its result.
				success = (Boolean) result;
			} catch (Exception e) {
				String code = "Qs.Operation.InvalidValidationExpressionResult";
				throw new SystemException(code, e, content, result);
			}
		} else if (type.equals("Execution-Sql")) {
			// Statements run in order with no result check, so success stays true here.
			for (String sql : SqlUtil.splitStatements(content)) {
				SqlPair pair = new SqlPair(sql);
				ParamSql ps = PlaceHolderUtil.replaceForSql(pair.getSql(), context);
				MiscHome.getDao().execute(dc, pair.getDataSource(), ps.getSql(), ps.getParameterArray());
			}
		} else if (type.equals("Execution-SqlFile")) {
			// content is a path relative to the configured SQL directory; for example "init.sql"
			// becomes the SQL directory followed by the platform separator and init.sql.
			String filePath = Configuration.getSqlDirectory() + File.separator + content;
			String text = FileUtil.readTextFile(filePath);
			for (String sql : SqlUtil.splitStatements(text)) {
				SqlPair pair = new SqlPair(sql);
				ParamSql ps = PlaceHolderUtil.replaceForSql(pair.getSql(), context);
				MiscHome.getDao().execute(dc, pair.getDataSource(), ps.getSql(), ps.getParameterArray());
			}
		} else if (type.equals("Execution-JavaClass")) {
			// content is a class name, optionally followed by a JSON object of arguments
			String className = content.replaceAll("(\\s|,|\\{).*", "");
			// className is content cut at its first whitespace, comma or '{'; the rest, minus
			// leading whitespace and commas, is the argument text. For com.x.Exec, {"n":1} this
			// gives className com.x.Exec and args {"n":1}; a bare class name leaves argsText empty
			// and args null.
			String argsText = content.substring(className.length()).replaceAll("^(\\s|,)*", "");
			JSONObject args = StringUtil.isEmpty(argsText) ? null : (JSONObject) JsonUtil.parse(argsText);
			StepExecutor exec = (StepExecutor) ReflectUtil.newInstance(className);
			exec.execute(sc, context, entityId, form, args);
		} else if (type.equals("Execution-SaveForm")) {
			// With no form this step does nothing; otherwise the model is built through the model
			// class's constructor that takes a Record.
			if (form != null) {
				EntityService service = Registry.getEntityService(unitId);
				Class<? extends EntityModel> modelClass = service.getModelClass();
				Constructor<? extends EntityModel> constructor = ReflectUtil.getConstructor(modelClass, Record.class);
				EntityModel model = (EntityModel) ReflectUtil.newInstance(constructor, form);

				// A null entityId means a new entity: create returns its id, which becomes this
				// method's return value.
				if (entityId == null) {
					entityId = service.create(sc, model);
				} else {
					service.update(sc, entityId, model);
				}
			}
		} else if (type.equals("Execution-SaveJson")) {
			// Unlike the form save, this goes straight to the unit's DAO with the DaoContext and
			// only updates, building the model from the JSON content through a JSONObject
			// constructor.
			JSONObject json = (JSONObject) JsonUtil.parse(content);
			EntityDao dao = Registry.getEntityDao(unitId);
			Class<? extends EntityModel> modelClass = dao.getModelClass();
			Constructor<? extends EntityModel> constructor = ReflectUtil.getConstructor(modelClass, JSONObject.class);
			EntityModel model = (EntityModel) ReflectUtil.newInstance(constructor, json);
			dao.update(dc, entityId, model);
		} else if (type.equals("Execution-CreateProcess")) {
			UUID workflowId = step.getWorkflowId();
			UUID processId = WfProcessHome.getService().create(sc, workflowId, entityId);
			// Optional JSON content is stored as relevant data before start is called, so the data
			// is in place when the process begins.
			if (!StringUtil.isEmpty(content)) {
				JSONObject json = (JSONObject) JsonUtil.parse(content);
				WfProcessHome.getService().setRelevantData(sc, processId, json);
			}
			WfProcessHome.getService().start(sc, processId);
		} else if (type.equals("Execution-TerminateProcess")) {
			WfProcessHome.getService().terminate(sc.notCheckAccess(), unitId, entityId);
		} else if (type.equals("Execution-FinishActivity")) {
			UUID workflowId = step.getWorkflowId();
			WfProcessModel process = WfProcessHome.getDao().getRunningEntityProcess(dc, unitId, entityId, workflowId);
			// The running process is found by unit, entity and workflow; if there is no such
			// process, or no running activity with the step's activity code, the step stops with a
			// BusinessException.
			if (process == null) {
				throw new BusinessException("Wf.Process.RunningEntityProcessNotExist");
			}
			UUID processId = process.getId();
			String activityCode = step.getActivityCode();
			UUID activityId = WfActivityHome.getDao().getRunningActivityId(dc, processId, activityCode);
			if (activityId == null) {
				throw new BusinessException("Wf.Activity.RunningActivityNotExist", activityCode);
			}
			if (!StringUtil.isEmpty(content)) {
				JSONObject json = (JSONObject) JsonUtil.parse(content);
				WfProcessHome.getService().setRelevantData(sc, processId, json);
			}
			// Stores the step's activity result under the activity code plus "Result", e.g. code
			// Approve gives key ApproveResult, before the activity is finished.
			WfProcessHome.getService().setRelevantData(sc, processId, activityCode + "Result",
					step.getActivityResult());
			WfActivityHome.getService().finish(sc, activityId);
		} else if (type.equals("Execution-FireEvent")) {
			// content is a JSON object: entityEventCode names the event, optional unitCode selects
			// another unit by code instead of the current one, and optional sql selects the target
			// entity ids.
			JSONObject json = (JSONObject) JsonUtil.parse(step.getContent());
			String entityEventCode = JsonUtil.getString(json, "entityEventCode");
			String unitCode = JsonUtil.getString(json, "unitCode", null);
			String sql = JsonUtil.getString(json, "sql", null);

			UUID entityUnitId = (unitCode == null ? unitId : UnitHome.getDao().getItem(dc, unitCode).getId());
			// Without sql only the current entity is confirmed; with sql each UUID the query
			// returns is confirmed in turn.
			if (StringUtil.isEmpty(sql)) {
				Registry.getEntityService(entityUnitId).confirm(sc, entityEventCode, entityId, null, false);
			} else {
				SqlPair pair = new SqlPair(sql);
				ParamSql ps = PlaceHolderUtil.replaceForSql(pair.getSql(), context);
				for (UUID id : MiscHome.getDao().getUuidList(dc, pair.getDataSource(), ps.getSql(),
						ps.getParameterArray())) {
					Registry.getEntityService(entityUnitId).confirm(sc, entityEventCode, id, null, false);
				}
			}
		} else if (type.equals("Execution-SendNotice")) {
			// Recipients are a JSON array that the user service resolves to user ids using the
			// placeholder context, unit and entity.
			JSONArray recipients = (JSONArray) JsonUtil.parse(step.getNoticeRecipients());
			UUID[] userIds = UserHome.getService().getPickedUserIds(sc, context, recipients, unitId, entityId, null);
			logger.debug("step - send notice: id={}, userIds=[{}]", step.getNoticeId(), StringUtil.join(userIds));
			NoticeHome.getService().sendNotice(sc, userIds, step.getNoticeId(), context);
		}

		// Reached after any branch that did not throw; only the three validation branches above
		// can have cleared success.
		if (!success) {
			throw new PlainBusinessException(step.getMessage());
		}

		return entityId;
	}
}
