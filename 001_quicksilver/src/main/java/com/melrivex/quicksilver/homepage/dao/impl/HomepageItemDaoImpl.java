/*
 * Stores homepage items and their layout in SQL tables through the inherited executor. Layout rows
 * in TsHomepageItemArrangement belong to the system when FUserId is null and to one user
 * otherwise, and are read back sorted by region, then index. Which items a user may see is decided
 * in one query that combines ownership, the public flag, role links and the item's type. The graph
 * homepage is kept as one TsGraphHomepage row that each save replaces.
 */
package com.melrivex.quicksilver.homepage.dao.impl;

import com.melrivex.common.advanced.cache.annotation.CacheResult;
import com.melrivex.common.advanced.db.Executor;
import com.melrivex.common.advanced.db.builder.SingleUuidKeyInsertBuilder;
import com.melrivex.common.basic.util.ArrayUtil;
import com.melrivex.common.basic.util.ListUtil;
import com.melrivex.common.basic.util.StringUtil;
import com.melrivex.quicksilver.base.dao.impl.EntityDaoImpl;
import com.melrivex.quicksilver.base.type.DaoContext;
import com.melrivex.quicksilver.homepage.HomepageItemHome;
import com.melrivex.quicksilver.homepage.dao.HomepageItemDao;
import com.melrivex.quicksilver.homepage.model.ArrangementModel;
import com.melrivex.quicksilver.homepage.model.GraphHomepageModel;
import com.melrivex.quicksilver.homepage.model.HomepageItemModel;
import com.melrivex.quicksilver.parameter.ParameterHome;
import com.melrivex.quicksilver.unit.UnitHome;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class HomepageItemDaoImpl extends EntityDaoImpl<HomepageItemModel> implements HomepageItemDao {
	/**
	 * Binds the generic entity operations to the homepage item unit and model class.
	 */
	public HomepageItemDaoImpl() {
		super(HomepageItemHome.UNIT_ID, HomepageItemModel.class);
	}

	/**
	 * Results are cached in the qs_homepage region under a key built from the context's language
	 * and the item id, so each language gets its own cached copy.
	 */
	@Override
	@CacheResult(region = "qs_homepage", key = "item/<0.getLanguage()>/<1>")
	public HomepageItemModel getItem(DaoContext dc, UUID homepageItemId) {
		return super.getItem(dc, homepageItemId);
	}

	@Override
	public List<HomepageItemModel> getSystemAvailableItems(DaoContext dc) {
		// The unit DAO resolves the table or view to read from for this context, so no table name
		// is written here.
		String target = UnitHome.getDao().getFetchTarget(dc, HomepageItemHome.UNIT_ID);
		String sql = "select * from " + target + " where FPublic = 1";
		return getExecutor().getObjectList(HomepageItemModel.class, sql);
	}

	@Override
	public List<HomepageItemModel> getUserAvailableItems(DaoContext dc, UUID userId, UUID[] roleIds) {
		String target = UnitHome.getDao().getFetchTarget(dc, HomepageItemHome.UNIT_ID);
		// Role ids become a bracketed list of placeholders. With no roles the list is (null),
		// which in SQL matches no row, so the user then gets only their own private items.
		String roles = "(" + (roleIds.length > 0 ? StringUtil.join("?", roleIds.length, ",") : "null") + ")";
		// AND binds tighter than OR. A row qualifies as a private item owned by the user, or as a
		// public item linked to one of the roles that also passes a type check. Items of the other
		// type need nothing more, chart and report items need their chart or report linked to a
		// role, and query items need a query schema that the user owns or that is public.
		String sql = " select * from " + target + " T where"
				+ " FPublic = 0 and FUserId = ?"
				+ " or FPublic = 1"
					+ " and FId in (select FHomepageItemId from TsRoleHomepageItem where FRoleId in " + roles + ")"
					+ " and ( FEditId = ?"
						+ " or FEditId = ? and FChartId in (select FChartId from TsRoleChart where FRoleId in " + roles + ")"
						+ " or FEditId = ? and FReportId in (select FReportId from TsRoleReport where FRoleId in " + roles + ")"
						+ " or FEditId = ? and FQuerySchemaId in (select FId from TsQuerySchema where FUserId = ? or FPublic = 1)"
					+ " )";
		// Arguments must follow the order of the ? marks: user id, role ids, the other type, the
		// chart type with role ids, the report type with role ids, then the query type and the
		// user id again.
		List<Object> argList = new ArrayList<>();
		ListUtil.addAll(argList, new Object[]{userId, roleIds});
		ListUtil.addAll(argList, new Object[]{HomepageItemHome.TYPE_OTHER});
		ListUtil.addAll(argList, new Object[]{HomepageItemHome.TYPE_CHART, roleIds});
		ListUtil.addAll(argList, new Object[]{HomepageItemHome.TYPE_REPORT, roleIds});
		ListUtil.addAll(argList, new Object[]{HomepageItemHome.TYPE_QUERY, userId});
		Object[] args = ArrayUtil.toArray(Object.class, argList);
		return getExecutor().getObjectList(HomepageItemModel.class, sql, args);
	}

	@Override
	public List<ArrangementModel> getUserArrangements(DaoContext dc, UUID userId) {
		// Users without the QsHomepageFormat parameter see the system layout instead.
		if (!ParameterHome.getDao().hasUserParameter(dc, userId, "QsHomepageFormat"))
			return getSystemArrangements(dc);

		String sql = " select * from TsHomepageItemArrangement where FUserId = ? order by FRegion, FIndex";
		return getExecutor().getObjectList(ArrangementModel.class, sql, userId);
	}

	@Override
	public List<ArrangementModel> getSystemArrangements(DaoContext dc) {
		String sql = " select * from TsHomepageItemArrangement where FUserId is null order by FRegion, FIndex";
		return getExecutor().getObjectList(ArrangementModel.class, sql);
	}

	@Override
	public void setSystemArrangements(DaoContext dc, ArrangementModel[] arrangements) {
		// The whole system layout is replaced: old rows go first, and an empty array leaves no
		// system layout.
		Executor exec = getExecutor();
		String sql = "delete from TsHomepageItemArrangement where FUserId is null";
		exec.execute(sql);
		if (arrangements.length > 0) {
			sql = "insert into TsHomepageItemArrangement set FHomepageItemId=?, FRegion=?, FIndex=?";
			Object[][] args = new Object[arrangements.length][];
			for (int i = 0; i < arrangements.length; i++) {
				ArrangementModel a = arrangements[i];
				args[i] = new Object[] {a.getHomepageItemId(), a.getRegion(), a.getIndex()};
			}
			exec.executeBatch(sql, args);
		}
	}

	@Override
	public void addSystemArrangement(DaoContext dc, UUID homepageItemId, int region) {
		Executor exec = getExecutor();
		// Removing the item first moves it rather than duplicating it if it was already placed in
		// the system layout.
		String sql = "delete from TsHomepageItemArrangement where FUserId is null and FHomepageItemId=?";
		exec.execute(sql, homepageItemId);
		sql = "select max(FIndex) from TsHomepageItemArrangement where FUserId is null and FRegion=?";
		// The item goes to the end of its region: with indexes 0 to 3 in use, max is 3 and the new
		// index is 4.
		int index = exec.getInt(sql, region) + 1;
		sql = "insert into TsHomepageItemArrangement set FHomepageItemId=?, FRegion=?, FIndex=?";
		exec.execute(sql, homepageItemId, region, index);
	}

	@Override
	public void addUserArrangement(DaoContext dc, UUID userId, UUID homepageItemId, int region) {
		Executor exec = getExecutor();
		// Same steps as addSystemArrangement, limited to this user's rows.
		String sql = "delete from TsHomepageItemArrangement where FUserId=? and FHomepageItemId=?";
		exec.execute(sql, userId, homepageItemId);
		sql = "select max(FIndex) from TsHomepageItemArrangement where FUserId=? and FRegion=?";
		int index = exec.getInt(sql, userId, region) + 1;
		sql = "insert into TsHomepageItemArrangement set FUserId=?, FHomepageItemId=?, FRegion=?, FIndex=?";
		exec.execute(sql, userId, homepageItemId, region, index);
	}

	@Override
	public void setUserArrangements(DaoContext dc, UUID userId, ArrangementModel[] arrangements) {
		Executor exec = getExecutor();
		// All of this user's rows are replaced; the system layout is untouched.
		String sql = "delete from TsHomepageItemArrangement where FUserId = ?";
		exec.execute(sql, userId);
		if (arrangements.length > 0) {
			sql = " insert into TsHomepageItemArrangement set FUserId=?, FHomepageItemId=?, FRegion=?, FIndex=?";
			Object[][] args = new Object[arrangements.length][];
			for (int i = 0; i < arrangements.length; i++) {
				ArrangementModel a = arrangements[i];
				args[i] = new Object[] {userId, a.getHomepageItemId(), a.getRegion(), a.getIndex()};
			}
			exec.executeBatch(sql, args);
		}
	}

	@Override
	public UUID saveGraphHomepage(DaoContext dc, GraphHomepageModel model) {
		Executor exec = getExecutor();
		// Node and line rows are removed while the graph homepage rows still exist, because their
		// conditions select through TsGraphHomepage; reversing the order would leave them behind.
		exec.execute("delete from TsGraphNode where FGraphId in (select FId from TsGraphHomepage)");
		exec.execute("delete from TsGraphLine where FGraphId in (select FId from TsGraphHomepage)");
		exec.execute("delete from TsGraphHomepage");

		// The builder generates the UUID key for FId, which is returned; no nodes or lines are
		// written here.
		SingleUuidKeyInsertBuilder builder = new SingleUuidKeyInsertBuilder("TsGraphHomepage", "FId");
		builder.setField("FNodeWidth", model.getNodeWidth());
		builder.setField("FNodeHeight", model.getNodeHeight());
		builder.setField("FLineWidth", model.getLineWidth());
		builder.setField("FLineColor", model.getLineColor());
		builder.setField("FBackgroundImage", model.getBackgroundImage());
		return (UUID) exec.insert(builder);
	}

	@Override
	public void delete(DaoContext dc, UUID entityId) {
		Executor exec = getExecutor();
		// Layout rows and role links to the item are removed before the item row itself.
		exec.execute("delete from TsHomepageItemArrangement where FHomepageItemId=?", entityId);
		exec.execute("delete from TsRoleHomepageItem where FHomepageItemId=?", entityId);
		super.delete(dc, entityId);
	}

	@Override
	public GraphHomepageModel getGraphHomepage(DaoContext dc) {
		// Reads the single graph homepage row that saveGraphHomepage keeps.
		return getExecutor().getObject(GraphHomepageModel.class, "select * from TsGraphHomepage");
	}
}
