/*
 * Guards privilege type records so that only users holding the global PRIVILEGE_DEFINE privilege
 * can see them. It also checks the data-privilege settings of a type before it is saved.
 */
package com.melrivex.quicksilver.privilege.service.impl;

import com.melrivex.common.basic.exception.BusinessException;
import com.melrivex.common.basic.type.ParamSql;
import com.melrivex.quicksilver.base.service.impl.EntityServiceImpl;
import com.melrivex.quicksilver.base.type.DaoContext;
import com.melrivex.quicksilver.base.type.ServiceContext;
import com.melrivex.quicksilver.constant.QsPrivilege;
import com.melrivex.quicksilver.privilege.Privilege;
import com.melrivex.quicksilver.privilege.PrivilegeTypeHome;
import com.melrivex.quicksilver.privilege.model.PrivilegeTypeModel;
import com.melrivex.quicksilver.privilege.service.PrivilegeTypeService;

import java.util.UUID;
import java.util.regex.Pattern;

public class PrivilegeTypeServiceImpl extends EntityServiceImpl<PrivilegeTypeModel> implements PrivilegeTypeService {

    public PrivilegeTypeServiceImpl() {
        super(PrivilegeTypeHome.UNIT_ID, PrivilegeTypeModel.class);
    }
    
    @Override
    public ParamSql getWhereSql(ServiceContext sc, UUID privilegeTypeId) {
        return Privilege.hasGlobalPrivilege(sc, QsPrivilege.PRIVILEGE_DEFINE) ? null : ParamSql.FALSE;
    }
    
    @Override
    protected void validate(ServiceContext sc, UUID privilegeTypeId, PrivilegeTypeModel model) {
        // The base entity checks run first, so the checks below only see models that already
        // passed them.
        super.validate(sc, privilegeTypeId, model);
        DaoContext dc = sc.getDaoContext();
        // Only data privileges carry an access bit and required bits; other privilege types skip
        // these checks.
        if (model.isDataPrivilege()) {
            int accessBit = model.getAccessBit();
            // The valid range is 0 to 20 inclusive. For example, 21 or -1 is rejected before the
            // uniqueness query runs.
            if (accessBit < 0 || accessBit > 20)
                throw new BusinessException("Qs.PrivilegeType.AccessBitOutOfRange");
            // The DAO gets the current type id along with the bit, and reports whether the bit is
            // already used.
            if (PrivilegeTypeHome.getDao().isAccessBitUsed(dc, privilegeTypeId, accessBit))
                throw new BusinessException("Qs.PrivilegeType.AccessBitUsed", accessBit);
            // The value must be empty or comma-separated digit runs. For example, "", "3" and
            // "1,4,12" pass, while "1,,2", "1," and " 1" fail.
            if (!Pattern.matches("^(\\d+(,\\d+)*)?$", model.getRequiredBits()))
                throw new BusinessException("Qs.PrivilegeType.RequiredBitsInvalid");
        }
    }

}
