/*
 * Builds client JSON and SQL export text from dictionary headers and their items, reading both
 * through the DAOs of DictionaryHome and DictionaryItemHome. Each of the three JSON getters first
 * reads the header's text-as-value flag and then turns each item into one object. Their results
 * are cached in the qs_dictionary region, which update and delete here clear, as does every item
 * write in DictionaryItemServiceImpl. initialize does nothing in a read-only configuration.
 */
package com.melrivex.quicksilver.dictionary.service.impl;

import com.melrivex.common.advanced.cache.CacheHome;
import com.melrivex.common.advanced.cache.annotation.CacheResult;
import com.melrivex.common.advanced.db.dataset.DataSet;
import com.melrivex.common.advanced.transaction.TransactionHome;
import com.melrivex.common.advanced.transaction.annotation.Transaction;
import com.melrivex.common.basic.util.JsonUtil;
import com.melrivex.quicksilver.application.Configuration;
import com.melrivex.quicksilver.base.service.impl.EntityServiceImpl;
import com.melrivex.quicksilver.base.type.DaoContext;
import com.melrivex.quicksilver.base.type.ServiceContext;
import com.melrivex.quicksilver.dictionary.DictionaryHome;
import com.melrivex.quicksilver.dictionary.DictionaryItemHome;
import com.melrivex.quicksilver.dictionary.model.DictionaryItemModel;
import com.melrivex.quicksilver.dictionary.model.DictionaryModel;
import com.melrivex.quicksilver.dictionary.service.DictionaryService;
import com.melrivex.quicksilver.layout.ExportHome;
import com.melrivex.quicksilver.layout.service.ExportService;

import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DictionaryServiceImpl extends EntityServiceImpl<DictionaryModel> implements DictionaryService {
	private static final Logger logger = LoggerFactory.getLogger(DictionaryServiceImpl.class);

	public DictionaryServiceImpl() {
		super(DictionaryHome.UNIT_ID, DictionaryModel.class);
	}

	@Override
	@Transaction(propagation = 4)
	public void initialize(ServiceContext sc) {
		logger.info("Initializing dictionary...");
		// In read-only mode the method returns before touching the DAO, so no data-source items
		// are written.
		if (Configuration.isReadOnly()) {
			logger.info("Passed initializing dictionary: application is readonly.");
			return;
		}

		DaoContext dc = sc.getDaoContext();
		// Every data source id reported by the transaction provider is handed to the item DAO in
		// one call.
		String[] dataSources = TransactionHome.getTransactionProvider().getDataSourceIds();
		DictionaryItemHome.getDao().setDataSourceItems(dc, dataSources);

		logger.info("Finished initializing dictionary.");
	}

	@Override
	public void delete(ServiceContext sc, UUID entityId) {
		super.delete(sc, entityId);
		// Only the qs_dictionary region is cleared here, and only after the base delete has
		// returned.
		CacheHome.getCache("qs_dictionary").clear();
	}

	@Override
	public void update(ServiceContext sc, UUID entityId, DictionaryModel entity) {
		super.update(sc, entityId, entity);
		CacheHome.getCache("qs_dictionary").clear();
	}

	/**
	 * Cached per language and dictionary id. For an item with text Red, value R and enabled true,
	 * the array gets {text:Red, value:R, disabled:false}, while a text-as-value dictionary yields
	 * just {text:Red}.
	 */
	@Override
	@CacheResult(region = "qs_dictionary", key = "comboBoxItemsJson/<0.getLanguage()>/<1>")
	public JSONArray getComboBoxItemsJson(ServiceContext sc, UUID dictionaryId) {
		DaoContext dc = sc.getDaoContext();
		JSONArray json = new JSONArray();
		boolean textAsValue = DictionaryHome.getDao().getItem(dc, dictionaryId).isTextAsValue();

		for (DictionaryItemModel item : DictionaryItemHome.getDao().getItems(dc, dictionaryId)) {
			JSONObject object = new JSONObject();
			JsonUtil.put(object, "text", item.getText());
			if (!textAsValue) {
				JsonUtil.put(object, "value", item.getValue());
				JsonUtil.put(object, "disabled", !item.isEnabled());
			}
			json.put(object);
		}

		return json;
	}

	/**
	 * Same output as the two-argument form, but items come from the DAO's parent-value lookup. The
	 * cache key appends $ and the parent value, so each parent gets its own cache entry.
	 */
	@Override
	@CacheResult(region = "qs_dictionary", key = "comboBoxItemsJson/<0.getLanguage()>/<1>$<2>")
	public JSONArray getComboBoxItemsJson(ServiceContext sc, UUID dictionaryId, String parentValue) {
		DaoContext dc = sc.getDaoContext();
		JSONArray json = new JSONArray();
		boolean textAsValue = DictionaryHome.getDao().getItem(dc, dictionaryId).isTextAsValue();

		for (DictionaryItemModel item : DictionaryItemHome.getDao().getItems(dc, dictionaryId, parentValue)) {
			JSONObject object = new JSONObject();
			JsonUtil.put(object, "text", item.getText());
			if (!textAsValue) {
				JsonUtil.put(object, "value", item.getValue());
				JsonUtil.put(object, "disabled", !item.isEnabled());
			}
			json.put(object);
		}

		return json;
	}

	/**
	 * Button items put the value under id instead of value and carry no disabled flag;
	 * text-as-value dictionaries again yield text only.
	 */
	@Override
	@CacheResult(region = "qs_dictionary", key = "comboButtonItemsJson/<0.getLanguage()>/<1>")
	public JSONArray getComboButtonItemsJson(ServiceContext sc, UUID dictionaryId) {
		DaoContext dc = sc.getDaoContext();
		JSONArray json = new JSONArray();
		boolean textAsValue = DictionaryHome.getDao().getItem(dc, dictionaryId).isTextAsValue();

		for (DictionaryItemModel item : DictionaryItemHome.getDao().getItems(dc, dictionaryId)) {
			JSONObject object = new JSONObject();
			JsonUtil.put(object, "text", item.getText());
			if (!textAsValue) {
				JsonUtil.put(object, "id", item.getValue());
			}
			json.put(object);
		}

		return json;
	}

	@Override
	public String getSqlText(ServiceContext sc, UUID dictionaryId) {
		DaoContext dc = sc.getDaoContext();
		StringBuilder sb = new StringBuilder();
		ExportService exportService = ExportHome.getService();

		// The header query by FId is always exported. The item rows, fetched by FDictionaryId with
		// FIndex passed in the string array, are appended only when there is at least one, so a
		// dictionary without items yields just its header SQL.
		DataSet<?> ds = DictionaryHome.getDao().getItems(dc, null, "FId=?", null, dictionaryId);
		sb.append(exportService.getSqlText(sc, DictionaryHome.UNIT_ID, ds));

		ds = DictionaryItemHome.getDao().getItems(dc, null, "FDictionaryId=?", new String[] { "FIndex" }, dictionaryId);
		if (ds.size() > 0) {
			sb.append(exportService.getSqlText(sc, DictionaryItemHome.UNIT_ID, ds));
		}

		return sb.toString();
	}

}
