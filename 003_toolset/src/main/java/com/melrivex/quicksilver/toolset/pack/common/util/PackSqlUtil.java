/*
 * Applies a module's versioned SQL upgrade scripts to its data sources and records progress in
 * tables on the default connection. getSqlFileTree reads the module's script folder into a
 * SqlMergeNode tree: one sorted script list per data-source folder, plus child nodes for the dated
 * folders under _merge. getVersionInfo loads the stored versions from TsModuleVersion and
 * TsModuleHistory. upgrade walks the tree and runs the scripts newer than the stored version in
 * merge-date order. Each executed script is logged to TsSqlUpgradeLog, and the resulting version
 * is written back by setModuleVersion. processBackwardCompatibility creates those three tables
 * when they are absent, and the queries here depend on them existing.
 */
package com.melrivex.quicksilver.toolset.pack.common.util;

import com.melrivex.common.advanced.db.StaticExecutor;
import com.melrivex.common.advanced.db.config.DataSourceItem;
import com.melrivex.common.advanced.db.dataset.Record;
import com.melrivex.common.basic.util.Closer;
import com.melrivex.common.basic.util.FileUtil;
import com.melrivex.common.basic.util.SqlUtil;
import com.melrivex.common.basic.util.StringUtil;
import com.melrivex.common.basic.util.UuidUtil;
import com.melrivex.jeedsql.dialect.DialectNames;
import com.melrivex.jeedsql.dialect.DialectUtil;
import com.melrivex.jeedsql.dialect.inspector.DatabaseInspector;
import com.melrivex.jeedsql.jdbc.Wrapper;
import com.melrivex.quicksilver.toolset.common.util.I18nUtil;
import com.melrivex.quicksilver.toolset.common.util.LogUtil;
import com.melrivex.quicksilver.toolset.pack.common.model.ModuleModel;
import com.melrivex.quicksilver.unit.model.UnitModel;

import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 *
 * 安装包的SQL处理工具类
 *
 */
public class PackSqlUtil {
    private static final Logger logger = LoggerFactory.getLogger(PackSqlUtil.class);
    /**
     * Script names end in -nnnnnnnn-nn with an optional -suffix before .sql. For
     * a-10000315-01-mysql.sql, group 1 is 10000315-01-mysql (the file id), group 2 is 10000315-01
     * (the version) and group 3 is -mysql (the dialect). Versions are fixed-width digits, so plain
     * string comparison orders them by the eight-digit part and then by the sequence.
     */
    private static final String upgradeSqlFilePattern = "^.+-((\\d{8}-\\d{2})(-\\w+)?)\\.sql$";
    /**
     * Matches merge folder names such as 10000315-01-core or 10000315-core. In both, group 1 is
     * the eight-digit merge date and group 2 is core; the optional two-digit part is dropped.
     */
    private static final String mergeModuleDirectoryPattern = "^(\\d{8})(?:-\\d{2})?-(.+)$";

    /**
     * 取得SQL目录中出现过的DS标识号
     *
     * @param ctx 上下文对象
     * @return DS标识号列表
     */
    public static Set<String> getRelatedDataSourceIds(SqlExecutionContext ctx) {
        // Subfolders of each module folder are named by data-source id, so the result is the union
        // of those names over all modules. An id used by several modules appears once.
        Set<String> set = new HashSet<>();
        // 遍历模块
        for (File moduleDir : ctx.getSqlDirectory().listFiles()) {
            if (moduleDir.isDirectory()) {
                // 遍历DS目录
                for (File dsDir : moduleDir.listFiles()) {
                    if (dsDir.isDirectory() && !dsDir.getName().startsWith("_")) { // 此判断用于排除merge
                        set.add(dsDir.getName());
                    }
                }
            }
        }
        return set;
    }

    /**
     * 升级指定的模块的数据库
     *
     * @param ctx 上下文对象
     * @param module 模块对象
     * @throws Exception
     */
    public static void upgrade(SqlExecutionContext ctx, ModuleModel module) throws Exception {
        String moduleName = module.getName();
        ctx.showMessage(I18nUtil.format("Ets.I18n.Sql.ModuleUpgradeStart", moduleName));
        logger.debug("upgrade module data: name={}", moduleName);

        //取得版本信息
        VersionInfo versionInfo = getVersionInfo(ctx);

        //取得文件目录树
        SqlMergeNode sqlTree = getSqlFileTree(ctx, moduleName);

        //执行数据执行
        upgrade(ctx, sqlTree, versionInfo);

        // 取得最大版本号
        String fileVersion = StringUtil.coalesce(getMaxSqlVersion(sqlTree.getSqlMap()), "");
        String dbVersion = StringUtil.coalesce(versionInfo.getCurrentVersion(moduleName), "");
        logger.debug("sql versions: module={}, fileVersion={}, dbVersion={}",
                moduleName, fileVersion, dbVersion);
        // Both values are version strings or empty, so the newer one wins. With files topping out
        // at 10000301-02 and a stored 10000315-01, the stored value is kept. An empty script set
        // also keeps the stored version, so the recorded version never goes backwards.
        String sqlVersion = fileVersion.compareTo(dbVersion) > 0 ? fileVersion : dbVersion;

        // 记录升级历史
        setModuleVersion(ctx, module, sqlVersion);
        ctx.showMessage(I18nUtil.format("Ets.I18n.Sql.ModuleUpgradeEnd", moduleName, sqlVersion));
    }

    /**
     * 升级树型模块目录的脚本
     *
     * <p>目录是带层次结构的。目录内的脚本肯能填补上次合并时晚于该目录所对应合并日期的版本。</p>
     *
     * @param ctx 上下文对象
     * @param node 目录树节点
     * @param versionInfo 版本信息
     * @throws Exception
     */
    private static void upgrade(SqlExecutionContext ctx, SqlMergeNode node, VersionInfo versionInfo)
            throws Exception {
        // Interleaves the node's own scripts with its merge children by date. Take a stored
        // version of 10000301-01 and children dated 10000310 and 10000320. The order is: range
        // (10000301-01, 10000310), child one, range (10000310, 10000320), child two, then
        // (10000320, no limit).
        String moduleName = node.getName();
        // 取得升级前的数据库的最后版本号
        String currentSqlVersion = StringUtil.coalesce(versionInfo.getCurrentVersion(moduleName), "");
        // 处理的当前版本号
        String index = "";
        // 按增量归档日期依次处理
        for (SqlMergeNode subNode : node.getChildren()) {
            String date = subNode.getMergeDate();
            // 如果比当前版本老，则跳过。如果比当前版本新，则处理
            if (index.compareTo(date) < 0) {
                executeSql(ctx, node, currentSqlVersion, index, date);
                index = date;
            }

            // 如果目标没有被合并过，则进行合并后递归处理子目录
            if (!versionInfo.isMerged(subNode)) {
                String subName = subNode.getName();
                ctx.showMessage(I18nUtil.format("Ets.I18n.Sql.ModuleMergeStart", subName, moduleName));
                // The recursion looks up the child's own stored version by its name, so a partly
                // upgraded child resumes above that version.
                upgrade(ctx, subNode, versionInfo);

                // 记录已合并的SQL版本
                Connection cn = ctx.getDefaultConnection();
                // Deleting before inserting keeps one history row per name and merge date, even
                // when the same merge is applied again.
                String sql = "delete from TsModuleHistory where FName=? and FMergeDate=?";
                StaticExecutor.execute(cn, sql, new Object[]{subName, subNode.getMergeDate()});
                sql = "insert into TsModuleHistory set FId=?, FName=?, FMergeDate=?";
                StaticExecutor.execute(cn, sql,
                        new Object[] { UuidUtil.randomUuid(), subName, subNode.getMergeDate() });

                // 删除待合并SQL版本，因为已经合并到数据库中了
                sql = "delete from TsModuleVersion where FName=?";
                StaticExecutor.execute(cn, sql, new Object[] { subName });

                ctx.showMessage(I18nUtil.format("Ets.I18n.Sql.ModuleMergeEnd", subName, moduleName));
            }
        }

        // 执行最后的SQL
        executeSql(ctx, node, currentSqlVersion, index, null);
    }

    /**
     * 执行指定版本范围内的SQL
     *
     * @param ctx 上下文对象
     * @param node 目录树节点
     * @param current 当前版本
     * @param start 版本范围起始（不包含）
     * @param end 版本范围结束（不包含；null表示不设上限）
     * @throws Exception
     */
    private static void executeSql(SqlExecutionContext ctx, SqlMergeNode node,
                                   String current, String start, String end) throws Exception {
        // 不低于当前版本号
        if (start.compareTo(current) < 0) {
            // Files at or below the stored version never rerun. For example, start 10000310 with a
            // stored 10000312-01 becomes 10000312-01.
            start = current;
        }
        // 如果范围无效则跳过
        if (end != null && start.compareTo(end) >= 0) {
            // An empty range runs nothing, such as when a merge date lies below the stored
            // version.
            return;
        }

        // 输出当前版本范围
        logger.debug("find sql files by range. module={}, range={}~{}",
                node.getName(), start, end);

        // 找出指定版本范围内的所有数据文件（每个数据源包含多个文件）
        Map<String, List<File>> map = new HashMap<>();
        for (Map.Entry<String, List<File>> entry : node.getSqlMap().entrySet()) {
            for (File file : entry.getValue()) {
                String version = getSqlFileVersion(file);
                // Both bounds are exclusive. A merge date has only eight digits, so a file on that
                // day, such as 10000310-01, compares above the end 10000310. It therefore runs in
                // the following range, after the child merged on that date.
                if (version.compareTo(start) > 0
                        && (end == null || version.compareTo(end) < 0)) {
                    String dataSourceId = entry.getKey();
                    if (!map.containsKey(dataSourceId)) {
                        map.put(dataSourceId, new ArrayList<File>());
                    }
                    map.get(dataSourceId).add(file);
                }
            }
        }

        //依次处理各个数据源
        for (Map.Entry<String, List<File>> entry : map.entrySet()) {
            String dataSourceId = entry.getKey();
            List<File> files = entry.getValue();
            String message = "upgrade datasource: id={}, module={}, range={}~{}, fileCount={}";
            logger.debug(message,
                    dataSourceId, node.getName(), start, end, files.size());

            //连接数据库
            Connection cn = borrowConnection(ctx, dataSourceId);
            // The finally closes a non-default connection even when a script aborts with an
            // exception.
            try {
                //执行数据执行
                executeSql(ctx, cn, files);
            } finally {
                //释放数据连接
                returnConnection(ctx, cn);
            }
        }
    }

    /**
     * 执行一组SQL文件
     *
     * @param ctx 上下文对象
     * @param cn 数据连接（已连接到指定的数据源）
     * @param sqlFiles SQL文件列表
     * @throws SQLException
     */
    public static void executeSql(SqlExecutionContext ctx,
                                  Connection cn, List<File> sqlFiles) throws SQLException {
        // Two statements serve the whole list. stmt on the given connection runs files without a
        // dialect suffix. rawStmt runs files with a suffix, on the connection
        // DialectUtil.getRawConnection returns. Both are closed in the finally.
        Statement stmt = null, rawStmt = null;
        try {
            stmt = cn.createStatement();
            rawStmt = DialectUtil.getRawConnection(cn).createStatement();
            // Looked up at most once per call, and only when some file carries a dialect suffix.
            String dbDialect = null;
            for (File file : sqlFiles) {
                String sqlFileName = file.getName();
                //取得SQL文件指定的数据库方言
                String fileDialect = getSqlFileDialect(file);
                if (fileDialect != null) {
                    //取得当前实际的数据库方言
                    if (dbDialect == null) {
                        dbDialect = DialectUtil.getDialectName(cn);
                    }

                    //判断当前数据库方言的是否与SQL文件指定的一致
                    if (!fileDialect.equals(dbDialect)) {
                        LogUtil.debug("skip sql file: {}", sqlFileName);
                        continue; //不一致则跳过该文件
                    }
                }

                //取得执行SQL的数据连接
                Statement thisStmt = fileDialect == null ? stmt : rawStmt;

                String sqlText = FileUtil.readTextFile(file);
                ctx.showMessage(I18nUtil.format("Ets.I18n.Sql.Executing", sqlFileName));
                LogUtil.debug("executing sql file: {}", sqlFileName);
                // A failing statement does not stop the file. Its error is counted and logged
                // unless ctx.isSqlIgnorable accepts it, and the next statement still runs.
                for (String sql : SqlUtil.splitStatements(sqlText)) {
                    try {
                        thisStmt.execute(sql);
                    } catch (Exception e) {
                        if (!ctx.isSqlIgnorable(sql)) {
                            //累计SQL执行错误数
                            ctx.incErrorCount();
                            // 记录错误日志
                            String line = sql.replaceAll("\\s+", " ");
                            String message = new StringBuilder().append("[").append(sqlFileName)
                                    .append("][").append(line).append("]: ")
                                    .append(e.getMessage()).toString();
                            LogUtil.error(message, e);
                        }
                    }
                }

                //记录SQL升级日志
                String sql = "insert into TsSqlUpgradeLog set FId=?, FName=?, FUpgradeTime=?, FContent=?";
                UUID id = UuidUtil.randomUuid();
                // 2000 matches the FContent varchar(2000) column created in
                // processBackwardCompatibility.
                int contentSize = 2000;
                String content = StringUtil.trunc(sqlText, contentSize);
                Date now = new Date();
                StaticExecutor.execute(ctx.getDefaultConnection(), sql, new Object[] {id, sqlFileName, now, content});

                //归档SQL文件
                if (sqlText.length() > contentSize) { //文件长度已超出日志中保存的范围，则要单独备存文件
                    DateFormat df = new SimpleDateFormat("yyyy");
                    String relativePath = FileUtil.joinPath(
                            "log", "sql", df.format(now), id + ".sql");
                    FileUtil.copyFile(file, new File(ctx.getExtensionDirectory(), relativePath));
                }
            }
        } finally {
            Closer.close(stmt);
            Closer.close(rawStmt);
        }
    }

    /**
     * 写入模块对应的SQL版本信息
     *
     * @param ctx 上下文对象
     * @param module 模块对象
     * @param sqlVersion SQL版本号
     */
    public static void setModuleVersion(SqlExecutionContext ctx, ModuleModel module, String sqlVersion) {
        // Deleting before inserting leaves one row per module name, which fits the unique FName
        // column. The two statements are separate calls on the default connection.
        Connection cn = ctx.getDefaultConnection();
        //删除旧版本
        String sql = "delete from TsModuleVersion where FName=?";
        StaticExecutor.execute(cn, sql, new Object[] { module.getName() });
        //写入新版本
        sql = " insert into TsModuleVersion set FId=?, FName=?, FMajorVersion=?, FBuildVersion=?, FSqlVersion=?";
        StaticExecutor.execute(cn, sql,
                new Object[] { UuidUtil.randomUuid(), module.getName(),
                        module.getVersion(), module.getBuildTime(), sqlVersion });
    }

    /**
     * 取得模块对应的SQL目录树
     *
     * @param ctx 上下文对象
     * @param moduleName 模块名称
     * @return 根节点
     */
    public static SqlMergeNode getSqlFileTree(SqlExecutionContext ctx, String moduleName) {
        // The root carries the module name and no merge date. A missing folder raises an error
        // instead of yielding an empty tree, so every module passed to upgrade needs a folder
        // under the SQL directory.
        File dir = new File(ctx.getSqlDirectory(), moduleName);
        if (dir.isDirectory()) {
            SqlMergeNode root = new SqlMergeNode();
            root.setName(moduleName);
            fillSqlNode(root, dir);
            return root;
        } else {
            throw new RuntimeException("Module's SQL folder not exists. path: " + dir.getAbsolutePath());
        }
    }

    /**
     * 取得指定目录内的SQL文件列表（包含子目录内的）
     *
     * @param directory 指定目录
     * @return 文件列表
     */
    private static List<File> getSqlFiles(File directory) {
        // Recurses through all subfolders, including ones starting with _. Only names fitting
        // upgradeSqlFilePattern are kept; any other file is left out without notice.
        List<File> list = new ArrayList<>();
        for (File item : directory.listFiles()) {
            if (item.isDirectory()) {
                list.addAll(getSqlFiles(item));
            } else {
                if (item.getName().matches(upgradeSqlFilePattern)) {
                    list.add(item);
                }
            }
        }
        return list;
    }

    /**
     * 将指定目录内的SQL文件列表等信息填充到指定的节点对象内
     *
     * @param node 指定的节点对象
     * @param directory - 指定目录
     */
    private static void fillSqlNode(SqlMergeNode node, File directory) {
        // 取得直接创建的SQL升级脚本
        for (File item : directory.listFiles()) {
            // Only direct subfolders not starting with _ count as data-source folders. Each one
            // yields a sorted script list keyed by its folder name.
            if (item.isDirectory() && !item.getName().startsWith("_")) {
                // 排除要归并的目录
                List<File> sqlFiles = getSqlFiles(item);
                Map<String,String> fileMap = new HashMap<>();
                // 校验是否存在序号重复的脚本
                for (File file : sqlFiles) {
                    String fileName = file.getName();
                    // The id includes the dialect suffix. So a-10000315-01.sql and
                    // b-10000315-01.sql clash and abort the scan, while a-10000315-01-mysql.sql
                    // and b-10000315-01-oracle.sql may share a version. The check runs within one
                    // data-source folder only.
                    String fileId = getSqlFileId(file);
                    if (fileMap.containsKey(fileId)) {
                        logger.error("SQL file {} and {} have duplicated order.",
                                fileMap.get(fileId), fileName);
                        throw new RuntimeException(I18nUtil.getText("Ets.I18n.Upgrade.SqlOrderDuplicated"));
                    } else {
                        fileMap.put(fileId, fileName);
                    }
                }
                // Files are sorted by version only. Collections.sort is stable, so files sharing a
                // version keep the order listFiles returned.
                Collections.sort(sqlFiles, new Comparator<File>() {
                    @Override
                    public int compare(File a, File b) {
                        return getSqlFileVersion(a).compareTo(getSqlFileVersion(b));
                    }
                });

                node.addSqlFiles(item.getName(), sqlFiles);
            }
        }

        // 检测要归并的历史版本的升级脚本
        File mergeDir = new File(directory, "_merge");
        if (mergeDir.isDirectory()) {
            logger.debug("sql merge directory found. path={}", mergeDir.getAbsolutePath());
            //提取归并子目录中的SQL升级脚本
            List<SqlMergeNode> children = new ArrayList<>();
            for (File item : mergeDir.listFiles()) {
                Matcher matcher = Pattern.compile(mergeModuleDirectoryPattern).matcher(item.getName());
                if (item.isDirectory() && matcher.matches()) {
                    logger.debug("sql merge node found. path={}", item.getAbsolutePath());
                    SqlMergeNode child = new SqlMergeNode();
                    child.setName(matcher.group(2));
                    child.setMergeDate(matcher.group(1));
                    // Each child is filled by this same method, so a merge folder can hold its own
                    // data-source folders and its own _merge. This gives a tree of any depth.
                    fillSqlNode(child, item);
                    children.add(child);
                }
            }
            // Sorting by date and then name gives upgrade its date order; children with the same
            // date are ordered by name.
            Collections.sort(children, new Comparator<SqlMergeNode>() {
                @Override
                public int compare(SqlMergeNode a, SqlMergeNode b) {
                    String s1 = a.getMergeDate() + "-" + a.getName();
                    String s2 = b.getMergeDate() + "-" + b.getName();
                    return s1.compareTo(s2);
                }
            });
            node.setChildren(children);
        }
    }

    /**
     * 取得指定目录树节点包含的所有SQL文件中的最大版本号
     *
     * @param map 指定文件列表（按DS分维护）
     * @return 最大版本号（如果文件列表为空则返回""）
     */
    public static String getMaxSqlVersion(Map<String, List<File>> map) {
        // Starts from an empty string, and any matched version compares above it. So only versions
        // found in file names can be returned, and unmatched names contribute nothing.
        String maxVersion = "";
        for (List<File> list : map.values()) {
            for (File file : list) {
                String version = getSqlFileVersion(file);
                if (version.compareTo(maxVersion) > 0) {
                    maxVersion = version;
                }
            }
        }
        return maxVersion;
    }

    /**
     * 创建数据连接
     *
     * @param ctx 上下文对象
     * @param dataSourceId 数据源标识号
     * @return 连接对象
     * @throws Exception
     */
    public static Connection createConnection(SqlExecutionContext ctx, String dataSourceId) throws Exception {
        DataSourceItem ds = ctx.getDataSource(dataSourceId);
        // The driver class named in the data-source config is loaded before DriverManager is asked
        // for a connection. The result is wrapped with that source's translate-SQL flag.
        Class.forName(ds.getDriver());
        Connection cn = DriverManager.getConnection(ds.getUrl(), ds.getUser(), ds.getPassword());
        return Wrapper.wrapConnection(cn, ds.isTranslateSql());
    }

    /**
     * 取一个连接
     *
     * @param ctx 上下文对象
     * @param dataSourceId 数据源标识号
     * @return 连接对象
     * @throws Exception
     */
    public static Connection borrowConnection(SqlExecutionContext ctx, String dataSourceId) throws Exception {
        Connection cn;
        // The literal id default maps to the context's shared connection. Every other id opens a
        // new connection, which the caller must hand to returnConnection.
        if ("default".equals(dataSourceId)) {
            cn = ctx.getDefaultConnection();
        } else {
            cn = createConnection(ctx, dataSourceId);
        }
        return cn;
    }

    /**
     * 归还连接
     *
     * @param ctx 上下文对象
     * @param cn 数据连接
     * @throws Exception
     */
    public static void returnConnection(SqlExecutionContext ctx, Connection cn)  throws Exception {
        // The identity check keeps the shared default connection open. Only connections opened for
        // other ids are closed.
        if (cn != ctx.getDefaultConnection()) {
            Closer.close(cn);
        }
    }

    /**
     * 处理向后兼容
     *
     * @param ctx 上下文对象
     */
    public static void processBackwardCompatibility(SqlExecutionContext ctx) {
        Connection cn = ctx.getDefaultConnection();
        DatabaseInspector inspector = DatabaseInspector.getInstance(cn);

        // 校验是否为QS数据库
        try {
            // Any failure here ends in the same RuntimeException, whether the row is absent or the
            // query itself throws, for example on a missing TsUnit table. This is because the
            // catch also receives the exception thrown inside the try.
            String sql = "select 1 from TsUnit where FCode = 'Qs.Unit'";
            if (!StaticExecutor.exists(cn, sql)) {
                throw new RuntimeException("The default datasource seems not like a QS database.");
            }
        } catch (Exception e) {
            // 如果TsUnit都检测不到，则可以确认连接的数据库还没有支持QS
            throw new RuntimeException("The default datasource seems not like a QS database.");
        }

        // 创建TsModuleVersion
        if (!inspector.tableExists("TsModuleVersion")) {
            String sql = "create table TsModuleVersion (FId uuid primary key,FName varchar(50) unique,"
                    + "FMajorVersion varchar(50),FBuildVersion varchar(50),FSqlVersion varchar(50))";
            StaticExecutor.execute(cn, sql);

            // The keys are tried in order, and the first non-empty value seeds a main row. A
            // lookup that throws moves on to the next key, and if no key yields a value the new
            // table stays empty.
            sql = "select FValue from TsSystemParameter where FKey = ?";
            Object[] keys = new Object[] {"QsSqlVersion", UUID.fromString("bac6459a-db58-49b1-b014-9aed20b3b3ef")};
            for (Object key : keys) {
                try {
                    String version = StaticExecutor.getString(cn, sql, key);
                    if (!StringUtil.isEmpty(version)) {
                        sql = "insert into TsModuleVersion set FId=?, FName=?, FSqlVersion=?";
                        StaticExecutor.execute(cn, sql, UuidUtil.randomUuid(), "main", version);
                        break;
                    }
                } catch (Exception e) {
                }
            }
        }

        // 创建TsSqlUpgradeLog
        if (!inspector.tableExists("TsSqlUpgradeLog")) {
            String sql = "create table TsSqlUpgradeLog (FId uuid primary key,FName varchar(50),FUpgradeTime timestamp,FContent varchar(2000))";
            StaticExecutor.execute(cn, sql);
        }

        // 创建TsModuleHistory
        if (!inspector.tableExists("TsModuleHistory")) {
            String sql = "create table TsModuleHistory (FId uuid primary key,FName varchar(50),FMergeDate varchar(20))";
            StaticExecutor.execute(cn, sql);
        }
    }

    /**
     * 取得模块的当前版本和历史版本信息
     *
     * @param ctx 上下文对象
     * @return 版本信息对象
     */
    public static VersionInfo getVersionInfo(SqlExecutionContext ctx) {
        // Both maps are keyed by module name. If a table holds several rows for one name, the row
        // read last replaces the earlier ones.
        Connection cn = ctx.getDefaultConnection();
        //取得待合并版本
        Map<String, String> currentVersionMap = new HashMap<>();
        String sql = "select FName, FSqlVersion from TsModuleVersion";
        for (Record r : StaticExecutor.getRecordList(cn, sql)) {
            currentVersionMap.put(r.getString("FName"), r.getString("FSqlVersion"));
        }

        //取得历史版本
        Map<String, String> historyVersionMap = new HashMap<>();
        sql = "select FName, FMergeDate from TsModuleHistory";
        for (Record r : StaticExecutor.getRecordList(cn, sql)) {
            historyVersionMap.put(r.getString("FName"), r.getString("FMergeDate"));
        }

        return new VersionInfo(currentVersionMap, historyVersionMap);
    }

    /**
     * 取得包含树型字段的单元的映射表
     *
     * <p>键：数据源标识号；值：单元对象列表</p>
     *
     * @param ctx 上下文对象
     * @return 映射表（注意：必须有默认数据源）
     * @throws Exception
     */
    public static Map<String, List<UnitModel>> getTreeUnitMap(SqlExecutionContext ctx) throws Exception {
        // Units are grouped by their FDataSource value in query order. Only FDataSource, FTable
        // and FMasterField are read from each row.
        Connection cn = ctx.getDefaultConnection();
        Map<String, List<UnitModel>> map = new HashMap<>();
        String sql = "select FDataSource, FTable, FMasterField from TsUnit where FIsTreeStructure = 1";
        for (UnitModel unit : StaticExecutor.getObjectList(cn, UnitModel.class, sql)) {
            String thisDsId = unit.getDataSource();
            if (!map.containsKey(thisDsId)) {
                map.put(thisDsId, new ArrayList<UnitModel>());
            }
            map.get(thisDsId).add(unit);
        }
        return map;
    }

    /**
     * 刷新指定数据源中树型单元中FSerial字段的值
     *
     * @param ctx 上下文对象
     * @param dataSourceId DS标识号
     * @param units 树型单元的元数据
     * @throws Exception
     */
    public static void refreshTrees(SqlExecutionContext ctx,
                                    String dataSourceId, List<UnitModel> units) throws Exception {
        // A null list does nothing. For each unit the call text java refreshSerial('table') is
        // built, or java refreshSerial('table', 'masterField') when the master field is non-empty,
        // and run on that data source's connection.
        if (units != null) {
            Connection cn = null;
            try {
                //连接数据库
                cn = borrowConnection(ctx, dataSourceId);

                //逐个树型单元执行刷新
                for (UnitModel unit : units) {
                    String sql = "java refreshSerial('" + unit.getTable() + "'";
                    if (!StringUtil.isEmpty(unit.getMasterField())) {
                        sql += ", '" + unit.getMasterField() + "'";
                    }
                    sql += ")";
                    StaticExecutor.execute(cn, sql);
                }
            } finally {
                //释放数据连接
                returnConnection(ctx, cn);
            }
        }
    }

    /**
     * 测试与数据库的连接
     *
     * @param ctx 上下文对象
     * @param dataSourceId 指定的数据源标识号
     */
    public static void testConnection(SqlExecutionContext ctx, String dataSourceId) throws Exception {
        // For the id default no new connection is opened, since the shared one is borrowed and
        // left open. Other ids are opened and closed at once, so a connect failure surfaces as the
        // thrown exception.
        DataSourceItem ds = ctx.getDataSource(dataSourceId);
        ctx.showMessage(I18nUtil.format("Ets.I18n.Sql.Connecting", ds.getUrl()));
        Connection cn = borrowConnection(ctx, dataSourceId);
        returnConnection(ctx, cn);
    }

    /**
     * Returns group 2, for example 10000315-01 from a-10000315-01-mysql.sql, or an empty string
     * for a name that does not match.
     */
    private static String getSqlFileVersion(File file) {
        Matcher matcher = Pattern.compile(upgradeSqlFilePattern).matcher(file.getName());
        return matcher.matches() ? matcher.group(2) : "";
    }

    /**
     * Returns group 1, the version plus any dialect suffix, for example 10000315-01-mysql. It
     * serves to detect duplicate scripts.
     */
    private static String getSqlFileId(File file) {
        Matcher matcher = Pattern.compile(upgradeSqlFilePattern).matcher(file.getName());
        return matcher.matches() ? matcher.group(1) : "";
    }

    /**
     * 获得SQL文件指定的数据库方言
     *
     * <p>取不到时返回null。文件名格式为：id-version-方言名.sql</p>
     *
     * @param file SQL文件
     * @return 方言名称（见 DialectNames定义）
     */
    private static String getSqlFileDialect(File file) {
        Matcher matcher = Pattern.compile(upgradeSqlFilePattern).matcher(file.getName());
        String suffix = matcher.matches() ? matcher.group(3) : null;
        // The leading dash is dropped before DialectNames.toFormalName, so -mysql is looked up as
        // mysql. executeSql compares the result with DialectUtil.getDialectName.
        return suffix == null ? null : DialectNames.toFormalName(suffix.substring(1));
    }
}
