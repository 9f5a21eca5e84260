/*
 * Empty marker interface that every DAO interface here extends, directly or through EntityDao.
 */
package com.melrivex.quicksilver.base.dao;

public interface BaseDao {
}
