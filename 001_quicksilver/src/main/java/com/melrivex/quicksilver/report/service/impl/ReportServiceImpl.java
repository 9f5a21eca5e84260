/*
 * Manages report definitions and role access, and renders HTML reports. getReportTreeJson shows
 * the caller the report catalog tree with only the reports their roles reach, and the role
 * configuration methods read and write those links. processHtmlReport turns request parameters
 * into a record, runs each SQL data config through getHtmlReportData with those values bound, and
 * passes the results to getHtmlReportContent, which expands repeat blocks and placeholders in a
 * template file. getSqlText exports report data as SQL text, and the write paths clear the
 * qs_report cache.
 */
package com.melrivex.quicksilver.report.service.impl;

import com.melrivex.common.advanced.cache.CacheHome;
import com.melrivex.common.advanced.db.dataset.DataSet;
import com.melrivex.common.advanced.db.dataset.Record;
import com.melrivex.common.advanced.transaction.annotation.Transaction;
import com.melrivex.common.basic.exception.BusinessException;
import com.melrivex.common.basic.type.ParamSql;
import com.melrivex.common.basic.util.FileUtil;
import com.melrivex.common.basic.util.JsonUtil;
import com.melrivex.common.basic.util.ReflectUtil;
import com.melrivex.common.basic.util.StringUtil;
import com.melrivex.quicksilver.application.Configuration;
import com.melrivex.quicksilver.base.service.impl.EntityServiceImpl;
import com.melrivex.quicksilver.base.type.DaoContext;
import com.melrivex.quicksilver.base.type.ServiceContext;
import com.melrivex.quicksilver.chart.util.ChartReportUtil;
import com.melrivex.quicksilver.constant.QsParameter;
import com.melrivex.quicksilver.constant.QsPrivilege;
import com.melrivex.quicksilver.layout.ExportHome;
import com.melrivex.quicksilver.layout.service.ExportService;
import com.melrivex.quicksilver.misc.MiscHome;
import com.melrivex.quicksilver.privilege.Privilege;
import com.melrivex.quicksilver.privilege.PrivilegeTypeHome;
import com.melrivex.quicksilver.report.ReportCatalogHome;
import com.melrivex.quicksilver.report.ReportDataHome;
import com.melrivex.quicksilver.report.ReportHome;
import com.melrivex.quicksilver.report.ReportParameterHome;
import com.melrivex.quicksilver.report.model.ReportDataModel;
import com.melrivex.quicksilver.report.model.ReportModel;
import com.melrivex.quicksilver.report.model.ReportParameterModel;
import com.melrivex.quicksilver.report.model.ReportSolutionModel;
import com.melrivex.quicksilver.report.service.ReportCatalogService;
import com.melrivex.quicksilver.report.service.ReportService;
import com.melrivex.quicksilver.report.type.ReportInitializer;
import com.melrivex.quicksilver.report.util.ReportI18nUtil;
import com.melrivex.quicksilver.unit.util.PlaceHolderContext;
import com.melrivex.quicksilver.unit.util.PlaceHolderUtil;
import com.melrivex.quicksilver.user.RoleHome;
import com.melrivex.quicksilver.util.TreeUtil;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Report Service
 *
 */
public class ReportServiceImpl extends EntityServiceImpl<ReportModel> implements ReportService {

  private static final Logger logger = LoggerFactory.getLogger(ReportServiceImpl.class);

  public ReportServiceImpl() {
    super(ReportHome.UNIT_ID, ReportModel.class);
  }

  /**
   * If the configured report solution names an initializer class, that class is created by
   * reflection and cast to ReportInitializer, so it must implement that interface. A null solution
   * or an empty class name only logs the two messages.
   */
  @Override
  @Transaction(propagation = 4)
  public void initialize(ServiceContext sc) {
    logger.info("Initializing report solution...");
    ReportSolutionModel solution = QsParameter.getReportSolution();
    if (solution != null && !StringUtil.isEmpty(solution.getInitializerClass())) {
      String className = solution.getInitializerClass();
      ReportInitializer initializer = (ReportInitializer) ReflectUtil.newInstance(className);
      initializer.initialize();
    }
    logger.info("Finished initializing report solution.");
  }

  /**
   * Builds the catalog tree with reports as fruits linked through FReportCatalogId. The fruit
   * filter keeps only reports that TsRoleReport links to one of the caller's roles.
   */
  @Override
  public JSONArray getReportTreeJson(ServiceContext sc) {
    ReportCatalogService cs = ReportCatalogHome.getService();
    UUID fruitUnitId = ReportHome.UNIT_ID;
    String fieldName = "FReportCatalogId";
    String fruitWhere = " FId in (select FReportId from TsRoleReport where FRoleId in ("
        + StringUtil.join(sc.getRoleIds(), ",", null, "'") + "))";
    return cs.getTreeJsonWithFruits(sc, null, 0, null, fruitUnitId, fieldName, fruitWhere, false);
  }

  @Override
  public JSONArray getRoleReportConfigJson(ServiceContext sc, UUID roleId) {
    DaoContext dc = sc.getDaoContext();
    ReportCatalogService cs = ReportCatalogHome.getService();
    UUID fruitUnitId = ReportHome.UNIT_ID;
    String fieldName = "FReportCatalogId";
    // Unlike getReportTreeJson, no fruit filter is applied here, so every report appears. The map
    // indexes tree nodes by id, so the role's reports are flagged as checked inside the returned
    // json itself. Report ids that are absent from the tree are ignored.
    JSONArray json = cs.getTreeJsonWithFruits(sc, null, 0, null, fruitUnitId, fieldName, null, false);
    Map<UUID, JSONObject> map = TreeUtil.getItemMapFromTreeJson(json);
    for (UUID reportId : ReportHome.getDao().getRoleReportIds(dc, roleId)) {
      if (map.containsKey(reportId)) {
        JsonUtil.put(map.get(reportId), "checked", true);
      }
    }
    return json;
  }

  @Override
  public void setRoleReports(ServiceContext sc, UUID roleId, UUID[] reportIds) {
    // Changing role-report links needs the global MANAGE privilege on the role unit rather than a
    // report privilege.
    Privilege.checkGlobalPrivilege(sc, RoleHome.UNIT_ID, PrivilegeTypeHome.MANAGE);
    DaoContext dc = sc.getDaoContext();
    ReportHome.getDao().setRoleReports(dc, roleId, reportIds);
  }

  /**
   * Only qs_report is cleared here; the parameter service also clears this region when parameters
   * change.
   */
  @Override
  public UUID create(ServiceContext sc, ReportModel report) {
    UUID reportId = super.create(sc, report);
    CacheHome.getCache("qs_report").clear();
    return reportId;
  }

  @Override
  public void delete(ServiceContext sc, UUID reportId) {
    super.delete(sc, reportId);
    CacheHome.getCache("qs_report").clear();
  }

  @Override
  public void update(ServiceContext sc, UUID reportId, ReportModel report) {
    super.update(sc, reportId, report);
    CacheHome.getCache("qs_report").clear();
  }

  @Override
  public void saveIndex(ServiceContext sc, UUID[] reportIds, int[] indices, int[] levels, String[] serials) {
    // Requires the global report manage privilege before anything is written.
    Privilege.checkGlobalPrivilege(sc, QsPrivilege.REPORT_MANAGE);
    DaoContext dc = sc.getDaoContext();
    ReportHome.getDao().saveIndex(dc, reportIds, null);
  }

  @Override
  public void checkPrivilege(ServiceContext sc, UUID reportId, Record parameters) {
    // Holders of the global report manage privilege skip both checks. Other callers need a role
    // that is authorized for the report, or BusinessException Qs.Report.NotAuthorized is thrown.
    // After that, the submitted parameter values are checked against the report's parameter
    // definitions.
    if (!Privilege.hasGlobalPrivilege(sc, QsPrivilege.REPORT_MANAGE)) {
      DaoContext dc = sc.getDaoContext();
      if (!ReportHome.getDao().isAuthorized(dc, reportId, sc.getRoleIds())) {
        throw new BusinessException("Qs.Report.NotAuthorized");
      }
      List<ReportParameterModel> def = ReportParameterHome.getDao().getItems(dc, reportId);
      ChartReportUtil.checkParameterPrivilege(sc, def, parameters);
    }
  }

  @Override
  public String getSqlText(ServiceContext sc, boolean exportAll, UUID reportId) {
    Privilege.checkGlobalPrivilege(sc, QsPrivilege.SQL_EXPORT);
    ExportService exportService = ExportHome.getService();
    // Once the SQL_EXPORT privilege check passes, the context from notCheckAccess is used for all
    // later reads and for SQL generation.
    sc = sc.notCheckAccess();
    DaoContext dc = sc.getDaoContext();
    StringBuilder sb = new StringBuilder();
    // Blocks are written in a fixed order: catalogs (only when exporting everything), then
    // reports, report parameters and TsRoleReport links, the last three chosen by exportAll and
    // reportId. An empty data set adds nothing.
    if (exportAll) { // Export catalogs
      DataSet<?> ds = ReportCatalogHome.getDao().getItems(dc, null, null, null);
      if (ds.size() > 0) {
        sb.append(exportService.getSqlText(sc, ReportCatalogHome.UNIT_ID, ds)).append("\n");
      }
    }
    DataSet<?> ds = ReportHome.getDao().getItemsForSqlExport(dc, exportAll, reportId);
    if (ds.size() > 0) {
      sb.append(exportService.getSqlText(sc, ReportHome.UNIT_ID, ds)).append("\n");
    }
    ds = ReportParameterHome.getDao().getItemsForSqlExport(dc, exportAll, reportId);
    if (ds.size() > 0) {
      sb.append(exportService.getSqlText(sc, "TsReportParameter", ds)).append("\n");
    }
    ds = ReportHome.getDao().getRoleReportsForSqlExport(dc, exportAll, reportId);
    if (ds.size() > 0) {
      sb.append(exportService.getSqlText(sc, "TsRoleReport", ds)).append("\n");
    }
    if (sb.length() > 0) {
      sb.delete(sb.length() - 2, sb.length());
    }
    return sb.toString();
  }

  @Override
  public String processHtmlReport(ServiceContext sc, UUID reportId, JSONObject parameters) {
    DaoContext dc = sc.getDaoContext();
    Record paramRecord = ChartReportUtil.getParameterRecord(sc, ReportHome.UNIT_ID, reportId, parameters);
    ReportModel report = ReportHome.getDao().getItem(dc, reportId);
    PlaceHolderContext sqlContext = new PlaceHolderContext(sc);
    // Parameter values are copied one by one into the SQL context, so data SQL refers to them by
    // parameter code. The template instead gets the whole record as entity parameter, in a
    // separate context.
    for (Map.Entry<String, Object> entry : paramRecord.entrySet()) {
      sqlContext.setValue(entry.getKey(), entry.getValue());
    }
    List<ReportDataModel> dataConfigs = ReportDataHome.getDao().getReportItems(dc, reportId);
    Map<String, Object> data = getHtmlReportData(sc, sqlContext, dataConfigs);
    PlaceHolderContext reportContext = new PlaceHolderContext(sc);
    reportContext.setEntity("parameter", paramRecord);
    return getHtmlReportContent(sc, reportContext, data, report.getTemplateFile());
  }

  /**
   * Run sql to get data for html report.
   * 
   * @param sc Service context
   * @param phc PlaceHolderContext
   * @param configList Report data config list
   * @return Report data map
   */
  @Override
  public Map<String, Object> getHtmlReportData(ServiceContext sc, PlaceHolderContext phc,
      List<ReportDataModel> configList) {
    DaoContext dc = sc.getDaoContext();
    Map<String, Object> map = new HashMap<String, Object>();
    for (ReportDataModel data : configList) {
      // Only configs of type Sql produce data. Any other type is skipped and its code is missing
      // from the map, so a repeat block over it fails in getHtmlReportContent.
      if ("Sql".equals(data.getType())) {
        // Language replacement runs before placeholder replacement. Placeholders become an SQL
        // string plus a parameter array, which are passed to getDataSet.
        String sql = ReportI18nUtil.replaceSql(sc, data.getContent());
        ParamSql ps = PlaceHolderUtil.replaceForSql(sql, phc);
        DataSet<?> ds = MiscHome.getDao().getDataSet(dc, null, ps.getSql(), ps.getParameterArray());
        // A multiple config keeps the whole data set for repeat blocks, and a single config keeps
        // only the first record.
        map.put(data.getCode(), data.isMultiple() ? ds : ds.get(0));
      }
    }
    return map;
  }

  /**
   * Get HTML report content.
   * 
   * @param sc Service context
   * @param phc PlaceHolderContext
   * @param data Report data
   * @param templateFile Template file name
   * @return Report content
   */
  @Override
  public String getHtmlReportContent(ServiceContext sc, PlaceHolderContext phc,
      Map<String, Object> data, String templateFile) {
    File file = new File(Configuration.getHtmlReportDirectory(), templateFile);
    String content = FileUtil.readTextFile(file);
    // Single records are registered on the caller's phc itself, which changes that context and
    // makes them usable anywhere in the template. Data sets can be reached only inside repeat
    // blocks.
    for (Map.Entry<String, Object> entry : data.entrySet()) {
      if (entry.getValue() instanceof Record) {
        phc.setEntity(entry.getKey(), (Record) entry.getValue());
      }
    }
    StringBuilder sb = new StringBuilder();
    // Matches a start tag whose data set name may be in single or double quotes. For example,
    // dataset='rows' and dataset=rows both give rows. The name must be made of word characters.
    Pattern pattern = Pattern.compile("<qs:repeat\\s+dataset=['\"]?(\\w+)['\"]?>");
    Matcher matcher = pattern.matcher(content);
    int index = 0;
    String endTag = "</qs:repeat>";
    // index marks the first unprocessed character, and find(index) resets the matcher and searches
    // from there. For A<qs:repeat dataset=rows>X</qs:repeat>B with two rows, A is replaced using
    // phc, X is output twice with each row bound as rows, and B is handled after the loop.
    while (index < content.length() && matcher.find(index)) {
      if (index != matcher.start()) {
        // Replace substring before repeat tag.
        String substr = content.substring(index, matcher.start());
        sb.append(PlaceHolderUtil.replaceForHtml(substr, phc));
      }
      // Get repeat string
      String code = matcher.group(1);
      // The body ends at the first closing tag after the start tag. A missing closing tag, or a
      // name that is not in data, fails the whole render with RuntimeException.
      int endTagIndex = content.indexOf(endTag, matcher.end());
      if (endTagIndex == -1) {
        throw new RuntimeException("missing </qs:repeat>. dataset=" + code);
      }
      if (!data.containsKey(code)) {
        throw new RuntimeException("invalid repeat dataset: " + code);
      }
      // The line break right after the start tag is not part of the body.
      int bodyIndex = matcher.end();
      // At most one line-break character is skipped, and only when the body is not empty.
      if (bodyIndex < endTagIndex && (content.charAt(bodyIndex) == '\n' || content.charAt(bodyIndex) == '\r')) {
        bodyIndex++;
      }
      String repeatStr = content.substring(bodyIndex, endTagIndex);
      @SuppressWarnings("unchecked")
      Iterable<Record> ds = (Iterable<Record>) data.get(code);
      // Replace repeat
      for (Record record : ds) {
        // Each row is bound under the data set code on a clone of phc, and the body is replaced
        // once per row, so an empty data set outputs nothing for the block.
        PlaceHolderContext repeatContext = phc.clone();
        repeatContext.setEntity(code, record);
        sb.append(PlaceHolderUtil.replaceForHtml(repeatStr, repeatContext));
      }
      index = endTagIndex + endTag.length();

    }
    // Text after the last block is replaced using phc here, and so is the whole template when it
    // has no repeat tags.
    if (index < content.length()) {
      // Replace substring after the last repeat tag.
      String substr = content.substring(index);
      sb.append(PlaceHolderUtil.replaceForHtml(substr, phc));
    }
    return sb.toString();
  }

}
