/*
 * Holds the settings of one form field as named entries ("FName", "FType", "FSourceType" and so
 * on) in the map kept by EntityModel, and each getter and setter reads or writes one such entry.
 * The predicates built on top of them classify the field by its FType or FSourceType string. The
 * no-argument constructor seeds layout and flag defaults, and the two convenience constructors
 * chain to it before setting the name, title and the rest. getSelectListFilterFields works out the
 * form placeholders of the filter SQLs once and keeps the result in the same map.
 */
package com.melrivex.quicksilver.unit.model;

import com.melrivex.common.advanced.db.dataset.Record;
import com.melrivex.common.basic.util.ArrayUtil;
import com.melrivex.common.basic.util.StringUtil;
import com.melrivex.quicksilver.base.model.EntityModel;
import com.melrivex.quicksilver.unit.util.PlaceHolderUtil;

import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.json.JSONObject;

public class FieldModel extends EntityModel {
	private static final long serialVersionUID = 744570095358567320L;

	/**
	 * Seeds defaults so a field built in code starts one cell wide and one tall, visible,
	 * optional, editable and queryable, with a local source and a list column width of 100; only
	 * constructors that chain to this one get these values.
	 */
	public FieldModel() {
        this.setColSpan(1);
        this.setRowSpan(1);
        this.setVisible(true);
        this.setRequired(false);
        this.setReadOnly(false);
        this.setQueryable(true);
        this.setSourceType("local");
        this.setListWidth(100);
    }

    /**
     * Passes the record straight to EntityModel, so none of the defaults of the no-argument
     * constructor are applied; the same holds for the ResultSet and JSON constructors below.
     */
    public FieldModel(Record r) {
        super(r);
    }

    public FieldModel(ResultSet rs) {
        super(rs);
    }

    public FieldModel(JSONObject json) {
        super(json);
    }

    public FieldModel(String name, String title) {
        // Chaining to the no-argument constructor first keeps its defaults; the name and title are
        // then written over them.
        this();
        this.setName(name);
        this.setTitle(title);
    }

    public FieldModel(UUID unitId, String name, String title, String type) {
        // Also chains to the defaults, then sets the owning unit id, the name, the title and the
        // type code that the type predicates below test.
        this();
        this.setUnitId(unitId);
        this.setName(name);
        this.setTitle(title);
        this.setType(type);
    }

    public UUID getUnitId() {
        return this.getUuid("FUnitId");
    }

    public void setUnitId(UUID unitId) {
        this.put("FUnitId", unitId);
    }

    public String getName() {
        return this.getString("FName");
    }

    public void setName(String name) {
        this.put("FName", name);
    }

    public String getTitle() {
        return this.getString("FTitle");
    }

    public void setTitle(String title) {
        this.put("FTitle", title);
    }

    public String getHint() {
        return this.getString("FHint");
    }

    public void setHint(String hint) {
        this.put("FHint", hint);
    }

    public String getType() {
        return this.getString("FType");
    }

    public void setType(String type) {
        this.put("FType", type);
    }
    
    /**
     * The three source-type checks put the constant first, so a missing or null FSourceType makes
     * each of them return false instead of failing.
     */
    public boolean isLocalSourceType() {
    	return "local".equals(this.getSourceType());
    }
    
    public boolean isConstantSourceType() {
    	return "constant".equals(this.getSourceType());
    }

    public boolean isTableSourceType() {
    	return "table".equals(this.getSourceType());
    }

    public int getSize() {
        return this.getInt("FSize");
    }

    public void setSize(int size) {
        this.put("FSize", size);
    }

    public int getScale() {
        return this.getInt("FScale");
    }

    public void setScale(int scale) {
        this.put("FScale", scale);
    }

    public boolean isVisible() {
        return this.getBoolean("FVisible");
    }

    public void setVisible(boolean visible) {
        this.put("FVisible", visible);
    }

    public boolean isRequired() {
        return this.getBoolean("FRequired");
    }

    public void setRequired(boolean required) {
        this.put("FRequired", required);
    }

    public boolean isReadOnly() {
        return this.getBoolean("FReadOnly");
    }

    public void setReadOnly(boolean readOnly) {
        this.put("FReadOnly", readOnly);
    }

    public boolean isQueryable() {
        return this.getBoolean("FQueryable");
    }

    public void setQueryable(boolean queryable) {
        this.put("FQueryable", queryable);
    }

    public boolean isNewRow() {
        return this.getBoolean("FIsNewRow");
    }

    public void setNewRow(boolean isNewRow) {
        this.put("FIsNewRow", isNewRow);
    }

    public boolean isFilterByRole() {
        return this.getBoolean("FFilterByRole");
    }

    public String getDefaultValueType() {
        return this.getString("FDefaultValueType");
    }
    
    /**
     * True only when FDefaultValueType is exactly "ClientJavaScript"; any other value, null
     * included, gives false.
     */
    public boolean isClientDefaultValue() {
    	return "ClientJavaScript".equals(this.getString("FDefaultValueType"));
    }

    public void setDefaultValueType(String defaultValueType) {
        this.put("FDefaultValueType", defaultValueType);
    }

    public String getDefaultValue() {
        return this.getString("FDefaultValue");
    }

    public void setDefaultValue(String defaultValue) {
        this.put("FDefaultValue", defaultValue);
    }

    public String getValidation() {
        return this.getString("FValidation");
    }

    public void setValidation(String validation) {
        this.put("FValidation", validation);
    }

    public UUID getEntityUnitId() {
        return this.getUuid("FEntityUnitId");
    }

    public void setEntityUnitId(UUID entityUnitId) {
        this.put("FEntityUnitId", entityUnitId);
    }
    
    public boolean supportLocalText() {
    	return this.getBoolean("FSupportLocalText");
    }
    
    public String getLocalTextField() {
    	return this.getString("FLocalTextField");
    }

    public UUID getDictionaryId() {
        return this.getUuid("FDictionaryId");
    }

    public void setDictionaryId(UUID dictionaryId) {
        this.put("FDictionaryId", dictionaryId);
    }

    public String getSourceType() {
        return this.getString("FSourceType");
    }

    public void setSourceType(String sourceType) {
        this.put("FSourceType", sourceType);
    }

    public String getJoinField() {
        return this.getString("FJoinField");
    }

    public void setJoinField(String joinField) {
        this.put("FJoinField", joinField);
    }

    public String getSourceField() {
        return this.getString("FSourceField");
    }

    public void setSourceField(String sourceField) {
        this.put("FSourceField", sourceField);
    }

    public String getSource() {
        return this.getString("FSource");
    }

    public void setSource(String source) {
        this.put("FSource", source);
    }

    public UUID getFieldGroupId() {
        return this.getUuid("FFieldGroupId");
    }

    public void setFieldGroupId(UUID fieldGroupId) {
        this.put("FFieldGroupId", fieldGroupId);
    }

    public String getLabelColor() {
        return this.getString("FLabelColor");
    }

    public void setLabelColor(String labelColor) {
        this.put("FLabelColor", labelColor);
    }

    public int getColSpan() {
        return this.getInt("FColSpan");
    }

    public void setColSpan(int colSpan) {
        this.put("FColSpan", colSpan);
    }

    public int getRowSpan() {
        return this.getInt("FRowSpan");
    }

    public void setRowSpan(int rowSpan) {
        this.put("FRowSpan", rowSpan);
    }

    public int getListWidth() {
        return this.getInt("FListWidth");
    }

    public void setListWidth(int listWidth) {
        this.put("FListWidth", listWidth);
    }

    public String getListAlign() {
        return this.getString("FListAlign");
    }

    public void setListAlign(String listAlign) {
        this.put("FListAlign", listAlign);
    }

    public boolean isSerialNumber() {
        return this.getBoolean("FIsSerialNumber");
    }

    /**
     * A MultiEntityBox takes its display column from the FLocalTextField entry; every other type
     * appends "$" to the field name, so "FCustomerId" gives "FCustomerId$".
     */
    public String getTextField() {
        return this.isMultiEntityBox() ? this.getLocalTextField() : this.getName() + "$";
    }

    /**
     * Recognises names built by getTextField: any name ending in "$" counts, whether or not a
     * field with that base name exists.
     */
    public static boolean isTextField(String fieldName) {
        return fieldName.endsWith("$");
    }

    /**
     * Removes exactly one trailing "$" and leaves other names unchanged: "FCustomerId$" gives
     * "FCustomerId", and "A$$" gives "A$".
     */
    public static String trimPostfix(String fieldName) {
        if (fieldName.endsWith("$")) {
            return fieldName.substring(0, fieldName.length() - 1);
        } else {
            return fieldName;
        }
    }

    /**
     * The type predicates call equals on the FType value itself and match fixed type codes
     * exactly, case included; only these four InputBox codes count as numbers.
     */
    public boolean isNumberType() {
        String type = this.getType();
        return type.equals("InputBox-Integer") || type.equals("InputBox-BigInt")
                || type.equals("InputBox-Double") || type.equals("InputBox-Percent");
    }

    public boolean isDateType() {
        String type = this.getType();
        return type.equals("DateBox-Date") || type.equals("DateBox-DateTime");
    }

    /**
     * Dictionary-backed types are the two combo boxes, the radio box and both multi-check
     * variants; isMultiCheck and isComboBox below each test a subset of this list.
     */
    public boolean isDictionaryType() {
        String type = this.getType();
        return type.equals("ComboBox-Inputable") || type.equals("ComboBox-SelectOnly")
                || type.equals("RadioBox") || type.equals("MultiCheckBox")
                || type.equals("MultiCheckComboBox");
    }

    public boolean isBooleanType() {
        return this.getType().equals("CheckBox");
    }

    /**
     * Matches EntityBox, PictureBox and MultiEntityBox; isEntityOrKeyType adds InputBox-Key, and
     * the Single variants drop MultiEntityBox.
     */
    public boolean isEntityType() {
        String type = this.getType();
        return type.equals("EntityBox") || type.equals("PictureBox")
                || type.equals("MultiEntityBox");
    }

    public boolean isEntityOrKeyType() {
        String type = this.getType();
        return type.equals("EntityBox") || type.equals("PictureBox")
                || type.equals("InputBox-Key") || type.equals("MultiEntityBox");
    }

    public boolean isSingleEntityType() {
        String type = this.getType();
        return type.equals("EntityBox") || type.equals("PictureBox");
    }

    public boolean isSingleEntityOrKeyType() {
        String type = this.getType();
        return type.equals("EntityBox") || type.equals("PictureBox")
                || type.equals("InputBox-Key");
    }

    public boolean isMultiEntityBox() {
        return this.getType().equals("MultiEntityBox");
    }

    public boolean isMultiCheckBox() {
        return this.getType().equals("MultiCheckBox");
    }
    
    public boolean isMultiCheck() {
        String type = this.getType();
        return type.equals("MultiCheckBox") || type.equals("MultiCheckComboBox");
    }
    
    public boolean isComboBox() {
        String type = this.getType();
        return type.equals("ComboBox-Inputable") || type.equals("ComboBox-SelectOnly");
    }

    public boolean isHtmlBox() {
        return this.getType().equals("HtmlBox");
    }

    public String getSelectListConstantFilterSql() {
        return this.getString("FSelectListConstantFilterSql");
    }

    public String getSelectListVariableFilterSql() {
        return this.getString("FSelectListVariableFilterSql");
    }

    /**
     * True when either filter SQL has text, so a field with only a variable filter still counts.
     */
    public boolean hasSelectListFilterSql() {
        String constantSql = this.getSelectListConstantFilterSql();
        String variableSql = this.getSelectListVariableFilterSql();
        return !StringUtil.isEmpty(constantSql) || !StringUtil.isEmpty(variableSql);
    }

    public boolean hasSelectListConstantFilterSql() {
        return !StringUtil.isEmpty(this.getSelectListConstantFilterSql());
    }

    // Collects the form./masterForm. placeholders of both filter SQLs, cached under a pseudo key
    public String[] getSelectListFilterFields() {
        String key = "[SelectListFilterFields]";
        // Whether the work is already done is decided by containsKey, not by a null check, so a
        // stored null (no placeholders) is also served from the cache; the value is never
        // recomputed, even if the filter SQL entries change later.
        if (!this.containsKey(key)) {
            // Without any filter SQL the cache is filled with null, which callers get back as "no
            // filter fields".
            if (!this.hasSelectListFilterSql()) {
                this.put(key, null);
            } else {
                List<String> list = new ArrayList<>();
                String[] sqls = new String[] { this.getSelectListConstantFilterSql(), this.getSelectListVariableFilterSql() };
                // Scans the constant SQL before the variable one and keeps duplicates, so the
                // array follows that order; placeholders "form.FName", "user.id" and
                // "masterForm.FId" yield ["form.FName", "masterForm.FId"].
                for (String sql : sqls) {
                    for (String s : PlaceHolderUtil.getKeys(sql)) {
                        if (s.startsWith("form.") || s.startsWith("masterForm.")) {
                            list.add(s);
                        }
                    }
                }
                // An empty match list is stored as null rather than as an empty array, so callers
                // get the same result as for a field with no filter SQL.
                this.put(key, list.isEmpty() ? null : ArrayUtil.toArray(String.class, list));
            }
        }
        // The cast is needed because the cached array shares the untyped map with the field's
        // ordinary entries.
        return (String[]) this.get(key);
    }

    public int getRelationCapacity() {
        return this.getInt("FRelationCapacity");
    }

    public String getRelationTable() {
        return this.getString("FRelationTable");
    }

    public UUID getRelationId() {
        return this.getUuid("FRelationId");
    }

    public void setRelationId(UUID relationId) {
        this.put("FRelationId", relationId);
    }

    public boolean supportI18n() {
        return this.getBoolean("FSupportI18n");
    }

    public String getCustomData() {
        return this.getString("FCustomData");
    }

    public String getWebServiceListQueryField() {
        return this.getString("FWebServiceListQueryField");
    }

    public String getWebServiceItemQueryField() {
        return this.getString("FWebServiceItemQueryField");
    }

    public String getWebServiceCreateField() {
        return this.getString("FWebServiceCreateField");
    }

    public boolean isAlwaysBringDataToClient() {
        return this.getBoolean("FAlwaysBringDataToClient");
    }

    public void setAlwaysBringDataToClient(boolean alwaysBringDataToClient) {
        this.put("FAlwaysBringDataToClient", alwaysBringDataToClient);
    }

    public String getMobileListFormat() {
        return this.getString("FMobileListFormat");
    }
    
    public String getFollowingField() {
        return this.getString("FFollowingField");
    }

    /**
     * Because the constant comes first, a field with no type counts as displayable; this method
     * and isList always return opposite results.
     */
    public boolean canDisplayOnList() {
    	return !"List".equals(this.getType());
    }
    
    public boolean isList() {
    	return "List".equals(this.getType());
    }
    
    /**
     * Reads the configured FParentField entry, unlike UnitModel.getParentField, which returns a
     * fixed column name.
     */
    public String getParentField() {
    	return this.getString("FParentField");
    }
}
