/*
 * Declares a class with no members of its own.
 */
package com.melrivex.quicksilver.constant;

public class QsBasketRegion {
}
