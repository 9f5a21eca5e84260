/*
 * Creates random file and folder names under a per-day yyyy/MM/dd subfolder of a temp directory,
 * which defaults to the configured one. Every public method goes through getTempDirectoryForToday,
 * which creates that day's folder if needed.
 */
package com.melrivex.quicksilver.attachment.util;

import com.melrivex.common.basic.util.FileUtil;
import com.melrivex.quicksilver.constant.QsParameter;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.UUID;

/**
 * 临时文件工具类。
 *
 */
public class TempFileUtil {

    public static String getTempDirectoryForToday() {
        return getTempDirectoryForToday(QsParameter.getTempDirectory());
    }

    /**
     * 获得今天的临时文件存放目录。
     *
     * @param base 临时文件存放目录
     * @return 临时文件存放目录
     */
    private static String getTempDirectoryForToday(String base) {
        // Builds a three-level year/month/day path that is created on first use, so that day's
        // temp files share one folder.
        String relativePath = new SimpleDateFormat("yyyy/MM/dd").format(new Date());
        File file = new File(base, relativePath);
        if (!file.exists()) {
            file.mkdirs();
        }
        return file.getAbsolutePath();
    }

    /**
     * 随机生成临时文件。
     *
     * @param extension 扩展名
     * @return 临时文件
     */
    public static File randomTempFile(String extension) {
        // Only builds the File object; it does not create the file on disk.
        return new File(randomTempFileName(extension));
    }

    public static String randomTempFileName(String extension) {
        // The name is a random UUID plus a dot and the extension, for example <uuid>.png; an empty
        // extension leaves a trailing dot.
        return FileUtil.joinPath(getTempDirectoryForToday(), UUID.randomUUID() + "." + extension);
    }

    /**
     * 随机生成临时文件。
     *
     * @param extension 扩展名
     * @return 临时文件
     */
    public static String randomTempFileName(String base, String extension) {
        // Same as the one-argument version, but places the name under the given base directory.
        return FileUtil.joinPath(getTempDirectoryForToday(base), UUID.randomUUID() + "." + extension);
    }

    /**
     * 随机生成临时目录。
     *
     * @return 临时目录
     */
    public static String randomTempDirectoryName() {
        File directory = new File(getTempDirectoryForToday(), UUID.randomUUID().toString());
        // Unlike the file-name methods, this one creates the directory before returning its
        // absolute path.
        directory.mkdirs();
        return directory.getAbsolutePath();
    }

}
