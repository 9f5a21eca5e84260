/*
 * Streams a stored disk file as a PDF, found by its database id, for display in an iframe. The
 * file record is loaded through the thread's DAO context. Names that PreviewGenerator reports as
 * directly supported are served from their own path, and all others from the flash path name. A
 * Range header of the form bytes=start-end produces a 206 partial response; otherwise the whole
 * file is sent.
 */
package com.melrivex.quicksilver.application.servlet;

import com.melrivex.common.basic.io.VirtualFile;
import com.melrivex.common.basic.util.Closer;
import com.melrivex.common.basic.util.RequestUtil;
import com.melrivex.common.basic.util.StringUtil;
import com.melrivex.quicksilver.attachment.DiskFileHome;
import com.melrivex.quicksilver.attachment.model.DiskFileModel;
import com.melrivex.quicksilver.attachment.util.DiskFileUtil;
import com.melrivex.quicksilver.attachment.util.PreviewGenerator;
import com.melrivex.quicksilver.base.type.ActionContext;
import com.melrivex.quicksilver.base.type.DaoContext;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.ServletException;
import javax.servlet.annotation.WebServlet;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.io.IOUtils;

/**
 * 通过数据库的文件ID来下载预览的pdf文件或封面 ，用于系统中用iframe显示实时生成的预览文件
 * 
 */
@WebServlet("/Preview.file")
public class FilePreviewServlet extends HttpServlet {
	private static final long serialVersionUID=1L;

	/**
	 * 构造方法
	 */
	public FilePreviewServlet() {
		super();
	}

	/**
	 * 下载功能
	 * @param request http request
	 * @param response http response
	 * @throws ServletException servlet异常
	 * @throws IOException IO异常
	 */
	protected void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		ActionContext ac=ActionContext.getThreadInstance();
		DaoContext dc=ac.getDaoContext();
		//获取参数
		UUID diskFileId=RequestUtil.getUuid(request, "diskFileId");
		//获取模型
		DiskFileModel model=DiskFileHome.getDao().getItem(dc, diskFileId);
		//获取文件类型
		boolean isDirectPreviewable=PreviewGenerator.isDirectSupported(model.getName());
		// Chooses between the stored file itself and its generated preview file, based only on the
		// file name.
		String pathName=isDirectPreviewable ? model.getPathName() : model.getFlashPathName();
		VirtualFile file=DiskFileUtil.getFile(pathName);
		//如果文件不存在，则报404错误
		if(!file.exists()) {
			// A missing file gets a bare 404 with no body.
			response.setStatus(HttpServletResponse.SC_NOT_FOUND);
			return;
		}
		// Accept-Ranges tells clients they may ask for byte ranges, which leads to the Range
		// branch below.
		response.setHeader("Accept-Ranges", "bytes");
		response.setHeader("Content-Type", "application/pdf");
		response.setDateHeader("Last-Modified", file.lastModified());
		// 通过range头解析需要返回文件的起始和结束位置
		String range=request.getHeader("Range");
		if(!StringUtil.isEmpty(range)) {
			// Only a range with both numbers matches. Forms such as bytes=100- fall through to the
			// full file.
			Matcher matcher=Pattern.compile("bytes=(\\d+)-(\\d+)").matcher(range);
			if(matcher.find()) {
				long start=Long.parseLong(matcher.group(1));
				long end=Long.parseLong(matcher.group(2));
				writeRangedFile(response, file, start, end);
				return;
			}
		}
		//默认输出整个文件
		writeFullFile(response, file);
	}
	
	private void writeFullFile(HttpServletResponse response, VirtualFile file) throws IOException {
		// The content length is the file size cast to int.
		response.setContentLength((int)file.length());	//设置文件长度
		InputStream in=null;
		OutputStream out=null;
		try {
			in=new BufferedInputStream(file.openInputStream());
			out=new BufferedOutputStream(response.getOutputStream());
			byte[] buffer=new byte[4096];
			int n=0;
			int i=0;
			for(n=in.read(buffer);n!=-1;n=in.read(buffer)) {
				out.write(buffer, 0, n);
				// i counts reads. At 4096 bytes per read, a flush every eighth write sends about
				// 32 KB at a time.
				i++;
				//每写8次就flush一次
				if(i%8==0) {
					out.flush();
				}
			}
			out.flush();
		} catch (IOException e) {
			// A committed response has already sent bytes, so the error is dropped. Before commit,
			// it is rethrown to the container.
			if(response.isCommitted()) {
				//客户端中断下载，不记录日志和抛异常
			} else {
				throw e;
			}
		} finally {
			Closer.close(in);
			try {
				// The output close is wrapped so that a close error after the client disconnects
				// does not escape.
				out.close();
			} catch (Exception e) {}
		}
	}
	/**
	 * 输出指定范围的文件
	 * @param response 响应对象
	 * @param file 文件
	 * @param start 起始字节
	 * @param end 结束字节
	 * @throws IOException IO异常
	 */
	private void writeRangedFile(HttpServletResponse response, VirtualFile file, long start, long end) throws IOException {
		// Ranges are inclusive: bytes=0-1023 gives length 1024, and Content-Range reads bytes
		// 0-1023/ followed by the full file size.
		long length=end-start+1;
		response.setStatus(206);
		response.setContentLength((int)length);
		response.setHeader("Content-Range", "bytes "+start+"-"+end+"/"+file.length());
		InputStream in=null;
		OutputStream out=null;
		try {
			in=new BufferedInputStream(file.openInputStream());
			out=new BufferedOutputStream(response.getOutputStream());
			long count=0;
			if(start>0) {
				// Moves the input forward to the start offset before any bytes are copied.
				IOUtils.skip(in, start);
			}
			byte[] buffer=new byte[4096];
			int n=0;
			for(n=in.read(buffer);n!=-1;n=in.read(buffer)) {
				// Each write is capped at the bytes still owed. For example, with length 5000, the
				// second 4096-byte read writes only 904.
				out.write(buffer, 0, (int)Math.min(n, length-count));
				count+=n;
				// Stops reading once the requested length has been written.
				if(count>=length) {
					break;
				}
			}
			out.flush();
		} finally {
			Closer.close(in, out);
		}
	}

}
