/*
 * Creates SolrJ clients for named cores under the configured server URL, and runs index
 * optimization on a core while logging any failure instead of throwing it.
 */
package com.melrivex.quicksilver.query.solr;

import com.melrivex.common.basic.exception.BusinessException;
import com.melrivex.common.basic.http.HttpQuery;
import com.melrivex.common.basic.util.StringUtil;
import com.melrivex.quicksilver.constant.QsParameter;
import com.melrivex.quicksilver.query.service.impl.FullTextServiceImpl;

import org.apache.solr.client.solrj.SolrServer;
import org.apache.solr.client.solrj.impl.HttpSolrServer;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SolrUtil {
	private static final Logger logger = LoggerFactory.getLogger(FullTextServiceImpl.class);

	public static SolrServer getServer(String core) {
		String url = QsParameter.getSolrServerUrl();
		if (StringUtil.isEmpty(url)) {
			throw new BusinessException("Qs.FullText.ServerUrlNotConfiged");
		}
		// Trailing slashes are stripped so the core joins with exactly one, e.g. a configured
		// value ending in "solr//" plus core "entity" gives "solr/entity".
		while (url.endsWith("/")) {
			url = url.substring(0, url.length() - 1);
		}
		HttpSolrServer server = new HttpSolrServer(url + "/" + core, HttpQuery.createHttpClient(0));
		server.setAllowCompression(true);
		server.setMaxRetries(1);
		return server;
	}

	/**
	 * A new client is built on each call; any exception, including a missing server URL, is only
	 * logged.
	 */
	public static void optimize(String core) {
		try {
			SolrServer server = getServer(core);
			server.optimize();
			server.optimize();
		} catch (Exception e) {
			logger.error("error occurs when optimizing solr.", e);
		}
	}
}
