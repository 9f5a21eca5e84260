/*
 * Writes a page's head section as a JSP tag, in two halves around the tag body. doStartTag opens
 * head, emits the charset meta, the title, the framework and utility scripts, the base stylesheet,
 * an optional Jui.use call, and a script that declares clientData and the editor settings from the
 * request attribute "result". It leaves head open for the body. doEndTag then appends the result's
 * script, head-end and load-handler markup and closes head.
 */
package com.melrivex.quicksilver.application.taglib;

import com.melrivex.common.basic.util.JsonUtil;
import com.melrivex.common.basic.util.StringUtil;
import com.melrivex.quicksilver.application.Configuration;
import com.melrivex.quicksilver.application.taglib.util.ScriptHasher;
import com.melrivex.quicksilver.base.type.ActionContext;
import com.melrivex.quicksilver.base.type.PageResult;
import com.melrivex.quicksilver.constant.QsParameter;

import java.io.IOException;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.TagSupport;

import org.json.JSONObject;

public class ComputerHead extends TagSupport {
	private static final long serialVersionUID = 1L;

	private String imports;
	
	@Override
	public int doStartTag()throws JspException{
		HttpServletRequest req= (HttpServletRequest)this.pageContext.getRequest();
		PageResult result= (PageResult)req.getAttribute("result");
		boolean isDevelopMode= Configuration.isDevelopMode();
		
		StringBuilder sb= new StringBuilder();
		
		ActionContext ac= ActionContext.getThreadInstance();
		// Falling back to the default context keeps getLanguage, getUserId and getPageCode usable
		// when no action is bound to the thread.
		if(ac == null) {
			ac= ActionContext.getDefaultInstance();
		}
		String userAgent= req.getHeader("user-agent");
		ServletContext sc= this.pageContext.getServletContext();
		String juiPath= "quicksilver/jeedui/js/Jui.js"; //JEEDUI框架
		// The language goes into the query string, so each language gets its own Utility.js URL.
		String utilPath= "quicksilver/page/util/Utility.js?language="+ac.getLanguage();
		String cssPath= "quicksilver/page/util/Style.css"; //QS样式
		
		sb.append("<head>"); //开始头文件<head>
		sb.append("\n\t\t<!--auto generated #1 start-->");
		sb.append("\n\t\t<meta http-equiv='Content-Type' content='text/html; charset=UTF-8'/>");
		// Only Trident user agents get the compatibility meta, and a missing header skips it.
		if(userAgent != null && userAgent.contains("Trident")) { //IE
			sb.append("\n\t\t<meta http-equiv='X-UA-Compatible' content='IE=edge'/>");
		}
		
		if(result != null) { //0. 标题
			sb.append("\n\t\t<title>").append(result.getTitle()).append("</title>");
		}
		sb.append("\n\t\t").append(ScriptHasher.getScriptHtml(sc, juiPath));
		sb.append("\n\t\t").append(ScriptHasher.getScriptHtml(sc, utilPath));
		sb.append("\n\t\t").append(ScriptHasher.getCssHtml(sc, cssPath));
		
		// The comma-separated import list is split and rejoined as the argument list of a single
		// Jui.use call.
		if(!StringUtil.isEmpty(this.imports)) { //2. 引入JEEDUI包
			String[] items= StringUtil.split(this.imports, ",");
			String args= StringUtil.join(items, ", ", null, "'");
			sb.append("\n\t\t<script>Jui.use(").append(args).append(");</script>");
		}
		
		if(result != null) {
			sb.append("\n\t\t<script>");
			
			// The text format depends on develop mode, and the result is embedded as the
			// JavaScript literal assigned to clientData.
			String clientDataText= JsonUtil.stringify(result.getClientData(), (isDevelopMode? 4: -1)); //客户端数据
			sb.append("\n\t\t\tvar clientData = ").append(clientDataText).append(";"); //在HTML头文件中声明客户端数据
			
			// Editor setup is written only when the page has an HTML box. editorPath follows the
			// configured editor name in every case, and only the two names checked below also get
			// upload and option arguments.
			if(result.isHtmlBoxExists()) {
				boolean isImageAutoUpload= QsParameter.isHtmlBoxImageAutoUpload(ac.getUserId());
				String editor= QsParameter.getHtmlBoxEditor();
				JSONObject args= new JSONObject();
				JsonUtil.put(args, "editorPath", "quicksilver/editor/"+editor);
				if("kindeditor".equals(editor)) { //KindEditor
					JSONObject editorArgs= new JSONObject();
					JsonUtil.put(editorArgs, "uploadJson", "Qs.Misc.uploadKindEditorFile.data");
					JsonUtil.put(editorArgs, "formatUploadUrl", Boolean.valueOf(false));
					JsonUtil.put(args, "editorArgs", editorArgs);
				} else if("ckeditor".equals(editor)) { //CKEditor
					JSONObject editorArgs= new JSONObject();
					JsonUtil.put(editorArgs, "filebrowserImageUploadUrl", "Qs.Misc.uploadCkEditorFile.data");
					JsonUtil.put(editorArgs, "enterMode", Integer.valueOf(QsParameter.getHtmlEnterMode()));
					JsonUtil.put(editorArgs, "shiftEnterMode", Integer.valueOf(QsParameter.getHtmlShiftEnterMode()));
					JsonUtil.put(editorArgs, "disableNativeSpellChecker", Boolean.valueOf(!QsParameter.isHtmlBoxSpellCheck()));
					JsonUtil.put(args, "editorArgs", editorArgs);
				}
				// Word paster settings are added when image auto upload is on for the current
				// user, or when the page being rendered is the installer page itself.
				if(isImageAutoUpload || "Qs.Misc.InstallWordPaster".equals(ac.getPageCode())) {
					JSONObject wordPasterArgs= new JSONObject();
					JsonUtil.put(wordPasterArgs, "path", "quicksilver/editor/common/wordpaster");
					JsonUtil.put(wordPasterArgs, "postUrl", "quicksilver/editor/common/wordpaster/FileUpload.jsp");
					JsonUtil.put(wordPasterArgs, "cabVersion", "1,4,73,30561");
					JsonUtil.put(wordPasterArgs, "company", "CXZX");
					JsonUtil.put(wordPasterArgs, "crxName", "chrWordPstCXZX");
					JsonUtil.put(wordPasterArgs, "mimeTypeChr", "application/chrWordPstCXZX");
					JsonUtil.put(wordPasterArgs, "clsidImagePaster", "5DAB97A8-73C6-47db-9A7B-519DD8C870F9");
					JsonUtil.put(wordPasterArgs, "clsidUploader", "2DEA1C2E-8D7B-4ca8-9D0F-304CB2E404B2");
					JsonUtil.put(wordPasterArgs, "clsidParser", "D1608799-3AC0-4534-A0F9-0B132E5DFD5B");
					JsonUtil.put(args, "wordPasterArgs", wordPasterArgs);
				}
				sb.append("\n\t\t\tJui.basic.HtmlBox.setEditor(").append(args).append(");");
			}
			
			sb.append("\n\t\t</script>");
			// Extra head markup from the result is appended after the generated script but still
			// before the end marker.
			if(result.hasHeadStartHtml()) {
				sb.append(result.getHeadStartHtml());
			}
		}
		sb.append("\n\t\t<!--auto generated #1 end-->");

		try {
			this.pageContext.getOut().print(sb);
		} catch (IOException e) {
			throw new JspException(e);
		}
		return TagSupport.EVAL_BODY_INCLUDE;
	}
	
	@Override
	public int doEndTag() throws JspException{
		PageResult result= (PageResult)this.pageContext.getRequest().getAttribute("result");
		StringBuilder sb= new StringBuilder();
		// The result is looked up again here, since doStartTag keeps nothing in fields.
		if(result != null) {
			if(result.hasScriptHtml()) {
				sb.append(result.getScriptHtml(this.pageContext.getServletContext()));
			}
			if(result.hasHeadEndHtml()) {
				sb.append(result.getHeadEndHtml());
			}
			if(result.hasLoadHandlerHtml()) {
				sb.append(result.getLoadHandlerHtml());
			}
		}
		// With no added markup, only a bare closing head is written, without the #2 markers.
		if(sb.length() > 0) {
			sb.insert(0, "\t<!--auto generated #2 start-->");
			sb.append("\n\t\t<!--auto generated #2 end-->");
			sb.append("\n\t</head>"); //结束头文件<head>
		} else {
			sb.append("</head>");
		}
		try {
			this.pageContext.getOut().print(sb);
		} catch (IOException e) {
			throw new JspException(e);
		}
		return TagSupport.EVAL_PAGE;
	}
	
	public void setImport(String imports) {
		this.imports= imports;
	}
}
