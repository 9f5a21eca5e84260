/*
 * Data access for field buttons: on top of the inherited entity operations, it adds a lookup of
 * the buttons that belong to one unit's fields.
 */
package com.melrivex.quicksilver.unit.dao;

import com.melrivex.quicksilver.base.dao.EntityDao;
import com.melrivex.quicksilver.base.type.DaoContext;
import com.melrivex.quicksilver.unit.model.FieldButtonModel;

import java.util.List;
import java.util.UUID;

public interface FieldButtonDao extends EntityDao<FieldButtonModel> {

    List<FieldButtonModel> getItems(DaoContext dc, UUID unitId);

}
