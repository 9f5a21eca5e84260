/*
 * Storage contract for mobile homepage items, adding nothing to the generic entity operations it
 * inherits.
 */
package com.melrivex.quicksilver.homepage.dao;

import com.melrivex.quicksilver.base.dao.EntityDao;
import com.melrivex.quicksilver.homepage.model.MobileHomepageItemModel;

public interface MobileHomepageItemDao extends EntityDao<MobileHomepageItemModel> {

}
