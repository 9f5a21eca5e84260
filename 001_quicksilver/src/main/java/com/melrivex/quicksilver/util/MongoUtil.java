/*
 * Converts MongoDB query results into application objects. Non-Record types are built through a
 * constructor that takes one Document. Record types get a no-arg instance filled entry by entry,
 * with _id renamed to FId and stored as its string form. The list methods drain the FindIterable
 * through forEach and keep the cursor order.
 */
package com.melrivex.quicksilver.util;

import com.melrivex.common.advanced.db.dataset.Record;
import com.melrivex.common.basic.util.ReflectUtil;
import com.mongodb.Block;
import com.mongodb.client.FindIterable;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.bson.Document;

public class MongoUtil {

	public static <T> List<T> toObjectList(Class<T> type, FindIterable<Document> iterable) {
		List<T> list = new ArrayList<>();
		iterable.forEach(new Block<Document>() {
			@Override
			public void apply(Document document) {
				list.add(toObject(type, document));
			}
		});
		return list;
	}

	public static <T> T toObject(Class<T> type, Document document) {
		if (!Record.class.isAssignableFrom(type)) {
			Class<?>[] parameterTypes = {Document.class};
			return ReflectUtil.newInstance(type, parameterTypes, new Object[]{document});
		}
		@SuppressWarnings("unchecked")
		Record record = (Record) ReflectUtil.newInstance(type);
		for (Map.Entry<String, Object> entry : document.entrySet()) { // 不直接 putAll, 在这里处理 _id 字段
			String key = entry.getKey();
			Object value = entry.getValue();
			// An ObjectId _id becomes its hex string under FId. toString requires _id to be
			// non-null.
			if (key.equals("_id")) {
				key = "FId";
				value = value.toString();
			}
			record.put(key, value);
		}
		@SuppressWarnings("unchecked")
		T obj = (T)record;
		return obj;
	}

	public static List<Record> toRecordList(FindIterable<Document> iterable) {
		return toObjectList(Record.class, iterable);
	}

	public static Record toRecord(Document document) {
		return toObject(Record.class, document);
	}

}
