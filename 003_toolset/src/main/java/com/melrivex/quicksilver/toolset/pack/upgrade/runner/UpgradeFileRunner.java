/*
 * Customises the common file copy for an upgrade into an existing installation. doCopyFilesStart
 * builds the state the other hooks read: ignored target paths, library directories, per-folder
 * delete patterns and per-file text replacements. prepareCopyFolder clears matched files from a
 * destination folder, isFileOverwritable protects the ignored paths, and doCopyFileEnd rewrites
 * text in copied files. deleteFiles, textReplacements and libDirectories stay null until
 * doCopyFilesStart has run, so the other hooks need it first.
 */
package com.melrivex.quicksilver.toolset.pack.upgrade.runner;

import com.melrivex.common.basic.util.FileUtil;
import com.melrivex.common.basic.util.StringUtil;
import com.melrivex.common.basic.util.ZipUtil;
import com.melrivex.quicksilver.toolset.common.util.I18nUtil;
import com.melrivex.quicksilver.toolset.common.util.LogUtil;
import com.melrivex.quicksilver.toolset.pack.common.runner.PackFileRunner;
import com.melrivex.quicksilver.toolset.pack.common.util.PackUtil;
import com.melrivex.quicksilver.toolset.pack.upgrade.model.UpgradeContext;

import java.io.File;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class UpgradeFileRunner extends PackFileRunner {

    private static final Logger logger = LoggerFactory.getLogger(UpgradeFileRunner.class);

    private UpgradeContext context;

    /**
     * Absolute paths of targets that must not be overwritten; a path also covers everything
     * beneath it.
     */
    private Set<String> ignorePaths = new HashSet<String>();

    private Map<String, List<Pattern>> deleteFiles;

    private Map<String, Map<String, String>> textReplacements;

    private Set<File> libDirectories;

    public UpgradeFileRunner(UpgradeContext context) {
        super(context);
        this.context = context;
    }

    @Override
    protected void doCopyFilesStart(String warDirectory) {
        // Each configured ignore path has parameter keys filled in by StringUtil.formatByKey and
        // is resolved against the install path; the two keystores in the server directory are
        // always added.
        for (String path : this.context.getServerProperty().getIgnorePaths()) {
            path = StringUtil.formatByKey(path, this.context.getParameters());
            File file = new File(this.context.getInstallPath(), path);
            this.ignorePaths.add(file.getAbsolutePath());
        }

        String serverDir = this.context.getServerProperty().getDirectory();
        this.ignorePaths.add(new File(serverDir, "tomcat.keystore").getAbsolutePath());
        this.ignorePaths.add(new File(serverDir, "wildfly.keystore").getAbsolutePath());
        for (String path : this.ignorePaths) {
            logger.debug("Ignore path: {}", path);
        }

        this.libDirectories = new HashSet<File>();
        this.libDirectories.add(new File(warDirectory, "WEB-INF/lib"));
        this.libDirectories.add(this.context.getInstallFile("tool", "lib"));
        this.libDirectories.add(this.context.getInstallFile("apache-tomcat", "lib"));
        for (File dir : this.libDirectories) {
            logger.debug("Library directory: {}", dir.getPath());
        }

        this.deleteFiles = this.context.getServerProperty().getDeleteFiles(this.context.getParameters());
        this.textReplacements = this.context.getServerProperty().getTextReplacements(this.context.getParameters());

        // With war deployment, an existing appName.war in the deploy directory is unzipped into
        // warDirectory, so warDirectory starts from the old archive's content.
        if (this.context.getServerProperty().isDeployAsWar()) {
            String war = FileUtil.joinPath(this.context.getDeployDirectory(), this.context.getAppName() + ".war");
            if (FileUtil.fileExists(war)) {
                this.context.showMessage(I18nUtil.getText("Ets.I18n.WepApp.UnzipOldWar"));
                ZipUtil.unzip(war, warDirectory);
            }
        }

        if (this.context.isSupportExtract()) {
            String initSqlDir = this.context.getInstallPath("tool/sql/_init");
            FileUtil.deleteDirectorySilently(initSqlDir);
        }
    }

    @Override
    protected void prepareCopyFolder(File src, File dest) {
        // Delete patterns are keyed by the destination's absolute path and must match a whole file
        // name; a matching entry is removed whether it is a file or a folder.
        List<Pattern> deleteFilePatterns = this.deleteFiles.get(dest.getAbsolutePath());
        if (deleteFilePatterns != null) {
            for (File file : dest.listFiles()) {
                for (Pattern pattern : deleteFilePatterns) {
                    if (pattern.matcher(file.getName()).matches()) {
                        if (file.isFile()) {
                            FileUtil.deleteFile(file);
                        } else {
                            FileUtil.deleteDirectory(file.getAbsolutePath());
                        }
                    }
                }
            }
        }

        // File.equals compares path strings, so dest counts as a library directory only when its
        // path has the same form as the one built in doCopyFilesStart. Files here whose
        // PackUtil.getFileNameTrunk equals that of a file in src are deleted.
        if (this.libDirectories.contains(dest)) {
            logger.debug("Prepare for updating library directory: {}", dest.getPath());
            Set<String> set = new HashSet<String>();
            for (File file : src.listFiles()) {
                if (file.isFile()) {
                    set.add(PackUtil.getFileNameTrunk(file));
                }
            }
            for (File file : dest.listFiles()) {
                if (file.isFile() && set.contains(PackUtil.getFileNameTrunk(file))) {
                    FileUtil.deleteFile(file);
                }
            }
        }
    }

    @Override
    protected boolean isFileOverwritable(File target) {
        // Missing targets and directories can always be written; only existing files are checked.
        // The separator check keeps an ignored /x/conf from covering /x/config/a.xml while still
        // covering /x/conf/a.xml.
        if (!target.exists() || target.isDirectory()) {
            return true;
        }
        for (String ignorePath : this.ignorePaths) {
            String targetPath = target.getAbsolutePath();
            if (targetPath.equals(ignorePath) || targetPath.startsWith(ignorePath + File.separator)) {
                LogUtil.debug("ignore file: " + ignorePath);
                return false;
            }
        }
        return true;
    }

    @Override
    protected void doCopyFileEnd(File file) {
        // Keys are regular expressions and values are replaceAll replacement strings, so $ and \
        // in a value are special; e.g. key "port=\d+" with value "port=8443" turns "port=8080"
        // into "port=8443". The result is written back as UTF-8.
        Map<String, String> map = this.textReplacements.get(file.getAbsolutePath());
        if (map != null) {
            String text = FileUtil.readTextFile(file);
            for (Map.Entry<String, String> entry : map.entrySet()) {
                text = text.replaceAll(entry.getKey(), entry.getValue());
            }
            FileUtil.writeTextFile(file, text, "UTF-8");
        }
    }

}
