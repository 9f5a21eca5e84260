/*
 * Entity DAO contract for notice models with no extra operations.
 */
package com.melrivex.quicksilver.message.dao;

import com.melrivex.quicksilver.base.dao.EntityDao;
import com.melrivex.quicksilver.message.model.NoticeModel;

public interface NoticeDao extends EntityDao<NoticeModel> {

}
