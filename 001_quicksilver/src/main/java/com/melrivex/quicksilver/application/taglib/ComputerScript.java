/*
 * Writes the script markup that ScriptHasher.getScriptHtml builds for the src attribute, and never
 * evaluates the tag body.
 */
package com.melrivex.quicksilver.application.taglib;

import com.melrivex.common.basic.util.StringUtil;
import com.melrivex.quicksilver.application.taglib.util.ScriptHasher;

import java.io.IOException;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.TagSupport;

public class ComputerScript extends TagSupport {
	private static final long serialVersionUID = 1L;

	private String src;
	
	@Override
	public int doStartTag() throws JspException{
		// An empty src stops the tag with a JspException before any output is written.
		if(StringUtil.isEmpty(src)) {
			throw new JspException("the 'src' attribute of <c:script> cannot be empty.");
		}
		try {
			this.pageContext.getOut().print(ScriptHasher.getScriptHtml(this.pageContext.getServletContext(), this.src));
		} catch (IOException e) {
			throw new JspException(e);
		}
		// SKIP_BODY drops any content placed between the opening and closing tags.
		return TagSupport.SKIP_BODY;
	}
	
	@Override
	public int doEndTag() throws JspException{
		return TagSupport.EVAL_PAGE;
	}
	
	public void setSrc(String src) {
		this.src= src;
	}
}
