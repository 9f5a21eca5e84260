/*
 * Stores and queries workflow process instances in TwProcess, along with their key/value relevant
 * data, an operation log and cleanup of dependent rows. The map form of getRelevantData is cached
 * per thread under a key built from the process id. setRelevantData removes that entry after
 * writing, so reads later in the same thread reload from TwRelevantData. Process deletion and
 * cleanBrokenData both clear the dependent tables (activities, lines, participants, relevant data,
 * work items) as well as TwProcess itself.
 */
package com.melrivex.quicksilver.wfinstance.dao.impl;

import com.melrivex.common.advanced.cache.ThreadCache;
import com.melrivex.common.advanced.cache.annotation.CacheResult;
import com.melrivex.common.advanced.db.Executor;
import com.melrivex.common.advanced.db.builder.SingleUuidKeyInsertBuilder;
import com.melrivex.common.advanced.db.dataset.Record;
import com.melrivex.quicksilver.base.dao.impl.EntityDaoImpl;
import com.melrivex.quicksilver.base.type.DaoContext;
import com.melrivex.quicksilver.unit.model.UnitModel;
import com.melrivex.quicksilver.wfinstance.WfProcessHome;
import com.melrivex.quicksilver.wfinstance.dao.WfProcessDao;
import com.melrivex.quicksilver.wfinstance.model.WfProcessModel;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class WfProcessDaoImpl extends EntityDaoImpl<WfProcessModel> implements WfProcessDao {

    private static final Logger logger = LoggerFactory.getLogger(WfProcessDaoImpl.class);

    public WfProcessDaoImpl() {
        super(WfProcessHome.UNIT_ID, WfProcessModel.class);
    }

    @Override
    public void update(DaoContext dc, UUID processId, WfProcessModel model) {
        super.update(dc, processId, model);
    }

    @Override
    public String getRelevantData(DaoContext dc, UUID processId, String key) {
        // Reads one value straight from the table, bypassing the per-thread cache used by the map
        // overload.
        String sql = "select FValue from TwRelevantData where FProcessId = ? and FKey = ?";
        return getExecutor().getString(sql, new Object[] {processId, key});
    }

    @Override
    @CacheResult(isThreadLevel = true, key = "Wf.Process.RelevantData/<1>")
    public Map<String, String> getRelevantData(DaoContext dc, UUID processId) {
        Map<String, String> map = new HashMap<String, String>();
        String sql = "select FKey, FValue from TwRelevantData where FProcessId = ?";
        // If a key is stored twice, the map keeps the value of the last record read.
        for (Record r : getExecutor().getRecordList(sql, new Object[] {processId}))
            map.put(r.getString("FKey"), r.getString("FValue"));
        return map;
    }

    @Override
    public void setRelevantData(DaoContext dc, UUID processId, String key, String value) {
        Executor exec = getExecutor();
        // Delete then insert acts as an upsert, leaving at most one row per process and key as
        // long as all writes come through here. A new random FId is used on every write.
        String sql = "delete from TwRelevantData where FProcessId = ? and FKey = ?";
        exec.execute(sql, new Object[] {processId, key});
        sql = "insert into TwRelevantData set FId = ?, FProcessId = ?, FKey = ?, FValue = ?";
        exec.execute(sql, new Object[] {UUID.randomUUID(), processId, key, value});

        // drop the thread-level cache entry of getRelevantData(dc, processId)
        ThreadCache.remove("Wf.Process.RelevantData/" + processId);
    }

    @Override
    public List<WfProcessModel> getEntityProcesses(DaoContext dc, UUID unitId, UUID entityId) {
        // Returns the newest process first, across all statuses.
        String sql = " select * from TwProcess where FEntityUnitId = ? and FEntityId = ? order by FCreateTime desc";
        return getExecutor().getObjectList(WfProcessModel.class, sql, new Object[] {unitId, entityId});
    }

    @Override
    public WfProcessModel getRunningEntityProcess(DaoContext dc, UUID unitId, UUID entityId) {
        String sql = " select * from TwProcess where FEntityUnitId = ? and FEntityId = ? and FStatus = ?";
        return getExecutor().getObject(WfProcessModel.class, sql,
                new Object[] {unitId, entityId, "Running"});
    }

    @Override
    public List<WfProcessModel> getTerminableItems(DaoContext dc, UUID unitId, UUID entityId) {
        // Any process not Finished or Terminated counts, so Running and every other stored status
        // are included.
        String sql = " select * from TwProcess where FEntityUnitId = ? and FEntityId = ? and FStatus not in (?, ?)";
        return getExecutor().getObjectList(WfProcessModel.class, sql, new Object[] {unitId, entityId,
                "Finished", "Terminated"});
    }

    @Override
    public WfProcessModel getRunningEntityProcess(DaoContext dc, UUID unitId, UUID entityId,
            UUID workflowId) {
        String sql = " select * from TwProcess where FEntityUnitId = ? and FEntityId = ? and FWorkflowId = ? and FStatus = ?";
        return getExecutor().getObject(WfProcessModel.class, sql,
                new Object[] {unitId, entityId, workflowId, "Running"});
    }

    @Override
    public WfProcessModel getLiveItem(DaoContext dc, UUID unitId, UUID entityId) {
        // Same filter as getTerminableItems, but the executor returns a single model instead of a
        // list.
        String sql = " select * from TwProcess where FEntityUnitId = ? and FEntityId = ? and FStatus not in (?, ?)";
        Object[] params = new Object[] {unitId, entityId, "Finished",
                "Terminated"};
        return getExecutor().getObject(WfProcessModel.class, sql, params);
    }

    @Override
    public void delete(DaoContext dc, UUID id) {
        Executor exec = getExecutor();
        // Removes the rows keyed by this process id from each dependent table before super.delete
        // removes the process row itself, so no dependent row is left pointing at a missing
        // process.
        exec.execute("delete from TwActivity where FProcessId=?", new Object[] {id});
        exec.execute("delete from TwProcessLine where FProcessId=?", new Object[] {id});
        exec.execute("delete from TwParticipant where FProcessId=?", new Object[] {id});
        exec.execute("delete from TwRelevantData where FProcessId=?", new Object[] {id});
        exec.execute("delete from TwWorkItem where FProcessId=?", new Object[] {id});
        super.delete(dc, id);
    }

    @Override
    public void updateEntityName(DaoContext dc, UUID unitId, UUID entityId, String entityName) {
        // Renames every process of the entity, regardless of status or workflow.
        String sql = "update TwProcess set FName=? where FEntityUnitId=? and FEntityId=?";
        getExecutor().execute(sql, new Object[] {entityName, unitId, entityId});
    }

    @Override
    public void writeLog(DaoContext dc, UUID processId, UUID userId, String operation) {
        // FId is named as the key column and is not set here. The other fields record which user
        // performed which operation on the process, and when.
        SingleUuidKeyInsertBuilder helper = new SingleUuidKeyInsertBuilder("TwProcessLog", "FId");
        helper.setField("FProcessId", processId);
        helper.setField("FUserId", userId);
        helper.setField("FOperation", operation);
        helper.setField("FTime", new Date());
        getExecutor().insert(helper);
    }

    @Override
    public void cleanBrokenData(DaoContext dc) {
        Executor exec = getExecutor();
        // First pass: drops processes whose unit, workflow or version row no longer exists.
        String sql = " delete from TwProcess where FEntityUnitId not in (select FId from TsUnit) or FWorkflowId not in (select FId from TwWorkflow) or FVersionId not in (select FId from TwVersion)";
        exec.execute(sql, new Object[] {});

        // Second pass covers units in the default data source that have workflows. Each unit's
        // table and key column are read from its TsUnit row and spliced into SQL to drop processes
        // whose entity row is gone.
        sql = "select * from TsUnit where FDataSource = ? and FId in (select FUnitId from TwWorkflow)";
        for (UnitModel unit : exec.getObjectList(UnitModel.class, sql, new Object[] {"default"})) {
            try {
                sql = " delete from TwProcess where FEntityUnitId = ? and FEntityId not in ( select "
                        + unit.getKeyField() + " from " + unit.getTable() + " )";
                exec.execute(sql, new Object[] {unit.getId()});
            } catch (Throwable e) {
                logger.error("error occurs while clean broken process for unit " + unit.getCode(), e);
            }
        }

        // Orphans are removed in dependency order: activities before work items, and work items
        // before participants. This way, rows left dangling by an earlier delete in this method
        // are caught by a later one in the same call.
        sql = "delete from TwProcessLine where FProcessId not in (select FId from TwProcess)";
        exec.execute(sql, new Object[] {});
        sql = "delete from TwRelevantData where FProcessId not in (select FId from TwProcess)";
        exec.execute(sql, new Object[] {});
        sql = "delete from TwActivity where FProcessId not in (select FId from TwProcess)";
        exec.execute(sql, new Object[] {});
        // Activities whose node row is gone are dropped too, which orphans their work items for
        // the next statement to remove.
        sql = "delete from TwActivity where FNodeId not in (select FId from TwNode)";
        exec.execute(sql, new Object[] {});
        sql = "delete from TwWorkItem where FActivityId not in (select FId from TwActivity)";
        exec.execute(sql, new Object[] {});
        sql = "delete from TwParticipant where FWorkItemId not in (select FId from TwWorkItem)";
        exec.execute(sql, new Object[] {});
    }

}
