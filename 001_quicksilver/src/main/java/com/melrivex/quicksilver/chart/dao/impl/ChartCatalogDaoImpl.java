/*
 * Data access for chart catalogs, with every operation inherited from the tree-entity base DAO and
 * bound here to the chart catalog unit and its model type.
 */
package com.melrivex.quicksilver.chart.dao.impl;

import com.melrivex.quicksilver.base.dao.impl.TreeEntityDaoImpl;
import com.melrivex.quicksilver.chart.ChartCatalogHome;
import com.melrivex.quicksilver.chart.dao.ChartCatalogDao;
import com.melrivex.quicksilver.chart.model.ChartCatalogModel;

public class ChartCatalogDaoImpl extends TreeEntityDaoImpl<ChartCatalogModel> implements ChartCatalogDao {
	public ChartCatalogDaoImpl() {
		super(ChartCatalogHome.UNIT_ID, ChartCatalogModel.class);
	}
}
