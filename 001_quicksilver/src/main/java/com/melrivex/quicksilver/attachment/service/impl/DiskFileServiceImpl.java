/*
 * Stores incoming bytes as disk files shared by content, caches their extracted text, drives
 * preview-file generation, and runs a separate upload and download area for an open API. Both
 * public write overloads copy their input into a temp file and hand it to the private write, which
 * reuses a record with the same size and versioned MD5 digest or creates one named by a random
 * UUID. getText serves cached text while the stored text version matches the file manager's
 * version, and otherwise calls generateTextFile, which records the version and outcome in a
 * finally block. Preview info, generateFlashFile and the background generator share the flash
 * status, time and version fields, with retry and wait windows deciding when a new conversion may
 * start.
 */
package com.melrivex.quicksilver.attachment.service.impl;

import com.melrivex.common.advanced.transaction.annotation.Transaction;
import com.melrivex.common.basic.constant.BasicExceptionCode;
import com.melrivex.common.basic.exception.ExceptionUtil;
import com.melrivex.common.basic.exception.SystemException;
import com.melrivex.common.basic.http.HttpQuery;
import com.melrivex.common.basic.http.authorization.BasicAuthorization;
import com.melrivex.common.basic.http.mime.InputStreamContent;
import com.melrivex.common.basic.io.VirtualFile;
import com.melrivex.common.basic.lang.AsyncRunner;
import com.melrivex.common.basic.util.Closer;
import com.melrivex.common.basic.util.FileUtil;
import com.melrivex.common.basic.util.FormatUtil;
import com.melrivex.common.basic.util.ImageUtil;
import com.melrivex.common.basic.util.JsonUtil;
import com.melrivex.common.basic.util.MessageDigestUtil;
import com.melrivex.common.basic.util.StringUtil;
import com.melrivex.quicksilver.attachment.DiskFileHome;
import com.melrivex.quicksilver.attachment.model.DiskFileModel;
import com.melrivex.quicksilver.attachment.service.DiskFileService;
import com.melrivex.quicksilver.attachment.util.DiskFileUtil;
import com.melrivex.quicksilver.attachment.util.FileItemUtil;
import com.melrivex.quicksilver.attachment.util.PreviewGenerator;
import com.melrivex.quicksilver.attachment.util.TempFileUtil;
import com.melrivex.quicksilver.base.service.impl.EntityServiceImpl;
import com.melrivex.quicksilver.base.type.DaoContext;
import com.melrivex.quicksilver.base.type.FileResult;
import com.melrivex.quicksilver.base.type.ServiceContext;
import com.melrivex.quicksilver.constant.QsParameter;
import com.melrivex.quicksilver.query.solr.filemanager.FileManager;
import com.melrivex.quicksilver.query.solr.filemanager.FileManagerFactory;
import com.melrivex.quicksilver.unit.FieldHome;
import com.melrivex.quicksilver.unit.util.FieldUtil;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import org.apache.commons.fileupload.FileItem;
import org.apache.tika.Tika;
import org.apache.tika.mime.MimeType;
import org.apache.tika.mime.MimeTypes;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DiskFileServiceImpl extends EntityServiceImpl<DiskFileModel> implements
        DiskFileService {
    private static final Logger logger = LoggerFactory.getLogger(DiskFileServiceImpl.class);

    /**
     * One detector shared by every upload call; it picks a file's real type from its content, not
     * from its name.
     */
    private static final Tika tika = new Tika();

    /**
     * Prefix for everything upload writes and download reads, which keeps API uploads apart from
     * the shared disk files.
     */
    private static final String apiUploadDir = "api-upload";

    private static Map<String, DateFormat> formats = new HashMap<String, DateFormat>();

    static {
        formats.put("year", new SimpleDateFormat("yyyy"));
        formats.put("month", new SimpleDateFormat("yyyy/MM"));
        formats.put("date", new SimpleDateFormat("yyyy/MM/dd"));
    }

    public DiskFileServiceImpl() {
        super(DiskFileHome.UNIT_ID, DiskFileModel.class);
    }

    @Override
    public DiskFileModel write(ServiceContext sc, FileItem fileItem, boolean saveToDb) {
        // The extension of the uploaded name is kept on the temp file, and the item is copied
        // there whole before being handed to the shared write path.
        String extension = FileUtil.extractFileExtension(FileItemUtil.getName(fileItem));
        File tempFile = TempFileUtil.randomTempFile(extension);
        try {
            fileItem.write(tempFile);
        } catch (Exception e) {
            // Any failure while copying the item is rethrown as a SystemException with the code
            // "Qs.File.Write".
            throw new SystemException("Qs.File.Write", e);
        }
        return write(sc, tempFile, extension, saveToDb);
    }

    @Override
    public DiskFileModel write(ServiceContext sc, byte[] bytes, String extension,
            boolean saveToDb) {
        File tempFile = TempFileUtil.randomTempFile(extension);
        // Raw bytes take the same temp-file route as uploads, so both overloads get the same
        // content matching.
        FileUtil.writeBinaryFile(tempFile, bytes);
        return write(sc, tempFile, extension, saveToDb);
    }

    /**
     * The temp file is deleted in the finally block whether a record is reused, a new one is
     * stored or an exception is thrown, so callers must not touch it afterwards.
     */
    private DiskFileModel write(ServiceContext sc, File tempFile, String extension,
            boolean saveToDb) {
        try {
            DaoContext dc = sc.getDaoContext();
            // The version number leads the digest string, so records whose digest starts with
            // another version never match this lookup.
            int DIGEST_VERSION = 2;
            // A null extension becomes empty and case is folded, so "JPG" and "jpg" uploads of the
            // same bytes match; an extension longer than 20 characters is cut to its first 20.
            extension = (extension == null ? "" : extension.toLowerCase());
            if (extension.length() > 20) {
                extension = extension.substring(0, 20);
            }
            int size = (int) tempFile.length();
            String md5 = MessageDigestUtil.digestToBase64(tempFile, "MD5");
            // The digest looks like "2,pdf,<base64 MD5>" and is looked up together with the byte
            // size.
            String digest = DIGEST_VERSION + "," + extension + "," + md5;
            DiskFileModel existingModel = DiskFileHome.getDao().optItem(dc, size, digest);
            if (existingModel != null) {
                VirtualFile virtualFile = DiskFileUtil.getFile(existingModel.getPathName());
                // A match is reused only while its stored file still exists; if the file is gone,
                // a new record and file are created and the old row stays. When the stored length
                // differs, the stored file is overwritten with the new content before the old
                // model is returned.
                if (virtualFile.exists()) {
                    if (virtualFile.length() != size) {
                        DiskFileUtil.write(existingModel.getPathName(), tempFile);
                    }
                    return existingModel;
                }
            }

            // Without saveToDb the model is never inserted and gets no digest, so later writes
            // cannot match it; its id stays the random UUID from createModel.
            DiskFileModel diskFile = createModel(extension, size);
            if (saveToDb) {
                diskFile.setSize(size);
                diskFile.setMessageDigest(digest);
                // The id returned by insert replaces the model's id, but the name keeps the UUID
                // chosen in createModel.
                UUID entityId = DiskFileHome.getDao().insert(dc, diskFile);
                diskFile.setId(entityId);
            }
            // The row is inserted before the file is written, so a failed write leaves a row whose
            // file does not exist.
            DiskFileUtil.write(diskFile.getPathName(), tempFile);
            return diskFile;
        } finally {
            FileUtil.deleteFileSilently(tempFile);
        }
    }

    /**
     * The name is the random UUID, a dot and the extension; with an empty extension it ends in a
     * bare dot.
     */
    private DiskFileModel createModel(String extension, int size) {
        UUID id = UUID.randomUUID();
        DiskFileModel model = new DiskFileModel();
        model.setId(id);
        model.setName(id + "." + extension);
        model.setPath(DiskFileUtil.getTodaySubDirectory());
        model.setSize(size);
        model.setUploadTime(new Date());
        return model;
    }

    @Override
    public String getText(ServiceContext sc, DiskFileModel diskFile) {
        // The manager is chosen from the file name, and no manager means this type has no text
        // extraction, so null is returned.
        FileManager manager = FileManagerFactory.getFileManager(diskFile.getName());
        if (manager == null) {
            return null;
        }
        // Three outcomes: cached text exists under the current version and is read back; the
        // version matches and the error flag is set, so null is returned with no retry until the
        // manager version changes; anything else regenerates.
        boolean versionMatch = (diskFile.getTextFileVersion() == manager.getVersion());
        boolean textFileExists = DiskFileUtil.exists(diskFile.getSerializedTextPathName());
        if (textFileExists && versionMatch) {
            InputStream in = DiskFileUtil.openInputStream(diskFile.getSerializedTextPathName());
            return (String) FileUtil.readObjectFile(in, String.class);
        } else if (versionMatch && (textFileExists || diskFile.isTextFileHasError())) {
            return null;
        } else {
            return generateTextFile(sc, diskFile);
        }
    }

    @Override
    @Transaction(propagation = 4)
    public String generateTextFile(ServiceContext sc, DiskFileModel diskFile) {
        DaoContext dc = sc.getDaoContext();
        FileManager manager = FileManagerFactory.getFileManager(diskFile.getName());
        if (manager == null) {
            return null;
        }
        DiskFileModel updateModel = new DiskFileModel();
        updateModel.setTextFileVersion(manager.getVersion());
        try {
            File file = DiskFileUtil.getLocalFile(diskFile.getPathName());
            // A missing original file is thrown into the catch block below, so it is recorded as a
            // text error and does not propagate.
            if (file == null || !file.exists()) {
                throw new RuntimeException("the origin file not exists.");
            }
            manager.setFile(file);
            String content = manager.getContent();
            // Null content is stored as an empty string. The text is written twice: as a
            // serialized object, which getText reads back, and as a plain-text file.
            String text = (content == null ? "" : content.trim());
            DiskFileUtil.writeObjectFile(diskFile.getSerializedTextPathName(), text);
            DiskFileUtil.writeTextFile(diskFile.getPlainTextPathName(), text);
            updateModel.setTextFileHasError(false);
            return text;
        } catch (Throwable e) {
            logger.error("Failed to generate text file. diskFileId=" + diskFile.getId(), e);
            // The error message is shortened to the size configured for the FTextFileErrorMessage
            // field of this unit so that the update fits the column.
            int length = FieldHome.getDao().getItem(dc, DiskFileHome.UNIT_ID, "FTextFileErrorMessage").getSize();
            updateModel.setTextFileHasError(true);
            updateModel.setTextFileErrorMessage(StringUtil.trunc(ExceptionUtil.getMessage(e), length));
            return null;
        } finally {
            // Persists the version and the success or error values set above, whatever the
            // outcome.
            DiskFileHome.getDao().update(dc, diskFile.getId(), updateModel);
        }
    }

    @Override
    public JSONObject getPreviewInfo(final ServiceContext sc, final UUID diskFileId) {
        final DaoContext dc = sc.getDaoContext();
        final DiskFileModel df = DiskFileHome.getDao().getItem(dc, diskFileId);
        // "deleted" means the stored file is gone. Types that can be shown directly count as
        // existing whenever the file is present, with no generated preview.
        boolean deleted = !DiskFileUtil.exists(df.getPathName());
        boolean isDirectPreviewable = PreviewGenerator.isDirectSupported(df.getName());
        boolean previewSupported = (!deleted && PreviewGenerator.isSupported(df.getName()));
        boolean previewExists = previewSupported && isPreviewFileExist(df);
        // The client sees "waiting" both when a conversion of the current version is marked
        // Waiting and when this call is about to start one.
        boolean previewWaiting = previewSupported && !previewExists && df.isNewVersion() && df.isFlashFileWaiting();
        boolean generateNow = previewSupported && !previewExists && canGenerateNow(df);
        Date convertTime = df.getFlashFileTime();

        JSONObject preview = new JSONObject();
        preview.put("supported", isDirectPreviewable || previewSupported);
        preview.put("exists", (isDirectPreviewable && !deleted) || previewExists);
        preview.put("waiting", previewWaiting || generateNow);
        if (df.isFlashFileError() && convertTime != null) {
            // Seconds until a retry is allowed: an error recorded 10 minutes ago gives (30 − 10) ×
            // 60 = 1200. Once the interval has passed, the value is negative.
            preview.put("retryAfter", (convertTime.getTime() + FPC_RETRY_INTERVAL - System.currentTimeMillis()) / 1000);
        }

        JSONObject json = new JSONObject();
        json.put("id", diskFileId);
        json.put("uploadTime", FormatUtil.formatDate(df.getUploadTime()));
        json.put("size", df.getSize());
        json.put("isImage", df.isImage());
        json.put("deleted", deleted);
        json.put("preview", preview);

        if (generateNow) {
            // Generation runs in the background, so this response is returned before the
            // conversion finishes.
            final DiskFileServiceImpl me = this;
            AsyncRunner.run("FilePreviewGenerator", new Runnable() {
                @Override
                public void run() {
                    me.generatePreviewFileWithoutCheck(sc, df);
                }
            });
        }
        return json;
    }

    /**
     * A preview counts as present only if it was made by the current version, ended in Success and
     * its file is still on disk.
     */
    private static boolean isPreviewFileExist(DiskFileModel df) {
        return df.isNewVersion() && df.isFlashFileSuccess()
                && DiskFileUtil.exists(df.getFlashPathName());
    }

    /**
     * An errored conversion may be retried 30 minutes after it started.
     */
    private static final int FPC_RETRY_INTERVAL = 30 * 60 * 1000;

    /**
     * A conversion still not finished after 120 minutes may be started again.
     */
    private static final int FPC_WAIT_TIMEOUT = 120 * 60 * 1000;

    /**
     * Returns true when the preview is from an older version or marked Success (callers check that
     * the file exists first, so a Success whose file is missing regenerates). After an error it
     * waits the retry interval, otherwise the wait timeout. A null time always allows it. Example:
     * a Waiting start 90 minutes ago gives 90 < 120, so false.
     */
    private static boolean canGenerateNow(DiskFileModel diskFile) {
        if (!diskFile.isNewVersion() || diskFile.isFlashFileSuccess()) {
            return true;
        }
        if (diskFile.isFlashFileError()) {
            Date time = diskFile.getFlashFileTime();
            return time == null ? true : System.currentTimeMillis() - time.getTime() >= FPC_RETRY_INTERVAL;
        } else {
            Date time = diskFile.getFlashFileTime();
            return time == null ? true : System.currentTimeMillis() - time.getTime() >= FPC_WAIT_TIMEOUT;
        }
    }

    @Override
    @Transaction(propagation = 1)
    public void generateFlashFile(ServiceContext sc, DiskFileModel diskFile) {
        // Same gating as getPreviewInfo, but the conversion runs on the calling thread.
        // Unsupported types and missing sources return silently.
        if (!PreviewGenerator.isSupported(diskFile.getName())
                || !DiskFileUtil.exists(diskFile.getPathName())) {
            return;
        }
        if (!isPreviewFileExist(diskFile) && canGenerateNow(diskFile)) {
            generatePreviewFileWithoutCheck(sc, diskFile);
        }
    }

    /**
     * Two updates bracket the work: the first marks the record Waiting with the current version
     * and start time and clears the old error, so other callers see it in progress. The finally
     * block then stores Success or Error. Retry and wait windows are measured from this start
     * time.
     */
    private void generatePreviewFileWithoutCheck(ServiceContext sc, DiskFileModel diskFile) {
        DaoContext dc = sc.getDaoContext();
        DiskFileModel updateModel = new DiskFileModel();
        updateModel.setFlashFileVersion(PreviewGenerator.getVersion());
        updateModel.setFlashFileTime(new Date());
        updateModel.setFlashFileStatus("Waiting");
        updateModel.setFlashFileErrorMessage(null);
        DiskFileHome.getDao().update(dc, diskFile.getId(), updateModel);

        updateModel = new DiskFileModel();
        try {
            // There are three ways to convert: post the original to a remote conversion server
            // with basic authentication; convert locally into a temp file and upload it when the
            // attachment directory is remote; or convert straight into the local attachment
            // directory.
            if (QsParameter.isFpcRemoteConvert()) {
                HttpQuery query = new HttpQuery(QsParameter.getFpcServerUrl() + "/Qs.DiskFile.ConvertToPreview.file");
                String userName = QsParameter.getFpcServerUserName();
                String password = QsParameter.getFpcServerPassword();
                InputStream in = DiskFileUtil.openInputStream(diskFile.getPathName());
                query.setAuthorization(new BasicAuthorization(userName, password));
                query.post(new InputStreamContent(in, diskFile.getName()));
                // Any status other than 200 becomes an exception carrying the response text, so it
                // is stored as Error.
                if (query.getStatus() != 200) {
                    throw new RuntimeException(query.getResponseText());
                }
                byte[] bytes = query.getResponseBytes();
                logger.debug("Flash converted by remote server: size={}", bytes == null ? "null" : bytes.length);
                DiskFileUtil.writeFlashFile(diskFile.getFlashPathName(), bytes);
            } else if (QsParameter.isAttachmentDirectoryRemote()) {
                String extension = FileUtil.extractFileExtension(diskFile.getName());
                File sourcefile = DiskFileUtil.getLocalFile(diskFile.getPathName());
                File tempFile = TempFileUtil.randomTempFile(extension);
                try {
                    PreviewGenerator.genetate(sourcefile, tempFile);
                    DiskFileUtil.writeFlashFile(diskFile.getFlashPathName(), tempFile);
                } finally {
                    FileUtil.deleteFileSilently(tempFile);
                }
            } else {
                File sourcefile = DiskFileUtil.getLocalFile(diskFile.getPathName());
                File previewFile = new File(QsParameter.getAttachmentDirectory(),
                        diskFile.getFlashPathName());
                // Parent directories are created because the preview path may point into a
                // directory that does not exist yet.
                previewFile.getParentFile().mkdirs();
                PreviewGenerator.genetate(sourcefile, previewFile);
            }
            updateModel.setFlashFileStatus("Success");
        } catch (Throwable e) {
            logger.error("Failed to generate preview file. diskFileId=" + diskFile.getId(), e);
            // The message is shortened through FieldUtil.trunc for the FFlashFileErrorMessage
            // field before it is stored.
            String msg = FieldUtil.trunc(DiskFileHome.UNIT_ID, "FFlashFileErrorMessage", ExceptionUtil.getMessage(e));
            updateModel.setFlashFileStatus("Error");
            updateModel.setFlashFileErrorMessage(msg);
        } finally {
            DiskFileHome.getDao().update(dc, diskFile.getId(), updateModel);
        }
    }

    @Override
    public JSONObject upload(ServiceContext sc, FileItem fileItem, String life) {
        // The first letter of life picks the top directory from p, y, m, w or d. An empty value or
        // any other letter falls back to "m": "year" gives "y", "hour" gives "m".
        String typeDir = StringUtil.isEmpty(life) ? "m" : life.substring(0, 1).toLowerCase();
        if (!("pymwd".contains(typeDir))) {
            typeDir = "m";
        }
        // An hour-level path such as m/yyyy/MM/dd/HH; download's pattern accepts only this shape.
        String timeDir = new SimpleDateFormat("yyyy/MM/dd/HH").format(new java.util.Date());
        String dir = typeDir + "/" + timeDir;
        String fileName = fileItem.getName();
        String extension = FileUtil.extractFileExtension(fileName).toLowerCase();
        // 32 lowercase hex characters, as download's pattern requires.
        String randomId = StringUtil.replace(UUID.randomUUID().toString(), "-", "");

        String filePath;
        try {
            String tempFileName = randomId + (StringUtil.isEmpty(extension) ? "" : "." + extension);
            File tempFile = new File(FileUtil.joinPath(TempFileUtil.getTempDirectoryForToday(), tempFileName));
            FileUtil.writeBinaryFile(tempFile, fileItem.getInputStream());

            // 根据文件内容检测真实类型，并据此修正扩展名和文件名
            try {
                // The detected type overrides the client's extension and renames the display name:
                // "photo.txt" with PNG content becomes "photo.png" (the regex strips the last dot
                // suffix, and a name with no dot just gets one appended). If detection fails, a
                // warning is logged and the original extension is kept.
                String typeName = tika.detect(tempFile);
                MimeType mimeType = MimeTypes.getDefaultMimeTypes().forName(typeName);
                String realExtension = mimeType == null ? null : mimeType.getExtension();
                if (realExtension != null) {
                    extension = realExtension.substring(1);
                    fileName = fileName.replaceAll("\\.[^\\.]*$", "") + "." + extension;
                }
            } catch (Throwable e) {
                logger.warn("cannot detect file type: " + fileItem.getName(), e);
            }

            filePath = dir + "/" + randomId + (StringUtil.isEmpty(extension) ? "" : "." + extension);
            // Beside the stored file, a "-i.json" sidecar keeps the display name and uploader id;
            // download reads the name back from it.
            DiskFileUtil.write(apiUploadDir + "/" + filePath, tempFile);
            FileUtil.deleteFileSilently(tempFile);

            JSONObject fileInfo = new JSONObject();
            JsonUtil.put(fileInfo, "name", fileName);
            JsonUtil.put(fileInfo, "uploader", sc.getUserId());
            String infoPath = dir + "/" + randomId + "-i.json";
            DiskFileUtil.writeTextFile(apiUploadDir + "/" + infoPath, JsonUtil.stringify(fileInfo, 4));
        } catch (IOException e) {
            throw new SystemException(BasicExceptionCode.IO, e);
        }

        JSONObject json = new JSONObject();
        JsonUtil.put(json, "size", fileItem.getSize());
        JsonUtil.put(json, "name", fileName);
        JsonUtil.put(json, "url", getApiDownloadUrl(filePath));
        if (ImageUtil.isImageFileExtension(extension)) {
            InputStream in = null;
            try {
                in = DiskFileUtil.openInputStream(apiUploadDir + "/" + filePath);
                BufferedImage image = ImageIO.read(in);
                // A thumbnail is made when the upload is over 5120 bytes or either side is over
                // 200 pixels. It is saved as "-t.jpg" next to the original. Any failure, including
                // an image ImageIO cannot decode, is only logged, and the response then has no
                // thumbnailUrl.
                int maxSize = 5120; // bytes
                int maxWidth = 200; // pixels
                int maxHeight = 200;
                if (fileItem.getSize() > maxSize || image.getWidth() > maxWidth || image.getHeight() > maxHeight) {
                    byte[] thumbnailBytes = ImageUtil.zoomOutByRatio(image, maxWidth, maxHeight);
                    String thumbnailPath = dir + "/" + randomId + "-t.jpg";
                    DiskFileUtil.write(apiUploadDir + "/" + thumbnailPath, thumbnailBytes);
                    JsonUtil.put(json, "thumbnailUrl", getApiDownloadUrl(thumbnailPath));
                }
            } catch (Throwable e) {
                logger.error("Failed to generate image thumbnail.", e);
            } finally {
                Closer.close(in);
            }
        }
        return json;
    }

    @Override
    public FileResult download(ServiceContext sc, String path) {
        // Accepts only the layout upload writes: type letter, four-digit year, three two-digit
        // segments, 32 hex id, then an optional "-t" and extension. Group 1 drops those suffixes,
        // so a thumbnail uses the original's sidecar and its name.
        Pattern p = Pattern.compile("([pymwd]/\\d{4}/\\d{2}/\\d{2}/\\d{2}/[0-9a-f]{32})(-t)?(\\.\\w+)?");
        Matcher m = p.matcher(path);
        if (!m.matches()) {
            throw new RuntimeException("invalid file path: " + path);
        }
        FileResult result = DiskFileUtil.getDownloadResult(apiUploadDir + "/" + path);
        try {
            String infoPath = apiUploadDir + "/" + m.group(1) + "-i.json";
            String jsonText = DiskFileUtil.readTextFile(infoPath);
            JSONObject fileInfo = (JSONObject) JsonUtil.parse(jsonText);
            String fileName = JsonUtil.getString(fileInfo, "name");
            result.setFileName(fileName);
        } catch (Throwable e) {
            logger.error("failed to get file information", e);
        }
        String extension = FileUtil.extractFileExtension(path);
        // Images are served inline; every other extension is marked as a download.
        result.setDownload(!ImageUtil.isImageFileExtension(extension));
        return result;
    }

    private String getApiDownloadUrl(String path) {
        return QsParameter.getSystemUrl() + "/openapi/qs/file/download/" + path;
    }

}
