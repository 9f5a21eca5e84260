/*
 * Declares an entity service for view item field models with no extra methods.
 */
package com.melrivex.quicksilver.layout.service;

import com.melrivex.quicksilver.base.service.EntityService;
import com.melrivex.quicksilver.layout.model.ViewItemFieldModel;

public interface ViewItemFieldService extends EntityService<ViewItemFieldModel> {
}
