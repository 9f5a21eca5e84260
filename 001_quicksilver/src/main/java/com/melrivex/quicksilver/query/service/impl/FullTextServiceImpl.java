package com.melrivex.quicksilver.query.service.impl;

import com.melrivex.common.advanced.cache.Cache;
import com.melrivex.common.advanced.cache.CacheHome;
import com.melrivex.common.advanced.transaction.annotation.Transaction;
import com.melrivex.common.advanced.transaction.monitor.TransactionListenerHome;
import com.melrivex.common.basic.constant.BasicExceptionCode;
import com.melrivex.common.basic.exception.BusinessException;
import com.melrivex.common.basic.exception.SystemException;
import com.melrivex.common.basic.type.ParamSql;
import com.melrivex.common.basic.util.StringUtil;
import com.melrivex.quicksilver.base.service.impl.BaseServiceImpl;
import com.melrivex.quicksilver.base.type.DaoContext;
import com.melrivex.quicksilver.base.type.ServiceContext;
import com.melrivex.quicksilver.constant.QsParameter;
import com.melrivex.quicksilver.privilege.Privilege;
import com.melrivex.quicksilver.privilege.PrivilegeTypeHome;
import com.melrivex.quicksilver.query.service.FullTextService;
import com.melrivex.quicksilver.query.solr.SolrUtil;
import com.melrivex.quicksilver.query.solr.builder.EntityIndexBuilder;
import com.melrivex.quicksilver.unit.UnitHome;
import com.melrivex.quicksilver.unit.model.UnitModel;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.regex.Pattern;

import org.apache.solr.client.solrj.SolrQuery;
import org.apache.solr.client.solrj.SolrServer;
import org.apache.solr.client.solrj.SolrServerException;
import org.apache.solr.client.solrj.response.QueryResponse;
import org.apache.solr.common.SolrDocument;
import org.apache.solr.common.SolrException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FullTextServiceImpl extends BaseServiceImpl implements FullTextService {

    private static final Logger logger = LoggerFactory.getLogger(FullTextServiceImpl.class);

    @Override
    @Transaction(propagation = 1)
    public void buildEntityIndex(ServiceContext sc, UUID unitId) {
        buildEntityIndex(sc, unitId, (String) null);
    }

    @Override
    public void buildEntityIndex(ServiceContext sc, UUID unitId, UUID entityId) {
        DaoContext dc = sc.getDaoContext();
        UnitModel unit = UnitHome.getDao().getItem(dc, unitId);
        if (unit.isFullTextSearch()) {
            startAfterCommit(new SolrIndexBuildThread(sc, unitId, entityId));
        }
    }

    @Override
    @Transaction(propagation = 1)
    public void buildEntityIndex(ServiceContext sc, UUID unitId, String where) {
        Privilege.checkGlobalPrivilege(sc, UnitHome.UNIT_ID, PrivilegeTypeHome.MANAGE);
        Cache cache = CacheHome.getCache("system");
        synchronized (FullTextServiceImpl.class) {
            if ("true".equals(cache.get("batchIndexBuilding"))) {
                throw new BusinessException("Qs.FullText.BatchIndexBuilding");
            }
            cache.put("batchIndexBuilding", "true");
        }
        try {
            new EntityIndexBuilder(sc, unitId, where).build();
        } finally {
            cache.put("batchIndexBuilding", "false");
        }
    }

    @Override
    @Transaction(propagation = 4)
    public void deleteEntityIndex(ServiceContext sc, UUID unitId) {
        DaoContext dc = sc.getDaoContext();
        UnitModel unit = UnitHome.getDao().getItem(dc, unitId);
        try {
            SolrServer server = SolrUtil.getServer("entity");
            server.deleteByQuery("type:" + unit.getCode());
        } catch (Exception e) {
            logger.warn("[batch index] cannot batch delete entity index. unitId=" + unitId, e);
        }
    }

    @Override
    public void deleteEntityIndex(ServiceContext sc, UUID unitId, UUID entityId) {
        DaoContext dc = sc.getDaoContext();
        UnitModel unit = UnitHome.getDao().getItem(dc, unitId);
        if (unit.isFullTextSearch()) {
            startAfterCommit(new SolrIndexDeleteThread(unitId, entityId));
        }
    }

    // the thread starts once the current transaction has committed, so it sees the record as saved
    private void startAfterCommit(final Runnable task) {
        TransactionListenerHome.addCurrentTransactionCommitListener(new Runnable() {
            @Override
            public void run() {
                new Thread(task).start();
            }
        });
    }

    private boolean hasReservedWordOrSpecialCharacter(String s) {
        Pattern pattern = Pattern.compile("[\\+\\-\\&\\|\\!\\(\\)\\{\\}\\[\\]\\^\\\"\\~\\?]|\\b(NOT|AND|OR)\\b");
        return pattern.matcher(s).find();
    }

    @Override
    public ParamSql getSqlWhere(ServiceContext sc, UUID unitId, String keyword) {
        if (StringUtil.isEmpty(keyword)) {
            return new ParamSql();
        }
        try {
            DaoContext dc = sc.getDaoContext();
            UnitModel unit = UnitHome.getDao().getItem(dc, unitId);
            String operator = QsParameter.getSolrBlankOperator().toUpperCase();
            keyword = StringUtil.replace(keyword, ":", " ");
            keyword = keyword.trim();

            boolean hasReservedWordOrSpecialCharacter = hasReservedWordOrSpecialCharacter(keyword);
            if (!hasReservedWordOrSpecialCharacter) {
                keyword = keyword.replaceAll("\\s+AND\\s+", "\u0001");
                keyword = keyword.replaceAll("\\s+OR\\s+", "\u0002");
                keyword = keyword.replaceAll("\\s+", " " + operator + " ");
                keyword = StringUtil.replace(keyword, "\u0001", " AND ");
                keyword = StringUtil.replace(keyword, "\u0002", " OR ");
            }
            keyword = StringUtil.replace(keyword, "-", "\\-");

            long start = System.currentTimeMillis();
            SolrQuery query = new SolrQuery();
            query.setQuery(keyword);
            query.setFilterQueries("type:" + unit.getCode());
            query.setStart(0);
            query.setRows(QsParameter.getSolrMaxResultCount());
            query.setFields("id");
            query.addSortField("updateTime", SolrQuery.ORDER.desc);

            SolrServer server = SolrUtil.getServer("entity");
            QueryResponse response = server.query(query);
            logger.debug("solr query executed, time={}ms", System.currentTimeMillis() - start);

            List<Object> entityIds = new ArrayList<Object>();
            for (SolrDocument doc : response.getResults()) {
                entityIds.add(UUID.fromString((String) doc.getFieldValue("id")));
            }
            if (entityIds.isEmpty()) {
                return ParamSql.FALSE;
            }
            String sql = unit.getKeyField() + " in ("
                    + StringUtil.join("?", entityIds.size()) + ")";
            return new ParamSql(sql, entityIds);
        } catch (SolrException e) {
            String message = e.getMessage();
            if (message != null && message.contains("org.apache.solr.search.SyntaxError")) {
                throw new BusinessException("Qs.FullText.InvalidExpression", e);
            } else {
                throw new SystemException(BasicExceptionCode.UNEXPECTED, e);
            }
        } catch (SolrServerException e) {
            throw new SystemException(BasicExceptionCode.UNEXPECTED, e);
        }
    }

    private static class SolrIndexBuildThread implements Runnable {

        private ServiceContext sc;
        private UUID unitId;
        private UUID entityId;

        private SolrIndexBuildThread(ServiceContext sc, UUID unitId, UUID entityId) {
            this.sc = sc;
            this.unitId = unitId;
            this.entityId = entityId;
        }

        @Override
        public void run() {
            try {
                ServiceContext.setThreadInstance(sc);
                new EntityIndexBuilder(sc, unitId).build(entityId);
            } catch (Exception e) {
                String message = "failed to build solr index. unitId=" + unitId + ", entityId=" + entityId;
                logger.error(message, e);
            }
        }
    }

    private static class SolrIndexDeleteThread implements Runnable {

        private UUID unitId;
        private UUID entityId;

        private SolrIndexDeleteThread(UUID unitId, UUID entityId) {
            this.unitId = unitId;
            this.entityId = entityId;
        }

        @Override
        public void run() {
            try {
                SolrServer server = SolrUtil.getServer("entity");
                server.deleteById(entityId.toString());
                server.commit();
            } catch (Exception e) {
                String message = "failed to delete solr index. unitId=" + unitId + ", entityId=" + entityId;
                logger.error(message, e);
            }
        }
    }
}
