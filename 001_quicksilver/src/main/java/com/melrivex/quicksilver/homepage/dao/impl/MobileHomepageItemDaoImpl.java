/*
 * Gives mobile homepage items the generic entity storage, bound to the mobile homepage unit and
 * model class, with no operations of its own.
 */
package com.melrivex.quicksilver.homepage.dao.impl;

import com.melrivex.quicksilver.base.dao.impl.EntityDaoImpl;
import com.melrivex.quicksilver.homepage.MobileHomepageItemHome;
import com.melrivex.quicksilver.homepage.dao.MobileHomepageItemDao;
import com.melrivex.quicksilver.homepage.model.MobileHomepageItemModel;

public class MobileHomepageItemDaoImpl extends EntityDaoImpl<MobileHomepageItemModel> implements MobileHomepageItemDao {
	public MobileHomepageItemDaoImpl() {
		super(MobileHomepageItemHome.UNIT_ID, MobileHomepageItemModel.class);
	}
}
