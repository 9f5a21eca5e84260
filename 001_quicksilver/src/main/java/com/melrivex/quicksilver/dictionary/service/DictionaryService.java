/*
 * Entity service for dictionaries that also sets up data-source items at start and renders a
 * dictionary's items as combo box or combo button JSON, optionally narrowed by a parent value. It
 * can also export a dictionary as SQL text.
 */
package com.melrivex.quicksilver.dictionary.service;

import com.melrivex.quicksilver.base.service.EntityService;
import com.melrivex.quicksilver.base.type.ServiceContext;
import com.melrivex.quicksilver.dictionary.model.DictionaryModel;

import java.util.UUID;

import org.json.JSONArray;

public interface DictionaryService extends EntityService<DictionaryModel> {

	public void initialize(ServiceContext sc);

	public JSONArray getComboBoxItemsJson(ServiceContext sc, UUID dictionaryId);

	public JSONArray getComboBoxItemsJson(ServiceContext sc, UUID dictionaryId, String parentValue);

	public JSONArray getComboButtonItemsJson(ServiceContext sc, UUID dictionaryId);

	public String getSqlText(ServiceContext sc, UUID dictionaryId);

}
