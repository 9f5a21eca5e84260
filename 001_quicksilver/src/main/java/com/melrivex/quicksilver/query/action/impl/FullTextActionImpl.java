/*
 * Handles index deletion: the unitId argument selects which unit's entities the full-text service
 * removes from the index, after which the entity core is optimized.
 */
package com.melrivex.quicksilver.query.action.impl;

import com.melrivex.common.basic.util.JsonUtil;
import com.melrivex.quicksilver.base.action.impl.BaseActionImpl;
import com.melrivex.quicksilver.base.type.ActionContext;
import com.melrivex.quicksilver.base.type.DataResult;
import com.melrivex.quicksilver.base.type.ServiceContext;
import com.melrivex.quicksilver.query.FullTextHome;
import com.melrivex.quicksilver.query.action.FullTextAction;
import com.melrivex.quicksilver.query.solr.SolrUtil;

import java.util.UUID;

import org.json.JSONObject;

public class FullTextActionImpl extends BaseActionImpl implements FullTextAction {

	@Override
	public DataResult deleteIndex(ActionContext ac) {
		ServiceContext sc = ac.getServiceContext();
		JSONObject args = ac.getArguments();
		UUID unitId = JsonUtil.getUuid(args, "unitId");
		FullTextHome.getService().deleteEntityIndex(sc, unitId);
		// Optimizing only after the delete lets the core expunge the removed documents; the method
		// then returns null rather than a DataResult.
		SolrUtil.optimize(FullTextHome.CORE_ENTITY);
		return null;
	}

}
