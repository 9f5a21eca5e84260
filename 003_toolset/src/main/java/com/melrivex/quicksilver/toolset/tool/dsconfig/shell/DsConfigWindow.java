/*
 * Main window for editing the data-source file: it loads a DataSourceConfig from the context's
 * file path, shows the item with id "default" in a form tab and each other item as a table row,
 * and saves a freshly built config when OK is pressed. The default form and the table rows both
 * hold DataSourceItem objects, and the OK listener reads them back in that order. Adding and
 * editing rows go through the modal DsItemDialog, while deleting only drops the row. Cancel and
 * the close box both pass through canClose, which asks for confirmation while a "DsInit" operation
 * is shown.
 */
package com.melrivex.quicksilver.toolset.tool.dsconfig.shell;

import com.melrivex.common.advanced.db.config.DataSourceConfig;
import com.melrivex.common.advanced.db.config.DataSourceConfigManager;
import com.melrivex.common.advanced.db.config.DataSourceItem;
import com.melrivex.quicksilver.toolset.common.util.ContextUtil;
import com.melrivex.quicksilver.toolset.common.util.I18nUtil;
import com.melrivex.quicksilver.toolset.common.util.ImageUtil;
import com.melrivex.quicksilver.toolset.common.util.LayoutUtil;
import com.melrivex.quicksilver.toolset.common.util.MessageUtil;
import com.melrivex.quicksilver.toolset.common.util.StarterUtil;
import com.melrivex.quicksilver.toolset.tool.common.form.ProgressLabel;
import com.melrivex.quicksilver.toolset.tool.common.shell.ProgressWindow;
import com.melrivex.quicksilver.toolset.tool.dsconfig.form.DataSourceForm;
import com.melrivex.quicksilver.toolset.tool.dsconfig.form.OtherOptionForm;
import com.melrivex.quicksilver.toolset.tool.dsconfig.model.DsConfigContext;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;

/**
 * 数据源配置主窗口
 *
 */
public class DsConfigWindow implements ProgressWindow{	
	private Shell shell;					//主窗口
	/**
	 * Config as loaded in initialize; it fills the tabs, and on save only its filters are carried
	 * over, because the items are rebuilt from the widgets.
	 */
	private DataSourceConfig config;		//数据源配置对象
	private String dataSourceFile;			//数据源信息文件
	/**
	 * Forms whose values become the first items of the saved config; the shown code registers only
	 * the default-source form here.
	 */
	private List<DataSourceForm> dataSourceForms = new ArrayList<DataSourceForm>();//表单列表
	private OtherOptionForm otherOptionForm = null;			//其它选项表单
	/**
	 * Each row's data holds the DataSourceItem it displays, and the save reads items from here, so
	 * the table, not config, decides which custom sources are written.
	 */
	private Table otherDataSourceTable=null;				//自定义数据源表格
	private DsConfigContext context;						//插件上下文对象
	private ProgressLabel progressLabel;					//动态文本控件
	/**
	 * Variables derived from the data-source file path and passed to both load and save.
	 */
	private Map<String, String> contextArgs;				//命令行上下文变量
	
	/**
	 * 构造函数
	 * @param context 插件上下文
	 */
	public DsConfigWindow(DsConfigContext context){		
		this.context = context;
		// Must be set before initialize runs, because initialize passes it to
		// DataSourceConfigManager.load.
		contextArgs = ContextUtil.getArguments(context.getDataSourceFilePath());
		initialize();
	}
	
	/**
	 * 获取插件上下文对象
	 * @return 上下文对象
	 */
	public DsConfigContext getContext() {
		return this.context;
	}
	
	/**
	 * 窗体初始化
	 */
	protected void initialize(){			
		Display display = Display.getDefault();
		
		dataSourceFile = context.getDataSourceFilePath();
		// Loaded before any widget is built, because the default tab and the custom-source table
		// both read it.
		config = DataSourceConfigManager.load(dataSourceFile,contextArgs);
		
		FormLayout mainLayout=new FormLayout();
		mainLayout.marginWidth = 8;
		mainLayout.marginHeight = 8;
		
		// Only SWT.MIN is requested, without SWT.RESIZE, so the size computed by pack below is the
		// size the user gets.
		shell = new Shell(display,SWT.MIN);
		shell.setText(I18nUtil.getText("Ets.I18n.DsConfig.DialogTitle"));
		shell.setImage(ImageUtil.load(display, "com/melrivex/quicksilver/toolset/tool/dsconfig/image/DsConfig.png"));
		shell.setLayout(mainLayout);
		
		//动态信息显示控件
		progressLabel = new ProgressLabel(shell);
		
		//选项卡容器
		TabFolder folder = new TabFolder(shell, SWT.NONE);
		
		//默认数据源
		createDefaultDataSourceTab(folder);
		
		//自定义数据源
		createOtherDataSourceTab(folder, config);
		
		//其它设置
		createOtherTab(folder, config);
		
		//按钮区
		Button okButton = new Button(shell, SWT.PUSH);
		Button cancelButton = new Button(shell, SWT.PUSH);
		okButton.setText(I18nUtil.getText("Ets.I18n.Button.Confirm"));
		cancelButton.setText(I18nUtil.getText("Ets.I18n.Button.Cancel"));		

		// Width 60 pixels; height -1 (SWT.DEFAULT) keeps each button's preferred height.
		FormData okData = new FormData(60,-1);
		FormData cancelData = new FormData(60,-1);
		
		// Cancel sits 8 pixels below the tab folder with its right edge flush with the folder; OK
		// shares its top and ends 8 pixels left of it, so the pair hugs the bottom-right corner.
		cancelData.top = new FormAttachment(folder,8);
		cancelData.right = new FormAttachment(folder,0,SWT.RIGHT);
		okData.top = new FormAttachment(cancelButton,0,SWT.TOP);
		okData.right = new FormAttachment(cancelButton,-8,SWT.LEFT);
		
		okButton.setLayoutData(okData);
		okButton.addSelectionListener(new OkButtonListener());
		cancelButton.setLayoutData(cancelData);		
		cancelButton.addSelectionListener(new CancelButtonListener());
		// Pressing Enter in a field triggers OK, which saves the file straight away.
		shell.setDefaultButton(okButton);
		
		// The close box goes through CloseListener, which can veto the close.
		shell.addListener(SWT.Close, new CloseListener());
		
		//居中显示
		shell.pack();
		Rectangle desktop = display.getClientArea();
		Point shellSize = shell.getSize();
		// Centres the window on the display's client area, e.g. a 1920x1080 area and a 600x400
		// shell give the location (660, 340).
		shell.setLocation((desktop.width-shellSize.x)/2, (desktop.height-shellSize.y)/2);
	}
	
	public Shell getShell() {
		return this.shell;
	}
	
	@Override
	public ProgressLabel getProgressLabel() {
		return this.progressLabel;
	}
	
	public void open(){
		Display display = Display.getDefault();
		shell.open();
		// Called after shell.open so the startup progress window is stopped only once this window
		// is showing.
		StarterUtil.stop(0);//关闭处理进度窗口
		// Blocks until the shell is disposed, whether by OK, Cancel or an allowed close.
		while (!shell.isDisposed()) {
			if (!display.readAndDispatch()){
				display.sleep();				
			}				
		}
		// Disposing the default display ends the SWT session, so no further windows can be opened
		// on it after this returns.
		display.dispose();
	}
	
	/**
	 * 构造默认数据源选项卡
	 * @param folder 选项卡容器
	 */
	private void createDefaultDataSourceTab(TabFolder folder){
		Composite body = new Composite(folder,SWT.NONE);
		body.setLayout(new FillLayout());
		
		// The true flag separates this default-source form from the one in DsItemDialog, which
		// passes false.
		DataSourceForm form = new DataSourceForm(context,this,body,true);
		form.setFixedFields("id,translate-sql");
		// Fills the form from the item with id "default"; the table skips that id, so this item is
		// edited only here.
		form.setValues(config.getItem("default"));
		// Registering the form is what makes its values part of the saved config.
		dataSourceForms.add(form);
		
		TabItem tab = new TabItem(folder,SWT.NONE);
		tab.setText(I18nUtil.getText("Ets.I18n.DsConfig.DefaultDataSourceTitle"));
		tab.setControl(body);
	}
	
	/**
	 * 构造自定义数据源选项卡
	 * @param folder 选项卡容器
	 * @param config 数据源配置对象
	 */
	private void createOtherDataSourceTab(TabFolder folder,DataSourceConfig config){
		Composite body = new Composite(folder,SWT.NONE);
		GridLayout layout = LayoutUtil.createGridLayout();
		layout.marginWidth= 12;
		layout.marginTop=12;
		layout.marginBottom=8;
		layout.verticalSpacing = 12;
		
		body.setLayout(layout);
		GridData data;
		
		data = new GridData(SWT.FILL, SWT.FILL, true, true);
		// Preferred height of 100 pixels, while the FILL alignment lets the table grow with the
		// tab.
		data.heightHint = 100;
		otherDataSourceTable = new Table(body,SWT.FULL_SELECTION | SWT.BORDER);
		otherDataSourceTable.setLinesVisible(true);
		otherDataSourceTable.setHeaderVisible (true);
		otherDataSourceTable.setLayoutData(data);
		otherDataSourceTable.addMouseListener(new TableMouseListener());				

        // Header text and width in pixels per column: 100 for the id, 444 for the URL.
        Object[][] titles = { {I18nUtil.getText("Ets.I18n.Sql.DataSourceId"), 100},
	                          {I18nUtil.getText("Ets.I18n.Sql.JdbcUrl"), 444}};
        for (Object[] item:titles) {
            TableColumn column = new TableColumn(otherDataSourceTable,SWT.BORDER);
            column.setText((String) item[0]);
            column.setWidth((Integer) item[1]);
        }
        
		//构造表格内容
		for(DataSourceItem ds:config.getItems()){
			// The "default" item is left out because the first tab edits it; each row keeps the
			// item itself as data, which OK later saves.
			if("default".equals(ds.getId())==false){
				TableItem item = new TableItem(otherDataSourceTable,SWT.NONE);
				item.setText(0,ds.getId());
				item.setText(1, ds.getDisplayUrl());
				item.setData(ds);
			}
		}
		
		Composite buttonArea = new Composite(body,SWT.NONE);
		FormLayout formLayout=new FormLayout();
		buttonArea.setLayout(formLayout);
		buttonArea.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, false, false,1,1));

		Button initButton = new Button(buttonArea, SWT.PUSH);
		initButton.setText(I18nUtil.getText("Ets.I18n.Button.Add"));
		initButton.setLayoutData(new FormData(60,-1));
		initButton.addSelectionListener(new OtherDataSoueceAddListener());

		// Each button is 60 pixels wide and attached 8 pixels to the right of the previous one.
		FormData formData = new FormData(60,-1);
		formData.left = new FormAttachment(initButton,8);
		Button modifyButton = new Button(buttonArea, SWT.PUSH);
		modifyButton.setText(I18nUtil.getText("Ets.I18n.Button.Modify"));
		modifyButton.setLayoutData(formData);
		modifyButton.addSelectionListener(new OtherDataSoueceModifyListener());

		formData = new FormData(60,-1);
		formData.left = new FormAttachment(modifyButton,8);
		Button deleteButton = new Button(buttonArea, SWT.PUSH);
		deleteButton.setText(I18nUtil.getText("Ets.I18n.Button.Delete"));
		deleteButton.setLayoutData(formData);
		deleteButton.addSelectionListener(new OtherDataSoueceDeleteListener());
		
		TabItem tab = new TabItem(folder,SWT.NONE);
		tab.setText(I18nUtil.getText("Ets.I18n.DsConfig.CustomDataSource"));
		tab.setControl(body);
	}
	
	/**
	 * 构造其它设置选项卡
	 * @param folder 选项卡容器
	 * @param config 数据源配置对象
	 */
	private void createOtherTab(TabFolder folder,DataSourceConfig config){					
		Composite body = new Composite(folder,SWT.NONE);		
		FormLayout formLayout=new FormLayout();
		formLayout.marginWidth = 12;
		formLayout.marginHeight = 12;
		body.setLayout(formLayout);
		
		otherOptionForm = new OtherOptionForm(body);
		
		TabItem tab = new TabItem(folder,SWT.NONE);
		tab.setText(I18nUtil.getText("Ets.I18n.DsConfig.OtherOption"));
		tab.setControl(body);
	}
	
	/**
	 * 确定按钮监听器
	 *
	 */
	private class OkButtonListener extends SelectionAdapter{
		public void widgetSelected(SelectionEvent e) {
			
			// A new config is built instead of changing the loaded one, so deleted rows simply
			// drop out; items go in form order, then table rows top to bottom.
			DataSourceConfig config = new DataSourceConfig();
			for(DataSourceForm form:DsConfigWindow.this.dataSourceForms){
				config.addItem(form.getValues());
			}
			
			for(int i=0;i<otherDataSourceTable.getItemCount();i++){
				config.addItem((DataSourceItem)otherDataSourceTable.getItem(i).getData());
			}
			
			//保留原有filter项
			for(String filter:DsConfigWindow.this.config.getFilters()){
				// Filters are not editable in this window, so they are copied over from the loaded
				// config unchanged.
				config.addFilter(filter);
			}

			// Writes to the same file with the same variables that were used for loading.
			DataSourceConfigManager.save(config, dataSourceFile,contextArgs);

			//提示保存成功并关闭窗口
	    	MessageUtil.alert(shell,I18nUtil.getText("Ets.I18n.DsConfig.ModifySuccess"));
	    	// close, unlike dispose, fires SWT.Close, so canClose runs here too; if the user
	    	// refuses, the window stays open although the file is already saved.
	    	shell.close();
		}
	}
	
	/**
	 * 自定义数据源表格鼠标监听器
	 *
	 */
	private class TableMouseListener extends MouseAdapter{
		public void mouseDoubleClick(MouseEvent e) {
			// Edits whichever row is selected; -1 means no selection, and the double click is
			// ignored.
			int index=otherDataSourceTable.getSelectionIndex();
			if(index!=-1){
				TableItem item = otherDataSourceTable.getItem(index);
				modifyOtherDataSource(item);//修改数据源
			}
		}
	}
	
	/**
	 * 自定义数据源添加按钮监听器
	 *
	 */
	private class OtherDataSoueceAddListener extends SelectionAdapter{
		public void widgetSelected(SelectionEvent e) {
			// null tells modifyOtherDataSource to append a new row if the dialog returns an item.
			modifyOtherDataSource(null);
		}
		
	}

	/**
	 * 自定义数据源编辑按钮监听器
	 *
	 */
	private class OtherDataSoueceModifyListener extends SelectionAdapter{
		public void widgetSelected(SelectionEvent e) {
			int index=otherDataSourceTable.getSelectionIndex();
			if(index==-1){
				MessageUtil.alert(shell,I18nUtil.getText("Ets.I18n.DsConfig.ModifySelectAlert"));
				return;
			}
			TableItem item = otherDataSourceTable.getItem(index);
			modifyOtherDataSource(item);//修改数据源
		}
	}

	/**
	 * 自定义数据源删除按钮监听器
	 *
	 */
	private class OtherDataSoueceDeleteListener extends SelectionAdapter{
		public void widgetSelected(SelectionEvent e) {
			int index=otherDataSourceTable.getSelectionIndex();
			if(index==-1){
				MessageUtil.alert(shell,I18nUtil.getText("Ets.I18n.DsConfig.DeleteSelectAlert"));
				return;
			}
			// Only the table row goes; the file changes when OK rebuilds the config from the
			// remaining rows.
			otherDataSourceTable.remove(index);
		}
	}
	

	/**
	 * 修改或新增自定义项
	 * @param item 选中的自定义数据源项
	 */
	private void modifyOtherDataSource(TableItem item){
		// With no row the dialog opens empty for a new source; with a row it edits that row's
		// item.
		DataSourceItem ds = item==null?null:(DataSourceItem)item.getData();
		DsItemDialog dialog = new DsItemDialog(this,ds);
		// Blocks until the dialog is gone; null means it was cancelled or its OK close was
		// refused, and the table is left as it was.
		ds = (DataSourceItem)dialog.open();
		if(ds!=null){
			if(item==null){
				// New rows are appended at the end, which is also their position in the saved
				// config.
				item = new TableItem(otherDataSourceTable,SWT.NONE);
			}
			item.setText(0, ds.getId());
			item.setText(1, ds.getDisplayUrl());
			item.setData(ds);
		}
	}
	
	/**
	 * 取消按钮监听器
	 *
	 */
	private class CancelButtonListener extends SelectionAdapter{
		public void widgetSelected(SelectionEvent e) {
	    	if(canClose()){
				// dispose does not fire SWT.Close, so canClose is checked here explicitly and the
				// user is asked only once.
				shell.dispose();
	    	}
		}
	}
	
	/**
	 * 窗体关闭监听器
	 *
	 */
	private class CloseListener implements Listener{
		public void handleEvent(Event event) {
			// Setting doit to false keeps the window open.
			event.doit=canClose();
		}
	}
	
	/**
	 * 是否可以执行窗口关闭
	 * @return true允许执行窗口关闭，false不允许执行窗口关闭
	 */
	private boolean canClose(){
		// Only a visible progress label running the "DsInit" operation triggers the confirmation;
		// in every other state closing goes ahead.
		if(progressLabel.isVisible() && "DsInit".equals(progressLabel.getOperation())){
			return MessageUtil.confirm(shell,I18nUtil.getText("Ets.I18n.DsConfig.QuitConfirm"));
		}
		return true;
	}
}
