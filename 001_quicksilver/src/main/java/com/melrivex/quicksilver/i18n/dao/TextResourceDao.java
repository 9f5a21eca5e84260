/*
 * Data access for text resources: getValue takes a code that already carries its prefix, while
 * getTextValue and getErrorValue add "T." or "E." themselves.
 */
package com.melrivex.quicksilver.i18n.dao;

import com.melrivex.quicksilver.base.dao.EntityDao;
import com.melrivex.quicksilver.base.type.DaoContext;
import com.melrivex.quicksilver.i18n.model.TextResourceModel;

/**
 * data manipulation operations for <code>TextResource</code> object
 * 
 */
/**
 * TextResource对象的数据库操作
 * 
 */
public interface TextResourceDao extends EntityDao<TextResourceModel> {

	String getValue(DaoContext dc, String code);

	String getTextValue(DaoContext dc, String code);

	String getErrorValue(DaoContext dc, String code);
}
