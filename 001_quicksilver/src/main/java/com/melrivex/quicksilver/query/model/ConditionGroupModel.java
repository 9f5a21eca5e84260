/*
 * Holds one group of query conditions joined by the group's operator. Its items list mixes
 * ConditionPartModel leaves with nested ConditionGroupModel subgroups. The Record constructor
 * fills only the group's own columns and leaves items empty for the caller to fill. sortItems then
 * orders that mixed list by each element's index field.
 */
package com.melrivex.quicksilver.query.model;

import com.melrivex.common.advanced.db.dataset.Record;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * 查询条件项组模型
 *
 */
public class ConditionGroupModel implements Serializable {

	private static final long serialVersionUID = 1L;
	public UUID id;
	public UUID conditionId;
	public UUID parentId;
	public UUID relationId;
	public String operator;
	/**
	 * Position among sibling items; sortItems compares it across both groups and parts.
	 */
	public int index;
	public List<Object> items;

	/*
	JSON对象转换后的Items
	[{
		fieldName:'',
		operator:'',
		value:'',
		text:''
	},{
		operator:'',
		relationId:'',
		items:[...同组的结构...]
	},{...},{...}]
	*/

	public ConditionGroupModel() {
		items = new ArrayList<>();
	}

	public ConditionGroupModel(Record rs) {
		items = new ArrayList<>();
		id = rs.getUuid("FId");
		conditionId = rs.getUuid("FConditionId");
		parentId = rs.getUuid("FParentId");
		relationId = rs.getUuid("FRelationId");
		operator = rs.getString("FOperator");
		index = rs.getInt("FIndex");
	}

	/**
	 * Insertion sort by index: the item at i moves in front of the first earlier item whose index
	 * is larger, so equal indices keep their order. For example, [3,1,2] becomes [1,3,2] at i=1
	 * and [1,2,3] at i=2.
	 */
	public void sortItems() {
		int arrayLength = items.size();
		for (int i = 1; i < arrayLength; i++) {
			int index = getIndex(items.get(i));
			for (int j = 0; j < i; j++) {
				if (getIndex(items.get(j)) > index) {
					items.add(j, items.remove(i));
					break;
				}
			}
		}
	}

	/**
	 * Any element that is not a group is cast to ConditionPartModel, so other element types throw
	 * ClassCastException.
	 */
	private int getIndex(Object object) {
		if (object instanceof ConditionGroupModel)
			return ((ConditionGroupModel) object).index;
		return ((ConditionPartModel) object).index;
	}

}
