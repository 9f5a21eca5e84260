/*
 * Stores field groups as tree entities through the shared tree DAO. The only addition is
 * rebuilding the tree serials for the TsFieldGroup table.
 */
package com.melrivex.quicksilver.layout.dao.impl;

import com.melrivex.quicksilver.base.dao.impl.TreeEntityDaoImpl;
import com.melrivex.quicksilver.base.type.DaoContext;
import com.melrivex.quicksilver.layout.FieldGroupHome;
import com.melrivex.quicksilver.layout.dao.FieldGroupDao;
import com.melrivex.quicksilver.layout.model.FieldGroupModel;

public class FieldGroupDaoImpl extends TreeEntityDaoImpl<FieldGroupModel> implements FieldGroupDao {
    public FieldGroupDaoImpl() {
        super(FieldGroupHome.UNIT_ID, FieldGroupModel.class);
    }

    @Override
    public void refreshTreeSerial(DaoContext dc) {
        // The statement names the table and its FFormId column, and the executor runs it with no
        // parameters.
        String sql = "java refreshSerial('TsFieldGroup', 'FFormId')";
        getExecutor().execute(sql);
    }
}
