/*
 * Entity DAO for short messages that inherits all behavior from the generic entity DAO, configured
 * only by the short message unit id and model class.
 */
package com.melrivex.quicksilver.message.dao.impl;

import com.melrivex.quicksilver.base.dao.impl.EntityDaoImpl;
import com.melrivex.quicksilver.message.ShortMessageHome;
import com.melrivex.quicksilver.message.dao.ShortMessageDao;
import com.melrivex.quicksilver.message.model.ShortMessageModel;

public class ShortMessageDaoImpl extends EntityDaoImpl<ShortMessageModel> implements ShortMessageDao {

    public ShortMessageDaoImpl() {
        super(ShortMessageHome.UNIT_ID, ShortMessageModel.class);
    }
}
