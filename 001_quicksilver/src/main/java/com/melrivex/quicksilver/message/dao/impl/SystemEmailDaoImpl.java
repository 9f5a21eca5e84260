/*
 * Entity DAO for system emails that adds two status updates recording the outcome of a send
 * attempt.
 */
package com.melrivex.quicksilver.message.dao.impl;

import com.melrivex.quicksilver.base.dao.impl.EntityDaoImpl;
import com.melrivex.quicksilver.base.type.DaoContext;
import com.melrivex.quicksilver.message.SystemEmailHome;
import com.melrivex.quicksilver.message.dao.SystemEmailDao;
import com.melrivex.quicksilver.message.model.SystemEmailModel;
import com.melrivex.quicksilver.unit.util.FieldUtil;

import java.util.UUID;

public class SystemEmailDaoImpl extends EntityDaoImpl<SystemEmailModel> implements SystemEmailDao {

    public SystemEmailDaoImpl() {
        super(SystemEmailHome.UNIT_ID, SystemEmailModel.class);
    }

    @Override
    public void setSuccess(DaoContext dc, UUID entityId) {
        String sql = "update TsSystemEmail set FStatus = ? where FId = ?";
        // Marks the row Sent; only the status column changes, so an earlier error message stays in
        // place.
        getExecutor().execute(sql, new Object[]{"Sent", entityId});
    }

    @Override
    public void setFailed(DaoContext dc, UUID entityId, String errorMessage) {
        String sql = "update TsSystemEmail set FStatus = ?, FErrorMessage = ? where FId = ?";
        // The error text is cut down to fit the FErrorMessage field of the email unit before it is
        // written.
        errorMessage = FieldUtil.trunc(SystemEmailHome.UNIT_ID, "FErrorMessage", errorMessage);
        getExecutor().execute(sql, new Object[]{"Failed", errorMessage, entityId});
    }
}
