package com.melrivex.quicksilver.unit.util;

import com.melrivex.common.advanced.db.dataset.Record;
import com.melrivex.common.basic.util.ArrayUtil;
import com.melrivex.common.basic.util.Cast;
import com.melrivex.common.basic.util.SetUtil;
import com.melrivex.common.basic.util.StringUtil;
import com.melrivex.quicksilver.base.type.DaoContext;
import com.melrivex.quicksilver.base.type.ServiceContext;
import com.melrivex.quicksilver.unit.FieldHome;
import com.melrivex.quicksilver.unit.misc.FieldType;
import com.melrivex.quicksilver.unit.model.FieldModel;
import com.melrivex.quicksilver.user.UserHome;

import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * field utility
 */
public class FieldUtil {

	private static final DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
	private static final DateFormat dateTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	private static final DecimalFormat doubleFormat = new DecimalFormat("#0.0#");

	/**
	 * fill default value of all fields
	 * 
	 * @param sc     service context
	 * @param unitId unit id
	 * @param entity entity
	 */
	public static void fillDefaultValues(ServiceContext sc, UUID unitId, Record entity) {
		DaoContext dc = sc.getDaoContext();
		PlaceHolderContext context = null;
		for (FieldModel field : FieldHome.getDao().getItems(dc, unitId)) {
			if (field.isClientDefaultValue()) {
				continue;
			}
			String fieldName = field.getName();
			String defaultValue = field.getDefaultValue();
			if (!StringUtil.isEmpty(defaultValue) && !entity.containsKey(fieldName)) {
				if (context == null) {
					context = new PlaceHolderContext(sc);
					context.setEntity("entity", unitId, null, entity);
				}
				entity.put(fieldName, PlaceHolderUtil.replaceForText(defaultValue, context));
			}
		}
	}

	/**
	 * convert object to string
	 * 
	 * @param fieldValue field value
	 * @param fieldType  field type
	 * @return field value text
	 */
	public static String toText(Object fieldValue, String fieldType) {
		fieldValue = Cast.to(FieldType.toCastType(fieldType), fieldValue);
		if (fieldValue == null) {
			return "";
		} else if (fieldType.equals("DateBox-Date")) {
			synchronized (dateFormat) {
				return dateFormat.format((Date) fieldValue);
			}
		} else if (fieldType.equals("DateBox-DateTime")) {
			synchronized (dateTimeFormat) {
				return dateTimeFormat.format((Date) fieldValue);
			}
		} else if (fieldType.equals("InputBox-Double")) {
			synchronized (doubleFormat) {
				return doubleFormat.format((Double) fieldValue);
			}
		} else {
			return fieldValue.toString();
		}
	}

	/**
	 * set select to local fields if call has not set select
	 * 
	 * @param dc     dao context
	 * @param unitId unit id
	 * @param select query select fields
	 * @return select fields
	 */
	public static String[] getSelect(DaoContext dc, UUID unitId, String[] select) {
		if (select == null) {
			return FieldHome.getDao().getLocalFieldNames(dc, unitId);
		} else if (select == FieldHome.SELECT_ALL) {
			return FieldHome.getDao().getDatabaseFieldNames(dc, unitId);
		} else {
			return select;
		}
	}

	/**
	 * set select to local fields if call has not set select, and remove fields that
	 * user cannot access from select
	 * 
	 * @param sc     service context
	 * @param unitId unit id
	 * @param select query select fields
	 * @return select fields
	 */
	public static String[] getSelect(ServiceContext sc, UUID unitId, String[] select) {
		DaoContext dc = sc.getDaoContext();
		select = getSelect(dc, unitId, select);
		if (!sc.isCheckAccess()) {
			return select;
		}
		Map<String, Set<UUID>> map = FieldHome.getDao().getRoleMap(dc, unitId);
		if (map.isEmpty()) {
			return select;
		}
		List<String> list = new ArrayList<String>();
		Set<UUID> userRoleIds = SetUtil.toSet(UserHome.getDao().getRoleIds(dc, sc.getUserId()));
		for (String fieldName : select) {
			Set<UUID> privilegedRoleIds = map.get(FieldModel.trimPostfix(fieldName));
			if (privilegedRoleIds == null || SetUtil.hasIntersection(userRoleIds, privilegedRoleIds)) {
				list.add(fieldName);
			}
		}
		return ArrayUtil.toStringArray(list);
	}

	/**
	 * trunc text to size defined by field with specific field name
	 * 
	 * @param unitId    unit id
	 * @param fieldName field name
	 * @param text      text
	 * @return text truncated
	 */
	public static String trunc(UUID unitId, String fieldName, String text) {
		DaoContext dc = DaoContext.getDefaultInstance();
		FieldModel field = FieldHome.getDao().getItem(dc, unitId, fieldName);
		return StringUtil.trunc(text, field.getSize());
	}
}
