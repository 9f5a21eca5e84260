/*
 * Stores and reads form layouts: which fields a form shows, in which field group and at which
 * index (TsFormField, TsFieldGroup), and which form is the default for a unit on a platform. Form
 * lookups try an exact page match first, then walk QsPlatform.getCandidatePlatforms in order,
 * counting a null FPlatform as "Computer". getDataFields, getTitleFields and getSqlSelect all rest
 * on the private getFields, which builds one query joining fields, the form's field list and, by
 * group mode, one or two group levels, filtered by the user's roles and an edit's field list.
 * Several reads carry @CacheResult keys in the "qs_form" region; the write methods here touch no
 * cache themselves.
 */
package com.melrivex.quicksilver.layout.dao.impl;

import com.melrivex.common.advanced.cache.annotation.CacheResult;
import com.melrivex.common.advanced.db.Executor;
import com.melrivex.common.basic.exception.SystemException;
import com.melrivex.common.basic.util.ListUtil;
import com.melrivex.common.basic.util.StringUtil;
import com.melrivex.quicksilver.base.dao.impl.EntityDaoImpl;
import com.melrivex.quicksilver.base.type.DaoContext;
import com.melrivex.quicksilver.constant.QsPlatform;
import com.melrivex.quicksilver.layout.EditHome;
import com.melrivex.quicksilver.layout.FieldGroupHome;
import com.melrivex.quicksilver.layout.FormHome;
import com.melrivex.quicksilver.layout.dao.FormDao;
import com.melrivex.quicksilver.layout.model.EditModel;
import com.melrivex.quicksilver.layout.model.FormFieldModel;
import com.melrivex.quicksilver.layout.model.FormModel;
import com.melrivex.quicksilver.unit.FieldHome;
import com.melrivex.quicksilver.unit.UnitHome;
import com.melrivex.quicksilver.unit.model.FieldModel;
import com.melrivex.quicksilver.unit.model.UnitModel;
import com.melrivex.quicksilver.user.UserHome;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class FormDaoImpl extends EntityDaoImpl<FormModel> implements FormDao {
	public FormDaoImpl() {
		super(FormHome.UNIT_ID, FormModel.class);
	}

	@Override
	public void deleteGroupAndFields(DaoContext dc, UUID formId) {
		Executor exec = getExecutor();

		String sql = "delete from TsFieldGroup where FFormId=?";
		exec.execute(sql, formId);

		sql = "delete from TsFormField where FFormId=?";
		exec.execute(sql, formId);
	}

	@Override
	public void addFieldName(DaoContext dc, UUID formId, String fieldName) {
		Executor exec = getExecutor();

		// Adding a name the form already lists does nothing, so one name appears at most once per
		// form through this method.
		String sql = "select 1 from TsFormField where FFormId = ? and FFieldName = ?";
		if (exec.exists(sql, formId, fieldName))
			return;

		// The left outer join keeps a row for the form even when it has no groups, giving a null
		// G.FId; ordering by FTreeSerial puts the group earliest in tree order first, and that
		// group receives the new field.
		sql = " select G.FId from TsForm F left outer join TsFieldGroup G on G.FFormId = F.FId"
				+ " where F.FId = ? order by G.FTreeSerial";
		UUID fieldGroupId = exec.getUuid(sql, formId);

		int index;
		// With no group the new index continues across the whole form; otherwise it continues
		// inside the chosen group. Example: the first group's highest FIndex is 4, so the field is
		// inserted at index 5, the end of that group.
		if (fieldGroupId == null) {
			sql = "select max(FIndex) from TsFormField where FFormId = ?";
			index = exec.getInt(sql, formId) + 1;
		} else {
			sql = "select max(FIndex) from TsFormField where FFieldGroupId = ?";
			index = exec.getInt(sql, fieldGroupId) + 1;
		}
		sql = "insert into TsFormField (FFormId, FFieldGroupId, FFieldName, FIndex)" + " values (?, ?, ?, ?)";
		exec.execute(sql, formId, fieldGroupId, fieldName, index);
	}

	@Override
	public void deleteFieldName(DaoContext dc, UUID formId, String fieldName) {
		String sql = "delete from TsFormField where FFormId = ? and FFieldName = ?";
		// Remaining rows keep their FIndex values, so removing a name can leave a gap in the
		// sequence.
		getExecutor().update(sql, formId, fieldName);
	}

	@Override
	public void setFieldNames(DaoContext dc, UUID formId, UUID groupId, String[] fieldNames) {
		// Rows are appended without clearing the group first; indexes are 1-based in array order,
		// e.g. {"a","b"} gives a=1, b=2.
		String sql = "insert into TsFormField set FFormId=?, FFieldGroupId=?, FFieldName=?, FIndex=?";
		Object[][] args = new Object[fieldNames.length][];
		for (int i = 0; i < fieldNames.length; i++) {
			args[i] = new Object[] { formId, groupId, fieldNames[i], i + 1 };
		}
		getExecutor().executeBatch(sql, args);
	}

	@Override
	public List<FormFieldModel> getFormFields(DaoContext dc, UUID formId) {
		// FIndex ordering is applied across the whole form, not within each group.
		String sql = "select * from TsFormField where FFormId = ? order by FIndex";
		return getExecutor().getObjectList(FormFieldModel.class, sql, formId);
	}

	@Override
	public void unsetDefaultExcept(DaoContext dc, UUID unitId, String platform, UUID formId) {
		// Leaves formId as the only possible default for this unit and platform. The form's own
		// FDefault is not set here.
		// For "Computer", rows with a null FPlatform are reset too, as lookups count them as computer forms.
		String sql = "update TsForm set FDefault = 0 where FUnitId = ? and (FPlatform = ?"
				+ ("Computer".equals(platform) ? " or FPlatform is null" : "") + " ) and FId <> ?";
		getExecutor().execute(sql, unitId, platform, formId);
	}

	@Override
	@CacheResult(region = "qs_form", key = "item/<0.getLanguage()>/<1>")
	public FormModel getItem(DaoContext dc, UUID formId) {
		// Behaves as the inherited lookup; the override only adds caching keyed by language and
		// form id.
		return super.getItem(dc, formId);
	}

	@Override
	public FormModel getItem(DaoContext dc, UUID unitId, UUID pageId) {
		return getItem(dc, unitId, pageId, "Computer");
	}

	@Override
	@CacheResult(region = "qs_form", key = "item/<0.getLanguage()>/<1>$<2>$<3>")
	public FormModel getItem(DaoContext dc, UUID unitId, UUID pageId, String platform) {
		// The fetch target is a table or view name concatenated into the SQL, not a bound
		// parameter.
		String target = UnitHome.getDao().getFetchTarget(dc, FormHome.UNIT_ID);
		Executor exec = getExecutor();

		// An exact page match wins regardless of platform; the platform only matters for the
		// default-form fallback.
		String sql = "select * from " + target + " where FUnitId = ? and FPageId = ?";
		FormModel model = exec.getObject(FormModel.class, sql, unitId, pageId);
		if (model != null)
			return model;

		// The first candidate platform that has a default form decides the result; "Computer" also
		// matches forms with no platform.
		for (String plat : QsPlatform.getCandidatePlatforms(platform)) {
			sql = " select * from " + target + " where FUnitId = ? and FDefault = 1"
					+ " and (FPlatform = ?"
					+ ("Computer".equals(plat) ? " or FPlatform is null" : "")
					+ " )";
			model = exec.getObject(FormModel.class, sql, unitId, plat);
			if (model != null)
				return model;
		}

		// No page form and no default on any candidate platform ends in an exception naming the
		// page and the unit.
		String unitName = UnitHome.getDao().getItem(dc, unitId).getName();
		throw new SystemException("Qs.Form.NotExist", pageId, unitName);
	}

	@Override
	@CacheResult(region = "qs_form", key = "items/<0.getLanguage()>/<1>")
	public List<FormModel> getItems(DaoContext dc, UUID unitId) {
		String target = UnitHome.getDao().getFetchTarget(dc, FormHome.UNIT_ID);
		String sql = "select * from " + target + " where FUnitId = ? order by FIndex";
		return getExecutor().getObjectList(FormModel.class, sql, unitId);
	}

	@Override
	@CacheResult(region = "qs_form", key = "sqlSelect/<1>$<2>$<3>")
	public String[] getSqlSelect(DaoContext dc, UUID formId, UUID editId, UUID userId) {
		// Collects the column names to read: non-list fields by their own name, single-entity
		// fields also add their text column, and localizable fields add their local-text column.
		// Unlike the field lists, the cache key here has no language part.
		List<String> list = new ArrayList<>(64);
		List<FieldModel> fields = getDataFields(dc, formId, editId, userId);
		for (FieldModel field : fields) {
			if (!field.isList())
				list.add(field.getName());

			if (field.isSingleEntityType())
				list.add(field.getTextField());
			if (field.supportLocalText())
				list.add(field.getLocalTextField());
		}
		return list.toArray(new String[list.size()]);
	}

	@Override
	@CacheResult(region = "qs_form", key = "titleFields/<0.getLanguage()>/<1>$<2>$<3>")
	public List<FieldModel> getTitleFields(DaoContext dc, UUID formId, UUID editId, UUID userId) {
		// Title fields are the non-data variant: fields marked always-bring-to-client are not
		// added and constant-source fields are kept.
		return getFields(dc, formId, editId, userId, false);
	}

	@Override
	@CacheResult(region = "qs_form", key = "dataFields/<0.getLanguage()>/<1>$<2>$<3>")
	public List<FieldModel> getDataFields(DaoContext dc, UUID formId, UUID editId, UUID userId) {
		// Guarantees the unit's key field is present; when the form does not show it, its
		// definition is inserted at position 0 of the returned list.
		List<FieldModel> fields = getFields(dc, formId, editId, userId, true);
		FormModel form = getItem(dc, formId);
		UnitModel unit = UnitHome.getDao().getItem(dc, form.getUnitId());
		String pkFieldName = unit.getKeyField();
		boolean containsPkField = false;
		for (FieldModel field : fields) {
			if (field.getName().equals(pkFieldName)) {
				containsPkField = true;
				break;
			}
		}
		if (!containsPkField) {
			FieldModel pkField = FieldHome.getDao().getItem(dc, unit.getId(), pkFieldName);
			fields.add(0, pkField);
		}
		return fields;
	}

	/**
	 * Builds the field query for a form: M is tied to the form by "M.FId = ?" and FF is a left
	 * join, so a field passes only when it is visible and on the form (and, for customized edits,
	 * on the edit), or, for data queries, when it is always sent to the client.
	 */
	@SuppressWarnings("unchecked")
	private List<FieldModel> getFields(DaoContext dc, UUID formId, UUID editId, UUID userId, boolean isData) {
		String fieldTarget = UnitHome.getDao().getFetchTarget(dc, FieldHome.UNIT_ID);
		String groupTarget = UnitHome.getDao().getFetchTarget(dc, FieldGroupHome.UNIT_ID);
		UUID[] roleIds = UserHome.getDao().getRoleIds(dc, userId);
		FormModel form = getItem(dc, formId);
		String groupMode = form.getGroupMode();
		StringBuilder sql = new StringBuilder();
		// In "Double" mode a group with a parent is reported as a subgroup under its parent; a
		// group without a parent becomes the top group with no subgroup. Example: field in group
		// "Address" whose parent is "Contact" yields top "Contact", subgroup "Address".
		if ("Double".equals(groupMode)) {
			sql.append(" select F.*,");
			sql.append(" case when P.FId is null then G.FName else P.FName end as FTopFieldGroupName,");
			sql.append(" case when P.FId is not null then G.FName else null end as FFieldGroupName,");
			sql.append(" case when P.FId is not null then G.FCollapse else null end as FFieldGroupCollapse");
			sql.append(" from " + fieldTarget + " F");
			sql.append(" left outer join TsForm M on M.FUnitId = F.FUnitId");
			sql.append(" left outer join TsFormField FF on M.FId = FF.FFormId and F.FName = FF.FFieldName");
			sql.append(" left outer join " + groupTarget + " G on G.FId = FF.FFieldGroupId");
			sql.append(" left outer join " + groupTarget + " P on P.FId = G.FParentId");
		} else if ("Single".equals(groupMode)) {
			sql.append(" select F.*,");
			sql.append(" G.FName as FFieldGroupName,");
			sql.append(" G.FCollapse as FFieldGroupCollapse");
			sql.append(" from " + fieldTarget + " F");
			sql.append(" left outer join TsForm M on M.FUnitId = F.FUnitId");
			sql.append(" left outer join TsFormField FF on M.FId = FF.FFormId and F.FName = FF.FFieldName");
			sql.append(" left outer join " + groupTarget + " G on G.FId = FF.FFieldGroupId");
		} else {
			sql.append(" select F.*");
			sql.append(" from " + fieldTarget + " F");
			sql.append(" left outer join TsForm M on M.FUnitId = F.FUnitId");
			sql.append(" left outer join TsFormField FF on M.FId = FF.FFormId and F.FName = FF.FFieldName");
		}
		// Fields without role filtering pass; filtered ones need one of the user's roles in
		// TsRoleField, with one placeholder per role id.
		sql.append(" where M.FId = ? and (F.FFilterByRole = 0 or F.FId in (");
		sql.append(" select FFieldId from TsRoleField");
		sql.append(" where FRoleId in (").append(StringUtil.join("?", roleIds.length)).append(")))");
		// The parenthesis opened here closes at the next ")" append, after the optional edit
		// condition, so "or F.FAlwaysBringDataToClient = 1" bypasses both visibility and the edit
		// list.
		sql.append(" and ((F.FVisible = 1 and FF.FFormId is not null");
		List<Object> args = new ArrayList<>();
		// Argument order must follow placeholder order: form id, each role id, then the edit id if
		// added, then "constant".
		ListUtil.addAll(args, formId, roleIds);
		if (editId != null) {
			EditModel edit = EditHome.getDao().getItem(dc, editId);
			// An edit narrows the field list only when it customizes fields; otherwise the edit id
			// is ignored.
			if (edit.isCustomizeFields()) {
				sql.append(" and F.FName in (select FFieldName from TsEditField where FEditId = ?)");
				args.add(editId);
			}
		}
		sql.append(")");
		if (isData)
			sql.append(" or F.FAlwaysBringDataToClient = 1");
		sql.append(")");
		if (isData) {
			sql.append(" and F.FSourceType <> ?");
			args.add("constant");
		}
		sql.append(" order by");
		// Fields without a group sort with serial 'A'; in "None" mode there is no G join, so only
		// FIndex orders the rows.
		if (!"None".equals(groupMode))
			sql.append(" ifnull(G.FTreeSerial, 'A'),");
		sql.append(" FF.FIndex");

		Executor executor = getExecutor();
		List<FieldModel> fields = executor.getObjectList(FieldModel.class, sql.toString(), args);
		// An empty result is an error, reported with the form, edit and user ids.
		if (fields.size() == 0)
			throw new SystemException("Qs.Form.NotFieldToShow", formId, editId, userId);

		// A "join" field takes its size from the source field on the unit its join field points
		// to; if either lookup finds nothing, the size stays as loaded.
		for (FieldModel field : fields) {
			if ("join".equals(field.getSourceType())) {
				FieldModel joinField = FieldHome.getDao().optItem(dc, form.getUnitId(), field.getJoinField());
				UUID targetUnitId = (joinField == null ? null : joinField.getEntityUnitId());
				if (targetUnitId != null) {
					FieldModel targetField = FieldHome.getDao().optItem(dc, targetUnitId, field.getSourceField());
					if (targetField != null)
						field.setSize(targetField.getSize());
				}
			}
		}
		return fields;
	}

	@Override
	public UUID getDefaultFormId(DaoContext dc, UUID unitId) {
		return getDefaultFormId(dc, unitId, "Computer");
	}

	@Override
	@CacheResult(region = "qs_form", key = "defaultId/<1>$<2>")
	public UUID getDefaultFormId(DaoContext dc, UUID unitId, String platform) {
		Executor exec = getExecutor();
		// Same candidate-platform walk as the page lookup, returning only the id of the first
		// default form found.
		for (String plat : QsPlatform.getCandidatePlatforms(platform)) {
			String sql = " select * from TsForm where FUnitId = ? and FDefault = 1"
					+ " and (FPlatform = ?"
					+ ("Computer".equals(plat) ? " or FPlatform is null" : "")
					+ " )";
			UUID formId = exec.getUuid(sql, unitId, plat);
			if (formId != null)
				return formId;
		}
		// No default on any candidate platform raises an exception naming the unit.
		UnitModel unit = UnitHome.getDao().getItem(dc, unitId);
		throw new SystemException("Qs.Form.DefaultNotExist", unit.getName());
	}

	@Override
	public List<FormFieldModel> getFormFieldsForSqlExport(DaoContext dc, UUID unitId) {
		// Rows are grouped by form, then group, then index.
		String sql = " select * from TsFormField where FFormId in (select FId from TsForm where FUnitId=?) order by FFormId, FFieldGroupId, FIndex";
		return getExecutor().getObjectList(FormFieldModel.class, sql, unitId);
	}
}
