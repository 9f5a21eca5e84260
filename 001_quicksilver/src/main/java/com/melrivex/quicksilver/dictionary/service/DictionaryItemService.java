/*
 * Entity service type for dictionary items, adding no operations beyond the generic entity
 * service.
 */
package com.melrivex.quicksilver.dictionary.service;

import com.melrivex.quicksilver.base.service.EntityService;
import com.melrivex.quicksilver.dictionary.model.DictionaryItemModel;

public interface DictionaryItemService extends EntityService<DictionaryItemModel> {

}
