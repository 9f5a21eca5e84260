/*
 * Strips any client-side directory from an uploaded file's name, handling both Windows and Unix
 * separators.
 */
package com.melrivex.quicksilver.attachment.util;

import org.apache.commons.fileupload.FileItem;

/**
 * 文件项的工具类。
 */
public class FileItemUtil {

    /**
     * 获取来自客户端的实际文件名。
     *
     * @param fileItem 文件项
     * @return 实际文件名
     */
    public static String getName(FileItem fileItem) {
        // The greedy match runs up to the last backslash or slash, so C:\Abc\Def\Ghi.txt becomes
        // Ghi.txt.
        return fileItem.getName().replaceFirst(".*(\\\\|/)", "");
    }

    /**
     * Prints the regex result for one Windows path and one Unix path.
     */
    public static void main(String[] args) {
        System.out.println("C:\\Abc\\Def\\Ghi.txt".replaceFirst(".*(\\\\|/)", ""));
        System.out.println("/usr/local/abc.txt".replaceFirst(".*(\\\\|/)", ""));
    }
}
