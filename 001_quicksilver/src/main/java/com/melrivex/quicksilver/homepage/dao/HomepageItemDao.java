/*
 * Declares the storage operations for homepage items: reading the items shown system-wide or to
 * one user, reading and replacing the region and index layout at system or user level, appending
 * one item to a region, and saving or loading the graph homepage record.
 */
package com.melrivex.quicksilver.homepage.dao;

import com.melrivex.quicksilver.base.dao.EntityDao;
import com.melrivex.quicksilver.base.type.DaoContext;
import com.melrivex.quicksilver.homepage.model.ArrangementModel;
import com.melrivex.quicksilver.homepage.model.GraphHomepageModel;
import com.melrivex.quicksilver.homepage.model.HomepageItemModel;

import java.util.List;
import java.util.UUID;

public interface HomepageItemDao extends EntityDao<HomepageItemModel> {
	List<HomepageItemModel> getSystemAvailableItems(DaoContext dc);

	List<ArrangementModel> getSystemArrangements(DaoContext dc);

	void setSystemArrangements(DaoContext dc, ArrangementModel[] arrangements);

	void addSystemArrangement(DaoContext dc, UUID homepageItemId, int region);

	List<HomepageItemModel> getUserAvailableItems(DaoContext dc, UUID userId, UUID[] roleIds);

	/**
	 * Implementations may answer with the system layout when the user has no layout of their own.
	 */
	List<ArrangementModel> getUserArrangements(DaoContext dc, UUID userId);

	void setUserArrangements(DaoContext dc, UUID userId, ArrangementModel[] arrangements);

	void addUserArrangement(DaoContext dc, UUID userId, UUID homepageItemId, int region);

	UUID saveGraphHomepage(DaoContext dc, GraphHomepageModel model);

	GraphHomepageModel getGraphHomepage(DaoContext dc);
}
