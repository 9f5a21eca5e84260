/*
 * Copies install-home files and builds the web application directory for a pack run, driven by
 * folder mappings and parameters kept in the shared PackContext. run chooses a fresh temp
 * directory under the package "temp" folder for WAR deploys, or the app folder under the deploy
 * directory otherwise. It then copies home mappings into the install path and web mappings into
 * that directory, appends a report web.xml fragment, and zips a .war when needed. Text-type files
 * get parameter substitution, and each failed file copy asks the user to abort, ignore or retry;
 * subclasses hook in through the empty protected methods.
 */
package com.melrivex.quicksilver.toolset.pack.common.runner;

import com.melrivex.common.basic.util.FileUtil;
import com.melrivex.common.basic.util.MapUtil;
import com.melrivex.common.basic.util.SetUtil;
import com.melrivex.common.basic.util.StringUtil;
import com.melrivex.common.basic.util.ZipUtil;
import com.melrivex.quicksilver.toolset.common.util.I18nUtil;
import com.melrivex.quicksilver.toolset.common.util.MessageUtil;
import com.melrivex.quicksilver.toolset.common.util.ParameterUtil;
import com.melrivex.quicksilver.toolset.pack.common.model.PackContext;
import com.melrivex.quicksilver.toolset.pack.common.util.PackUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import org.eclipse.swt.SWT;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class PackFileRunner implements PackRunner {

	private static final Logger logger = LoggerFactory.getLogger(PackFileRunner.class);

	/**
	 * Files with these extensions are read as text and have context parameters substituted by key;
	 * the match is exact against the extension returned by extractFileExtension, and all other
	 * files are copied byte for byte.
	 */
	private static final Set<String> textReplaceFileExtensions = SetUtil.toSet("xml", "sql", "txt", "html", "jsp", "bat",
			"sh", "url", "properties");

	private PackContext context;

	public PackFileRunner(PackContext context) {
		this.context = context;
	}

	@Override
	public int run() throws Exception {
		this.context.showMessage(I18nUtil.getText("Ets.I18n.File.StartCopy"));
		String warDirectory;
		if (this.context.getServerProperty().isDeployAsWar()) {
			warDirectory = this.context.getPackagePath("temp", UUID.randomUUID().toString());
		} else {
			warDirectory = FileUtil.joinPath(this.context.getDeployDirectory(), this.context.getAppName());
		}
		// For WAR deploys this path lies inside the temp folder that the finally block deletes, so
		// it no longer exists after run returns.
		this.context.setParameter("Ets.Upgrade.WarPath", warDirectory);
		try {
			new File(warDirectory).mkdirs();
			this.doCopyFilesStart(warDirectory);

			// Each pair is a source path and a destination relative to the install path; a file
			// source is copied directly, anything else goes to copyDirectory, which returns
			// quietly if the source is missing.
			for (String[] pair : this.context.getHomeFolderMapping()) {
				File src = new File(pair[0]);
				File dest = new File(this.context.getInstallPath(), pair[1]);
				logger.debug(src + " -> " + dest);
				if (src.isFile()) {
					this.copyFile(src, dest);
				} else {
					this.copyDirectory(src, dest);
				}
			}
			// solr.war is copied only when the BindSolr parameter is true, into the server's solr
			// deploy directory under the install path.
			if (MapUtil.getBoolean(this.context.getParameters(), "Ets.Install.BindSolr")) {
				File src = this.context.getPackageFile("application/solr.war");
				File dest = new File(this.context.getInstallPath(),
						this.context.getServerProperty().getSolrDeployDirectory() + "/solr.war");
				this.copyFile(src, dest);
			}

			this.context.showMessage(I18nUtil.getText("Ets.I18n.WepApp.Creating"));
			for (String[] pair : this.context.getWebFolderMapping()) {
				File src = new File(pair[0]);
				File dest = new File(warDirectory, pair[1]);
				logger.debug(src + " -> " + dest);
				this.copyDirectory(src, dest);
			}

			// The report solution parameter must be set, since it is lowercased here; the fragment
			// is appended to the web.xml already copied into the WAR directory, and only when both
			// the packaged web.xml and the report's append file exist.
			String report = this.context.getParameter("Ets.Install.ReportSolution").toLowerCase();
			String srcWebXml = this.context.getPackagePath("application", "webroot", "WEB-INF", "web.xml");
			String srcWebXmlAppend = this.context.getPackagePath("report", report, "web.xml.append");
			if (FileUtil.fileExists(srcWebXml) && FileUtil.fileExists(srcWebXmlAppend)) {
				String webXmlFile = FileUtil.joinPath(warDirectory, "WEB-INF", "web.xml");
				PackUtil.appendWebXml(webXmlFile, srcWebXmlAppend);
			}

			if (this.context.getServerProperty().isDeployAsWar()) {
				this.context.showMessage(I18nUtil.getText("Ets.I18n.WepApp.ZipWar"));
				String war = FileUtil.joinPath(this.context.getDeployDirectory(), this.context.getAppName() + ".war");
				// An existing war is overwritten by zipping to the temp folder first and then
				// copying; with no existing war the zip is written straight to the deploy
				// directory.
				if (new File(war).exists()) {
					String tempWar = this.context.getPackagePath("temp", this.context.getAppName() + ".war");
					ZipUtil.zipDirectory(warDirectory, false, tempWar);
					FileUtil.copyFile(tempWar, war);
				} else {
					ZipUtil.zipDirectory(warDirectory, false, war);
				}
			}
			this.context.showMessage(I18nUtil.getText("Ets.I18n.WepApp.Created"));
		} finally {
			// Runs on success or failure and removes the whole temp folder, including any WAR
			// staging directory.
			FileUtil.deleteFileSilently(this.context.getPackagePath("temp"));
		}

		// Parameters are saved only after the copy block finishes without throwing.
		String paramFile = this.context.getInstallPath("tool", "config", "parameter.xml");
		ParameterUtil.save(this.context.getParameters(), paramFile);

		return 0;
	}

	/**
	 * src must lie under the package path, because the progress message cuts its relative name
	 * after the package path plus one separator. Files at this level are copied before any
	 * subfolder is recursed into, each subfolder is created in dest first, and doCopyFileEnd is
	 * called for every file, whether or not isFileOverwritable allowed the copy.
	 */
	protected void copyDirectory(File src, File dest) throws Exception {
		if (!src.exists()) {
			return;
		}

		String relativePath = src.getAbsolutePath().substring(this.context.getPackagePath().length() + 1);
		this.context.showMessage(I18nUtil.format("Ets.I18n.File.Copying", relativePath + File.separator));
		this.prepareCopyFolder(src, dest);

		List<File> subDirs = new ArrayList<>();
		for (File item : src.listFiles()) {
			File target = new File(dest, item.getName());
			if (item.isFile()) {
				if (this.isFileOverwritable(target)) {
					this.copyFile(item, target);
				}
				this.doCopyFileEnd(target);
			} else {
				target.mkdirs();
				subDirs.add(item);
			}
		}
		for (File item : subDirs) {
			File subDest = new File(dest, item.getName());
			this.copyDirectory(item, subDest);
		}
	}

	/**
	 * A missing source returns without error. On failure the user sees a dialog naming dest, and
	 * the loop repeats until the copy succeeds, is ignored or is aborted; the executable bit is
	 * added to dest when the source has it.
	 */
	private void copyFile(File src, File dest) throws Exception {
		if (!src.exists()) {
			return;
		}

		while (true) {
			try {
				this.copyFileWithReplacement(src, dest);
				if (src.canExecute() && !dest.canExecute()) {
					dest.setExecutable(true);
				}
			} catch (Exception e) {
				logger.error("Failed to copy file", e);
				String[] lines = I18nUtil.getLines("Ets.I18n.File.CopyError");
				String msg = StringUtil.formatByIndex(lines[0], dest) + "\n" + lines[1] + "\n\n" + lines[2];
				// abort rethrows, ignore skips the file, any other answer retries
				int action = MessageUtil.syncAri(this.context.getWindow().getShell(), msg);
				if (action == SWT.ABORT) {
					throw e;
				} else if (action != SWT.IGNORE) {
					continue;
				}
			}
			break;
		}
	}

	/**
	 * If substitution changes nothing, the text is not written; the file falls through to a plain
	 * copy, so a properties file with no placeholders keeps its original bytes.
	 */
	private void copyFileWithReplacement(File src, File dest) throws Exception {
		String fileExtension = FileUtil.extractFileExtension(src.getName());
		if (textReplaceFileExtensions.contains(fileExtension)) {
			String origin = FileUtil.readTextFile(src);
			String replaced = StringUtil.formatByKey(origin, this.context.getParameters());
			if (!origin.equals(replaced)) {
				FileUtil.writeTextFile(dest, replaced);
				return;
			}
		}
		FileUtil.copyFile(src, dest);
	}

	/**
	 * Hook called once, after the target directory is created and before any mapping is copied.
	 */
	protected void doCopyFilesStart(String warDirectory) {

	}

	/**
	 * Default lets copyDirectory overwrite every file; it is not consulted for files copied
	 * directly from a mapping or for solr.war.
	 */
	protected boolean isFileOverwritable(File target) {
		return true;
	}

	/**
	 * Called only from copyDirectory, once per file listed.
	 */
	protected void doCopyFileEnd(File file) {

	}

	/**
	 * Called before the folder's entries are listed, so it can act on dest before any file lands
	 * there.
	 */
	protected void prepareCopyFolder(File src, File dest) throws Exception {

	}
}
