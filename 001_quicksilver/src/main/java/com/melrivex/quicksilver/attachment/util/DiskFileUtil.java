/*
 * Resolves attachment paths against the configured attachment directory, then reads, writes,
 * checks and packages those files. Each path-based method reads the base directory from
 * QsParameter. When the base starts with two backslashes, the path becomes a forward-slash Samba
 * URL and is served through SambaUtil with the configured user name and password; otherwise it is
 * resolved as a local File. openInputStream and openOutputStream are the shared entry points that
 * the write, read, image, avatar and download methods build on, and a null input stream is how
 * those callers detect a missing file.
 */
package com.melrivex.quicksilver.attachment.util;

import com.melrivex.common.basic.constant.BasicExceptionCode;
import com.melrivex.common.basic.exception.BusinessException;
import com.melrivex.common.basic.exception.SystemException;
import com.melrivex.common.basic.io.LocalVirtualFile;
import com.melrivex.common.basic.io.SambaVirtualFile;
import com.melrivex.common.basic.io.VirtualFile;
import com.melrivex.common.basic.util.ArrayUtil;
import com.melrivex.common.basic.util.Base64Util;
import com.melrivex.common.basic.util.Closer;
import com.melrivex.common.basic.util.FileUtil;
import com.melrivex.common.basic.util.SambaUtil;
import com.melrivex.common.basic.util.StringUtil;
import com.melrivex.common.basic.util.ZipUtil;
import com.melrivex.quicksilver.attachment.model.DiskFileModel;
import com.melrivex.quicksilver.base.type.FileResult;
import com.melrivex.quicksilver.constant.QsParameter;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.apache.commons.io.IOUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 磁盘文件工具类。
 *
 */
public class DiskFileUtil {

    private static final Logger logger = LoggerFactory.getLogger(DiskFileUtil.class);

    /**
     * Maps the attachment store type to the date pattern of the storage subdirectory, so "month"
     * gives a two-level folder such as yyyy/MM and "date" a three-level one.
     */
    private static Map<String, String> formats;

    static {
        formats = new HashMap<String, String>();
        formats.put("year", "yyyy");
        formats.put("month", "yyyy/MM");
        formats.put("date", "yyyy/MM/dd");
    }

    /**
     * 获得今天存储文件夹。
     *
     * @return 今天存储文件夹
     */
    public static String getTodaySubDirectory() {
        String type = QsParameter.getAttachmentStoreType();
        // A store type other than year, month or date finds no pattern here, and SimpleDateFormat
        // does not accept a null pattern.
        DateFormat df = new SimpleDateFormat(formats.get(type));
        return df.format(new Date());
    }

    /**
     * 判断文件是否存在。
     *
     * @param path 磁盘文件路径名
     * @return 是否存在
     */
    public static boolean exists(String path) {
        String base = QsParameter.getAttachmentDirectory();
        //如果是远程文件，通过Samba判断是否存在
        if (isRemote(base)) {
            // Drops the two leading backslashes and turns every backslash into a slash, so a base
            // of \\srv\files with path a\b.txt yields a URL that starts srv/files and ends
            // a/b.txt.
            String url = StringUtil.replace(FileUtil.joinPath(base.substring(2), path), "\\", "/");
            String userName = QsParameter.getAttachmentServerUserName();
            String password = QsParameter.getAttachmentServerPassword();
            return SambaUtil.exists(url, userName, password);
        }

        // A local path is taken relative to the base directory; isRemote treats a null base as
        // local, and new File(null, path) then uses path on its own.
        File file = new File(base, path);
        return file.exists();
    }

    /**
     * 根据文件名获得磁盘文件。
     *
     * @param path 磁盘文件路径名
     * @return 磁盘文件
     */
    public static VirtualFile getFile(String path) {
        // Returns a handle without checking that the file exists, using the same remote URL scheme
        // as exists.
        String base = QsParameter.getAttachmentDirectory();
        if (isRemote(base)) {
            String url = StringUtil.replace(FileUtil.joinPath(base.substring(2), path), "\\", "/");
            logger.debug("Get remote file: {}", url);
            String userName = QsParameter.getAttachmentServerUserName();
            String password = QsParameter.getAttachmentServerPassword();
            return new SambaVirtualFile(url, userName, password);
        }

        File file = new File(base, path);
        logger.debug("Get local file: {}", file.getAbsolutePath());
        return new LocalVirtualFile(file);
    }

    /**
     * 打开文件输入流。
     *
     * @param path 磁盘文件路径名
     * @return 文件输入流
     */
    public static InputStream openInputStream(String path) {
        String base = QsParameter.getAttachmentDirectory();
        if (isRemote(base)) {
            String url = StringUtil.replace(FileUtil.joinPath(base.substring(2), path), "\\", "/");
            logger.debug("Open remote input stream: {}", url);
            String userName = QsParameter.getAttachmentServerUserName();
            String password = QsParameter.getAttachmentServerPassword();
            return SambaUtil.openInputStream(url, userName, password);
        }

        File file = new File(base, path);
        try {
            logger.debug("Open local input stream: {}", file.getAbsolutePath());
            // A missing local file yields null instead of an exception; the image, avatar and
            // download methods rely on this to choose a fallback or report removal.
            // FileNotFoundException can still occur when the file exists but cannot be opened, for
            // example when it is a directory.
            return file.exists() ? new FileInputStream(file) : null;
        } catch (FileNotFoundException e) {
            throw new SystemException(BasicExceptionCode.FILE_NOT_FOUND, e, file.getAbsolutePath());
        }
    }

    /**
     * 相对于根目录的路径名写文件内容。
     *
     * @param path 磁盘文件路径名
     * @return 文件输出流
     */
    public static OutputStream openOutputStream(String path) {
        String base = QsParameter.getAttachmentDirectory();
        if (isRemote(base)) {
            String url = StringUtil.replace(FileUtil.joinPath(base.substring(2), path), "\\", "/");
            logger.debug("Open remote output stream: {}", url);
            String userName = QsParameter.getAttachmentServerUserName();
            String password = QsParameter.getAttachmentServerPassword();
            return SambaUtil.openOutputStream(url, userName, password);
        }

        File file = new File(base, path);
        // Creates the parent folders first so that the first write into a new dated subdirectory
        // works; without this, FileOutputStream fails on the missing directory.
        file.getParentFile().mkdirs();
        try {
            logger.debug("Open local output stream: {}", file.getAbsolutePath());
            return new FileOutputStream(file);
        } catch (FileNotFoundException e) {
            throw new SystemException(BasicExceptionCode.FILE_NOT_FOUND, e, file.getAbsolutePath());
        }
    }

    /**
     * 文件写入磁盘。
     *
     * @param path 磁盘文件路径名
     * @param file 文件
     */
    public static void write(String path, File file) {
        // Copies a local file into attachment storage, and the finally block closes both streams
        // even when the copy fails.
        InputStream in = null;
        OutputStream out = null;
        try {
            in = new FileInputStream(file);
            out = openOutputStream(path);
            FileUtil.copyStream(in, out);
        } catch (IOException e) {
            throw new SystemException("Qs.File.Write", e);
        } finally {
            Closer.close(in, out);
        }
    }

    /**
     * 流数据写入磁盘。
     *
     * @param path 磁盘文件路径名
     * @param in   流
     */
    public static void write(String path, InputStream in) {
        // Takes ownership of the caller's stream: it is closed here after copying, so callers must
        // not reuse it.
        OutputStream out = null;
        try {
            out = openOutputStream(path);
            FileUtil.copyStream(in, out);
        } finally {
            Closer.close(in, out);
        }
    }

    /**
     * 字节数据写磁盘文件。
     *
     * @param path  磁盘文件路径名
     * @param bytes 字节数据
     */
    public static void write(String path, byte[] bytes) {
        InputStream in = null;
        OutputStream out = null;
        try {
            in = new ByteArrayInputStream(bytes);
            out = openOutputStream(path);
            FileUtil.copyStream(in, out);
        } finally {
            Closer.close(in, out);
        }
    }

    /**
     * 读文本文件。
     *
     * @param path 磁盘文件路径名
     * @return 文本内容
     */
    public static String readTextFile(String path) {
        InputStream in = null;
        try {
            in = openInputStream(path);
            return FileUtil.readTextFile(in);
        } finally {
            Closer.close(in);
        }
    }

    /**
     * 写文本文件。
     *
     * @param path 磁盘文件路径名
     * @param text 文本内容
     */
    public static void writeTextFile(String path, String text) {
        OutputStream out = openOutputStream(path);
        // The text is encoded as UTF-8 whatever the platform default is.
        FileUtil.writeTextFile(out, text, "UTF-8");
    }

    /**
     * 写对象二进制文件。
     *
     * @param path   磁盘文件路径名
     * @param object 对象
     */
    public static void writeObjectFile(String path, Object object) {
        OutputStream out = openOutputStream(path);
        FileUtil.writeObjectFile(out, object);
    }

    /**
     * 写FLASH文件。
     *
     * @param path  磁盘文件路径名
     * @param bytes flash数据
     */
    public static void writeFlashFile(String path, byte[] bytes) {
        OutputStream out = openOutputStream(path);
        FileUtil.writeBinaryFile(out, bytes);
    }

    /**
     * 写FLASH文件。
     *
     * @param path 磁盘文件路径名
     * @param file flash文件
     */
    public static void writeFlashFile(String path, File file) {
        InputStream in = null;
        OutputStream out = null;
        try {
            in = new FileInputStream(file);
            out = openOutputStream(path);
            FileUtil.writeBinaryFile(out, in);
        } catch (IOException e) {
            throw new SystemException(BasicExceptionCode.IO, e);
        } finally {
            Closer.close(in, out);
        }
    }

    /**
     * 获得图片文件结果。
     *
     * @param path 磁盘文件路径名
     * @return 图片文件结果
     */
    public static FileResult getImageResult(String path) {
        InputStream stream = openInputStream(path);
        FileResult result;
        if (stream == null) {
            // A missing image is replaced by the bundled Deleted-64.png resource, served under the
            // name Deleted.png.
            stream = DiskFileUtil.class.getResourceAsStream("Deleted-64.png");
            result = new FileResult("Deleted.png", stream);
        } else {
            result = new FileResult(FileUtil.extractFileName(path), stream);
        }
        // Marks the result as not a download, as for the other image and inline results.
        result.setDownload(false);
        return result;
    }

    /**
     * 根据UUID获得头像文件。
     *
     * @param pictureId UUID
     * @param size      尺寸
     * @return 头像文件
     */
    public static String getAvatarFile(UUID pictureId, int size) {
        // Shards avatars by the first four characters of the UUID string, so UUID 3f2a9c10-… at
        // size 128 maps to avatar/3/f/2/a/3f2a9c10-…$128.png.
        String s = pictureId.toString();
        return "avatar/" + s.substring(0, 1) + "/" + s.substring(1, 2) + "/"
                + s.substring(2, 3) + "/" + s.substring(3, 4) + "/"
                + s + "$" + size + ".png";
    }

    /**
     * 获得头像文件结果。
     *
     * @param pictureId UUID
     * @param size      尺寸
     * @return 头像文件结果
     */
    public static FileResult getAvatarResult(UUID pictureId, String size) {
        size = size.toLowerCase();
        int width;
        // A string of digits only is a pixel width; Integer.parseInt throws NumberFormatException
        // for values beyond the int range. Otherwise the first letter picks large (640), medium
        // (128) or anything else (80).
        if (size.matches("^\\d+$")) {
            width = Integer.parseInt(size);
        } else {
            if (size.startsWith("l")) {
                width = 640;
            } else if (size.startsWith("m")) {
                width = 128;
            } else {
                width = 80;
            }
        }
        return getAvatarResult(pictureId, width);
    }

    /**
     * 获得头像的BASE64编码。
     *
     * @param pictureId UUID
     * @param size 尺寸
     * @return BASE64编码
     */
    public static String getAvatarBase64(UUID pictureId, String size) {
        // Loads the whole avatar, or the default picture, into memory and returns it as a PNG data
        // URI.
        FileResult result = getAvatarResult(pictureId, size);
        InputStream in = null;
        ByteArrayOutputStream out = null;
        try {
            in = (InputStream) result.getContent();
            out = new ByteArrayOutputStream();
            IOUtils.copy(in, out);
            String content = Base64Util.encode(out.toByteArray());
            return "data:image/png;base64," + content;
        } catch (IOException e) {
            throw new SystemException(BasicExceptionCode.IO);
        } finally {
            Closer.close(in, out);
        }
    }

    /**
     * 获得头像文件结果。
     *
     * @param pictureId UUID
     * @param size      尺寸
     * @return 头像文件结果
     */
    public static FileResult getAvatarResult(UUID pictureId, int size) {
        // Snaps any width to one of the three stored sizes: 100 becomes 128, 0 or a negative value
        // becomes 80, and 200 becomes 640.
        if (size <= 80) {
            size = 80;
        } else if (size <= 128) {
            size = 128;
        } else {
            size = 640;
        }
        InputStream stream = null;
        // A null pictureId skips storage and goes straight to the default picture.
        if (pictureId != null) {
            stream = openInputStream(getAvatarFile(pictureId, size));
        }
        FileResult result;
        if (stream == null) {
            // Default pictures exist only up to 128, so a 640 request falls back to User-128.png.
            stream = DiskFileUtil.class.getResourceAsStream("User-" + Math.min(size, 128) + ".png");
            result = new FileResult("default.png", stream);
        } else {
            result = new FileResult("avatar.png", stream);
        }
        result.setDownload(false);
        return result;
    }

    /**
     * 获得用于在线打开的文件结果。
     *
     * @param path 磁盘文件路径名
     * @return 文件结果
     */
    public static FileResult getInlineResult(String path) {
        // The same lookup as a download, including the exception for a removed file, but flagged
        // as not a download.
        FileResult result = DiskFileUtil.getDownloadResult(path, FileUtil.extractFileName(path));
        result.setDownload(false);
        return result;
    }

    /**
     * 获得下载结果。
     *
     * @param path 磁盘文件路径名
     * @return 下载结果
     */
    public static FileResult getDownloadResult(String path) {
        return getDownloadResult(path, FileUtil.extractFileName(path));
    }

    /**
     * 获得下载结果。
     *
     * @param path     磁盘文件路径名
     * @param fileName 下载时的文件名
     * @return 下载结果
     */
    public static FileResult getDownloadResult(String path, String fileName) {
        InputStream stream = openInputStream(path);
        // Unlike the image and avatar methods, a missing file here is reported to the caller as a
        // business error instead of being replaced.
        if (stream == null) {
            throw new BusinessException("Qs.Attachment.FileRemoved");
        }
        return new FileResult(fileName, stream);
    }

    /**
     * 获得下载结果。
     *
     * @param zipFileName 下载时的文件名
     * @param diskFiles   附件列表
     * @return 下载结果
     */
    public static FileResult getDownloadResult(String zipFileName, Iterable<DiskFileModel> diskFiles) {
        List<ZipUtil.Readable> contents = new ArrayList<ZipUtil.Readable>();
        List<String> entryNames = new ArrayList<String>();
        // Files that no longer exist are skipped, so the archive may hold fewer entries than
        // requested, or none. Each name is added at the same index as its stream supplier so the
        // two arrays stay paired.
        for (DiskFileModel diskFile : diskFiles) {
            if (exists(diskFile.getPathName())) {
                contents.add(new InputStreamGetter(diskFile));
                entryNames.add(diskFile.getDisplayName());
            }
        }
        ZipUtil.Readable[] contentArray = ArrayUtil.toArray(ZipUtil.Readable.class, contents);
        String[] entryNameArray = ArrayUtil.toArray(String.class, entryNames);
        // The archive is written directly in the temp directory, not in a dated subfolder, under a
        // random UUID name so concurrent requests do not collide.
        String tempFileName = QsParameter.getTempDirectory() + File.separator + UUID.randomUUID() + ".zip";
        ZipUtil.zip(contentArray, entryNameArray, tempFileName);
        FileResult result = new FileResult(zipFileName, new File(tempFileName));
        // The temp zip exists only for this response, so the result is flagged deleteAfterFinish.
        result.setDeleteAfterFinish(true);
        return result;
    }

    /**
     * 获得磁盘文件在本地的文件。
     *
     * @param path 磁盘文件路径名
     * @return 在本地的文件
     */
    public static File getLocalFile(String path) {
        // Gives callers a real local File: a remote file is copied into a random temp file that
        // keeps the original extension, and a null remote stream yields null.
        String base = QsParameter.getAttachmentDirectory();
        if (isRemote(base)) {
            String url = StringUtil.replace(FileUtil.joinPath(base.substring(2), path), "\\", "/");
            String userName = QsParameter.getAttachmentServerUserName();
            String password = QsParameter.getAttachmentServerPassword();
            InputStream in = SambaUtil.openInputStream(url, userName, password);
            if (in == null) {
                return null;
            }
            String extension = FileUtil.extractFileExtension(path);
            File tempFile = TempFileUtil.randomTempFile(extension);
            FileUtil.writeBinaryFile(tempFile, in);
            return tempFile;
        }

        // The local case returns the File even when it does not exist, unlike the remote case.
        return new File(base, path);
    }

    /**
     * A base is remote only when it has the two-backslash prefix of a UNC share path.
     */
    private static boolean isRemote(String path) {
        return path != null && path.startsWith("\\\\");
    }

    /**
     * Lets ZipUtil obtain each entry's content through getInputStream instead of receiving streams
     * opened in advance; each call opens a new stream for the stored path.
     */
    private static class InputStreamGetter implements ZipUtil.Readable {

        private DiskFileModel diskFile;

        public InputStreamGetter(DiskFileModel diskFile) {
            super();
            this.diskFile = diskFile;
        }

        @Override
        public InputStream getInputStream() {
            return DiskFileUtil.openInputStream(diskFile.getPathName());
        }

    }
}
