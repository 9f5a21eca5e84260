/*
 * Builds a grid of labelled input controls from an array of field models, then reads and writes
 * those controls by field key. initialize must run before any accessor, because it fills the
 * label, hint and control maps that every getter and setter looks up. getText and setText convert
 * each control to and from a string, with check boxes as "true" or "false". getInt and getBoolean
 * parse on top of getText.
 */
package com.melrivex.quicksilver.toolset.tool.dsconfig.form;

import com.melrivex.quicksilver.toolset.common.util.I18nUtil;
import com.melrivex.quicksilver.toolset.common.util.LayoutUtil;
import com.melrivex.quicksilver.toolset.tool.dsconfig.form.field.CheckModel;
import com.melrivex.quicksilver.toolset.tool.dsconfig.form.field.ComboModel;
import com.melrivex.quicksilver.toolset.tool.dsconfig.form.field.FieldModel;
import com.melrivex.quicksilver.toolset.tool.dsconfig.form.field.HintTextModel;
import com.melrivex.quicksilver.toolset.tool.dsconfig.form.field.TextModel;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.VerifyEvent;
import org.eclipse.swt.events.VerifyListener;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

/**
 * 表单。
 */
public class Form {

	private Map<String, Label> labels = new HashMap<>();
	/**
	 * Only fields built from a HintTextModel get an entry here.
	 */
	private Map<String, Label> hints = new HashMap<>();
	private Map<String, Control> controls = new HashMap<>();

	/**
	 * 构造。
	 */
	public Form() {
	}

	/**
	 * 初始化。
	 * @param parent 父容器
	 * @param fields 字段
	 * @param labelTexts 字段显示名
	 */
	public Form(Composite parent, FieldModel[] fields, Map<String, String> labelTexts) {
		// Subclasses that add their own widgets use the empty constructor instead and call
		// initialize themselves.
		this.initialize(parent, fields, labelTexts);
	}

	/**
	 * 初始化。
	 */
	protected void initialize(
			Composite parent, FieldModel[] fields, Map<String, String> labelTexts) {
		Composite container = new Composite(parent, SWT.NONE);
		// Five columns hold either two label-control pairs with a spacer cell between them, or a
		// label plus a control spanning the other four columns for a whole-line field.
		GridLayout gridLayout = LayoutUtil.createGridLayout(5, false);
		gridLayout.verticalSpacing = 12;
		container.setLayout(gridLayout);

		// x is the field's slot in the current row: 0 for the first pair, 1 for the second.
		int x = 0;
		for (FieldModel field: fields) {
			if (field.wholeLine && x > 0) {
				x = 0;
			}
			// A second pair gets a 20-pixel spacer first, so a row reads label, control, spacer,
			// label, control.
			if (x > 0) {
				Composite spaceContainer = new Composite(container, SWT.NONE);
				GridData spaceGridData = new GridData(SWT.FILL, SWT.CENTER, true, true, 1, 1);
				spaceGridData.widthHint = 20; //20像素空间
				spaceGridData.heightHint = 0; //垂直高度为0
				spaceContainer.setLayoutData(spaceGridData);
			}

			GridData labelGridData = new GridData(SWT.LEFT, SWT.CENTER, true, true, 1, 1);
			labelGridData.widthHint = 100;
			Label label = new Label(container, SWT.WRAP);
			label.setText(labelTexts.get(field.name));
			label.setLayoutData(labelGridData);
			this.labels.put(field.name, label);

			Composite controlContainer = new Composite(container, SWT.NONE);
			// Whole-line controls span the four columns after the label and get a wider hint, 448
			// pixels against 172.
			GridData gridData = new GridData(
					SWT.FILL, SWT.CENTER, true, true, (field.wholeLine ? 4 : 1), 1);
			gridData.widthHint = 172;
			if (field.wholeLine) {
				gridData.widthHint = 448;
			}
			controlContainer.setLayoutData(gridData);
			controlContainer.setLayout(new FillLayout());

			if (field instanceof ComboModel) {
				Combo comboBox = new Combo(controlContainer, SWT.BORDER);
				comboBox.addVerifyListener(new SelectOnlyVerifyListener());
				comboBox.setItems(((ComboModel)field).items);
				this.controls.put(field.name, comboBox);

			} else if (field instanceof CheckModel) {
				Button checkBox = new Button(controlContainer, SWT.CHECK);
				this.controls.put(field.name, checkBox);

			} else if (field instanceof HintTextModel) {
				HintTextModel hintTextModel = (HintTextModel)field;
				Composite hintContainer = new Composite(controlContainer, SWT.NONE);
				GridLayout hintLayout = LayoutUtil.createGridLayout(2, false);
				hintLayout.verticalSpacing = 3;
				hintContainer.setLayout(hintLayout);
				label = new Label(hintContainer, SWT.NONE);
				label.setText(I18nUtil.getText("Ets.I18n.DsConfig.UrlFormat"));
				label.setLayoutData(new GridData(SWT.TOP, SWT.CENTER, false, false, 1, 1));
				label = new Label(hintContainer, SWT.NONE);
				// The hand cursor and dark blue text mark the hint as clickable.
				label.setCursor(parent.getDisplay().getSystemCursor(SWT.CURSOR_HAND));
				label.setForeground(parent.getDisplay().getSystemColor(SWT.COLOR_DARK_BLUE));
				label.setText(hintTextModel.hint);
				label.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, true, 1, 1));
				// 点击格式提示时将其填入文本框
				label.addMouseListener(new MouseAdapter() {
					public void mouseDown(MouseEvent e) {
						Label hintLabel = (Label)e.getSource();
						// The text box is linked through setData after it is created below, and it
						// is read only when the user clicks.
						Text textBox = (Text)hintLabel.getData();
						textBox.setText(hintLabel.getText());
					}
				});
				Text textBox = new Text(hintContainer, SWT.BORDER);
				textBox.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, true, 2, 1));
				label.setData(textBox);
				this.controls.put(field.name, textBox);
				this.hints.put(field.name, label);

			} else {
				TextModel textModel = (TextModel)field;
				// A password masks the input. An integer accepts only digit keystrokes.
				int style = SWT.BORDER | (textModel.type == TextModel.TYPE_PASSWORD ? SWT.PASSWORD : 0);
				Text textBox = new Text(controlContainer, style);
				if (textModel.type == TextModel.TYPE_INTEGER) {
					textBox.addVerifyListener(new IntegerVerifyListener());
				}
				this.controls.put(field.name, textBox);
			}

			// Trace: the first field starts at x=0 and leaves x at 1; the next gets a spacer and
			// sets x to (1+1)%2 = 0; a whole-line field always leaves x at 0.
			x = (field.wholeLine ? 0 : (x + 1) % 2);
		}
	}

	/**
	 * 整数校验器。
	 */
	private static class IntegerVerifyListener implements VerifyListener {

		@Override
		public void verifyText(VerifyEvent verifyEvent) {
			// Changes with keyCode 0, such as setText calls, always pass. A keystroke passes only
			// if its text is a substring of the digit string: a single digit passes, and a
			// deletion passes because its text is empty.
			verifyEvent.doit = (verifyEvent.keyCode == 0 || "0123456789".contains(verifyEvent.text));
		}

	}

	/**
	 * 仅可选择校验器。
	 */
	private static class SelectOnlyVerifyListener implements VerifyListener {

		@Override
		public void verifyText(VerifyEvent verifyEvent) {
			// Rejects any edit that carries a key code, so typing cannot change the combo text,
			// while changes with keyCode 0, such as setText, pass.
			verifyEvent.doit = (verifyEvent.keyCode == 0);
		}
	}

	/**
	 * 取得组合框。
	 */
	public Combo getComboBox(String fieldName) {
		return (Combo)this.controls.get(fieldName);
	}

	/**
	 * 取得文本框。
	 */
	public Text getTextBox(String fieldName) {
		return (Text)this.controls.get(fieldName);
	}

	/**
	 * 设置是否可用。
	 */
	public void setEnabled(String fieldName, boolean enabled) {
		this.controls.get(fieldName).setEnabled(enabled);
	}

	/**
	 * 取得整数值。
	 */
	public int getInt(String fieldName, int defaultValue) {
		try {
			// Any failure returns defaultValue: empty text throws NumberFormatException and yields
			// the default, while "12" yields 12.
			return Integer.parseInt(this.getText(fieldName));
		} catch (Exception e) {
			return defaultValue;
		}
	}

	/**
	 * 取得布尔值。
	 */
	public boolean getBoolean(String fieldName) {
		// True only for the exact text "true", which getText returns for a selected check box.
		return "true".equals(this.getText(fieldName));
	}

	/**
	 * 取得文本。
	 */
	public String getText(String fieldName) {
		Control control = this.controls.get(fieldName);
		// Combo and Text controls return their text; a check box returns its selection as "true"
		// or "false".
		return (control instanceof Combo ? ((Combo)control).getText()
				: (control instanceof Button ? ""+((Button)control).getSelection() : ((Text)control).getText()));
	}

	/**
	 * 设置文本。
	 */
	public void setText(String fieldName, String text) {
		Control control = this.controls.get(fieldName);
		// Mirrors getText: a check box is selected only by the text "true".
		if (control instanceof Combo) {
			((Combo)control).setText(text);
		} else if (control instanceof Button) {
			((Button)control).setSelection("true".equals(text));
		} else {
			((Text)control).setText(text);
		}
	}

	/**
	 * 设置提示文本。
	 */
	public void setHint(String fieldName, String text) {
		Label label = this.hints.get(fieldName);
		// Fields without a hint label have no entry, so the key must belong to a field built from
		// a HintTextModel.
		label.setText(text);
	}

}
