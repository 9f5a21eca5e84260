/*
 * Decides whether the current user of a ServiceContext may create, read, update, delete or
 * otherwise act on entities of a unit, and turns role privilege settings into SQL conditions. Each
 * public entry point returns early, as allowed or with a null condition, when the context has
 * access checking switched off. Privilege ids are first resolved from unit and privilege type
 * through getPrivilegeId, which falls back to the unit's manage privilege and follows
 * shared-privilege links to the source. The check methods call the matching has methods and throw
 * a BusinessException with failure details. The has methods accept a global role grant, or build a
 * where condition with getWhereSql and test one entity key against it in the database; slave units
 * inherit rights from their master unit through correlated exists subqueries.
 */
package com.melrivex.quicksilver.privilege;

import com.melrivex.common.basic.exception.BusinessException;
import com.melrivex.common.basic.type.ParamSql;
import com.melrivex.common.basic.util.ArrayUtil;
import com.melrivex.common.basic.util.ListUtil;
import com.melrivex.common.basic.util.SqlUtil;
import com.melrivex.common.basic.util.StringUtil;
import com.melrivex.quicksilver.base.model.EntityModel;
import com.melrivex.quicksilver.base.type.DaoContext;
import com.melrivex.quicksilver.base.type.ServiceContext;
import com.melrivex.quicksilver.constant.QsPrivilege;
import com.melrivex.quicksilver.misc.MiscHome;
import com.melrivex.quicksilver.privilege.model.PrivilegeFailure;
import com.melrivex.quicksilver.privilege.model.PrivilegeModel;
import com.melrivex.quicksilver.privilege.model.PrivilegeTypeModel;
import com.melrivex.quicksilver.privilege.model.RolePrivilegeModel;
import com.melrivex.quicksilver.privilege.model.SlaveUnitPrivilegeModel;
import com.melrivex.quicksilver.registry.Registry;
import com.melrivex.quicksilver.unit.FieldHome;
import com.melrivex.quicksilver.unit.RelationHome;
import com.melrivex.quicksilver.unit.UnitHome;
import com.melrivex.quicksilver.unit.model.FieldModel;
import com.melrivex.quicksilver.unit.model.RelationModel;
import com.melrivex.quicksilver.unit.model.UnitModel;
import com.melrivex.quicksilver.unit.util.PlaceHolderContext;
import com.melrivex.quicksilver.unit.util.PlaceHolderUtil;
import com.melrivex.quicksilver.wfdefinition.WfNodeHome;
import com.melrivex.quicksilver.wfinstance.DeputyHome;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class Privilege {
	/**
	 * Slave units are checked against the master entity that the new record points to through its
	 * master field, using the master privilege type that the slave privilege settings map create
	 * onto. Other units are checked field by field on the unsaved entity, since it has no row to
	 * query yet.
	 */
	public static void checkCreatePrivilege(ServiceContext sc, UUID unitId, EntityModel entity) {
		if (!sc.isCheckAccess())
			return;
		DaoContext dc = sc.getDaoContext();
		UnitModel unit = UnitHome.getDao().getItem(dc, unitId);
		if (unit.isSlaveUnit()) {
			UUID masterId = entity.getUuid(unit.getMasterField());
			UUID masterUnitId = unit.getMasterUnitId();
			SlaveUnitPrivilegeModel sup = PrivilegeHome.getDao().getSlaveUnitPrivilege(dc, unitId);
			UUID masterPrivilegeTypeId = sup.getMasterPrivilegeTypeId(PrivilegeTypeHome.CREATE);
			if (!hasEntityPrivilege(sc, masterUnitId, masterPrivilegeTypeId, masterId)) {
				UnitModel masterUnit = UnitHome.getDao().getItem(dc, masterUnitId);
				PrivilegeTypeModel type = PrivilegeTypeHome.getDao().getItem(dc, masterPrivilegeTypeId);
				Object[] args = new Object[] { masterUnit.getName(), type.getName(), unit.getName() };
				BusinessException e = new BusinessException("Qs.Privilege.CannotAddSlave", args);
				// Failure details naming the unit and the create type are attached to the
				// exception before it is thrown.
				PrivilegeFailure.setThreadInsance(e, sc, unitId, PrivilegeTypeHome.CREATE);
				throw e;
			}
		} else {
			if (!Privilege.hasCreatePrivilege(sc, unitId, entity)) {
				String unitName = UnitHome.getDao().getItem(dc, unitId).getName();
				BusinessException e = new BusinessException("Qs.Privilege.CannotCreate", new Object[] { unitName });
				PrivilegeFailure.setThreadInsance(e, sc, unitId, PrivilegeTypeHome.CREATE);
				throw e;
			}
		}
	}

	/**
	 * Evaluates in memory each of the user's roles that holds the create privilege: a global grant
	 * wins at once, otherwise the role's field rules are compared with the entity's own values.
	 * The first role that passes returns true; false means no role passed.
	 */
	private static boolean hasCreatePrivilege(ServiceContext sc, UUID unitId, EntityModel entity) {
		if (!sc.isCheckAccess())
			return true;
		DaoContext dc = sc.getDaoContext();
		// required is true, so a unit with neither a create nor a manage privilege throws here
		// instead of returning false.
		UUID privilegeId = getPrivilegeId(dc, unitId, PrivilegeTypeHome.CREATE, true);
		Map<String, FieldModel> fieldMap = FieldHome.getDao().getFieldMap(dc, unitId);
		Map<UUID, RolePrivilegeModel> map = RolePrivilegeHome.getDao().getPrivilegeRoleMap(dc, privilegeId);
		for (UUID roleId : sc.getRoleIds()) {
			RolePrivilegeModel rpm = map.get(roleId);
			if (rpm != null) {
				if (rpm.isGlobal())
					return true;
				int satisfiedCount = 0;
				for (Map.Entry<String, Integer> entry : rpm.getFields().entrySet()) {
					String fieldName = entry.getKey();
					int level = entry.getValue();
					FieldModel field = fieldMap.get(fieldName);
					// A field that is unknown to the unit or empty on the entity can never match:
					// under AND it fails the whole role, under OR the next field is tried.
					if (field == null || StringUtil.isEmpty((Object) entity.get(fieldName))) {
						if (rpm.getOperator().equals(PrivilegeHome.OPERATOR_AND))
							break;
						else
							continue;
					}
					boolean satisfied = false;
					if (field.isDictionaryType()) {
						// Dictionary fields match when the entity's code is among the dictionary
						// values granted to the user; a null or empty grant set leaves the field
						// unsatisfied.
						Set<String> values = sc.getPrivilegeDictionaryValues(field.getDictionaryId());
						if (values != null && !values.isEmpty()) {
							satisfied = values.contains(entity.getString(fieldName));
						}
					} else if (field.isEntityOrKeyType()) {
						UUID entityUnitId = field.getEntityUnitId();
						Set<UUID> values = sc.getPrivilegeEntityIds(entityUnitId);
						if (values != null && !values.isEmpty()) {
							boolean isTree = UnitHome.getDao().getItem(dc, field.getEntityUnitId())
									.isTreeStructure();
							UnitModel entityUnit = entityUnitId == null ? null
									: UnitHome.getDao().getItem(dc, entityUnitId);
							// Multi-entity boxes pass when any one of the selected ids is directly
							// granted.
							if (field.isMultiEntityBox()) {
								UUID[] entityIds = entity.getUuids(fieldName);
								for (UUID uuid : entityIds) {
									if (values.contains(uuid)) {
										satisfied = true;
										break;
									}
								}
								// For tree units a level above 1 also accepts descendants: the
								// ancestor table is asked whether any selected id descends from
								// any granted id. Arguments follow the placeholder order, selected
								// ids first and granted ids second.
								if (!satisfied && isTree && level > 1) {
									String sql = " select 1 from " + entityUnit.getAdTable() + " where FDescendantId"
											+ " in (" + StringUtil.join("?", entityIds.length) + ")"
											+ " and FAncestorId in (" + StringUtil.join("?", values.size()) + ")";
									Object[] args = ArrayUtil.join(Object.class, new Object[] { entityIds, values });
									satisfied = MiscHome.getDao().exists(dc, entityUnit.getDataSource(), sql, args);
								}
							} else if (values.contains(entity.getUuid(fieldName))) {
								satisfied = values.contains(entity.getUuid(fieldName));
							} else if (isTree && level > 1) {
								String sql = " select 1 from " + entityUnit.getAdTable() + " where FDescendantId = ?"
										+ " and FAncestorId in (" + StringUtil.join("?", values.size()) + ")";
								Object[] args = ArrayUtil.join(Object.class,
										new Object[] { entity.getUuid(fieldName), values });
								satisfied = MiscHome.getDao().exists(dc, entityUnit.getDataSource(), sql, args);
							}
						}
					}
					// Under AND each satisfied field is counted and the loop goes on; under OR one
					// satisfied field grants create immediately.
					if (satisfied) {
						if (rpm.getOperator().equals(PrivilegeHome.OPERATOR_AND))
							satisfiedCount++;
						else
							return true;
					} else {
						if (rpm.getOperator().equals(PrivilegeHome.OPERATOR_AND))
							break;
						else
							continue;
					}
				}
				// An AND role passes only when every configured field was satisfied, e.g. three
				// fields with two satisfied leaves 2 != 3 and the next role is tried. A role with
				// no fields gives a count of 0 and fails.
				if (satisfiedCount > 0 && satisfiedCount == rpm.getFields().size())
					return true;
			}
		}
		return false;
	}

	public static void checkReadPrivilege(ServiceContext sc, UUID unitId, UUID entityId) {
		checkEntityPrivilege(sc, unitId, PrivilegeTypeHome.READ, entityId);
	}

	public static void checkUpdatePrivilege(ServiceContext sc, UUID unitId, UUID entityId, EntityModel entity) {
		checkEntityPrivilege(sc, unitId, PrivilegeTypeHome.UPDATE, entityId);
	}

	public static void checkDeletePrivilege(ServiceContext sc, UUID unitId, UUID entityId) {
		checkEntityPrivilege(sc, unitId, PrivilegeTypeHome.DELETE, entityId);
	}

	/**
	 * Each side of the relation is checked only when the relation names a privilege type for that
	 * side, against that side's unit and entity id.
	 */
	public static void checkRelationPrivilege(ServiceContext sc, UUID relationId, UUID entityId1, UUID entityId2) {
		if (!sc.isCheckAccess())
			return;
		DaoContext dc = sc.getDaoContext();
		RelationModel relation = RelationHome.getDao().getItem(dc, relationId);
		if (relation.getPrivilegeTypeId1() != null) {
			Privilege.checkEntityPrivilege(sc, relation.getUnitId1(), relation.getPrivilegeTypeId1(), entityId1);
		}
		if (relation.getPrivilegeTypeId2() != null) {
			Privilege.checkEntityPrivilege(sc, relation.getUnitId2(), relation.getPrivilegeTypeId2(), entityId2);
		}
	}

	/**
	 * Global means some role of the user holds the resolved source privilege with its global flag
	 * set; a role without a record for this privilege contributes nothing.
	 */
	public static boolean hasGlobalPrivilege(ServiceContext sc, UUID privilegeId) {
		if (!sc.isCheckAccess())
			return true;
		DaoContext dc = sc.getDaoContext();
		privilegeId = getSourcePrivilegeId(dc, privilegeId);
		Map<UUID, RolePrivilegeModel> map = RolePrivilegeHome.getDao().getPrivilegeRoleMap(dc, privilegeId);
		for (UUID roleId : sc.getRoleIds()) {
			if (map.containsKey(roleId) && map.get(roleId).isGlobal())
				return true;
		}
		return false;
	}

	public static boolean hasGlobalPrivilege(ServiceContext sc, UUID unitId, UUID privilegeTypeId) {
		if (!sc.isCheckAccess())
			return true;
		DaoContext dc = sc.getDaoContext();
		return hasGlobalPrivilege(sc, getPrivilegeId(dc, unitId, privilegeTypeId, true));
	}

	/**
	 * Decision order: global grant first, then the where condition, where null means unrestricted
	 * and ParamSql.FALSE means nothing is granted. Otherwise the condition is joined with the
	 * unit's key equal to entityId and the database decides whether that row matches.
	 */
	public static boolean hasEntityPrivilege(ServiceContext sc, UUID privilegeId, UUID entityId) {
		if (!sc.isCheckAccess())
			return true;
		DaoContext dc = sc.getDaoContext();
		privilegeId = getSourcePrivilegeId(dc, privilegeId);
		if (hasGlobalPrivilege(sc, privilegeId))
			return true;
		ParamSql psPrivilege = getWhereSql(sc, privilegeId);
		if (psPrivilege == null)
			return true;
		if (psPrivilege == ParamSql.FALSE)
			return false;
		PrivilegeModel privilege = PrivilegeHome.getDao().getItem(dc, privilegeId);
		UnitModel unit = UnitHome.getDao().getItem(dc, privilege.getUnitId());
		ParamSql psEntity = new ParamSql(unit.getKeyField() + " = ?", new Object[] { entityId });
		ParamSql ps = SqlUtil.join(new ParamSql[] { psEntity, psPrivilege });
		return PrivilegeHome.getDao().hasEntityPrivilege(dc, unit.getId(), ps.getSql(), ps.getParameterArray());
	}

	public static boolean hasEntityPrivilege(ServiceContext sc, UUID unitId, UUID privilegeTypeId, UUID entityId) {
		if (!sc.isCheckAccess())
			return true;
		DaoContext dc = sc.getDaoContext();
		UnitModel unit = UnitHome.getDao().getItem(dc, unitId);
		// Slave units take their condition from the master chain instead of a privilege record of
		// their own; the same null and FALSE shortcuts apply.
		if (unit.isSlaveUnit()) {
			ParamSql psPrivilege = getSlaveUnitWhereSql(sc, unit, privilegeTypeId);
			if (psPrivilege == null || psPrivilege == ParamSql.FALSE) {
				return psPrivilege == null;
			}
			ParamSql psEntity = new ParamSql(unit.getKeyField() + " = ?", new Object[] { entityId });
			ParamSql ps = SqlUtil.join(new ParamSql[] { psEntity, psPrivilege });
			return PrivilegeHome.getDao().hasEntityPrivilege(dc, unitId, ps.getSql(), ps.getParameterArray());
		}
		// Not required here, so a unit with neither this privilege nor a manage fallback gets null
		// and skips the global shortcut instead of throwing; the decision then rests on the unit's
		// entity service condition.
		UUID privilegeId = getPrivilegeId(dc, unitId, privilegeTypeId, false);
		if (privilegeId != null && hasGlobalPrivilege(sc, unitId, privilegeTypeId))
			return true;
		ParamSql psPrivilege = Registry.getEntityService(unitId).getWhereSql(sc, privilegeTypeId);
		if (psPrivilege == null)
			return true;
		if (psPrivilege == ParamSql.FALSE)
			return false;
		ParamSql psEntity = new ParamSql(unit.getKeyField() + " = ?", new Object[] { entityId });
		ParamSql ps = SqlUtil.join(new ParamSql[] { psEntity, psPrivilege });
		return PrivilegeHome.getDao().hasEntityPrivilege(dc, unit.getId(), ps.getSql(), ps.getParameterArray());
	}

	/**
	 * The source privilege is resolved only after failure, so the message names the privilege
	 * whose rules were actually applied.
	 */
	public static void checkGlobalPrivilege(ServiceContext sc, UUID privilegeId) {
		if (!sc.isCheckAccess())
			return;
		if (!hasGlobalPrivilege(sc, privilegeId)) {
			DaoContext dc = sc.getDaoContext();
			privilegeId = getSourcePrivilegeId(dc, privilegeId);
			String privilegeName = PrivilegeHome.getDao().getItem(dc, privilegeId).getName();
			BusinessException e = new BusinessException("Qs.Privilege.Check1", new Object[] { privilegeName });
			PrivilegeFailure.setThreadInsance(e, sc, privilegeId);
			throw e;
		}
	}

	public static void checkGlobalPrivilege(ServiceContext sc, UUID unitId, UUID privilegeTypeId) {
		if (!sc.isCheckAccess())
			return;
		DaoContext dc = sc.getDaoContext();
		checkGlobalPrivilege(sc, getPrivilegeId(dc, unitId, privilegeTypeId, true));
	}

	public static void checkEntityPrivilege(ServiceContext sc, UUID privilegeId, UUID entityId) {
		if (!sc.isCheckAccess())
			return;
		if (!hasEntityPrivilege(sc, privilegeId, entityId)) {
			DaoContext dc = sc.getDaoContext();
			privilegeId = getSourcePrivilegeId(dc, privilegeId);
			String privilegeName = PrivilegeHome.getDao().getItem(dc, privilegeId).getName();
			BusinessException e = new BusinessException("Qs.Privilege.Check1", new Object[] { privilegeName });
			// The refused entity id is recorded on the failure details as well.
			PrivilegeFailure.setThreadInsance(e, sc, privilegeId).setEntityId(entityId);
			throw e;
		}
	}

	public static void checkEntityPrivilege(ServiceContext sc, UUID unitId, UUID privilegeTypeId, UUID entityId) {
		if (!sc.isCheckAccess())
			return;
		if (!hasEntityPrivilege(sc, unitId, privilegeTypeId, entityId)) {
			DaoContext dc = sc.getDaoContext();
			String unitName = UnitHome.getDao().getItem(dc, unitId).getName();
			String privilegeTypeName = PrivilegeTypeHome.getDao().getItem(dc, privilegeTypeId).getName();
			BusinessException e = new BusinessException("Qs.Privilege.Check2",
					new Object[] { unitName, privilegeTypeName });
			// Unlike the privilege-id variant, the message names the unit and the privilege type
			// rather than a resolved privilege.
			PrivilegeFailure.setThreadInsance(e, sc, unitId, privilegeTypeId).setEntityId(entityId);
			throw e;
		}
	}

	/**
	 * Returns null for no restriction, ParamSql.FALSE for no access, or a condition on the unit's
	 * table; slave units get the master-derived condition.
	 */
	public static ParamSql getWhereSql(ServiceContext sc, UUID unitId, UUID privilegeTypeId) {
		if (!sc.isCheckAccess())
			return null;
		DaoContext dc = sc.getDaoContext();
		UnitModel unit = UnitHome.getDao().getItem(dc, unitId);
		if (unit.isSlaveUnit()) {
			return getSlaveUnitWhereSql(sc, unit, privilegeTypeId);
		} else {
			return getWhereSql(sc, getPrivilegeId(dc, unitId, privilegeTypeId, true));
		}
	}

	/**
	 * Builds an OR of each way the user may reach a row: role conditions, workflow participation,
	 * temporary slave-page grants, data grants and query grants. When none of these applies the
	 * list stays empty and ParamSql.FALSE is returned.
	 */
	public static ParamSql getWhereSql(ServiceContext sc, UUID privilegeId) {
		if (!sc.isCheckAccess()) {
			return null;
		}
		if (hasGlobalPrivilege(sc, privilegeId)) {
			return null;
		}
		DaoContext dc = sc.getDaoContext();
		privilegeId = getSourcePrivilegeId(dc, privilegeId);
		PrivilegeModel privilege = PrivilegeHome.getDao().getItem(dc, privilegeId);
		List<ParamSql> list = new ArrayList<ParamSql>();
		UUID unitId = privilege.getUnitId();
		Map<String, FieldModel> fieldMap = FieldHome.getDao().getFieldMap(dc, unitId);
		UnitModel unit = UnitHome.getDao().getItem(dc, unitId);
		String table = unit.getTable();
		Map<UUID, RolePrivilegeModel> map = RolePrivilegeHome.getDao().getPrivilegeRoleMap(dc, privilegeId);
		// The placeholder context is created lazily, once, and shared by all roles whose custom
		// SQL needs it.
		PlaceHolderContext phc = null;
		for (UUID roleId : sc.getRoleIds()) {
			RolePrivilegeModel rpm = map.get(roleId);
			if (rpm != null) {
				List<ParamSql> subList = new ArrayList<ParamSql>();
				// A role's custom SQL has its placeholders replaced with values from the service
				// context and becomes one condition of that role.
				if (!StringUtil.isEmpty(rpm.getSql())) {
					if (phc == null)
						phc = new PlaceHolderContext(sc);
					ParamSql ps = PlaceHolderUtil.replaceForSql(rpm.getSql(), phc);
					subList.add(ps);
				}
				for (Map.Entry<String, Integer> entry : rpm.getFields().entrySet()) {
					String fieldName = entry.getKey();
					// Columns are qualified with the unit table because the exists subqueries
					// built below correlate on table.column.
					String fullName = table + "." + fieldName;
					int level = entry.getValue();
					FieldModel field = fieldMap.get(fieldName);
					// Fields configured on the role but absent from the unit are skipped rather
					// than failing the role.
					if (field == null) {
						continue;
					}
					if (field.isDictionaryType()) {
						Set<String> values = sc.getPrivilegeDictionaryValues(field.getDictionaryId());
						if (values != null && !values.isEmpty()) {
							String sql = fullName + " in (" + StringUtil.join("?", values.size()) + ")";
							subList.add(new ParamSql(sql, ArrayUtil.toObjectArray(values)));
						}
					} else if (field.isEntityOrKeyType()) {
						UUID entityUnitId = field.getEntityUnitId();
						Set<UUID> values = sc.getPrivilegeEntityIds(entityUnitId);
						if (values != null && !values.isEmpty()) {
							boolean isTree = UnitHome.getDao().getItem(dc, field.getEntityUnitId())
									.isTreeStructure();
							UnitModel entityUnit = entityUnitId == null ? null
									: UnitHome.getDao().getItem(dc, entityUnitId);
							String in = " in (" + StringUtil.join("?", values.size()) + ")";
							if (!field.isMultiEntityBox()) {
								// The level works as flags: bit 1 allows direct matches and values
								// above 1 allow descendants in tree units. Level 1 adds only the
								// in list, level 2 only the ancestor subquery, level 3 both;
								// non-tree units always use the in list.
								if (!isTree || (level & 0x1) == 1) {
									subList.add(new ParamSql(fullName + in, ArrayUtil.toObjectArray(values)));
								}
								if (isTree && level > 1) {
									String sql = " exists ( select * from " + entityUnit.getAdTable()
											+ " where FDescendantId = " + fullName + " and FAncestorId" + in
											+ " )";
									subList.add(new ParamSql(sql, ArrayUtil.toObjectArray(values)));
								}
							} else {
								// Multi-entity box values live in the field's relation table, so
								// the condition asks for a relation row whose field1 is this
								// entity's key and whose field2 is a granted id.
								RelationModel relation = RelationHome.getDao().getItem(dc, field.getRelationId());
								String sql = " exists (select * from " + relation.getTable() + " R where "
										+ relation.getField1() + " = " + table + "." + unit.getKeyField() + " and ("
										+ relation.getField2() + in;
								// On tree units a level above 1 also accepts relation targets with
								// a granted ancestor, so the granted values are bound twice, once
								// per in list; a level of 0 or below drops the field for this
								// role.
								if (isTree && level != 1) {
									if (level > 1) {
										sql += " or exists ( select * from " + entityUnit.getAdTable()
												+ " where FDescendantId = R." + relation.getField2()
												+ " and FAncestorId" + in + " )))";
										subList.add(new ParamSql(sql, ArrayUtil
												.join(Object.class, new Object[] { values, values })));
									} else {
										continue;
									}
								} else {
									// Closes the open parentheses for the plain direct-match form
									// used by level 1 and by non-tree units.
									subList.add(new ParamSql(sql + "))", ArrayUtil.toObjectArray(values)));
								}
							}
						}
					}
				}
				if (!subList.isEmpty()) {
					// Under AND all conditions of the role are joined into one so they must hold
					// together; under OR they stay separate and are each ORed in at the end.
					if (rpm.getOperator().equals(PrivilegeHome.OPERATOR_AND)) {
						subList = ListUtil.toList(SqlUtil.join(subList));
					}
					for (ParamSql ps : subList) {
						// Conditions already produced by another role are not added twice; this
						// relies on ParamSql equality.
						if (!list.contains(ps)) {
							list.add(ps);
						}
					}
				}
			}
		}
		UUID privilegeTypeId = privilege.getPrivilegeTypeId();
		// Workflow units also grant access to users who take part in the entity's workflow. Read
		// covers any participation on entities of this unit; other types count only participation
		// on the nodes tied to this privilege, and nothing is added when no node is tied.
		if (unit.supportWorkflow()) {
			boolean isRead = PrivilegeTypeHome.READ.equals(privilegeTypeId);
			UUID[] nodeIds = isRead ? null : WfNodeHome.getDao().getNodeIdsByPrivilege(dc, privilegeId);
			if (isRead || !ArrayUtil.isEmpty(nodeIds)) {
				StringBuilder sb = new StringBuilder();
				List<Object> args = new ArrayList<Object>();
				sb.append(" exists (");
				sb.append(" select * from TwParticipant");
				sb.append(" where FEntityId = ").append(table).append(".").append(unit.getKeyField());
				if (isRead) {
					sb.append(" and FEntityUnitId = ?");
					ListUtil.addAll(args, unitId);
				} else {
					sb.append(" and FNodeId in (").append(StringUtil.join("?", nodeIds.length)).append(")");
					ListUtil.addAll(args, (Object[]) nodeIds);
				}
				// The user matches as themselves, through a user who named them deputy when the
				// work item is deputable, or through a user returned as not on guard. In SQL, and
				// binds tighter than or, so the deputable test applies only to the deputy list.
				sb.append(" and (FUserId = ?");
				ListUtil.addAll(args, sc.getUserId());
				List<UUID> userIds = DeputyHome.getDao().getUserIdsByDeputyId(dc, sc.getUserId());
				if (!userIds.isEmpty()) {
					sb.append(" or FUserId in (").append(StringUtil.join("?", userIds.size(), ",")).append(")");
					sb.append(" and exists (");
					sb.append(" select 1 from TwWorkItem");
					sb.append(" where FId = TwParticipant.FWorkItemId and FDeputable = 1");
					sb.append(" )");
					ListUtil.addAll(args, userIds);
				}
				List<UUID> notOnGuardUserIds = DeputyHome.getDao().getUserIdsNotOnGuard(dc, sc.getUserId());
				if (!notOnGuardUserIds.isEmpty()) {
					sb.append(" or FUserId in (").append(StringUtil.join("?", notOnGuardUserIds.size(), ","))
							.append(")");
					ListUtil.addAll(args, notOnGuardUserIds);
				}
				sb.append("\t))");
				list.add(new ParamSql(sb.toString(), args));
			}
		}
		// Temporary slave-page grants are included unless the context sets QsIncludeTempPrivilege
		// to false, and only when some slave privilege contains this master privilege.
		if (sc.getBooleanAttribute("QsIncludeTempPrivilege", true)) {
			if (SlavePagePrivilegeHome.getDao().isSlavePrivilegeContainMaster(dc, privilegeId)) {
				String sql = "exists (select * from " + unit.getTempPrivilegeTable() + " where FEntityId = " + table
						+ "." + unit.getKeyField() + " and FPrivilegeId = ? and FUserId = ?)";
				list.add(new ParamSql(sql, new Object[] { privilegeId, sc.getUserId() }));
			}
		}
		if (privilegeTypeId != null) {
			PrivilegeTypeModel type = PrivilegeTypeHome.getDao().getItem(dc, privilegeTypeId);
			// Per-user data grants keep access rights as a bit mask and the type's access bit is
			// 1-based, so access bit 3 is tested with 1 << 2 = 4.
			if (unit.supportDataPrivilege() && type.isDataPrivilege()) {
				String sql = "exists (select * from TsDataPrivilege where FEntityId = " + table + "."
						+ unit.getKeyField() + " and FUserId = ? and bitand(FAccessRight, ?) <> 0)";
				Object[] args = new Object[] { sc.getUserId(), 1 << (type.getAccessBit() - 1) };
				list.add(new ParamSql(sql, args));
			}
			// Rows granted temporarily through equal or extra queries count only outside list
			// queries and only for users holding a global equal-query or extra-query privilege.
			boolean supportTempPrivilege = unit.supportEqualQuery() || unit.getExtraQueryResultLimit() > 0;
			if (supportTempPrivilege && !sc.hasAttribute("isListQuery")
					&& (hasGlobalPrivilege(sc, QsPrivilege.EQUAL_QUERY)
							|| hasGlobalPrivilege(sc, QsPrivilege.EXTRA_QUERY))) {
				String sql = "exists (select * from TsTempPrivilege" + " where FEntityId = " + table + "."
						+ unit.getKeyField() + " and FUserId = ?)";
				list.add(new ParamSql(sql, new Object[] { sc.getUserId() }));
			}
		}
		// Any one matching path is enough to reach a row, hence the or join.
		return list.isEmpty() ? ParamSql.FALSE : SqlUtil.join(list, "or");
	}
	
	/**
	 * Builds a slave unit's condition from its master: the master condition, found recursively for
	 * nested slaves or from the master's entity service, is wrapped in an exists on the master
	 * table correlated by the slave's master field. When a user field is configured, rows whose
	 * user field holds the current user are ORed in as well.
	 */
	private static ParamSql getSlaveUnitWhereSql(ServiceContext sc, UnitModel unit, UUID privilegeTypeId) {
		if (!sc.isCheckAccess()) {
			return null;
		}
		DaoContext dc = sc.getDaoContext();
		UUID unitId = unit.getId();
		String table = unit.getTable();
		String relationField = unit.getMasterField();
		UnitModel masterUnit = UnitHome.getDao().getItem(dc, unit.getMasterUnitId());
		UUID masterUnitId = masterUnit.getId();
		String masterTable = masterUnit.getTable();
		String masterKeyField = masterUnit.getKeyField();
		SlaveUnitPrivilegeModel sup = PrivilegeHome.getDao().getSlaveUnitPrivilege(dc, unitId);
		UUID masterPrivilegeTypeId = sup.getMasterPrivilegeTypeId(privilegeTypeId);
		String userFieldName = sup.getUserFieldName(privilegeTypeId);
		List<ParamSql> list = new ArrayList<ParamSql>();
		if (!StringUtil.isEmpty(userFieldName)) {
			list.add(new ParamSql(userFieldName + " = ?", new Object[] { sc.getUserId() }));
		}
		ParamSql ps;
		if (masterUnit.isSlaveUnit()) {
			ps = getSlaveUnitWhereSql(sc, masterUnit, masterPrivilegeTypeId);
		} else {
			ps = Registry.getEntityService(masterUnitId).getWhereSql(sc, masterPrivilegeTypeId);
		}
		// An empty master condition is returned as is, so a null from an unrestricted master
		// leaves the slave unrestricted and the user-field condition is dropped.
		if (!ParamSql.isEmpty(ps)) {
			// No master access and no user field means no access at all.
			if (ps == ParamSql.FALSE && list.isEmpty())
				return ps;
			String sql = "exists (select * from " + masterTable + " where " + masterKeyField + " = " + table + "."
					+ relationField + " and (" + ps.getSql() + "))";
			list.add(new ParamSql(sql, ps.getParameterArray()));
			return SqlUtil.join(list, "or");
		}
		return ps;
	}	

	/**
	 * Falls back to the unit's manage privilege when the requested type has no privilege of its
	 * own. When nothing is found, required decides between returning null and throwing a message
	 * naming the unit, plus the type when it is not manage.
	 */
	public static UUID getPrivilegeId(DaoContext dc, UUID unitId, UUID privilegeTypeId, boolean required) {
		UUID privilegeId = PrivilegeHome.getDao().optPrivilegeId(dc, unitId, privilegeTypeId);
		if (privilegeId == null) {
			if (privilegeTypeId.equals(PrivilegeTypeHome.MANAGE)) {
				if (!required)
					return null;
				UnitModel unit = UnitHome.getDao().getItem(dc, unitId);
				throw new BusinessException("Qs.Privilege.NoManage", new Object[] { unit.getName() });
			} else {
				privilegeId = PrivilegeHome.getDao().optPrivilegeId(dc, unitId, PrivilegeTypeHome.MANAGE);
				if (privilegeId == null) {
					if (!required)
						return null;
					UnitModel unit = UnitHome.getDao().getItem(dc, unitId);
					PrivilegeTypeModel type = PrivilegeTypeHome.getDao().getItem(dc, privilegeTypeId);
					throw new BusinessException("Qs.Privilege.NotExist",
							new Object[] { unit.getName(), type.getName() });
				}
			}
		}
		return getSourcePrivilegeId(dc, privilegeId);
	}

	/**
	 * Follows the chain of privileges marked as using an existing one until reaching one that
	 * carries its own rules, e.g. A uses B and B uses C gives C.
	 */
	private static UUID getSourcePrivilegeId(DaoContext dc, UUID privilegeId) {
		PrivilegeModel privilege = PrivilegeHome.getDao().getItem(dc, privilegeId);
		while (privilege.isUseExisiting()) {
			privilegeId = privilege.getSourcePrivilegeId();
			privilege = PrivilegeHome.getDao().getItem(dc, privilegeId);
		}
		return privilegeId;
	}
}
