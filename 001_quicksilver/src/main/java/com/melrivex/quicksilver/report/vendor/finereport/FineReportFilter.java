/*
 * Servlet filter that checks privileges on FineReport template requests. When the query string
 * names a reportlet, it disables caching, refreshes the session's online-user access time, parses
 * the query parameters into JSON and checks privilege before the request continues. Bill templates
 * need read privilege on the entity given by entityId. Other templates go through the report
 * service with a parameter record built from the JSON. Any exception forwards to the error page
 * instead of continuing the chain, and requests without a reportlet pass straight through.
 */
package com.melrivex.quicksilver.report.vendor.finereport;

import com.melrivex.common.advanced.db.dataset.Record;
import com.melrivex.common.basic.util.JsonUtil;
import com.melrivex.common.basic.util.ReflectUtil;
import com.melrivex.common.basic.util.StringUtil;
import com.melrivex.quicksilver.base.type.ActionContext;
import com.melrivex.quicksilver.base.type.DaoContext;
import com.melrivex.quicksilver.base.type.ServiceContext;
import com.melrivex.quicksilver.chart.util.ChartReportUtil;
import com.melrivex.quicksilver.privilege.Privilege;
import com.melrivex.quicksilver.privilege.PrivilegeTypeHome;
import com.melrivex.quicksilver.report.BillHome;
import com.melrivex.quicksilver.report.ReportHome;
import com.melrivex.quicksilver.report.model.BillModel;
import com.melrivex.quicksilver.report.model.ReportModel;
import com.melrivex.quicksilver.user.OnlineUserHome;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Method;
import java.net.URLDecoder;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.JSONObject;

public class FineReportFilter implements Filter {

    /**
     * Matches reportlet only as a whole parameter name and takes its raw value up to the next '&';
     * the value is decoded and its leading '/' dropped before use, e.g.
     * "a=1&reportlet=/sales/x.cpt&b=2" gives "sales/x.cpt".
     */
    private static final Pattern REPORTLET_PATTERN = Pattern.compile("(?:^|&)reportlet=([^&]+)");

    /**
     * Loaded by reflection on the first decode. cjkDecode is volatile and assigned after
     * codeUtils, so a thread that sees it set also sees codeUtils. Concurrent first calls may each
     * load both, which only repeats the same assignment.
     */
    private static Class<?> codeUtils = null;

    private static volatile Method cjkDecode = null;

    public FineReportFilter() {
        super();
    }

    @Override
    public void init(FilterConfig fConfig) throws ServletException {
    }

    @Override
    public void destroy() {
    }

    @Override
    public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain) throws IOException,
            ServletException {
        HttpServletRequest req = (HttpServletRequest) request;
        HttpServletResponse res = (HttpServletResponse) response;
        // 检查权限
        String queryString = req.getQueryString();
        // A request with no query string gets no matcher and skips every check.
        Matcher matcher = queryString == null ? null : REPORTLET_PATTERN.matcher(queryString);
        if (matcher != null && matcher.find()) {
            try {
                res.setHeader("Pragma", "no-cache");
                res.setHeader("Cache-Control", "no-cache");
                res.setDateHeader("Expires", 0);
                OnlineUserHome.getService().refreshLastAccessTime(req.getSession());
                // Needs an ActionContext bound to this thread; without one, the exception sends
                // the request to the error page.
                ActionContext ac = ActionContext.getThreadInstance();
                ServiceContext sc = ac.getServiceContext();
                DaoContext dc = ac.getDaoContext();
                String templateFile = decodeURIComponent(matcher.group(1));
                if (templateFile.startsWith("/")) {
                    templateFile = templateFile.substring(1);
                }
                JSONObject json = new JSONObject();
                // 解析查询参数
                String[] items = StringUtil.split(queryString, "&");
                for (String item : items) {
                    String[] pair = StringUtil.split(item, "=");
                    if (pair.length == 2) {
                        JsonUtil.put(json, pair[0], decodeURIComponent(pair[1]));
                    }
                }
                // optBoolean gives false when isBill is absent, so only an explicit isBill=true
                // selects the bill check.
                if (json.optBoolean("isBill")) {
                    BillModel bill = BillHome.getDao().getItem(dc, templateFile);
                    UUID entityId = JsonUtil.getUuid(json, "entityId");
                    Privilege.checkEntityPrivilege(sc, bill.getUnitId(), PrivilegeTypeHome.READ, entityId);
                } else {
                    ReportModel report = ReportHome.getDao().getItem(dc, templateFile);
                    UUID reportId = report.getId();
                    Record params = ChartReportUtil.getParameterRecord(sc, ReportHome.UNIT_ID, reportId, json);
                    ReportHome.getService().checkPrivilege(sc, reportId, params);
                }
            } catch (Exception e) {
                request.setAttribute("exception", e);
                // The relative path resolves against the current request's path, and the return
                // below keeps the request from reaching the chain.
                request.getRequestDispatcher("quicksilver/page/system/Error.jsp").forward(request, response);
                // 拦截处理
                return;
            }
        }
        chain.doFilter(request, response);
    }

    /**
     * Decodes percent escapes as UTF-8, where URLDecoder also turns '+' into a space. The result
     * is then passed through FineReport's CodeUtils.cjkDecode.
     */
    private String decodeURIComponent(String text) throws UnsupportedEncodingException {
        if (cjkDecode == null) {
            codeUtils = ReflectUtil.getClass("com.fr.base.CodeUtils");
            cjkDecode = ReflectUtil.getMethod(codeUtils, "cjkDecode", String.class);
        }
        text = URLDecoder.decode(text, "UTF-8");
        return (String) ReflectUtil.invoke(cjkDecode, codeUtils, text);
    }

}
