/*
 * Contract for placeholder functions: evaluated arguments in, one result out.
 */
package com.melrivex.quicksilver.unit.util.placeholderfunction;

public interface PlaceHolderFunction {
	Object invoke(Object[] parameters);
}
