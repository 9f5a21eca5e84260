/*
 * Renders the opening and closing of a page body as a JSP tag. doStartTag writes the body element,
 * an optional toolbar block and a content div that it leaves open, and doEndTag later writes the
 * closing div and body. Because the page's own tag body is included between the two calls, that
 * JSP content lands inside the content div. The toolbar appears only when the toolbar attribute
 * allows it and the current action arguments do not set showToolBar to false. The request
 * attribute "result" decides whether the extra editor script is written.
 */
package com.melrivex.quicksilver.application.taglib;

import com.melrivex.common.basic.util.JsonUtil;
import com.melrivex.quicksilver.base.type.ActionContext;
import com.melrivex.quicksilver.base.type.PageResult;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.TagSupport;

import org.json.JSONObject;

public class ComputerBody extends TagSupport {
	private static final long serialVersionUID = 1L;

	private boolean toolbar= true;
	private boolean splitter= false;
	private String className= null; //class
	private String style= null; //style
	private String onload= null; //onload
	
	@Override
	public int doStartTag()throws JspException{
		HttpServletRequest req= (HttpServletRequest)this.pageContext.getRequest();
		PageResult result= (PageResult)req.getAttribute("result");
		// Copied to a local so that a per-request showToolBar of false does not overwrite the
		// attribute value kept in the field.
		boolean toolbar= this.toolbar;
		if(toolbar) {
			ActionContext ac= ActionContext.getThreadInstance();
			JSONObject args= ac == null? null: ac.getArguments();
			// A missing showToolBar counts as true, so only an explicit false hides the toolbar;
			// with no ActionContext the tag attribute alone decides.
			if(args != null && !JsonUtil.getBoolean(args, "showToolBar", true)) {
				toolbar= false;
			}
		}
		StringBuilder sb= new StringBuilder();
		sb.append("<body");
		if(this.className != null) {
			sb.append(" class='"+this.className+"'");
		}
		if(this.style != null) {
			sb.append(" style='"+this.style+"'");
		}
		if(this.onload != null) {
			sb.append(" onload='"+this.onload+"'");
		}
		sb.append(">"); //<body>
		sb.append("\n\t\t<!--auto generated #3 start-->");
		if(result != null && result.isHtmlBoxExists()) {
			sb.append("\n\t\t<script>Jui.basic.HtmlBox.initializeWordPaster();</script>");
		}
		if(toolbar) { //显示工具条
			sb.append("\n\t\t<div id='QsToolBar' class='QsToolBar'>");
			sb.append("\n\t\t\t<script>");
			sb.append("\n\t\t\t\tvar toolBar = Jui.basic.ToolBar.create();"); //生成工具条控件实例
			sb.append("\n\t\t\t\ttoolBar.load(Utility.getToolBarJson());"); //调用公共函数getToolBarJson()获取工具条JSON定义，设置并解析到控件实例
			sb.append("\n\t\t\t</script>");
			sb.append("\n\t\t</div>");
		}
		sb.append("\n\t\t<div id='QsContent' class='QsContent"); //内容开始
		// The border class is added only when a toolbar is actually drawn above the content.
		if(toolbar && this.splitter) {
			sb.append(" QsTopBorder");
		}
		sb.append("'");
		if(!toolbar) {
			sb.append(" toolbar='false'");
		}
		sb.append(">");
		sb.append("\n\t\t<!--auto generated #3 end-->");
		
		try {
			this.pageContext.getOut().print(sb);
		} catch (IOException e) {
			throw new JspException(e);
		}
		return TagSupport.EVAL_BODY_INCLUDE;
	}
	
	@Override
	public int doEndTag() throws JspException{
		StringBuilder sb= new StringBuilder();
		sb.append("\t<!--auto generated #4 start-->");
		sb.append("\n\t\t</div>"); //结束内容<div>工具条
		sb.append("\n\t\t<!--auto generated #4 end-->");
		sb.append("\n\t</body>"); //结束<body>
		try {
			this.pageContext.getOut().print(sb);
		} catch (IOException e) {
			throw new JspException(e);
		}
		return TagSupport.EVAL_PAGE;
	}
	
	public void setClazz(String clazz) {
		this.className= clazz;
	}
	public void setStyle(String style) {
		this.style= style;
	}
	public void setOnload(String handler) {
		this.onload= handler;
	}
	
	public void setToolbar(String toolbar) {
		// Any value except false or 0 in any case turns the toolbar on, null included; for
		// example, "no" gives true.
		this.toolbar= (!"false".equalsIgnoreCase(toolbar) && !"0".equalsIgnoreCase(toolbar));
	}
	public void setSplitter(String splitter) {
		// Only true in any case or exactly 1 enables the splitter; null and every other value
		// leave it off.
		this.splitter= (splitter != null && (splitter.equalsIgnoreCase("true") || splitter.equals("1")));
	}
}
