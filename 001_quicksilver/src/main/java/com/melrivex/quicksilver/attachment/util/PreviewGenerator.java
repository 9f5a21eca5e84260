/*
 * Decides whether a file can have a preview and produces one by delegating the conversion to
 * PdfConverter.
 */
package com.melrivex.quicksilver.attachment.util;

import com.melrivex.common.advanced.document.pdfconverter.PdfConverter;
import com.melrivex.common.basic.util.FileUtil;

import java.io.File;

/**
 * 生成预览文件的工具类。
 *
 */
public class PreviewGenerator {

    /**
     * 生成预览文件。
     *
     * @param src  源文件
     * @param dest 预览文件
     */
    public static void genetate(File src, File dest) {
        PdfConverter.convert(src, dest);
    }

    public static int getVersion() {
        return 2;
    }

    /**
     * 判断扩展名是否支持转换成预览文件。
     *
     * @param fileName 文件名
     * @return 是否支持
     */
    public static boolean isSupported(String fileName) {
        // The extension is lower-cased before the support check, so Report.DOCX and report.docx
        // give the same answer.
        String extension = FileUtil.extractFileExtension(fileName).toLowerCase();
        return PdfConverter.isSupported(extension);
    }

    /**
     * A file whose name ends in .pdf, in any letter case, matches here; for example, Report.PDF
     * returns true.
     */
    public static boolean isDirectSupported(String fileName) {
        return fileName.toLowerCase().endsWith(".pdf");
    }

}
