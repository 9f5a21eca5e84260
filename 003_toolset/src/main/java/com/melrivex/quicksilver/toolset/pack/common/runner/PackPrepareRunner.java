/*
 * Builds the home and web folder mappings that the file runner later copies, storing both in the
 * shared context, after clearing the form when running with a GUI. Home mappings are the package
 * home and the server-type home, each kept only if it exists and both targeting the install root,
 * followed by application and report extension folders and, when extraction is supported, tool
 * runtime files. Web mappings send the application webroot and then the report webroot to the same
 * root, so with the default overwrite rule, report files replace same-named application files.
 */
package com.melrivex.quicksilver.toolset.pack.common.runner;

import com.melrivex.common.basic.util.FileUtil;
import com.melrivex.quicksilver.toolset.pack.common.model.PackContext;

import java.util.ArrayList;
import java.util.List;

public abstract class PackPrepareRunner implements PackRunner {

	private PackContext context;

	public PackPrepareRunner(PackContext context) {
		this.context = context;
	}

	@Override
	public int run() throws Exception {
		if (this.context.isGui()) {
			this.context.getForm().clear();
		}

		List<String[]> homeFolderMapping = new ArrayList<>();
		// The server type is lowercased to form the folder name under package/server.
		String[][] srcPaths = { { this.context.getPackagePath("home"), "" },
				{ this.context.getPackagePath("server", this.context.getServerType().toLowerCase(), "home"), "" } };
		for (String[] pair : srcPaths) {
			if (FileUtil.dirExists(pair[0])) {
				homeFolderMapping.add(new String[] { pair[0], pair[1] });
			}
		}

		String report = this.context.getReportSolution().toLowerCase();
		String extensionDirectory = this.context.getServerProperty().getDirectory() + "/extension/"
				+ this.context.getAppName();
		// Extension sources are added without an existence check; the file runner skips missing
		// ones.
		homeFolderMapping.add(new String[] { this.context.getPackagePath("application/extension"),
				extensionDirectory });
		homeFolderMapping
				.add(new String[] { this.context.getPackagePath("report", report, "extension"), extensionDirectory });

		if (this.context.isSupportExtract()) {
			homeFolderMapping.add(new String[] { this.context.getPackagePath("bin/jre"), "jre" });
			homeFolderMapping.add(new String[] { this.context.getPackagePath("bin/lib"), "tool/lib" });
			homeFolderMapping.add(new String[] { this.context.getPackagePath("bin/config/i18n"), "tool/config/i18n" });
			// This source is a single file, so the file runner copies it with copyFile rather than
			// copyDirectory.
			homeFolderMapping.add(
					new String[] { this.context.getPackagePath("bin/config/settings.json"),
							"tool/config/settings.json" });
			homeFolderMapping.add(new String[] { this.context.getPackagePath("home/tool/sql"), "tool/sql/_init" });
		}
		this.context.setHomeFolderMapping(homeFolderMapping);

		List<String[]> webFolderMapping = new ArrayList<>();
		webFolderMapping.add(new String[] { this.context.getPackagePath("application/webroot"), "" });
		webFolderMapping.add(new String[] { this.context.getPackagePath("report", report, "webroot"), "" });
		this.context.setWebFolderMapping(webFolderMapping);

		return 0;
	}
}
