/*
 * Copies, compares and looks up entity records using the field metadata of their units. The two
 * convert methods build a new instance of the destination model class and pass each destination
 * field through copyField, pairing source fields by title or by name. getEntityDifference turns
 * each changed field into one line of a localized template. fillCopyItem fills the unset fields of
 * an entity from a source record or, for fields excluded from copying, from the unit's default
 * record. getIdNameMap loads key-to-name pairs with a single IN query.
 */
package com.melrivex.quicksilver.util;

import com.melrivex.common.advanced.db.dataset.Record;
import com.melrivex.common.basic.util.ReflectUtil;
import com.melrivex.common.basic.util.StringUtil;
import com.melrivex.common.basic.util.UuidUtil;
import com.melrivex.quicksilver.base.dao.EntityDao;
import com.melrivex.quicksilver.base.model.EntityModel;
import com.melrivex.quicksilver.base.type.DaoContext;
import com.melrivex.quicksilver.base.type.ServiceContext;
import com.melrivex.quicksilver.i18n.TextResourceHome;
import com.melrivex.quicksilver.layout.service.impl.box.BoxUtil;
import com.melrivex.quicksilver.registry.Registry;
import com.melrivex.quicksilver.unit.FieldHome;
import com.melrivex.quicksilver.unit.UnitHome;
import com.melrivex.quicksilver.unit.misc.FieldType;
import com.melrivex.quicksilver.unit.model.FieldModel;
import com.melrivex.quicksilver.unit.model.UnitModel;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class EntityUtil {

	/**
	 * Writes nothing when the unit has no field of that name. A negative field size is clamped to
	 * 0 before truncation.
	 */
	public static void setStringFieldValue(UUID unitId, Record entity, String fieldName, String fieldValue) {
		FieldModel field = FieldHome.getDao().optItem(DaoContext.getDefaultInstance(), unitId, fieldName);
		if (field != null) {
			int length = Math.max(0, field.getSize());
			entity.put(fieldName, StringUtil.trunc(fieldValue, length));
		}
	}

	public static EntityModel convertByFieldTitle(ServiceContext sc, EntityModel src, UUID srcUnitId, UUID destUnitId) {
		DaoContext dc = sc.getDaoContext();
		Map<String, FieldModel> srcFieldMap = new HashMap<>();
		for (FieldModel srcField : FieldHome.getDao().getItems(dc, srcUnitId)) {
			// Only local fields are indexed. When two fields share a title, the one listed later
			// replaces the earlier one.
			if (srcField.isLocalSourceType()) {
				srcFieldMap.put(srcField.getTitle(), srcField);
			}
		}
		EntityModel dest = ReflectUtil.newInstance(Registry.getEntityDao(destUnitId).getModelClass());
		String destKey = UnitHome.getDao().getItem(dc, destUnitId).getKeyField();
		for (FieldModel destField : FieldHome.getDao().getItems(dc, destUnitId)) {
			// A destination title with no matching source field passes null, and copyField skips
			// it.
			copyField(src, srcFieldMap.get(destField.getTitle()), dest, destField, destKey);
		}
		return dest;
	}

	public static EntityModel convertByFieldName(ServiceContext sc, EntityModel src, UUID srcUnitId, UUID destUnitId) {
		DaoContext dc = sc.getDaoContext();
		Map<String, FieldModel> srcFieldMap = FieldHome.getDao().getFieldMap(dc, srcUnitId);
		EntityModel dest = ReflectUtil.newInstance(Registry.getEntityDao(destUnitId).getModelClass());
		String destKey = UnitHome.getDao().getItem(dc, destUnitId).getKeyField();
		for (FieldModel destField : FieldHome.getDao().getItems(dc, destUnitId)) {
			copyField(src, srcFieldMap.get(destField.getName()), dest, destField, destKey);
		}
		return dest;
	}

	/**
	 * Skips non-local destination fields and the key field, so the new entity never takes the
	 * source's id. The types must be equal, and dictionary fields must also use the same
	 * dictionary. Char values are truncated to the destination size; other values are copied as
	 * they are.
	 */
	private static void copyField(EntityModel src, FieldModel srcField, EntityModel dest, FieldModel destField, String destKey) {
		if (!destField.isLocalSourceType() || destField.getName().equals(destKey)) {
			return;
		}
		if (srcField == null || !srcField.getType().equals(destField.getType())) {
			return;
		}
		if (srcField.isDictionaryType() && !srcField.getDictionaryId().equals(destField.getDictionaryId())) {
			return;
		}
		if (FieldType.isChar(srcField)) {
			String value = src.getString(srcField.getName());
			dest.put(destField.getName(), StringUtil.trunc(value, destField.getSize()));
		} else {
			dest.put(destField.getName(), src.get(srcField.getName()));
		}
	}

	/**
	 * <pre>
	 * 获取实体修改前后的区别描述。
	 * </pre>
	 */
	public static String getEntityDifference(ServiceContext sc, UUID unitId, EntityModel oldEntity, EntityModel newEntity) {
		DaoContext dc = sc.getDaoContext();
		StringBuilder sb = new StringBuilder();
		Set<String> ignoreSet = new HashSet<>();
		UnitModel unit = UnitHome.getDao().getItem(dc, unitId);
		// Audit fields are excluded, so a change of updater or update time alone yields no line.
		if (unit.recordUpdateInfo()) {
			ignoreSet.add(unit.getUpdateUserField());
			ignoreSet.add(unit.getUpdateDepartmentField());
			ignoreSet.add(unit.getUpdateTimeField());
		}
		String template = TextResourceHome.getText("Qs.BusinessLogDescription.Update");
		for (FieldModel field : FieldHome.getDao().getItems(dc, unitId)) {
			String name = field.getName();
			String type = field.getType();
			// A field missing from either entity is skipped, so a partial newEntity is compared
			// only on the fields it carries.
			if (ignoreSet.contains(name) || !oldEntity.containsKey(name) || !newEntity.containsKey(name)) {
				continue;
			}
			// Compares display text, not raw values, so values that render the same are not
			// reported.
			String oldText = BoxUtil.getExcelCellText(sc, field, oldEntity);
			String newText = BoxUtil.getExcelCellText(sc, field, newEntity);
			if (oldText.equals(newText)) {
				continue;
			}
			// Entries are separated by newlines, and the result is an empty string when nothing
			// differs.
			if (sb.length() > 0) {
				sb.append("\n");
			}
			// Password fields are masked. The template receives the title, the old text and the
			// new text as indexed arguments.
			if ("InputBox-Password".equals(type)) {
				sb.append(StringUtil.formatByIndex(template, field.getTitle(), "******", "*****"));
			} else {
				sb.append(StringUtil.formatByIndex(template, field.getTitle(), oldText, newText));
			}
		}
		return sb.toString();
	}

	/**
	 * <pre>
	 * 获取实体修改前后的区别描述。
	 * </pre>
	 * @param entityId 从数据库获取实体，只取原实体相应的物理字段（不取LocalText字段等派生字段），作为比较原对象。
	 * @see #getEntityDifference(ServiceContext, UUID, EntityModel, EntityModel)
	 */
	public static String getEntityDifference(ServiceContext sc, UUID unitId, UUID entityId, EntityModel newEntity) {
		DaoContext dc = sc.getDaoContext();
		// Loads only database columns, so derived fields in newEntity are absent from oldEntity
		// and the containsKey check skips them.
		String[] fieldNames = FieldHome.getDao().getDatabaseFieldNames(dc, unitId);
		EntityModel oldEntity = Registry.getEntityDao(unitId).getItem(dc, entityId, fieldNames);
		return getEntityDifference(sc, unitId, oldEntity, newEntity);
	}

	@SuppressWarnings("unchecked")
	public static void fillCopyItem(ServiceContext sc, UUID unitId, Record entity, UUID sourceEntityId) {
		DaoContext dc = sc.getDaoContext();
		Record sourceEntity = Registry.getEntityDao(unitId).getItem(dc, sourceEntityId);
		Record defaultEntity = Registry.getEntityService(unitId).getDefaultItem(sc);
		fillCopyItem(sc, unitId, entity, sourceEntity, defaultEntity);
	}

	/**
	 * Creates a blank instance of the unit's model class and fills it from the given source and
	 * default records.
	 */
	public static <T extends EntityModel> T getCopyItem(ServiceContext sc, UUID unitId, Record sourceEntity, Record defaultEntity) {
		@SuppressWarnings("unchecked")
		T entity = (T) ReflectUtil.newInstance(Registry.getEntityDao(unitId).getModelClass());
		fillCopyItem(sc, unitId, entity, sourceEntity, defaultEntity);
		return entity;
	}

	@SuppressWarnings("unchecked")
	private static <T extends EntityModel> void fillCopyItem(ServiceContext sc, UUID unitId, Record entity, Record sourceEntity, Record defaultEntity) {
		DaoContext dc = sc.getDaoContext();
		String keyField = UnitHome.getDao().getItem(dc, unitId).getKeyField();
		Set<String> ignoreFields = FieldHome.getDao().getCopyIgnoreFieldNames(dc, unitId);
		for (FieldModel field : FieldHome.getDao().getItems(dc, unitId)) {
			String fieldName = field.getName();
			if (fieldName.equals(keyField)) {
				continue;
			}
			if (!entity.containsKey(fieldName)) { // 跳过已设值的字段
				Record temp = ignoreFields.contains(fieldName) ? defaultEntity : sourceEntity;
				if (temp.containsKey(fieldName)) {
					entity.put(fieldName, temp.get(fieldName));
				}
				if (field.isSingleEntityType() && temp.containsKey(field.getTextField())) {
					entity.put(field.getTextField(), temp.get(field.getTextField()));
				}
				if (field.supportLocalText() && temp.containsKey(field.getLocalTextField())) {
					entity.put(field.getLocalTextField(), temp.get(field.getLocalTextField()));
				}
			}
		}
	}

	/**
	 * An empty id array returns an empty map without running a query.
	 */
	public static Map<UUID, String> getIdNameMap(DaoContext dc, UUID unitId, UUID[] entityIds) {
		if (entityIds.length == 0) {
			return new HashMap<>();
		}
		EntityDao<?> dao = Registry.getEntityDao(unitId);
		UnitModel unit = UnitHome.getDao().getItem(dc, unitId);
		String keyField = unit.getKeyField();
		String nameField = unit.getNameField();
		String[] select = {keyField, nameField};
		String where = keyField + " in (" + StringUtil.join("?", entityIds.length) + ")";
		Object[] args = entityIds;
		// Only the first id is tested. If it is numeric, every id is converted to a Long argument.
		if (entityIds.length > 0 && UuidUtil.isNumber(entityIds[0])) {
			args = new Long[entityIds.length];
			for (int i = 0; i < entityIds.length; i++) {
				args[i] = UuidUtil.toLong(entityIds[i]);
			}
		}
		Map<UUID, String> map = new HashMap<>();
		for (EntityModel entity : dao.getItems(dc, select, where, null, args)) {
			// Ids with no matching row are simply absent from the map.
			map.put(entity.getUuid(keyField), entity.getString(nameField));
		}
		return map;
	}

}
