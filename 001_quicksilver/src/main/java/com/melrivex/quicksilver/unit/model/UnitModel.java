/*
 * Holds the definition of one data unit as entries in the EntityModel map: code, name, table, key
 * and name fields, class names, data source, and a long set of boolean feature switches read
 * straight from their F-prefixed entries. A few methods work out their values instead.
 * supportCollection combines three entries, the Ad, I18n and Tp table names are built from FTable,
 * and isEntityUnit compares the edit id with a UnitHome constant. The getters at the end return
 * fixed column names that do not depend on the stored entries.
 */
package com.melrivex.quicksilver.unit.model;

import com.melrivex.common.advanced.db.dataset.Record;
import com.melrivex.common.basic.util.StringUtil;
import com.melrivex.quicksilver.base.model.EntityModel;
import com.melrivex.quicksilver.unit.UnitHome;

import java.sql.ResultSet;
import java.util.UUID;

import org.json.JSONObject;

public class UnitModel extends EntityModel {
	private static final long serialVersionUID = -5167522430192117817L;

	/**
	 * The data source name that supportCollection requires; any other name, including a missing
	 * one, rules collections out.
	 */
	private static final String DEFAULT_DATASOURCE = "default";

	/**
	 * Unlike FieldModel, seeds no defaults, so boolean switches and counts stay unset until they
	 * are set or loaded from a record, result set or JSON.
	 */
	public UnitModel() {
		
	}

	public UnitModel(Record r) {
		super(r);
	}

	public UnitModel(ResultSet rs) {
		super(rs);
	}

	public UnitModel(JSONObject json) {
        super(json);
    }

	public String getCode() {
		return this.getString("FCode");
	}

	public String getName() {
		return this.getString("FName");
	}

	public String getIcon() {
		return this.getString("FIcon");
	}

	public String getBigIcon() {
		return this.getString("FBigIcon");
	}

	public String getOpenMode() {
		return this.getString("FOpenMode");
	}

	public String getHomeClassName() {
		return this.getString("FHomeClassName");
	}

	public String getDaoClassName() {
		return this.getString("FDaoClassName");
	}

	public String getServiceClassName() {
		return this.getString("FServiceClassName");
	}

	public String getActionClassName() {
		return this.getString("FActionClassName");
	}

	public String getApiClassName() {
		return this.getString("FApiClassName");
	}

	public String getDataSource() {
		return this.getString("FDataSource");
	}

	/**
	 * All three conditions must hold: the data source is exactly "default", the unit is not a
	 * slave unit, and the key type is exactly "Uuid"; a unit with key type "Int" on the default
	 * source still returns false.
	 */
	public boolean supportCollection() {
		return DEFAULT_DATASOURCE.equals(this.getDataSource()) && !this.isSlaveUnit()
				&& "Uuid".equals(this.getKeyType());
	}

	public void setDataSource(String dataSource) {
		this.put("FDataSource", dataSource);
	}

	public String getTable() {
		return this.getString("FTable");
	}

	public String getKeyField() {
		return this.getString("FKeyField");
	}

	public void setKeyField(String keyField) {
		this.put("FKeyField", keyField);
	}

	/**
	 * The exact string "Uuid" in this entry is one of the conditions that supportCollection
	 * checks.
	 */
	public String getKeyType() {
		return this.getString("FKeyType");
	}

	public String getNameField() {
		return this.getString("FNameField");
	}

	public void setNameField(String nameField) {
		this.put("FNameField", nameField);
	}

	public boolean isTreeStructure() {
		return this.getBoolean("FIsTreeStructure");
	}

	public boolean isTreeCheckPrivilege() {
		return this.getBoolean("FIsTreeCheckPrivilege");
	}

	public int getMaxTreeLevel() {
		return this.getInt("FMaxTreeLevel");
	}

	public void setMaxTreeLevel(int maxTreeLevel) {
		this.put("FMaxTreeLevel", maxTreeLevel);
	}

	public boolean supportWorkflow() {
		return this.getBoolean("FSupportWorkflow");
	}

	public void setSupportWorkflow(boolean supportWorkflow) {
		this.put("FSupportWorkflow", supportWorkflow);
	}

	public boolean supportUser() {
		return this.getBoolean("FSupportUser");
	}

	public boolean supportDepartment() {
		return this.getBoolean("FSupportDepartment");
	}

	public boolean supportEditType() {
		return this.getBoolean("FSupportEditType");
	}

	public boolean supportDataPrivilege() {
		return this.getBoolean("FSupportDataPrivilege");
	}

	public boolean supportAttachment() {
		return this.getBoolean("FSupportAttachment");
	}

	public boolean supportNote() {
		return this.getBoolean("FSupportNote");
	}

	public boolean supportVersion() {
		return this.getBoolean("FSupportVersion");
	}

	public boolean supportBusinessLog() {
		return this.getBoolean("FSupportBusinessLog");
	}
	
	public boolean supportSort() {
		return this.getBoolean("FSupportSort");
	}

	public boolean supportTopMenuAdd() {
		return this.getBoolean("FSupportTopMenuAdd");
	}

	public boolean supportPrivilegeField() {
		return this.getBoolean("FSupportPrivilegeField");
	}

	public boolean supportEqualQuery() {
		return this.getBoolean("FSupportEqualQuery");
	}

	public void setSupportEqualQuery(boolean supportEqualQuery) {
		this.put("FSupportEqualQuery", supportEqualQuery);
	}

	public boolean isFullTextSearch() {
		return this.getBoolean("FIsFullTextSearch");
	}

	public void setFullTextSearch(boolean isFullTextSearch) {
		this.put("FIsFullTextSearch", isFullTextSearch);
	}

	public boolean isSearchAttachment() {
		return this.getBoolean("FSearchAttachment");
	}

	public void setSearchAttachment(boolean searchAttachment) {
		this.put("FSearchAttachment", searchAttachment);
	}

	public boolean recordCreateInfo() {
		return this.getBoolean("FRecordCreateInfo");
	}

	public boolean recordUpdateInfo() {
		return this.getBoolean("FRecordUpdateInfo");
	}

	public boolean recordDeleteInfo() {
		return this.getBoolean("FRecordDeleteInfo");
	}

	/**
	 * Puts the constant first, so a unit with no FEditId is simply not an entity unit.
	 */
	public boolean isEntityUnit() {
		return UnitHome.EDITID_ENTITY.equals(this.getEditId());
	}

	/**
	 * Overridden to keep the edit id in the FEditId entry, the same column name that getEditField
	 * returns, so the value and the column name stay in step.
	 */
	@Override
	public UUID getEditId() {
		return this.getUuid("FEditId");
	}

	@Override
	public void setEditId(UUID editId) {
		this.put("FEditId", editId);
	}

	public UUID getModuleId() {
		return this.getUuid("FModuleId");
	}
	
	public void setModuleId(UUID moduleId) {
		this.put("FModuleId", moduleId);
	}

	/**
	 * Read by supportCollection: a slave unit is excluded from collections whatever its data
	 * source and key type.
	 */
	public boolean isSlaveUnit() {
		return this.getBoolean("FIsSlaveUnit");
	}

	public UUID getMasterUnitId() {
		return this.getUuid("FMasterUnitId");
	}

	public String getMasterField() {
		return this.getString("FMasterField");
	}

	/**
	 * Both has-checks pass the raw entry to StringUtil.isEmpty, so an empty filter counts the same
	 * as a missing one.
	 */
	public boolean hasUnitFilterSql() {
		return !StringUtil.isEmpty(this.getString("FUnitFilterSql"));
	}
	
	public String getUnitFilterSql() {
		return this.getString("FUnitFilterSql");
	}

	public boolean hasBusinessFilterSql() {
		return !StringUtil.isEmpty(this.getString("FBusinessFilterSql"));
	}
	
	public String getBusinessFilterSql() {
		return this.getString("FBusinessFilterSql");
	}

	public int getExtraQueryResultLimit() {
		return this.getInt("FExtraQueryResultLimit");
	}

	public void setExtraQueryResultLimit(int extraQueryResultLimit) {
        this.put("FExtraQueryResultLimit", extraQueryResultLimit);
    }

	public String getViewPageConditionForList() {
		return this.getString("FViewPageConditionForList");
	}
	
	public String getViewPageConditionForLink() {
		return this.getString("FViewPageConditionForLink");
	}

	/**
	 * Passes the table name through StringUtil.trunc with 28 and then appends "Ad"; here and
	 * below, the limits 28, 26 and 28 plus the suffix lengths 2, 4 and 2 each add up to 30.
	 */
	public String getAdTable() {
		return StringUtil.trunc(this.getTable(), 28) + "Ad";
	}

	/**
	 * Uses 26 rather than 28 because the suffix "I18n" is two characters longer than "Ad" and
	 * "Tp".
	 */
	public String getI18nTable() {
		return StringUtil.trunc(this.getTable(), 26) + "I18n";
	}

	public String getTempPrivilegeTable() {
		return StringUtil.trunc(this.getTable(), 28) + "Tp";
	}

	public boolean useSystemI18nTable() {
		return this.getBoolean("FUseSystemI18nTable");
	}

	public String getWebServiceUniqueField() {
        return this.getString("FWebServiceUniqueField");
    }

    /**
     * These getters return fixed column names whatever the stored entries hold;
     * FieldModel.getParentField, by contrast, reads a configured entry.
     */
    public String getParentField() {
    	return "FParentId";
    }

    public String getIndexField() {
    	return "FIndex";
    }

    public String getTreeLevelField() {
    	return "FTreeLevel";
    }

    public String getTreeSerialField() {
    	return "FTreeSerial";
    }

    public String getStatusField() {
    	return "FStatus";
    }

    public String getUserField() {
    	return "FUserId";
    }
    
    public String getDepartmentField() {
    	return "FDepartmentId";
    }

    /**
     * Matches the entry name used by getEditId and setEditId.
     */
    public String getEditField() {
    	return "FEditId";
    }

    public String getCreateTimeField() {
    	return "FCreateTime";
    }

    public String getCreateUserField() {
    	return "FCreateUserId";
    }
    
    public String getCreateDepartmentField() {
    	return "FCreateDepartmentId";
    }

    public String getUpdateTimeField() {
    	return "FUpdateTime";
    }

    public String getUpdateUserField() {
    	return "FUpdateUserId";
    }
    
    public String getUpdateDepartmentField() {
    	return "FUpdateDepartmentId";
    }

    /**
     * Like the other switches, read directly from its entry, with no fallback in this class.
     */
    public boolean isApiEnabled() {
        return this.getBoolean("FApiEnabled");
    }
}
