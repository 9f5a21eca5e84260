/*
 * Extends the generic tree DAO for MobileMenuModel with one query that fetches menus for an array
 * of role ids.
 */
package com.melrivex.quicksilver.menu.dao;

import com.melrivex.quicksilver.base.dao.TreeEntityDao;
import com.melrivex.quicksilver.base.type.DaoContext;
import com.melrivex.quicksilver.menu.model.MobileMenuModel;

import java.util.List;
import java.util.UUID;

public interface MobileMenuDao extends TreeEntityDao<MobileMenuModel> {
    List<MobileMenuModel> getRoleMenus(DaoContext dc, UUID[] roleIds);
}
