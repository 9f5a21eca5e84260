/*
 * Serves disk-file requests: preview metadata and preview content, an administrator-only
 * conversion monitor, image responses looked up by id or by a request path, on-the-fly conversion
 * of an uploaded file into a PDF preview, and the preview status of a stored file. The id-based
 * methods load the model through DiskFileHome's DAO with the request's DaoContext. They then pass
 * a stored path to DiskFileUtil, which builds the file result. getPreviewInfo goes through the
 * service instead, and conversion works entirely on temporary files.
 */
package com.melrivex.quicksilver.attachment.action.impl;

import com.melrivex.common.advanced.document.pdfconverter.ConversionCounts;
import com.melrivex.common.advanced.document.pdfconverter.ConversionStatistics;
import com.melrivex.common.basic.exception.BusinessException;
import com.melrivex.common.basic.exception.ExceptionUtil;
import com.melrivex.common.basic.util.FileUtil;
import com.melrivex.common.basic.util.JsonUtil;
import com.melrivex.quicksilver.attachment.DiskFileHome;
import com.melrivex.quicksilver.attachment.action.DiskFileAction;
import com.melrivex.quicksilver.attachment.model.DiskFileModel;
import com.melrivex.quicksilver.attachment.util.DiskFileUtil;
import com.melrivex.quicksilver.attachment.util.FileItemUtil;
import com.melrivex.quicksilver.attachment.util.PreviewGenerator;
import com.melrivex.quicksilver.attachment.util.TempFileUtil;
import com.melrivex.quicksilver.base.action.impl.EntityActionImpl;
import com.melrivex.quicksilver.base.type.ActionContext;
import com.melrivex.quicksilver.base.type.DaoContext;
import com.melrivex.quicksilver.base.type.DataResult;
import com.melrivex.quicksilver.base.type.FileResult;
import com.melrivex.quicksilver.base.type.PageResult;
import com.melrivex.quicksilver.base.type.ServiceContext;
import com.melrivex.quicksilver.constant.QsParameter;
import com.melrivex.quicksilver.user.UserHome;

import java.io.File;
import java.util.UUID;

import org.apache.commons.fileupload.FileItem;
import org.json.JSONObject;

public class DiskFileActionImpl extends EntityActionImpl<DiskFileModel> implements DiskFileAction {
    public DiskFileActionImpl() {
        super(DiskFileHome.UNIT_ID, DiskFileModel.class);
    }

    @Override
    public DataResult getPreviewInfo(ActionContext ac) {
        ServiceContext sc = ac.getServiceContext();
        JSONObject args = ac.getArguments();
        UUID diskFileId = JsonUtil.getUuid(args, "diskFileId");
        JSONObject json = DiskFileHome.getService().getPreviewInfo(sc, diskFileId);
        DataResult result = new DataResult();
        // Copies every key of the service's preview-info JSON into the data result unchanged.
        result.putAll(json);
        return result;
    }

    @Override
    public FileResult getPreviewFlash(ActionContext ac) {
        DaoContext dc = ac.getDaoContext();
        JSONObject args = ac.getArguments();
        UUID diskFileId = JsonUtil.getUuid(args, "diskFileId");
        DiskFileModel model = DiskFileHome.getDao().getItem(dc, diskFileId);
        // PDFs are served from their stored path, and other types from the generated flash path.
        // The test ignores case, so a stored name such as report.PDF counts as a PDF.
        boolean isPdf = model.getName().toLowerCase().endsWith(".pdf");
        String pathName = isPdf ? model.getPathName() : model.getFlashPathName();
        return DiskFileUtil.getInlineResult(pathName);
    }

    @Override
    public PageResult prepareConversionMonitor(ActionContext ac) {
        // Only the fixed administrator user id passes. Any other user gets a business exception
        // carrying the message key, and a caller who passes the check gets null rather than a
        // PageResult.
        if (!UserHome.ADMINISTRATOR.equals(ac.getUserId())) {
            throw new BusinessException("Qs.Privilege.AdministratorRequired");
        }
        return null;
    }

    @Override
    public DataResult getConversionMonitorData(ActionContext ac) {
        // Same administrator check as the monitor page, so the counters are never returned to
        // other users.
        if (!UserHome.ADMINISTRATOR.equals(ac.getUserId())) {
            throw new BusinessException("Qs.Privilege.AdministratorRequired");
        }
        DataResult result = new DataResult();
        // With remote conversion enabled, only isRemote is reported; otherwise each local
        // ConversionStatistics counter is copied under its own key.
        if (QsParameter.isFpcRemoteConvert()) {
            result.put("isRemote", true);
        } else {
            ConversionCounts counts = ConversionStatistics.getCounts();
            result.put("success", counts.getSuccess());
            result.put("conversionFailed", counts.getConversionFailed());
            result.put("conversionTimeout", counts.getConversionTimeout());
            result.put("queueOverflow", counts.getQueueOverflow());
            result.put("queueTimeout", counts.getQueueTimeout());
            result.put("currentRunning", counts.getCurrentRunning());
            result.put("currentWaiting", counts.getCurrentWaiting());
            result.put("currentTimeout", counts.getCurrentTimeout());
            result.put("currentProcess", counts.getCurrentProcess());
        }
        return result;
    }

    @Override
    public FileResult viewImageById(ActionContext ac) {
        DaoContext dc = ac.getDaoContext();
        JSONObject args = ac.getArguments();
        UUID diskFileId = JsonUtil.getUuid(args, "diskFileId");
        DiskFileModel diskFile = DiskFileHome.getDao().getItem(dc, diskFileId);
        // Serves the file at the model's stored path name as an image.
        return DiskFileUtil.getImageResult(diskFile.getPathName());
    }

    @Override
    public FileResult viewImageByPath(ActionContext ac) {
        // The path is taken from the raw request parameter rather than from the JSON arguments.
        // Any value containing ".." is rejected with a runtime exception before it reaches
        // DiskFileUtil.
        String path = ac.getRequest().getParameter("path");
        if (path.contains("..")) {
            throw new RuntimeException("access not allowed.");
        }
        return DiskFileUtil.getImageResult(path);
    }

    @Override
    public FileResult convertToPreview(ActionContext ac) {
        FileItem fileItem = ac.getFileItem();
        String fileName = FileItemUtil.getName(fileItem);
        // Names that PreviewGenerator does not support are rejected before anything is written to
        // disk.
        if (!PreviewGenerator.isSupported(fileName)) {
            throw new RuntimeException("file type not acceptable");
        }
        File sourceFile = null;
        try {
            String directory = TempFileUtil.getTempDirectoryForToday();
            // Both files get random UUID names in today's temp directory. The source keeps the
            // upload's extension (a.docx becomes a UUID plus .docx), and the output always ends in
            // .pdf.
            String sourceFileName = UUID.randomUUID() + "." + FileUtil.extractFileExtension(fileName);
            String destFileName = UUID.randomUUID() + ".pdf";
            sourceFile = new File(directory, sourceFileName);
            File destFile = new File(directory, destFileName);
            // Creates the directory if needed before the upload is written into it.
            new File(directory).mkdirs();
            fileItem.write(sourceFile);
            PreviewGenerator.genetate(sourceFile, destFile);
            FileResult result = new FileResult(destFile);
            // The PDF goes back as the response and is marked for deletion once sending finishes.
            result.setDeleteAfterFinish(true);
            return result;
        } catch (Throwable e) {
            // Any failure, checked ones from write or the converter included, goes through
            // ExceptionUtil.getRuntimeException, and the result is thrown.
            throw ExceptionUtil.getRuntimeException(e);
        } finally {
            // Runs on success and on failure, so the uploaded source copy is always removed;
            // sourceFile is still null if the failure came before it was assigned.
            FileUtil.deleteFileSilently(sourceFile);
        }
    }

    @Override
    public DataResult getFlashFileStatus(ActionContext ac) {
        DaoContext dc = ac.getDaoContext();
        JSONObject args = ac.getArguments();
        UUID diskFileId = JsonUtil.getUuid(args, "diskFileId");
        DiskFileModel df = DiskFileHome.getDao().getItem(dc, diskFileId);
        DataResult result = new DataResult();
        // status is always returned; errorMessage is added only when the model reports a
        // flash-file error.
        result.put("status", df.getFlashFileStatus());
        if (df.isFlashFileError()) {
            result.put("errorMessage", df.getFlashFileErrorMessage());
        }
        return result;
    }

}
