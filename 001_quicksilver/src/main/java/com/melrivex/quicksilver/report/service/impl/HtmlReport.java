/*
 * Renders an HTML template that mixes plain text, ${region.key} values and <r:record>/<r:dataset>
 * tags backed by SQL. parseTemplate splits the template into a list of items, and run evaluates
 * them in order against one shared context map. That map holds the caller's parameters under "p",
 * user and time defaults under "d", and any records or datasets the tags load, under their ids.
 * Because record tags write into the map as they run, a value can only read a record whose tag
 * comes earlier. SQL in tags is filled from the same context by replaceSql before it is executed.
 */
package com.melrivex.quicksilver.report.service.impl;

import com.melrivex.common.advanced.db.Executor;
import com.melrivex.common.advanced.db.dataset.DataSet;
import com.melrivex.common.advanced.db.dataset.Record;
import com.melrivex.common.basic.util.Cast;
import com.melrivex.common.basic.util.FormatUtil;
import com.melrivex.common.basic.util.StringUtil;
import com.melrivex.quicksilver.base.type.ServiceContext;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class HtmlReport {
	public static String run(ServiceContext sc, String template, Map<String, Object> parameters) {
		// The defaults come from the calling user's session and the current time, and templates
		// read them as ${d.userName} or ${d.now;dateFormat=...}.
		Map<String, Object> defaultParameters =  new HashMap<String, Object>();
		defaultParameters.put("userId", sc.getUserId());
		defaultParameters.put("userName", sc.getUserName());
		defaultParameters.put("departmentId", sc.getDepartmentId());
		defaultParameters.put("departmentName", sc.getDepartmentName());
		defaultParameters.put("now", new Date());
		
		Map<String, Object> context = new HashMap<String, Object>();
		context.put("p", parameters);
		context.put("d", defaultParameters);
		
		StringBuilder buffer = new StringBuilder();
		// The template is parsed again on every call, and the item outputs are joined in order.
		for (Item item : parseTemplate(template)) {
			buffer.append(item.run(context));
		}
		return buffer.toString();
	}
	
	public static List<Item> parseTemplate(String s) {
		List<Item> list = new ArrayList<Item>();
		int i = 0;
		// Each pass finds whichever of "${" and "<r:" comes first after i, emits the text before
		// it as a TextItem, and moves i past what it consumed. When neither is left, the rest
		// becomes one TextItem.
		while (i < s.length()) {
			int valueIndex = s.indexOf("${", i);
			int labelIndex = s.indexOf("<r:", i);
			if (valueIndex != -1 && (valueIndex < labelIndex || labelIndex == -1)) {	// value item
				int end = s.indexOf("}", valueIndex);
				// An unterminated "${" is kept as literal text, and scanning resumes after it.
				if (end == -1) {
					list.add(new TextItem(s.substring(i, valueIndex + 2)));
					i = valueIndex + 2;
				} else {
					list.add(new TextItem(s.substring(i, valueIndex)));
					list.add(new ValueItem(s.substring(valueIndex + 2, end)));
					i = end + 1;
				}
			} else if (labelIndex != -1 && (labelIndex < valueIndex  || valueIndex == -1)) {	// record or dataset
				String tagName = getTagName(s, labelIndex + 3);
				int closeIndex = getCloseIndex(s, labelIndex + 3);
				int endTagIndex = getEndTagIndex(s, labelIndex + 3, tagName);
				// A tag is accepted only when its '>' comes before its matching end tag. Otherwise
				// the "<r:" is emitted as text and parsing resumes after it.
				boolean valid = closeIndex != -1 && endTagIndex != -1 && closeIndex < endTagIndex;
				if (valid && "record".equals(tagName)) {	// record  
					list.add(new TextItem(s.substring(i, labelIndex)));
					// The offsets are the literal lengths: "<r:record" is 9 characters and
					// "</r:record>" is 11. So the head is just the attribute text, and anything
					// between the two tags is dropped.
					list.add(new RecordItem(s.substring(labelIndex + 9, closeIndex)));
					i = endTagIndex + 11;
				} else if (valid && "dataset".equals(tagName)) {	// dataset
					// "<r:dataset" is 10 characters and "</r:dataset>" is 12. The body between '>'
					// and the end tag is parsed as its own item list.
					String tagHead = s.substring(labelIndex + 10, closeIndex);
					String tagBody = s.substring(closeIndex + 1, endTagIndex);
					list.add(new TextItem(s.substring(i, labelIndex)));
					list.add(new DataSetItem(tagHead, tagBody));
					i = endTagIndex + 12;
				} else {							// invalid label
					list.add(new TextItem(s.substring(i, labelIndex + 3)));
					i = labelIndex + 3;
				}
			} else {																		// text
				list.add(new TextItem(s.substring(i)));
				i = s.length();
			}
		}
		return list;
	}
	
	private static String getTagName(String s, int index) {
		StringBuilder sb = new StringBuilder();
		// Reads the run of lower-case letters after "<r:", so "<r:record id=..." gives "record".
		while (index < s.length() && s.charAt(index) >= 'a' && s.charAt(index) <= 'z') {
			sb.append(s.charAt(index++));
		}
		return sb.toString();
	}
	
	private static int getCloseIndex(String s, int index) {
		// Quoted attribute values are skipped whole, so a '>' inside sql="a > b" does not close
		// the tag. An unclosed quote gives -1.
		while (index < s.length() && index != -1) {
			char c = s.charAt(index);
			if (c == '>') {
				return index;
			} else if (c == '"') {
				int i = s.indexOf('"', index + 1);
				index = i == -1 ? -1 : i + 1;
			} else {
				index ++;
			}
		}
		return -1;
	}
	
	private static int getEndTagIndex(String s, int index, String tagName) {
		// The search starts after the opening tag's own name, so that occurrence is never counted.
		String find = "r:" + tagName;
		int i = s.indexOf(find, index);
		int n = 0;
		while (i != -1) {
			// n counts nested opening tags of the same name, and each "</r:name" met while n is
			// above zero closes one of them. The first close met at n zero is the match, returned
			// at its '<'. For example, in <r:dataset><r:dataset></r:dataset></r:dataset>, the
			// inner open makes n 1, the first close brings it back to 0, and the second close is
			// the match.
			if (s.charAt(i - 2) == '<' && s.charAt(i - 1) == '/' && n == 0) {
				return i - 2;
			} else if (s.charAt(i - 2) == '<' && s.charAt(i - 1) == '/') {
				n--;
			} else if (s.charAt(i - 1) == '<') {
				n++;
			}
			i = s.indexOf(find, i + find.length());
		}
		return -1;
	}
	
	private static Map<String, String> getAttributes(String s) {
		Map<String, String> map = new HashMap<String, String>();
		// Expects key='v' or key="v" with the quote directly after '='. The quote that opens a
		// value also ends it, and the next key starts just after that closing quote.
		int i = 0, j = s.indexOf('=');
		while (j != -1) {
			String key = s.substring(i, j).trim();
			char quote = s.charAt(j + 1);
			String value = s.substring(j + 2, s.indexOf(quote, j + 2));
			map.put(key, value);
			i = j + 2 + value.length() + 1;
			j = s.indexOf('=', i); 
		}
		return map;
	}
	
	private static String getValue(Map<String, Object> context, String expression) {
		// The expression is region.key followed by optional ;option=pattern parts, for example
		// "r.amount;numberFormat=#,##0.00". The region is looked up in the context and may be a
		// Map (p, d) or a Record loaded by a tag.
		String[] parts = expression.split(";");
		String[] pair = parts[0].split("\\.");
		Object region = context.get(pair[0]);
		Object value = null;
		if (region instanceof Map<?, ?>) {
			value = ((Map<?, ?>) region).get(pair[1]);
		} else if (region instanceof Record) {
			value = ((Record) region).get(pair[1]);
		}
		// A missing region, a missing key and a null value all render as an empty string, which
		// replaceSql also reads as "condition off".
		if (value == null) {
			return "";
		}
		// Only the first dateFormat or numberFormat option is applied, and other options are
		// ignored.
		for (int i = 1; i < parts.length; i++) {
			pair = parts[i].split("=");
			if (pair[0].equals("dateFormat")) {
				value = FormatUtil.formatDate(Cast.toDate(value), pair[1]);
				break;
			} else if (pair[0].equals("numberFormat")) {
				value = FormatUtil.formatNumber(value, pair[1]);
				break;
			}
		}
		return value.toString();
	}
	
	private static String replaceSql(Map<String, Object> context, String sql) {
		StringBuilder buffer = new StringBuilder();
		int i = 0;
		while (i < sql.length()) {
			int j = sql.indexOf("$[", i);
			int k = sql.indexOf("${", i);
			// "$[" starts an optional SQL fragment and "${" starts a value, and whichever comes
			// first is handled.
			if (j != -1 && (j < k || k == -1)) {		// dynamic condition
				buffer.append(sql.substring(i, j));
				int end = sql.indexOf(']', j);
				// The fragment's controlling expression runs up to the first whitespace, as in
				// "$[p.name AND FName = ${p.name}]". If p.name is non-empty, " AND FName = ..." is
				// filled in recursively and appended; otherwise the whole fragment is dropped. The
				// fragment ends at the first ']'.
				int m = j + 2;
				while (!Character.isWhitespace(sql.charAt(m))) {
					m++;
				}
				if (!StringUtil.isEmpty(getValue(context, sql.substring(j + 2, m)))) {
					buffer.append(replaceSql(context, sql.substring(m, end)));
				}
				i = end + 1;
			} else if (k != -1 && (k < j || j == -1)) {	// single item
				buffer.append(sql.substring(i, k));
				int end = sql.indexOf('}', k);
				String value = getValue(context, sql.substring(k + 2, end));
				// Inside an open literal the value only has its quotes doubled. A plain number is
				// appended bare, and anything else is quoted, so O'Neil becomes 'O''Neil' while
				// 12.5 stays 12.5.
				if (isInsideLiteral(buffer)) {
					buffer.append(value.replaceAll("'", "''"));
				} else if (value.matches("-?\\d+(\\.\\d+)?")) {
					buffer.append(value);
				} else {
					buffer.append('\'').append(value.replaceAll("'", "''")).append('\'');
				}
				i = end + 1;
			} else {									// raw text
				buffer.append(sql.substring(i));
				i = sql.length();
			}
		}
		return buffer.toString();
	}
	
	private static boolean isInsideLiteral(StringBuilder buffer) {
		// An odd count of single quotes in the text built so far means a literal is open. Doubled
		// quotes add two and keep the parity.
		int count = 0;
		for (int n = 0; n < buffer.length(); n++) {
			if (buffer.charAt(n) == '\'') {
				count++;
			}
		}
		return count % 2 == 1;
	}
	
	/**
	 * Items are built once by parseTemplate, and each returns its rendered text for a given
	 * context.
	 */
	private static abstract class Item {
		public abstract String run(Map<String, Object> context);
	}
	
	private static class TextItem extends Item {		// rawText item
		private String text;
		
		public TextItem(String text) {
			this.text = text;
		}
		
		@Override
		public String run(Map<String, Object> context) {
			return text;
		}
	}
	
	private static class ValueItem extends Item {		// value item 
		private String expression;
		
		public ValueItem(String expression) {
			this.expression = expression;
		}
		
		@Override
		public String run(Map<String, Object> context) {
			return HtmlReport.getValue(context, this.expression);
		}
	}
	
	private static class RecordItem extends Item {		// record item
		private String id;
		private String sql;
		
		public RecordItem(String tagHead) {
			Map<String, String> attributes = getAttributes(tagHead);
			this.id = attributes.get("id");
			this.sql = attributes.get("sql");
		}
		
		@Override
		public String run(Map<String, Object> context) {
			String sql = HtmlReport.replaceSql(context, this.sql);
			Record r = Executor.getInstance().getRecord(sql);
			// The record is stored under its id in the context passed in, replacing any earlier
			// value, and the tag renders nothing itself.
			context.put(this.id, r);
			return "";
		}
	}
	
	private static class DataSetItem extends Item {		// dataset item
		private String id;
		private String recordId;
		private String sql;
		private List<Item> children;
		
		public DataSetItem(String tagHead, String tagBody) {
			Map<String, String> attributes = getAttributes(tagHead);
			this.id = attributes.get("id");
			this.recordId = attributes.get("recordId");
			this.sql = attributes.get("sql");
			
			this.children = HtmlReport.parseTemplate(tagBody);
		}
		
		@Override
		public String run(Map<String, Object> context) {
			String sql = HtmlReport.replaceSql(context, this.sql);
			DataSet<?> ds = Executor.getInstance().getDataSet(sql);
			// The dataset is published under its id only when an id is given.
			if (!StringUtil.isEmpty(this.id)) {
				context.put(this.id, ds);
			}
			
			StringBuilder buffer = new StringBuilder();
			// A dataset with no body items still runs its query but renders nothing.
			if (this.children != null && !this.children.isEmpty()) {
				for (Iterator<?> iterator = ds.iterator(); iterator.hasNext();) {
					Record r = (Record) iterator.next();
					// Each row gets its own copy of the context with the row under recordId, so
					// row bindings and records loaded in the body do not reach later items.
					Map<String, Object> subContext = new HashMap<String, Object>(context);
					subContext.put(this.recordId, r);
					for (Item child : this.children) {
						buffer.append(child.run(subContext));
					}
				}
			}
			return buffer.toString();
		}
	}
}
