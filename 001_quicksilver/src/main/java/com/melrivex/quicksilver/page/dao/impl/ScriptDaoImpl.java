/*
 * Binds the generic entity DAO to the script unit id and ScriptModel, adding no behaviour beyond
 * what EntityDaoImpl provides.
 */
package com.melrivex.quicksilver.page.dao.impl;

import com.melrivex.quicksilver.base.dao.impl.EntityDaoImpl;
import com.melrivex.quicksilver.page.ScriptHome;
import com.melrivex.quicksilver.page.dao.ScriptDao;
import com.melrivex.quicksilver.page.model.ScriptModel;

public class ScriptDaoImpl extends EntityDaoImpl<ScriptModel> implements ScriptDao {
	public ScriptDaoImpl() {
		super(ScriptHome.UNIT_ID, ScriptModel.class);
	}
}
