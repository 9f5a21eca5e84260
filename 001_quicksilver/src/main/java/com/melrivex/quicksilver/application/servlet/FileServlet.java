/*
 * Serves '.file' controller requests. As with the data path, the method name comes from the
 * servlet path; the method must return FileResult and is invoked with the thread's action context.
 * The public static writeFile turns a FileResult into a response. It answers 404 for a null result
 * or missing content and 304 when If-Modified-Since covers the last-modified time; otherwise it
 * sets the type and disposition headers and writes the content as text or as a byte stream from an
 * InputStream, File or byte array. Failures go to the shared file exception handler.
 */
package com.melrivex.quicksilver.application.servlet;

import com.melrivex.common.basic.constant.BasicExceptionCode;
import com.melrivex.common.basic.exception.PlainSystemException;
import com.melrivex.common.basic.exception.SystemException;
import com.melrivex.common.basic.util.Closer;
import com.melrivex.common.basic.util.FileUtil;
import com.melrivex.common.basic.util.ReflectUtil;
import com.melrivex.quicksilver.application.servlet.type.ActionMethod;
import com.melrivex.quicksilver.application.util.ApplicationUtil;
import com.melrivex.quicksilver.base.type.ActionContext;
import com.melrivex.quicksilver.base.type.FileResult;
import com.melrivex.quicksilver.registry.Registry;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 文件servlet，用于处理控制器的文件下载请求
 * 
 */
public class FileServlet extends HttpServlet {

	private static final long serialVersionUID = -7063030626761390870L;

	/* 
	 * 分发GET请求到doPost函数中去
	 * @see javax.servlet.http.HttpServlet#doGet(javax.servlet.http.HttpServletRequest, javax.servlet.http.HttpServletResponse)
	 */
	public void doGet(HttpServletRequest request, HttpServletResponse response)
			throws ServletException, IOException {
		doPost(request, response);
	}

	/**
	 * 处理请求实体
	 */
	public void doPost(HttpServletRequest request, HttpServletResponse response)
			throws ServletException, IOException {
		// The request encoding must be set before any parameter is read in this request for it to
		// affect decoding.
		request.setCharacterEncoding("UTF-8");
		FileResult result=null;
		try {
			String path=request.getServletPath();
			String methodName=path.substring(path.lastIndexOf("/")+1, path.lastIndexOf("."));
			ActionMethod am=Registry.getActionMethod(methodName);
			// Rejects methods that do not return FileResult, so other result types cannot be
			// served through this suffix.
			if(am.getMethod().getReturnType()!=FileResult.class) {
				throw new PlainSystemException("Invalid invocation: cannot call this method through '.file' suffix.");
			}
			ActionContext ac=ActionContext.getThreadInstance();
			result=(FileResult)ReflectUtil.invoke(am.getMethod(), am.getAction(), new Object[] {ac});
			writeFile(request, response, result);
		} catch (Throwable e) {
			ApplicationUtil.handleFileException(request, response, e);
		}
	}
	/**
	 * 将指定的文件名使用URLEncoder进行处理，并将加号转换成%20
	 * @param fileName 文件名
	 * @return 编码后的文件名，文件名为null时返回null
	 */
	private static String encodeFileName(String fileName) {
		try {
			// URLEncoder turns spaces into '+', which is form encoding, so they are changed to
			// %20. For example, 'a b.pdf' gives a%20b.pdf.
			return fileName==null ? null : URLEncoder.encode(fileName, "UTF-8").replaceAll("\\+", "%20");
		} catch (UnsupportedEncodingException e) {
			// UTF-8 is always available in Java, so this branch counts as unexpected.
			throw new SystemException(BasicExceptionCode.UNEXPECTED);
		}
	}

	/**
	 * 输出文件结果
	 * @param request 请求对象
	 * @param response 响应对象
	 * @param result 文件结果
	 * @throws ServletException servlet异常
	 * @throws IOException IO异常
	 */
	public static void writeFile(HttpServletRequest request, HttpServletResponse response,
			FileResult result) throws ServletException, IOException {
		InputStream in=null;
		OutputStream out=null;
		try {
			//没有结果，报404错误
			if(result==null) {
				response.setStatus(HttpServletResponse.SC_NOT_FOUND);
				return;
			}
			//设置最后修改时间，支持缓存
			long lastModified=result.getLastModifiedMillis();
			// A time of zero or less skips both the 304 check and the Last-Modified header.
			if(lastModified>0) {
				// HTTP dates hold whole seconds, so milliseconds are dropped before comparing:
				// 12345999 becomes 12345000. A missing header reads as -1, so any positive time
				// fails the test and Last-Modified is sent.
				if(lastModified/1000*1000<=request.getDateHeader("If-Modified-Since")) {
					response.setStatus(HttpServletResponse.SC_NOT_MODIFIED);
					return;
				} else {
					response.setDateHeader("Last-Modified", lastModified);
				}
			}
			Object content=result.getContent();
			//文件不存在，报404错误
			if(content==null || (content instanceof File && !((File)content).exists())) {
				response.setStatus(HttpServletResponse.SC_NOT_FOUND);
				return;
			}
			String contentType=result.getContentType();
			if(contentType!=null) {
				response.setContentType(contentType);
			}
			//下载附件
			String contentDisposition=result.isDownload() ? "attachment" : "inline";
			String fileName=encodeFileName(result.getFileName());
			if(fileName!=null) {
				// The plain filename and the filename* form with the UTF-8'' prefix carry the same
				// encoded name, so clients that read either form get it.
				contentDisposition=contentDisposition+";filename="+fileName+";filename*=UTF-8''"+fileName;
			}
			response.setHeader("Content-Disposition", contentDisposition);
			//如果是字符串，直接输出
			if(content instanceof String) {
				ApplicationUtil.write(response, content);
				return;
			}
			//否则输出文件或字节数组
			if(content instanceof InputStream) {
				in=(InputStream)content;
			} else if(content instanceof File) {
				in=new BufferedInputStream(new FileInputStream((File)content));
			} else {
				in=new ByteArrayInputStream((byte[])content);
			}
			out=new BufferedOutputStream(response.getOutputStream());
			byte[] bytes=new byte[4096];
			int n=0;
			for(n=in.read(bytes);n!=-1;n=in.read(bytes)) {
				out.write(bytes, 0, n);
			}
			out.flush();
		} finally {
			// Runs on early returns as well. Deleting after finish casts the content to File.
			Closer.close(in, out);
			if(result!=null && result.isDeleteAfterFinish()) {
				FileUtil.deleteFileSilently((File)result.getContent());
			}
		}
	}

}
