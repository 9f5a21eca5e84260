/*
 * Holds the two integer codes for sort direction: ascending is 0 and descending is 1.
 */
package com.melrivex.quicksilver.unit.misc;

public class OrderDirection {

  public final static int ASC = 0;

  public final static int DESC = 1;

  public OrderDirection() {}

}
