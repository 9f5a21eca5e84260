/*
 * Declares an entity service for list color models with no further methods.
 */
package com.melrivex.quicksilver.layout.service;

import com.melrivex.quicksilver.base.service.EntityService;
import com.melrivex.quicksilver.layout.model.ListColorModel;

public interface ListColorService extends EntityService<ListColorModel> {
}
