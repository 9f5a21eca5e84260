/*
 * Describes one table cell by its row and column position, span, text, colours, weight and
 * alignment, stored under plain keys such as rowIndex and textAlign. Each constructor passes its
 * source to Record. The span, bold and alignment getters turn those raw values into the forms a
 * sheet writer needs, including Apache POI alignment constants.
 */
package com.melrivex.quicksilver.layout.model;

import com.melrivex.common.advanced.db.dataset.Record;

import java.sql.ResultSet;

import org.json.JSONObject;

public class HtmlCellModel extends Record {

	private static final long serialVersionUID = 1L;

	public HtmlCellModel() {
		super();
	}

	public HtmlCellModel(Record r) {
		super(r);
	}

	public HtmlCellModel(ResultSet rs) {
		super(rs);
	}

	public HtmlCellModel(JSONObject json) {
		super(json);
	}

	public int getRowIndex() {
		return getInt("rowIndex");
	}

	public int getColIndex() {
		return getInt("colIndex");
	}

	/**
	 * A missing rowSpan key means the cell covers just its own row, so 1 is returned instead of
	 * reading the key.
	 */
	public int getRowSpan() {
		return containsKey("rowSpan") ? getInt("rowSpan") : 1;
	}

	public int getColSpan() {
		return containsKey("colSpan") ? getInt("colSpan") : 1;
	}

	public String getText() {
		return getString("text");
	}

	public String getColor() {
		return getString("color");
	}

	public String getBackgroundColor() {
		return getString("backgroundColor");
	}

	/**
	 * Reads fontWeight as a number first, so 700 or 800 is bold and 400 is not. If getInt throws,
	 * for example on a word, the text is checked instead, so "bold" or "bolder" counts as bold.
	 */
	public boolean isBold() {
		try {
			return getInt("fontWeight") >= 700;
		} catch (Exception e) {
			return getString("fontWeight").contains("bold");
		}
	}

	/**
	 * Only the exact lowercase "right" and "center" change alignment. Any other value, including
	 * null, "Right" or "justify", falls through to left.
	 */
	public short getExcelAlign() {
		String align = getString("textAlign");
		if ("right".equals(align)) {
			return org.apache.poi.ss.usermodel.CellStyle.ALIGN_RIGHT;
		} else if ("center".equals(align)) {
			return org.apache.poi.ss.usermodel.CellStyle.ALIGN_CENTER;
		} else {
			return org.apache.poi.ss.usermodel.CellStyle.ALIGN_LEFT;
		}
	}

}
