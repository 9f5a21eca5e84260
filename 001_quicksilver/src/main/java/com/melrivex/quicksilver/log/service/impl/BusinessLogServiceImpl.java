/*
 * Writes business log entries for create, update, delete and relation changes, and drives the
 * before/after comparison for updates. log checks the context's write-log flag and the unit's log
 * support, fills a model with user, time, address, truncated description, entity name and, for
 * slave units, master entity data, then hands it to a new thread to insert. prepareLogUpdate
 * stores a snapshot of the entity in a thread-local map under a random key. logUpdate must later
 * run on the same thread; it takes that snapshot back, reloads the entity, computes the difference
 * and then logs it, saves a version or grants slave privileges as the unit requires.
 */
package com.melrivex.quicksilver.log.service.impl;

import com.melrivex.common.advanced.db.dataset.Record;
import com.melrivex.common.advanced.transaction.annotation.Transaction;
import com.melrivex.common.basic.util.SetUtil;
import com.melrivex.common.basic.util.StringUtil;
import com.melrivex.common.basic.util.UuidUtil;
import com.melrivex.quicksilver.base.dao.EntityDao;
import com.melrivex.quicksilver.base.model.EntityModel;
import com.melrivex.quicksilver.base.service.impl.EntityServiceImpl;
import com.melrivex.quicksilver.base.type.DaoContext;
import com.melrivex.quicksilver.base.type.ServiceContext;
import com.melrivex.quicksilver.i18n.TextResourceHome;
import com.melrivex.quicksilver.log.BusinessLogHome;
import com.melrivex.quicksilver.log.model.BusinessLogModel;
import com.melrivex.quicksilver.log.service.BusinessLogService;
import com.melrivex.quicksilver.privilege.SlavePagePrivilegeHome;
import com.melrivex.quicksilver.registry.Registry;
import com.melrivex.quicksilver.unit.FieldHome;
import com.melrivex.quicksilver.unit.RelationHome;
import com.melrivex.quicksilver.unit.UnitHome;
import com.melrivex.quicksilver.unit.model.FieldModel;
import com.melrivex.quicksilver.unit.model.RelationModel;
import com.melrivex.quicksilver.unit.model.UnitModel;
import com.melrivex.quicksilver.util.EntityUtil;
import com.melrivex.quicksilver.version.VersionHome;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicLong;

public class BusinessLogServiceImpl extends EntityServiceImpl<BusinessLogModel> implements BusinessLogService {
	/**
	 * Size of the description column, loaded once on first use; -1 means it has not been read yet.
	 */
	private int maxDescriptionLength = -1;

	/*
	 * Map<key, Info(unitId, entityId, entity)>
	 */
	private static ThreadLocal<Map<UUID, Info>> entityMap = new ThreadLocal<Map<UUID, Info>>();

	/**
	 * Operations logged even when the unit itself has business logging turned off.
	 */
	private static final Set<String> specialOperations = SetUtil.toSet("Export", "ViewChart", "ViewReport", "PrivilegeFailure");

	public BusinessLogServiceImpl() {
		super(BusinessLogHome.UNIT_ID, BusinessLogModel.class);
	}

	@Override
	@Transaction(propagation = 1)
	public void log(ServiceContext sc, String operation, UUID unitId, UUID entityId) {
		log(sc, operation, unitId, entityId, null);
	}

	@Override
	@Transaction(propagation = 1)
	public void log(ServiceContext sc, String operation, UUID unitId, UUID entityId, String description) {
		// A context with logging switched off skips all work, including the database lookups
		// below.
		if (!sc.isWriteLog()) {
			return;
		}
		DaoContext dc = sc.getDaoContext();
		UnitModel unit = (unitId == null) ? null : UnitHome.getDao().getItem(dc, unitId);
		// The unitId null check comes before the unit is used, so a null unitId with any operation
		// passes through to logging.
		if (!specialOperations.contains(operation) && unitId != null && !unit.supportBusinessLog()) {
			return;
		}
		if (maxDescriptionLength == -1) {
			maxDescriptionLength = FieldHome.getDao().getItem(dc, BusinessLogHome.UNIT_ID, "FDescription").getSize();
		}
		BusinessLogModel model = new BusinessLogModel();
		model.setUserId(sc.getUserId());
		model.setOperation(operation);
		model.setTime(new Date());
		model.setUnitId(unitId);
		model.setEntityId(entityId);
		model.setDescription(StringUtil.trunc(description, maxDescriptionLength));
		model.setIpAddress(sc.getIpAddress());
		if (entityId != null) {
			EntityDao<?> dao = Registry.getEntityDao(unitId);
			String nameField = unit.getNameField();
			// When the unit's name field is a text field the full record is not loaded; the name
			// then comes from dao.getName and the master id from a single field read below.
			Record entity = FieldModel.isTextField(nameField) ? null : dao.getItem(dc, entityId);
			String entityName = (entity == null) ? dao.getName(dc, entityId) : entity.getString(nameField);
			int entityNameSize = FieldHome.getDao().getItem(dc, BusinessLogHome.UNIT_ID, "FEntityName").getSize();
			model.setEntityName(StringUtil.trunc(entityName, entityNameSize));
			// For slave units the master entity is recorded too, but only when the master field
			// holds a value.
			if (unit.isSlaveUnit()) {
				UUID masterEntityId;
				if (entity == null) {
					masterEntityId = (UUID)dao.getFieldValue(dc, entityId, unit.getMasterField());
				} else {
					masterEntityId = entity.getUuid(unit.getMasterField());
				}
				if (masterEntityId != null) {
					UUID masterUnitId = unit.getMasterUnitId();
					model.setMasterUnitId(masterUnitId);
					model.setMasterEntityId(masterEntityId);
					model.setMasterEntityName(Registry.getEntityDao(masterUnitId).getName(dc, masterEntityId));
				}
			}
		}
		// The insert runs on a new thread, so the caller returns without waiting for it to finish.
		Thread inserter = new Thread(new LogInserter(sc, model));
		inserter.start();
	}

	@Override
	@Transaction(propagation = 1)
	public UUID prepareLogUpdate(ServiceContext sc, UUID unitId, UUID entityId) {
		DaoContext dc = sc.getDaoContext();
		UnitModel unit = UnitHome.getDao().getItem(dc, unitId);
		boolean isSlaveUnitPrivilegedByMaster = SlavePagePrivilegeHome.getDao().isSlaveUnitPrivilegedByMaster(dc, unitId);
		// Returns null when the unit needs neither a log entry, a version nor master-derived
		// privileges; passing that null to logUpdate finds no entry, so nothing happens.
		if (!unit.supportBusinessLog() && !unit.supportVersion() && !isSlaveUnitPrivilegedByMaster) {
			return null;
		}
		String[] fieldNames = FieldHome.getDao().getDatabaseFieldNames(dc, unitId);
		// Snapshot of the database fields before the change, compared later against the saved row.
		EntityModel oldEntity = Registry.getEntityDao(unitId).getItem(dc, entityId, fieldNames);
		Map<UUID, Info> map = entityMap.get();
		if (map == null) {
			map = new HashMap<UUID, Info>();
			entityMap.set(map);
		}
		UUID key = UuidUtil.randomUuid();
		map.put(key, new Info(unitId, entityId, oldEntity));
		return key;
	}

	@Override
	@Transaction(propagation = 1)
	public void logUpdate(ServiceContext sc, UUID key) {
		logUpdate(sc, key, "Update");
	}

	@Override
	@Transaction(propagation = 1)
	public void logUpdate(ServiceContext sc, UUID key, String operation) {
		DaoContext dc = sc.getDaoContext();
		Map<UUID, Info> map = entityMap.get();
		// An unknown key, a repeated key or a call from another thread yields no Info, and the
		// method does nothing.
		Info info = (map == null ? null : map.remove(key));
		if (info != null) {
			UnitModel unit = UnitHome.getDao().getItem(dc, info.unitId);
			String[] fieldNames = FieldHome.getDao().getDatabaseFieldNames(dc, info.unitId);
			EntityModel newEntity = Registry.getEntityDao(info.unitId).getItem(dc, info.entityId, fieldNames);
			String description = EntityUtil.getEntityDifference(sc, info.unitId, info.entity, newEntity);
			if (unit.supportBusinessLog()) {
				log(sc, operation, info.unitId, info.entityId, description);
			}
			// A version is saved only for a plain Update, only on versioned units and only when
			// some field actually changed; it stores the old snapshot and uses a context that
			// skips access checks.
			if (operation.equals("Update") && unit.supportVersion() && !StringUtil.isEmpty(description)) {
				VersionHome.getService().save(sc.notCheckAccess(), info.unitId, info.entityId, info.entity, description);
			}
			// The privilege step receives both the old and the new entity, so it can compare them.
			if (SlavePagePrivilegeHome.getDao().isSlaveUnitPrivilegedByMaster(dc, info.unitId)) {
				SlavePagePrivilegeHome.getService().addTempPrivilege(sc, info.unitId, info.entityId, info.entity, newEntity);
			}
		}
	}

	@Override
	public void logRelation(ServiceContext sc, UUID relationId, boolean isAdd, UUID entityId, UUID slaveEntityId) {
		DaoContext dc = sc.getDaoContext();
		RelationModel relation = RelationHome.getDao().getItem(dc, relationId);
		// The entry is filed under the relation's first unit as an Update of entityId; its
		// description reads like "<localized add or delete text> <slave unit name>: <slave entity
		// name>".
		UUID unitId = relation.getUnitId1();
		UUID slaveUnitId = relation.getUnitId2();
		String slaveUnitName = UnitHome.getDao().getItem(dc, slaveUnitId).getName();
		String slaveEntityName = Registry.getEntityDao(slaveUnitId).getName(dc, slaveEntityId);
		String i18nKey = isAdd ? "Qs.RoleSlaveOperation.Add" : "Qs.RoleSlaveOperation.Delete";
		String description = TextResourceHome.getText(i18nKey) + " " + slaveUnitName + ": " + slaveEntityName;
		BusinessLogHome.getService().log(sc, "Update", unitId, entityId, description);
	}

	/* 异步写日志 */
	private static class LogInserter implements Runnable {
		private ServiceContext sc;
		private BusinessLogModel model;
		private static final AtomicLong serial = new AtomicLong();

		public LogInserter(ServiceContext sc, BusinessLogModel model) {
			this.sc = sc;
			this.model = model;
		}

		@Override
		public void run() {
			Thread.currentThread().setName("BizLog-" + serial.incrementAndGet());
			ServiceContext.setThreadInstance(sc);
			BusinessLogHome.getDao().insert(sc.getDaoContext(), model);
		}
	}

	/**
	 * Pairs a unit and entity id with the snapshot taken before the update.
	 */
	private static class Info {
		public UUID unitId;
		public UUID entityId;
		public EntityModel entity;
		public Info(UUID unitId, UUID entityId, EntityModel entity) {
			this.unitId = unitId;
			this.entityId = entityId;
			this.entity = entity;
		}
	}
}
