/*
 * Placeholder function that looks up a unit by its code and returns the unit's fetch target, a
 * name usable as a table in SQL.
 */
package com.melrivex.quicksilver.unit.util.placeholderfunction;

import com.melrivex.quicksilver.base.type.DaoContext;
import com.melrivex.quicksilver.unit.UnitHome;
import com.melrivex.quicksilver.unit.model.UnitModel;

public class I18nUnitView implements PlaceHolderFunction{
	public Object invoke(Object[] parameters) {
		if(parameters.length != 1)
			throw new RuntimeException("PlaceHolder function 'i18nView' should have 1 parameter.");
		if(!(parameters[0] instanceof String))
			throw new RuntimeException("The parameter of 'i18nView' should be string.");
		String code = (String)parameters[0];
		DaoContext dc = DaoContext.getThreadInstance();
		// Falls back to the default DAO context when the current thread has none.
		if(dc==null) dc = DaoContext.getDefaultInstance();
		UnitModel unit = UnitHome.getDao().getItem(dc, code);
		return UnitHome.getDao().getFetchTarget(dc, unit.getId());
	}

}
