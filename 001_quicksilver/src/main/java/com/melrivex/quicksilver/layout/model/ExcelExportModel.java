/*
 * Carries what one sheet export needs: a sheet name, the field definitions that act as columns,
 * and the rows to write. The constructor stores the three references as given and each getter
 * returns the same reference, so callers share the array and the iterable.
 */
package com.melrivex.quicksilver.layout.model;

import com.melrivex.common.advanced.db.dataset.Record;
import com.melrivex.quicksilver.unit.model.FieldModel;

import java.io.Serializable;

public class ExcelExportModel implements Serializable {

	private static final long serialVersionUID = 1L;

	private String sheetName;
	private FieldModel[] fields;
	/**
	 * The wildcard lets any Iterable of Record subclasses, such as these model classes, be passed
	 * without conversion.
	 */
	private Iterable<? extends Record> data;
	
	public ExcelExportModel(String sheetName, FieldModel[] fields, Iterable<? extends Record> data) {
		this.sheetName = sheetName;
		this.fields = fields;
		this.data = data;
	}

	public String getSheetName() {
		return this.sheetName;
	}

	public FieldModel[] getFields() {
		return this.fields;
	}

	public Iterable<? extends Record> getData() {
		return this.data;
	}

}
