/*
 * Declares an online-user store contract that currently has no methods.
 */
package com.melrivex.quicksilver.user.store;

public interface OnlineUserStore {

}
