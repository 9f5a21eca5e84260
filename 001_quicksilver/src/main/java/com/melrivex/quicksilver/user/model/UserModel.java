/*
 * A user row with typed getters over its columns: department, login data, contact details, flags
 * and avatar id. Of these values, only the avatar id can be set here; the DAO changes the others
 * through SQL updates.
 */
package com.melrivex.quicksilver.user.model;

import com.melrivex.common.advanced.db.dataset.Record;
import com.melrivex.quicksilver.base.model.EntityModel;

import java.sql.ResultSet;
import java.util.Date;
import java.util.UUID;

import org.json.JSONObject;

public class UserModel extends EntityModel
{
    private static final long serialVersionUID = -4254496106230171918L;

    public UserModel()
    {
        super();
    }

    public UserModel(Record r)
    {
        super(r);
    }

    public UserModel(ResultSet rs)
    {
        super(rs);
    }

    public UserModel(JSONObject json)
    {
        super(json);
    }

    public UUID getDepartmentId()
    {
        return getUuid("FDepartmentId");
    }

    public String getName()
    {
        return getString("FName");
    }

    /**
     * UserDaoImpl looks users up by this value without regard to case.
     */
    public String getLoginName()
    {
        return getString("FLoginName");
    }

    public String getPassword()
    {
        return getString("FPassword");
    }

    public String getEmail()
    {
        return getString("FEmail");
    }

    public String getGender()
    {
        return getString("FGender");
    }

    public Date getBirthday()
    {
        return getDate("FBirthday");
    }

    /**
     * UserDaoImpl.setPassword sets this column to null, and setPasswordResetKey writes it.
     */
    public String getPasswordResetKey()
    {
        return getString("FPasswordResetKey");
    }

    /**
     * Only enabled users, other than the administrator, are counted by getRegisteredUserCount.
     */
    public boolean isEnabled()
    {
        return getBoolean("FEnabled");
    }

    public String getMobile()
    {
        return getString("FMobile");
    }

    public boolean isOnGuard()
    {
        return getBoolean("FOnGuard");
    }

    public UUID getAvatarId()
    {
        return getUuid("FAvatarId");
    }

    public void setAvatarId(UUID avatarId)
    {
        put("FAvatarId", avatarId);
    }
}
