/*
 * Entity DAO contract for short message models with no extra operations.
 */
package com.melrivex.quicksilver.message.dao;

import com.melrivex.quicksilver.base.dao.EntityDao;
import com.melrivex.quicksilver.message.model.ShortMessageModel;

public interface ShortMessageDao extends EntityDao<ShortMessageModel> {

}
