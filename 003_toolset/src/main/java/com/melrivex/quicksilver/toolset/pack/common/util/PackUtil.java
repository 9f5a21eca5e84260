/*
 * Static helpers used while installing a package, sharing no state: they load configuration into
 * the PackContext, edit a deployment file, and build file names and result messages.
 */
package com.melrivex.quicksilver.toolset.pack.common.util;

import com.melrivex.common.advanced.db.config.DataSourceConfigManager;
import com.melrivex.common.basic.util.FileUtil;
import com.melrivex.quicksilver.toolset.common.util.ContextUtil;
import com.melrivex.quicksilver.toolset.common.util.I18nUtil;
import com.melrivex.quicksilver.toolset.pack.common.exception.QuitException;
import com.melrivex.quicksilver.toolset.pack.common.model.PackContext;

import java.io.File;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 *
 * 安装包的处理工具
 *
 */
public class PackUtil {
    /**
     * 载入数据源配置
     *
     * @param context 上下文对象
     * @throws Exception
     */
    public static void loadDsConfig(PackContext context) throws Exception {
        // Any Throwable, errors included, is rethrown as a QuitException with the
        // invalid-data-source text and the original cause. The file is always
        // config/datasource.xml under the extension directory, loaded with the arguments
        // ContextUtil.getArguments returns.
        try {
            String extFolder = context.getExtensionDirectory();
            String filePath = FileUtil.joinPath(extFolder, "config", "datasource.xml");
            Map<String,String> args = ContextUtil.getArguments(filePath);
            context.setDsConfig(DataSourceConfigManager.load(filePath, args));
        } catch (Throwable e) {
            throw new QuitException(I18nUtil.getText("Ets.I18n.Sql.InvalidDataSourceFile"), e);
        }
    }

    /**
     * 将指定的尾文件的内容追加到目标站web.xml的尾部
     *
     * @param target 目标文件路径
     * @param tail 尾文件路径
     */
    public static void appendWebXml(String target, String tail) {
        String text = FileUtil.readTextFile(target);
        String tailText = FileUtil.readTextFile(tail);
        // 尾文件内容按原样追加，不作为替换表达式解析
        text = text.replaceAll("</web-app>\\s*$" , Matcher.quoteReplacement(tailText + "\n\n</web-app>\n"));
        FileUtil.writeTextFile(target, text, "UTF-8");
    }

    /**
     * 取得去掉末尾版本号后缀的文件名（保留扩展名）
     *
     * @param file 文件对象
     * @return 文件名
     */
    public static String getFileNameTrunk(File file) {
        String name = file.getName();
        int index = name.lastIndexOf(".");
        String main = index == -1 ? name : name.substring(0, index);
        String extension = index == -1 ? "" : name.substring(index);
        // Case-insensitive, so the suffix is a dash or underscore followed only by non-letters up
        // to the end. For lib-core-1.2.3.jar the main part loses -1.2.3, giving lib-core.jar;
        // lib-core.jar itself stays unchanged.
        Pattern pattern = Pattern.compile("[_-][^a-z]+$", Pattern.CASE_INSENSITIVE);
        return pattern.matcher(main).replaceAll("") + extension;
    }

    /**
     * 取得SQL升级操作完成后的消息
     *
     * @param isExtract 是否释放升级
     * @param errorCount 错误数
     * @return 消息文本
     */
    public static String getResultMessage(boolean isExtract, int errorCount) {
        String message = null;
        // Picks one of four texts by run type and by whether any error occurred; with errors, the
        // count is formatted into the message.
        if (errorCount == 0) {
            if (isExtract) {
                // 数据安装/升级成功
                message = I18nUtil.getText("Ets.I18n.Extract.Finished");
            } else {
                // 数据安装/升级成功
                message = I18nUtil.getText("Ets.I18n.Upgrade.Finished");
            }
        } else {
            if (isExtract) {
                // SQL执行期间发生错误
                message = I18nUtil.format("Ets.I18n.Extract.FinishedWithSqlError", errorCount);
            } else {
                // SQL执行期间发生错误
                message = I18nUtil.format("Ets.I18n.Upgrade.FinishedWithSqlError", errorCount);
            }
        }
        return message;
    }
}
