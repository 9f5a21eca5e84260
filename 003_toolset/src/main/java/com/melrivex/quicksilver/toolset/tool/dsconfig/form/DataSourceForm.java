/*
 * Builds the editing panel for one data source: a field grid from Form, an optional description
 * block, and buttons that test or initialize the connection. The static block fills lookup maps
 * from one table of database types, which links each type's display text, driver class and URL
 * template. FIELDS is then built from those results. setValues writes a DataSourceItem into the
 * controls through those maps, and getValues reads the controls back into a new item. Choosing a
 * type in the combo refreshes the driver class and the URL hint, and both buttons hand the current
 * values to a runner on a new thread.
 */
package com.melrivex.quicksilver.toolset.tool.dsconfig.form;

import com.melrivex.common.advanced.db.config.DataSourceItem;
import com.melrivex.common.basic.util.StringUtil;
import com.melrivex.quicksilver.toolset.common.util.ContextUtil;
import com.melrivex.quicksilver.toolset.common.util.I18nUtil;
import com.melrivex.quicksilver.toolset.common.util.LayoutUtil;
import com.melrivex.quicksilver.toolset.common.util.MessageUtil;
import com.melrivex.quicksilver.toolset.tool.common.shell.ProgressWindow;
import com.melrivex.quicksilver.toolset.tool.dsconfig.form.field.CheckModel;
import com.melrivex.quicksilver.toolset.tool.dsconfig.form.field.ComboModel;
import com.melrivex.quicksilver.toolset.tool.dsconfig.form.field.FieldModel;
import com.melrivex.quicksilver.toolset.tool.dsconfig.form.field.HintTextModel;
import com.melrivex.quicksilver.toolset.tool.dsconfig.form.field.TextModel;
import com.melrivex.quicksilver.toolset.tool.dsconfig.model.DsConfigContext;
import com.melrivex.quicksilver.toolset.tool.dsconfig.model.DsInitContext;
import com.melrivex.quicksilver.toolset.tool.dsconfig.model.DsTestContext;
import com.melrivex.quicksilver.toolset.tool.dsconfig.thread.DsInitRunner;
import com.melrivex.quicksilver.toolset.tool.dsconfig.thread.DsTestRunner;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

/**
 * 数据源表单。
 */
public class DataSourceForm extends Form {

	/**
	 * Height and top indent, in pixels, of the description group, which is shown only for the
	 * first data source.
	 */
	private static final int DESCRIPTION_HEIGHT = 72;
	private static final int DESCRIPTION_TOP_MARGIN = 4;

	/**
	 * Field key of the database type combo, used both for the combo lookup and as the key of its
	 * label text.
	 */
	private static final String TYPE = "type";

	private static final int DB2 = 1;
	private static final int ORACLE = 2;
	private static final int SQLSERVER = 3;
	private static final int MYSQL = 4;
	private static final int POSTGRESQL = 5;
	private static final int H2_SERVER = 6;
	private static final int H2_EMBED = 7;
	/**
	 * Type code chosen when a driver class matches no row of the type table; it is the only type
	 * whose driver-class field stays editable.
	 */
	private static final int OTHER = 99;
	private static final String[] typeTexts;
	/**
	 * Filled once in the static block from the type table, in both directions, so a combo text, a
	 * type code or a driver class can each be turned into the others.
	 */
	private static final Map<String, Integer> textTypeMap = new HashMap<>();
	private static final Map<Integer, String> typeTextMap = new HashMap<>();
	private static final Map<Integer, String> typeDriverMap = new HashMap<>();
	/**
	 * Keyed by driver class; where two rows share a driver class, the later row's type code is the
	 * one kept.
	 */
	private static final Map<String, Integer> driverTypeMap = new HashMap<>();
	private static final Map<Integer, String> typeHintMap = new HashMap<>();

	private static final Map<String, String> labelTextMap = new HashMap<>();

	private DsConfigContext context;
	private ProgressWindow window;
	private Shell shell;

	/**
	 * 构造。
	 * @param parent 父容器
	 */
	public DataSourceForm(
			DsConfigContext context, ProgressWindow window, Composite parent, boolean firstDatabase) {
		this.context = context;
		this.window = window;

		// Kept for the confirm dialog and the runner contexts, which are created later inside the
		// button listeners.
		this.shell = parent.getShell();
		Composite container = new Composite(parent, SWT.NONE);

		GridLayout gridLayout = LayoutUtil.createGridLayout();
		gridLayout.marginWidth = 12;
		gridLayout.marginTop = 12;
		gridLayout.marginBottom = 8;
		gridLayout.verticalSpacing = 12;
		container.setLayout(gridLayout);

		//如果是第一个数据源(默认数据源)，显示介绍性文字
		if (firstDatabase) {
			// The description group sits at the top instead, so the container's top margin is
			// dropped and the group's vertical indent supplies the gap.
			gridLayout.marginTop = 0;

			GridData gridData = new GridData(SWT.FILL, SWT.FILL, true, true);
			// A zero width hint keeps the wrapped description lines from asking for more width;
			// the group takes whatever width the fill gives it.
			gridData.widthHint = 0;
			gridData.heightHint = DESCRIPTION_HEIGHT;
			gridData.verticalIndent = DESCRIPTION_TOP_MARGIN;

			GridLayout descriptionLayout = LayoutUtil.createGridLayout();
			descriptionLayout.marginTop = 2;
			descriptionLayout.marginWidth = 3;
			descriptionLayout.verticalSpacing = 6;

			Group descriptionPanel = new Group(container, SWT.NONE);
			descriptionPanel.setLayoutData(gridData);
			descriptionPanel.setLayout(descriptionLayout);

			// The translated description is split on newlines; blank lines are skipped, and each
			// remaining line becomes its own trimmed, wrapping label.
			for (String line: I18nUtil.getText("Ets.I18n.DsConfig.DefaultDataSourceDescription").split("\n")) {
				if (!StringUtil.isEmpty(line)) {
					Label label = new Label(descriptionPanel, SWT.WRAP);
					label.setText(line.trim());
					label.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
				}
			}
		}

		Composite formContainer = new Composite(container, SWT.NONE);
		formContainer.setLayoutData(new GridData());
		formContainer.setLayout(new FillLayout());

		// Builds every field control; the combo lookup below and all later setText and getText
		// calls depend on this having run first.
		this.initialize(formContainer, FIELDS, labelTextMap);

		this.getComboBox(TYPE).addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(SelectionEvent evt) {
				doTypeChange();
			}

		});

		Composite buttonContainer = new Composite(container, SWT.NONE);
		buttonContainer.setLayoutData(new GridData(
				SWT.CENTER, SWT.CENTER, true, true, 1, 1));
		buttonContainer.setLayout(new FormLayout());
		// The initialize button exists only for the first data source; when it is null, the test
		// button gets no left attachment and stands alone.
		Button initDatabaseButton = (firstDatabase ? new Button(buttonContainer, SWT.PUSH) : null);
		Button testConnectionButton = new Button(buttonContainer, SWT.PUSH);
		if (initDatabaseButton != null) {
			initDatabaseButton.setText(I18nUtil.getText("Ets.I18n.Button.Initialize"));
			initDatabaseButton.addSelectionListener(new InitButtonListener());
			initDatabaseButton.setLayoutData(new FormData(60, -1));
		}
		testConnectionButton.setText(I18nUtil.getText("Ets.I18n.Button.Test"));
		testConnectionButton.addSelectionListener(new TestButtonListener());
		FormData formData = new FormData(60, -1);
		// With the initialize button present, the test button is attached 8 pixels to its right;
		// both buttons are 60 pixels wide with default height.
		formData.left = (initDatabaseButton == null ? null
				: new FormAttachment(initDatabaseButton, 8));
		testConnectionButton.setLayoutData(formData);
	}

	/**
	 * 设置固定字段。
	 */
	public void setFixedFields(String fixedFields) {
		// Takes a comma-separated list of field keys, for example "id,url", and disables each one;
		// empty input disables nothing. Each name must be a key from FIELDS.
		if (!StringUtil.isEmpty(fixedFields)) {
			for (String fixedField: fixedFields.split(",")) {
				setEnabled(fixedField, false);
			}
		}
	}

	/**
	 * 设置值。
	 */
	public void setValues(DataSourceItem ds) {
		String driver = ds.getDriver();
		// A driver class absent from the table falls back to OTHER, which selects the Other text
		// and the generic jdbc:<content> hint.
		int type = (driverTypeMap.containsKey(driver) ? driverTypeMap.get(driver) : OTHER);
		setText("id", ds.getId());
		setText(TYPE, typeTextMap.get(type));
		setText("driver-class", driver);
		setText("url", ds.getDisplayUrl());
		setHint("url", typeHintMap.get(type));
		setText("user", ds.getUser());
		setText("password", ds.getPassword());
		// Numbers and booleans are passed as strings; the check boxes become selected only for
		// "true".
		setText("min-pool-size", "" + ds.getMinPoolSize());
		setText("max-pool-size", "" + ds.getMaxPoolSize());
		setText("translate-sql", "" + ds.isTranslateSql());
		setText("encrypt-password", "" + ds.isEncryptPassword());
		// Only the Other type lets the user type a driver class; known types keep the table's
		// driver fixed.
		setEnabled("driver-class", type == OTHER);
	}

	/**
	 * 取值。
	 */
	public DataSourceItem getValues() {
		// Arguments tied to the data source file path are passed to setDisplayUrl together with
		// the typed URL.
		Map<String, String> args = ContextUtil.getArguments(
				this.context.getDataSourceFilePath());

		DataSourceItem ds = new DataSourceItem();
		ds.setId(getText("id"));
		ds.setDriver(getText("driver-class"));
		ds.setDisplayUrl(getText("url"), args);
		ds.setUser(getText("user"));
		ds.setPassword(getText("password"));
		// Pool sizes that don't parse, such as an empty box, fall back to 3 and 100.
		ds.setMinPoolSize(getInt("min-pool-size", 3));
		ds.setMaxPoolSize(getInt("max-pool-size", 100));
		ds.setTranslateSql(getBoolean("translate-sql"));
		ds.setEncryptPassword(getBoolean("encrypt-password"));
		return ds;
	}

	/**
	 * 处理类型区域变更。
	 */
	private void doTypeChange() {
		// Maps the selected display text back to its type code, resets the driver class to that
		// type's table value and shows the type's URL template as the hint; for Other, the driver
		// becomes an empty string and is unlocked.
		int newType = textTypeMap.get(this.getComboBox(TYPE).getText());
		this.setText("driver-class", typeDriverMap.get(newType));
		this.setEnabled("driver-class", newType == OTHER);
		this.setHint("url", typeHintMap.get(newType));
	}

	/**
	 * 初始化按钮监听器。
	 */
	private class InitButtonListener extends SelectionAdapter {

		@Override
		public void widgetSelected(SelectionEvent event) {
			DataSourceItem ds = getValues();
			String message = I18nUtil.format(
					"Ets.I18n.DsConfig.DatabaseInitializeConfirm", ds.getId());
			// Initialization starts only after the user confirms a message that names the data
			// source id.
			if (MessageUtil.confirm(shell, message, SWT.ICON_QUESTION)) {
				DsInitContext initContext = new DsInitContext(context);
				initContext.setShell(shell);
				initContext.setProgressLabel(window.getProgressLabel());

				DsInitRunner task = new DsInitRunner(initContext, ds);
				// The runner gets the shell and the window's progress label through its context
				// and runs on its own thread, apart from the UI thread.
				new Thread(task).start();
			}
		}

	}

	/**
	 * 测试按钮监听器。
	 */
	private class TestButtonListener extends SelectionAdapter {

		@Override
		public void widgetSelected(SelectionEvent event) {
			// SWT widgets may only be read on the UI thread, so the item is built here before the
			// worker thread starts.
			DataSourceItem ds = getValues();

			DsTestContext testContext = new DsTestContext(context);
			testContext.setShell(shell);
			testContext.setProgressLabel(window.getProgressLabel());

			DsTestRunner task = new DsTestRunner(testContext, ds);
			new Thread(task).start();
		}

	}

	static {
		/** type, typeText, driverClass, jdbcUrlTemplate **/
		Object[][] typeTextPairs = new Object[][] {
			{DB2, "DB2", "com.ibm.db2.jcc.DB2Driver",
					"jdbc:db2://<server>:<port50000>/<database>"},
			{ORACLE, "Oracle", "oracle.jdbc.driver.OracleDriver",
					"jdbc:oracle:thin:@<server>:<port1521>:<sid>"},
			{SQLSERVER, "SQL Server", "net.sourceforge.jtds.jdbc.Driver",
					"jdbc:jtds:sqlserver://<server>:<port1433>/<database>"},
			{MYSQL, "MySQL", "com.mysql.jdbc.Driver",
					"jdbc:mysql://<server>:<port3306>/<database>?autoReconnect=true&useSSL=false"},
			{POSTGRESQL, "PostgreSQL", "org.postgresql.Driver",
					"jdbc:postgresql://<server>:<port5432>/<database>"},
			{H2_SERVER, "H2(Server Mode)", "org.h2.Driver",
					"jdbc:h2:tcp://<server>:<port9092>/<database>"},
			{H2_EMBED, "H2(File Mode)", "org.h2.Driver",
					"jdbc:h2://<database-file-path>"},
			{OTHER, "Other", "",
					"jdbc:<content>"},
		};

		//初始化数据类型相关的Map。
		typeTexts = new String[typeTextPairs.length];
		// Each row is {type code, display text, driver class, URL template}; typeTexts keeps the
		// table's order, which becomes the combo's item order.
		for (int i = 0; i < typeTextPairs.length; i++) {
			Object[] typeTextPair = typeTextPairs[i];
			typeTexts[i] = (String)typeTextPair[1];

			textTypeMap.put((String)typeTextPair[1], (Integer)typeTextPair[0]);
			typeTextMap.put((Integer)typeTextPair[0], (String)typeTextPair[1]);

			typeDriverMap.put((Integer)typeTextPair[0], (String)typeTextPair[2]);
			// The Other row registers an empty driver class, so an empty driver also reads back as
			// OTHER.
			driverTypeMap.put((String)typeTextPair[2], (Integer)typeTextPair[0]);

			typeHintMap.put((Integer)typeTextPair[0], (String)typeTextPair[3]);

		}

		labelTextMap.put("id", I18nUtil.getText(
				"Ets.I18n.Sql.DataSourceId"));
		labelTextMap.put("driver-class", I18nUtil.getText(
				"Ets.I18n.Sql.JdbcDriver"));
		labelTextMap.put("url", I18nUtil.getText(
				"Ets.I18n.Sql.JdbcUrl"));
		labelTextMap.put("user", I18nUtil.getText(
				"Ets.I18n.Sql.User"));
		labelTextMap.put("password", I18nUtil.getText(
				"Ets.I18n.Sql.Password"));
		labelTextMap.put("min-pool-size", I18nUtil.getText(
				"Ets.I18n.Sql.MinConnection"));
		labelTextMap.put("max-pool-size", I18nUtil.getText(
				"Ets.I18n.Sql.MaxConnection"));
		labelTextMap.put("translate-sql", I18nUtil.getText(
				"Ets.I18n.Sql.TranslateSql"));
		labelTextMap.put("encrypt-password", I18nUtil.getText(
				"Ets.I18n.Sql.EncryptPassword"));
		labelTextMap.put(TYPE, I18nUtil.getText(
				"Ets.I18n.Sql.DataSourceType"));

	}

	/**
	 * Static fields initialize in textual order, so typeTexts is already filled by the static
	 * block when the combo model is built here; placed above that block, it would receive null.
	 */
	private static final FieldModel[] FIELDS = new FieldModel[] {
		new TextModel("id", false),
		new ComboModel(TYPE, false, typeTexts),
		new TextModel("driver-class", true),
		new HintTextModel("url", ""),
		new TextModel("user", false),
		new TextModel("password", false, TextModel.TYPE_PASSWORD),
		new TextModel("min-pool-size", false, TextModel.TYPE_INTEGER),
		new TextModel("max-pool-size", false, TextModel.TYPE_INTEGER),
		new CheckModel("translate-sql"),
		new CheckModel("encrypt-password"),
	};

}
