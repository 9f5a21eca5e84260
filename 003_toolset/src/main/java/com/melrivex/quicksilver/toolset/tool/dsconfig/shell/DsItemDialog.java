/*
 * Modal dialog that edits one custom data source for DsConfigWindow. open builds the shell, runs a
 * nested event loop until the shell is disposed and then returns result. result holds the form's
 * values only when OK led to an actual close, and is null after Cancel or a refused close. The
 * form is a DataSourceForm created with the parent window's context and the false flag, and is
 * prefilled from the given item when there is one.
 */
package com.melrivex.quicksilver.toolset.tool.dsconfig.shell;

import com.melrivex.common.advanced.db.config.DataSourceItem;
import com.melrivex.quicksilver.toolset.common.util.I18nUtil;
import com.melrivex.quicksilver.toolset.common.util.MessageUtil;
import com.melrivex.quicksilver.toolset.tool.common.form.ProgressLabel;
import com.melrivex.quicksilver.toolset.tool.common.shell.ProgressWindow;
import com.melrivex.quicksilver.toolset.tool.dsconfig.form.DataSourceForm;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Dialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;

/**
 * 数据源信息修改或添加窗体
 *
 */
public class DsItemDialog extends Dialog implements ProgressWindow{
	private Shell shell;							//主窗口
	private DataSourceForm form;					//数据源编辑表单
	private DataSourceItem dataSource;				//当前正在编辑的数据源
	private DataSourceItem result;					//表单的值
	private DsConfigWindow window;					//父窗口引用
	private ProgressLabel progressLabel;			//动态文本控件
	
	/**
	 * 构造函数
	 * @param window 父窗口控件
	 * @param dataSource 当前正在编辑的数据源
	 */
	public DsItemDialog(DsConfigWindow window,DataSourceItem dataSource){
		// The parent window's shell becomes the dialog's parent, used later for the display and
		// for positioning.
		super(window.getShell(),SWT.NONE);
		this.window = window;
		this.dataSource = dataSource;
	}
	
	/**
	 * 显示对话框，进入消息循环
	 * @return 编辑后的数据源项
	 */
	public Object open(){
		// The shell is built anew on each call, from the item given to the constructor.
		initialize();
		shell.open();
		shell.layout();
		// The nested loop runs on the parent's display, so the caller does not continue until this
		// dialog is disposed.
		Display display = getParent().getDisplay();
		while (!shell.isDisposed()) {
			if (!display.readAndDispatch()){
				display.sleep();				
			}				
		}
		return result;
	}
	
	/**
	 * 窗体初始化
	 */
	protected void initialize(){
		// APPLICATION_MODAL blocks input to the application's other windows while the dialog is
		// open.
		shell = new Shell(getParent(),SWT.DIALOG_TRIM|SWT.APPLICATION_MODAL);
		shell.setText(I18nUtil.getText("Ets.I18n.DsConfig.CustomDataSource"));
		
		FormLayout mainLayout=new FormLayout();
		mainLayout.marginWidth = 8;
		mainLayout.marginHeight = 8;
		shell.setLayout(mainLayout);

		//动态信息显示控件
		progressLabel = new ProgressLabel(shell);		
		
		//选项卡容器
		TabFolder folder = new TabFolder(shell, SWT.NONE);		
		
		Composite body = new Composite(folder,SWT.NONE);
		body.setLayout(new FillLayout());
		
		form = new DataSourceForm(window.getContext(),this,body,false);
		// With no item, as for Add, the form is left unfilled.
		if(dataSource!=null){
			form.setValues(dataSource);
		}
		
		TabItem tab;
		tab = new TabItem(folder,SWT.NONE);
		tab.setText(I18nUtil.getText("Ets.I18n.Sql.DataSource"));
		tab.setControl(body);
		
		//按钮区
		Button okButton = new Button(shell, SWT.PUSH);
		Button cancelButton = new Button(shell, SWT.PUSH);
		okButton.setText(I18nUtil.getText("Ets.I18n.Button.Confirm"));
		cancelButton.setText(I18nUtil.getText("Ets.I18n.Button.Cancel"));		

		FormData okData = new FormData(60,-1);
		FormData cancelData = new FormData(60,-1);
		
		cancelData.top = new FormAttachment(folder,8);
		cancelData.right = new FormAttachment(folder,0,SWT.RIGHT);
		okData.top = new FormAttachment(cancelButton,0,SWT.TOP);
		okData.right = new FormAttachment(cancelButton,-8,SWT.LEFT);
		
		okButton.setLayoutData(okData);
		okButton.addSelectionListener(new OkButtonListener());
		cancelButton.setLayoutData(cancelData);		
		cancelButton.addSelectionListener(new CancelButtonListener());
		shell.setDefaultButton(okButton);
		
		shell.addListener(SWT.Close, new CloseListener());

		shell.pack();
		Rectangle pb = getParent().getBounds();
		// Offset from the parent's top-left corner rather than centred, e.g. a parent at (660,
		// 340) puts the dialog at (760, 460).
		shell.setLocation(pb.x + 100, pb.y + 120);
	}
	
	/**
	 * 获取动态文本控件
	 * @return 动态文本控件
	 */
	@Override
	public ProgressLabel getProgressLabel() {
		return this.progressLabel;
	}
	
	/**
	 * 确定按钮监听器
	 *
	 */
	private class OkButtonListener extends SelectionAdapter{
		public void widgetSelected(SelectionEvent e) {
			//记录表单上的值
			result = form.getValues();
			shell.close();
			// close runs CloseListener; if it vetoed, the shell is still alive, so the values are
			// dropped and the dialog stays open.
			if(!shell.isDisposed()){
				result = null;
			}
		}
	}
	
	/**
	 * 取消按钮监听器
	 *
	 */
	private class CancelButtonListener extends SelectionAdapter{
		public void widgetSelected(SelectionEvent e) {
			if(canClose()){
				// null tells the caller to leave its table unchanged; dispose skips CloseListener,
				// so canClose is asked only once.
				result = null;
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
			event.doit=canClose();
		}
	}
	
	/**
	 * 是否可以执行窗口关闭
	 * @return true允许执行窗口关闭，false不允许执行窗口关闭
	 */
	private boolean canClose(){
		// Same rule as the main window, applied to this dialog's own progress label: confirm only
		// while a "DsInit" operation is shown.
		if(progressLabel.isVisible() && "DsInit".equals(progressLabel.getOperation())){
			return MessageUtil.confirm(shell,I18nUtil.getText("Ets.I18n.DsConfig.QuitConfirm"));
		}
		return true;
	}
}
