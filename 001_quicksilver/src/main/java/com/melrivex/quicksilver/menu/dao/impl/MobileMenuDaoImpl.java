/*
 * Reads mobile menu entries: single items go through a language-aware cache, and getRoleMenus
 * lists the leaf entries below the root that a set of roles may open, each with its parent's name.
 */
package com.melrivex.quicksilver.menu.dao.impl;

import com.melrivex.common.advanced.cache.annotation.CacheResult;
import com.melrivex.common.basic.util.StringUtil;
import com.melrivex.quicksilver.base.dao.impl.TreeEntityDaoImpl;
import com.melrivex.quicksilver.base.type.DaoContext;
import com.melrivex.quicksilver.menu.MobileMenuHome;
import com.melrivex.quicksilver.menu.dao.MobileMenuDao;
import com.melrivex.quicksilver.menu.model.MobileMenuModel;
import com.melrivex.quicksilver.unit.UnitHome;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class MobileMenuDaoImpl extends TreeEntityDaoImpl<MobileMenuModel> implements MobileMenuDao
{
	public MobileMenuDaoImpl()
	{
		super(MobileMenuHome.UNIT_ID,MobileMenuModel.class);
	}

	/**
	 * The cache key includes the context language and the id, so each language keeps its own copy.
	 */
	@Override
	@CacheResult(region="qs_mobilemenu",key="item/<0.getLanguage()>/<1>")
	public MobileMenuModel getItem(DaoContext dc,UUID entityId)
	{
		return super.getItem(dc,entityId);
	}

	@Override
	public List<MobileMenuModel> getRoleMenus(DaoContext dc,UUID[] roleIds)
	{
		String target=UnitHome.getDao().getFetchTarget(dc,MobileMenuHome.UNIT_ID);
		// Leaves only: the tree root (level 0) and any entry that is another entry's parent are
		// excluded.
		String sql=" select A.*, (select FName from "+target+" where FId = A.FParentId) as FParentName"+
				" from "+target+" A"+
				" where FTreeLevel > 0"+
				" and not exists (select * from TsMobileMenu B where B.FParentId = A.FId)";
		// An empty role array skips the query and returns an empty list, while null applies no
		// role filter and returns every leaf.
		if(roleIds!=null&&roleIds.length==0)
		{
			return new ArrayList<MobileMenuModel>();
		}
		if(roleIds!=null)
		{
			sql+=" and FId in ( select FMenuId from TsRoleMobileMenu where FRoleId in ("+StringUtil.join(roleIds,",",null,"'")+"))";
		}
		sql+=" order by FTreeLevel, FTreeSerial";

		return this.getExecutor().getObjectList(MobileMenuModel.class,sql);
	}
}
