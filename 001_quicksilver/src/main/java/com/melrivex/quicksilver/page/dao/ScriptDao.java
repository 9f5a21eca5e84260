/*
 * Declares script data access with only the inherited EntityDao operations.
 */
package com.melrivex.quicksilver.page.dao;

import com.melrivex.quicksilver.base.dao.EntityDao;
import com.melrivex.quicksilver.page.model.ScriptModel;

public interface ScriptDao extends EntityDao<ScriptModel> {

}
