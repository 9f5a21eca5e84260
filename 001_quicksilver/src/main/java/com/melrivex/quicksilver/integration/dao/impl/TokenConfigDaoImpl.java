/*
 * Reads token configurations by code. The table or view to query comes from the unit DAO's fetch
 * target for the token config unit. The lookup that may miss is cached per language and code, and
 * the strict getItem turns a miss into a SystemException that names the unit.
 */
package com.melrivex.quicksilver.integration.dao.impl;

import com.melrivex.common.advanced.cache.annotation.CacheResult;
import com.melrivex.common.basic.exception.SystemException;
import com.melrivex.quicksilver.base.dao.impl.EntityDaoImpl;
import com.melrivex.quicksilver.base.type.DaoContext;
import com.melrivex.quicksilver.integration.TokenConfigHome;
import com.melrivex.quicksilver.integration.dao.TokenConfigDao;
import com.melrivex.quicksilver.integration.model.TokenConfigModel;
import com.melrivex.quicksilver.unit.UnitHome;
import com.melrivex.quicksilver.unit.model.UnitModel;

public class TokenConfigDaoImpl extends EntityDaoImpl<TokenConfigModel> implements TokenConfigDao {

    public TokenConfigDaoImpl() {
        super(TokenConfigHome.UNIT_ID, TokenConfigModel.class);
    }

    @Override
    @CacheResult(region = "qs_tokenconfig", key = "item/<0.getLanguage()>/<1>")
    public TokenConfigModel optItem(DaoContext dc, String code) {
        // The target name is resolved from the context each call and placed straight into the SQL
        // text; only the code is bound as a parameter.
        String target = UnitHome.getDao().getFetchTarget(dc, TokenConfigHome.UNIT_ID);
        String sql = "select * from " + target + " where FCode = ?";
        return getExecutor().getObject(TokenConfigModel.class, sql, code);
    }

    @Override
    public TokenConfigModel getItem(DaoContext dc, String code) {
        TokenConfigModel model = optItem(dc, code);
        if (model == null) {
            // On a miss, the unit record is loaded only to supply its name as the first message
            // argument, with the code as the second.
            UnitModel unit = UnitHome.getDao().getItem(dc, TokenConfigHome.UNIT_ID);
            throw new SystemException("Qs.Entity.NotExistByCode", unit.getName(), code);
        }
        return model;
    }
}
