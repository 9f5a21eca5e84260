/*
 * Counts records per user for menu badges in two ways. collect(dc, phc) refreshes the shared
 * TsMenuNumberCollection snapshot for every unit, while collect(dc, unitIds, userId, phc) computes
 * the same counts live for one user. Both take their definitions from getDistinctValidItems and
 * resolve each filter or query text to an id through getSqlIdMap, which also keeps TsMenuNumberSql
 * in step with TsMenuNumber. The snapshot is versioned by FBatch: new rows enter at 0 and each
 * refresh bumps matching rows, so 1 is the newest run and 2 the one before; the getCollectionData
 * readers depend on this numbering.
 */
package com.melrivex.quicksilver.menu.dao.impl;

import com.melrivex.common.advanced.cache.annotation.CacheResult;
import com.melrivex.common.advanced.db.Executor;
import com.melrivex.common.advanced.db.dataset.Record;
import com.melrivex.common.basic.type.ParamSql;
import com.melrivex.common.basic.util.ArrayUtil;
import com.melrivex.common.basic.util.StringUtil;
import com.melrivex.common.basic.util.UuidUtil;
import com.melrivex.quicksilver.base.dao.impl.EntityDaoImpl;
import com.melrivex.quicksilver.base.type.DaoContext;
import com.melrivex.quicksilver.menu.MenuNumberHome;
import com.melrivex.quicksilver.menu.dao.MenuNumberDao;
import com.melrivex.quicksilver.menu.model.MenuNumberCollectionModel;
import com.melrivex.quicksilver.menu.model.MenuNumberModel;
import com.melrivex.quicksilver.unit.UnitHome;
import com.melrivex.quicksilver.unit.model.UnitModel;
import com.melrivex.quicksilver.unit.util.PlaceHolderContext;
import com.melrivex.quicksilver.unit.util.PlaceHolderUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MenuNumberDaoImpl extends EntityDaoImpl<MenuNumberModel> implements MenuNumberDao
{
	private static final Logger logger=LoggerFactory.getLogger(MenuNumberDaoImpl.class);

	public MenuNumberDaoImpl()
	{
		super(MenuNumberHome.UNIT_ID,MenuNumberModel.class);
	}

	@Override
	@CacheResult(region="qs_menunumber",key="validItems/<1>")
	public List<MenuNumberModel> getValidItems(DaoContext dc,UUID unitId)
	{
		// Because AND binds tighter than OR, Custom items always pass, while Field items pass only
		// when their user field resolves to a TsField row of the same unit; only licensed, enabled
		// menus count.
		String sql=" select n.*,p.FUnitId,uf.FName as FUserField,sf.FName as FStatusField"+
				" from TsMenuNumber n"+
				" inner join TsMenu m on m.FId=n.FMenuId"+
				" inner join TsPage p on p.FId=m.FPageId"+
				" inner join TsUnit u on u.FId=p.FUnitId"+
				" left join TsField uf on uf.FUnitId=p.FUnitId and uf.FId=n.FUserFieldId"+
				" left join TsField sf on sf.FUnitId=p.FUnitId and sf.FId=n.FStatusFieldId"+
				" where m.FLicensed=1"+
				" and m.FEnabled=1"+
				" and (n.FType=? or n.FType=? and uf.FId is not null)";

		Object[] args={"Custom","Field"};
		// A null unitId keeps all units. The args array is rebuilt rather than appended to, so the
		// third placeholder receives the id.
		if(unitId!=null)
		{
			sql+=" and p.FUnitId=?";
			args=new Object[]{"Custom","Field",unitId};
		}
		sql+=" order by n.FMenuId,n.FIndex";

		return this.getExecutor().getObjectList(MenuNumberModel.class,sql,args);
	}

	@CacheResult(region="qs_menunumber",key="distinctValidItems/<1>")
	protected List<MenuNumberModel> getDistinctValidItems(DaoContext dc,UUID unitId)
	{
		// Selects, with distinct, only the columns that shape a count, so menu numbers sharing
		// type, SQL and fields across several menus of a unit are counted once; ordering by unit
		// keeps each unit's items together.
		String sql=" select distinct n.FType,n.FFilterSql,n.FQuerySql,p.FUnitId,uf.FName as FUserField,sf.FName as FStatusField"+
				" from TsMenuNumber n"+
				" inner join TsMenu m on m.FId=n.FMenuId"+
				" inner join TsPage p on p.FId=m.FPageId"+
				" inner join TsUnit u on u.FId=p.FUnitId"+
				" left join TsField uf on uf.FUnitId=p.FUnitId and uf.FId=n.FUserFieldId"+
				" left join TsField sf on sf.FUnitId=p.FUnitId and sf.FId=n.FStatusFieldId"+
				" where m.FLicensed=1"+
				" and m.FEnabled=1"+
				" and (n.FType=? or n.FType=? and uf.FId is not null)";

		Object[] args={"Custom","Field"};
		if(unitId!=null)
		{
			sql+=" and p.FUnitId=?";
			args=new Object[]{"Custom","Field",unitId};
		}
		sql+=" order by p.FUnitId";

		return this.getExecutor().getObjectList(MenuNumberModel.class,sql,args);
	}

	@Override
	@CacheResult(region="qs_menunumber",key="sqlIdMap")
	public Map<String,UUID> getSqlIdMap(DaoContext dc)
	{
		Map<String,UUID> map=new HashMap<String,UUID>();
		Executor exec=this.getExecutor();

		// Drops stored texts that are no longer any item's filter or query, so the table does not
		// keep ids for definitions that were changed or removed.
		String sql=" delete from TsMenuNumberSql"+
				" where not exists (select * from TsMenuNumber where FFilterSql=TsMenuNumberSql.FSql)"+
				" and not exists (select * from TsMenuNumber where FQuerySql=TsMenuNumberSql.FSql)";
		exec.execute(sql);

		sql="select * from TsMenuNumberSql";
		for(Record r:exec.getRecordList(sql))
		{
			map.put(r.getString("FSql"),r.getUuid("FId"));
		}

		List<Object[]> argList=new ArrayList<Object[]>();
		sql=" select FFilterSql from TsMenuNumber where FFilterSql<>''"+
				" union"+
				" select FQuerySql from TsMenuNumber where FQuerySql<>''";
		// Each distinct non-empty filter or query text without a stored id gets a fresh random
		// UUID, added both to the returned map and to the batch insert, so the map covers every
		// text currently in use.
		for(String s:exec.getStringList(sql))
		{
			if(!map.containsKey(s))
			{
				UUID id=UuidUtil.randomUuid();
				map.put(s,id);
				argList.add(new Object[]{id,s});
			}
		}
		// Skips the batch call when nothing is new.
		if(!argList.isEmpty())
		{
			sql="insert into TsMenuNumberSql set FId=?, FSql=?";
			exec.executeBatch(sql,ArrayUtil.toArray(Object[].class,argList));
		}
		return map;
	}

	@Override
	public void collect(DaoContext dc,PlaceHolderContext phc)
	{
		Executor exec=this.getExecutor();
		// Fetched before the loop so that every item's SQL text already has an id to record in the
		// collection rows.
		Map<String,UUID> map=this.getSqlIdMap(dc);

		// A null unit id fetches items for all units.
		for(MenuNumberModel item:this.getDistinctValidItems(dc,null))
		{
			// Each item is isolated: a failure is logged, the loop moves on, and the batch cleanup
			// at the end still runs.
			try
			{
				UUID unitId=item.getUnitId();
				if("Custom".equals(item.getType()))
				{
					String querySql=item.getQuerySql();
					UUID sqlId=map.get(querySql);
					ParamSql ps=PlaceHolderUtil.replaceForSql(querySql,phc);
					// strip the leading "select" so the custom query's columns follow the fixed ones
					Matcher matcher=Pattern.compile("^\\s*select",Pattern.CASE_INSENSITIVE).matcher(ps.getSql());
					// The custom query must return the user id and then the count as its first
					// columns. For example, 'select FOwner, count(*) from X group by FOwner'
					// becomes 'select ?,?,0, FOwner, count(*) from X group by FOwner', bound to
					// unit id, query id, then the placeholder parameters.
					String sql=" insert into TsMenuNumberCollection (FUnitId,FQuerySqlId,FBatch,FUserId,FCount)"+
							" select ?,?,0,"+matcher.replaceFirst("");
					exec.execute(sql,ArrayUtil.join(unitId,sqlId,ps.getParameters()));
					// Inserted rows start at 0, so this moves them to 1 and ages every earlier row
					// of the same unit and query by one.
					sql="update TsMenuNumberCollection set FBatch = FBatch + 1 where FUnitId = ? and FQuerySqlId = ?";
					exec.execute(sql,unitId,sqlId);
				}
				else
				{
					String userField=item.getUserField();
					String statusField=item.getStatusField();
					UnitModel unit=UnitHome.getDao().getItem(dc,unitId);

					String filterSql=item.getFilterSql();
					UUID sqlId=map.get(filterSql);
					// A filter text with no id in the map is treated as no filter, which selects
					// the unfiltered branches below.
					ParamSql ps=(sqlId==null?null:PlaceHolderUtil.replaceForSql(filterSql,phc));

					String sql;
					// Four branches cover a status field present or absent combined with a filter
					// present or absent. Each update matches only its own shape through the is
					// null tests, so refreshing one item does not age rows written by another
					// shape for the same unit and user field.
					if(StringUtil.isEmpty(statusField)&&ps==null)
					{
						sql=" insert into TsMenuNumberCollection (FUnitId,FUserField,FUserId,FCount,FBatch)"+
								" select ?,?,"+userField+",count(*),0"+
								" from "+unit.getTable()+
								" group by "+userField;
						exec.execute(sql,unitId,userField);
						sql=" update TsMenuNumberCollection set FBatch = FBatch + 1"+
								"	where FUnitId = ? and FUserField = ? and FStatusField is null and FFilterSqlId is null";
						exec.execute(sql,unitId,userField);
					}
					else if(StringUtil.isEmpty(statusField)&&ps!=null)
					{
						sql=" insert into TsMenuNumberCollection (FUnitId,FUserField,FUserId,FCount,FBatch,FFilterSqlId)"+
								" select ?,?,"+userField+",count(*),0,?"+
								" from "+unit.getTable()+
								" where "+ps.getSql()+
								" group by "+userField;
						// Parameters follow placeholder order: unit id, user field name and filter
						// id in the select list, then the filter's own parameters in the where
						// clause.
						exec.execute(sql,ArrayUtil.join(unitId,userField,sqlId,ps.getParameters()));
						sql=" update TsMenuNumberCollection set FBatch = FBatch + 1"+
								"	where FUnitId = ? and FUserField = ? and FStatusField is null and FFilterSqlId = ?";
						exec.execute(sql,unitId,userField,sqlId);
					}
					else if(!StringUtil.isEmpty(statusField)&&ps==null)
					{
						// With a status field, one row is stored per user and status value; for
						// example, two users with three statuses each give six rows.
						sql=" insert into TsMenuNumberCollection (FUnitId,FUserField,FUserId,FStatusField,FStatus,FCount,FBatch)"+
								" select ?,?,"+userField+",?,"+statusField+",count(*),0"+
								" from "+unit.getTable()+
								" group by "+userField+","+statusField;
						exec.execute(sql,unitId,userField,statusField);
						sql=" update TsMenuNumberCollection set FBatch = FBatch + 1"+
								"	where FUnitId = ? and FUserField = ? and FStatusField = ? and FFilterSqlId is null";
						exec.execute(sql,unitId,userField,statusField);
					}
					else
					{
						sql=" insert into TsMenuNumberCollection (FUnitId,FUserField,FUserId,FStatusField,FStatus,FCount,FBatch,FFilterSqlId)"+
								" select ?,?,"+userField+",?,"+statusField+",count(*),0,?"+
								" from "+unit.getTable()+
								" where "+ps.getSql()+
								" group by "+userField+","+statusField;
						exec.execute(sql,ArrayUtil.join(unitId,userField,statusField,sqlId,ps.getParameters()));
						sql=" update TsMenuNumberCollection set FBatch = FBatch + 1"+
								"	where FUnitId = ? and FUserField = ? and FStatusField = ? and FFilterSqlId = ?";
						exec.execute(sql,unitId,userField,statusField,sqlId);
					}
				}
			}
			catch(Throwable e)
			{
				String message="Error occurs when refreshing TsMenuNumberCollection. item="+item;
				logger.error(message,e);
			}
		}

		// Keeps only batches 1 and 2, the latest two refreshes of each key that was refreshed.
		exec.execute("delete from TsMenuNumberCollection where FBatch > 2");
	}

	/**
	 * Computes counts live for one user, unit by unit, without touching the snapshot table. A
	 * failing item is logged and skipped, so the result then lacks that item's rows.
	 */
	@Override
	public List<MenuNumberCollectionModel> collect(DaoContext dc,UUID[] unitIds,UUID userId,PlaceHolderContext phc)
	{
		List<MenuNumberCollectionModel> list=new ArrayList<MenuNumberCollectionModel>();
		Map<String,UUID> sqlIdMap=this.getSqlIdMap(dc);
		Executor exec=this.getExecutor();

		for(UUID unitId:unitIds)
		{
			UnitModel unit=UnitHome.getDao().getItem(dc,unitId);
			for(MenuNumberModel item:this.getDistinctValidItems(dc,unitId))
			{
				try
				{
					String sql;
					Object[] args;
					if("Custom".equals(item.getType()))
					{
						String querySql=item.getQuerySql();
						UUID sqlId=sqlIdMap.get(querySql);
						ParamSql ps=PlaceHolderUtil.replaceForSql(querySql,phc);
						// strip the leading "select" so the custom query's columns follow the fixed ones
						Matcher matcher=Pattern.compile("^\\s*select",Pattern.CASE_INSENSITIVE).matcher(ps.getSql());

						// Unlike the snapshot, the custom query is wrapped as a subquery and
						// filtered on its FUserId column, so it must name its user column FUserId.
						// The unit and query ids are written as quoted literals instead of
						// placeholders.
						sql=" select * from ("+
								" select '"+unitId+"' as FUnitId,'"+sqlId+"' as FQuerySqlId,"+
								matcher.replaceFirst("")+
								" ) t"+
								" where FUserId = ?";

						// The filter's parameters come first because the user id placeholder sits
						// after the whole inner query.
						args=ArrayUtil.join(ps.getParameters(),userId);
						list.addAll(exec.getObjectList(MenuNumberCollectionModel.class,sql,args));
					}
					else
					{
						String userField=item.getUserField();
						String statusField=item.getStatusField();

						String filterSql=item.getFilterSql();
						UUID sqlId=sqlIdMap.get(filterSql);
						ParamSql ps=(sqlId==null?null:PlaceHolderUtil.replaceForSql(filterSql,phc));

						if(StringUtil.isEmpty(statusField)&&ps==null)
						{
							// The count is restricted to the given user in SQL, so without a
							// status field the result is a single row.
							sql=" select ? as FUnitId,? as FUserField,"+userField+" as FUserId,count(*) as FCount"+
									" from "+unit.getTable()+
									" where "+userField+" = ?";
							args=new Object[]{unitId,userField,userId};
						}
						else if(StringUtil.isEmpty(statusField)&&ps!=null)
						{
							sql=" select ? as FUnitId,? as FUserField,"+userField+" as FUserId,count(*) as FCount,"+
									"? as FFilterSqlId"+
									" from "+unit.getTable()+
									" where "+userField+" = ? and ("+ps.getSql()+")";
							// Order follows the placeholders: the three select-list values, the
							// user id, then the filter parameters inside the parenthesised where
							// part.
							args=ArrayUtil.join(unitId,userField,sqlId,userId,ps.getParameters());
						}
						else if(!StringUtil.isEmpty(statusField)&&ps==null)
						{
							sql=" select ? as FUnitId,? as FUserField,"+userField+" as FUserId,count(*) as FCount,"+
									"? as FStatusField,"+statusField+" as FStatus"+
									" from "+unit.getTable()+
									" where "+userField+" = ?"+
									" group by "+userField+","+statusField;
							// Grouped by status, this yields one row for each status value the
							// user's records carry.
							args=new Object[]{unitId,userField,statusField,userId};
						}
						else
						{
							sql=" select ? as FUnitId,? as FUserField,"+userField+" as FUserId,count(*) as FCount,"+
									"? as FStatusField,"+statusField+" as FStatus,"+
									"? as FFilterSqlId"+
									" from "+unit.getTable()+
									" where "+userField+" = ? and ("+ps.getSql()+")"+
									" group by "+userField+","+statusField;
							args=ArrayUtil.join(unitId,userField,statusField,sqlId,userId,ps.getParameters());
						}

						list.addAll(exec.getObjectList(MenuNumberCollectionModel.class,sql,args));
					}
				}
				catch(Throwable e)
				{
					String message="Error occurs when querying for MenuNumber. userId="+userId+", item="+item;
					logger.error(message,e);
				}
			}
		}
		return list;
	}

	/**
	 * Reads both of the latest two batches, but only for users listed in TsOnlineUser, sorted so
	 * that each user's rows are adjacent.
	 */
	@Override
	public List<MenuNumberCollectionModel> getCollectionData(DaoContext dc)
	{
		String sql=" select * from TsMenuNumberCollection"+
				" where FUserId in (select FUserId from TsOnlineUser) and FBatch in (1, 2)"+
				" order by FUserId";
		return this.getExecutor().getObjectList(MenuNumberCollectionModel.class,sql);
	}

	/**
	 * Returns only the newest batch for one user.
	 */
	@Override
	public List<MenuNumberCollectionModel> getCollectionData(DaoContext dc,UUID userId)
	{
		String sql=" select * from TsMenuNumberCollection"+
				" where FUserId = ? and FBatch = 1";
		return this.getExecutor().getObjectList(MenuNumberCollectionModel.class,sql,userId);
	}
}
