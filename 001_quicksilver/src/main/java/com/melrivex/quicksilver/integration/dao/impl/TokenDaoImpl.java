/*
 * Base DAO for tokens with no behaviour beyond what it inherits.
 */
package com.melrivex.quicksilver.integration.dao.impl;

import com.melrivex.quicksilver.base.dao.impl.BaseDaoImpl;
import com.melrivex.quicksilver.integration.dao.TokenDao;

public class TokenDaoImpl extends BaseDaoImpl implements TokenDao {

}
