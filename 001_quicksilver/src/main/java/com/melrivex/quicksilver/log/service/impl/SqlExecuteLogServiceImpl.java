/*
 * Records executed SQL: each call inserts one row with time, user, address, data source and the
 * statements truncated to the FContent column size. When the statements are longer than that
 * column, the full text is also written as UTF-8 to a .sql file named after the new row's id, in a
 * per-year folder under the configured SQL log directory.
 */
package com.melrivex.quicksilver.log.service.impl;

import com.melrivex.common.basic.util.FileUtil;
import com.melrivex.common.basic.util.StringUtil;
import com.melrivex.quicksilver.application.Configuration;
import com.melrivex.quicksilver.base.service.impl.EntityServiceImpl;
import com.melrivex.quicksilver.base.type.DaoContext;
import com.melrivex.quicksilver.base.type.ServiceContext;
import com.melrivex.quicksilver.log.SqlExecuteLogHome;
import com.melrivex.quicksilver.log.model.SqlExecuteLogModel;
import com.melrivex.quicksilver.log.service.SqlExecuteLogService;
import com.melrivex.quicksilver.unit.FieldHome;

import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.UUID;

/*
 * 执行SQL操作日志。
 */
public class SqlExecuteLogServiceImpl extends EntityServiceImpl<SqlExecuteLogModel> implements SqlExecuteLogService {

	public SqlExecuteLogServiceImpl() {
		super(SqlExecuteLogHome.UNIT_ID, SqlExecuteLogModel.class);
	}

	/**
	 * 记录日志。超出内容字段长度时，全部操作另存为SQL文件。
	 * @param sc 数据库和用户。
	 * @param ipAddress 请求的IP地址。
	 * @param dataSource 数据源。
	 * @param statements 进行的全部操作。
	 */
	@Override
	public void log(ServiceContext sc, String ipAddress, String dataSource, String statements) {
		DaoContext dc = sc.getDaoContext();
		// The column size decides both the truncation and whether an overflow file is written.
		int contentSize = FieldHome.getDao().getItem(dc, SqlExecuteLogHome.UNIT_ID, "FContent").getSize();
		Date now = new Date();
		SqlExecuteLogModel log = new SqlExecuteLogModel();
		log.setExecuteTime(now);
		log.setUserId(sc.getUserId());
		log.setIpAddress(ipAddress);
		log.setDataSource(dataSource);
		log.setContent(StringUtil.trunc(statements, contentSize));
		// Inserting first gives the id that names the overflow file, so the row and file can be
		// matched.
		UUID logId = SqlExecuteLogHome.getDao().insert(dc, log);
		if (statements.length() > contentSize) {
			// The four-digit year of the execution time becomes the subfolder, giving
			// base/<year>/<logId>.sql.
			DateFormat df = new SimpleDateFormat("yyyy");
			String base = Configuration.getLogSqlDirectory();
			String dir = FileUtil.joinPath(base, df.format(now));
			File file = new File(dir, logId + ".sql");
			FileUtil.writeTextFile(file, statements, "UTF-8");
		}
	}
}
