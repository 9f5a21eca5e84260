/*
 * Issues, looks up and discards tokens held in a static in-memory store, and runs a background
 * timer that purges expired tokens. initialize has to run before create, access or discard, since
 * it builds the store those methods call. create checks the token's type against an enabled
 * TokenConfig record, which also supplies the default timeout. The recycle task reschedules itself
 * after each run, so sweeps repeat with a 30-second gap from the end of one to the start of the
 * next.
 */
package com.melrivex.quicksilver.integration.service.impl;

import com.melrivex.common.advanced.transaction.annotation.Transaction;
import com.melrivex.common.basic.exception.SystemException;
import com.melrivex.common.basic.util.StringUtil;
import com.melrivex.quicksilver.application.Application;
import com.melrivex.quicksilver.base.service.impl.BaseServiceImpl;
import com.melrivex.quicksilver.base.type.DaoContext;
import com.melrivex.quicksilver.base.type.ServiceContext;
import com.melrivex.quicksilver.integration.TokenConfigHome;
import com.melrivex.quicksilver.integration.dao.TokenStore;
import com.melrivex.quicksilver.integration.dao.impl.TokenStoreMemoryImpl;
import com.melrivex.quicksilver.integration.model.Token;
import com.melrivex.quicksilver.integration.model.TokenConfigModel;
import com.melrivex.quicksilver.integration.service.TokenService;

import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TokenServiceImpl extends BaseServiceImpl implements TokenService {

	private static final Logger logger = LoggerFactory.getLogger(TokenServiceImpl.class);

	/**
	 * Static, so all service instances share one store; null until initialize runs.
	 */
	private static TokenStore tokenStore;

	// 令牌回收间隔（毫秒）
	private static final int recycleInterval = 30000;

	/**
	 * Single Timer that runs each recycle pass; created in initialize.
	 */
	private static Timer timer = null;

	/**
	 * One-shot timer task that asks the store to drop timed-out tokens and logs the counts and
	 * time taken. It queues a fresh copy of itself in finally, so the cycle continues after an
	 * early return or an error.
	 */
	private static class TokenRecycleBin extends TimerTask {
		@Override
		public void run() {
			try {
				// Skips the sweep while the application is not ready; the finally block still
				// schedules the next run.
				if (!Application.isReady()) {
					logger.debug("Application is not ready.");
					return;
				}

				long start = System.currentTimeMillis();
				TokenStore.RecycleResult result = tokenStore.recycle();
				
				long timeCost = (System.currentTimeMillis() - start);
				Object[] args = { result.getTimeoutCount(), result.getAliveCount(), timeCost };
				logger.debug("{} tokens timeout, {} tokens alive, timecost={}ms.", args);
			} catch (Throwable e) {
				logger.error("Error occurs while recycling tokens.", e);
			} finally {
				// 处理完成后继续将任务加入到Timer中，实现周期性处理
				timer.schedule(new TokenRecycleBin(), recycleInterval);
			}
		}
	}

	@Override
	@Transaction(propagation = 4)
	public void initialize(ServiceContext sc) {
		// A second call would replace the store and start another timer, so it fails instead.
		if (tokenStore != null) {
			throw new RuntimeException("TokenStore cannot be initialized twice.");
		}

		tokenStore = new TokenStoreMemoryImpl();

		timer = new Timer();
		// The first sweep runs 30000 ms after initialization; later ones are chained by the task
		// itself.
		timer.schedule(new TokenRecycleBin(), recycleInterval);
	}

	@Override
	public Token create(ServiceContext sc, Token token) {
		DaoContext dc = sc.getDaoContext();

		String type = token.getType();
		if (StringUtil.isEmpty(type)) {
			throw new IllegalArgumentException("Token type cannot be empty");
		}
		TokenConfigModel config = TokenConfigHome.getDao().optItem(dc, type);
		if (config == null) {
			throw new SystemException("Qs.Entity.NotExistByCode", "Token", type);
		}else if (!config.isEnabled()){
			throw new SystemException("Qs.Token.ConfigDisabled", type);
		}
		// Zero means no timeout was given, so the config's value applies; a nonzero value such as
		// 60 is kept.
		if (token.getTimeoutSeconds() == 0) {
			token.setTimeoutSeconds(config.getTimeoutSeconds());
		}
		
		
		UUID tokenId = token.getId();
		// An id set by the caller is kept; otherwise a random UUID is assigned and written back to
		// the token.
		if (tokenId == null) {
			tokenId = UUID.randomUUID();
			token.setId(tokenId);
		}
		
		// Stored under its id; the same object is returned to the caller with its id and timeout
		// filled in.
		tokenStore.put(tokenId, token);	
		return token;
	}

	@Override
	public void discard(ServiceContext sc, UUID tokenId) {
		// Removes the token right away instead of waiting for the recycle sweep.
		tokenStore.remove(tokenId);
	}

	@Override
	public Token access(ServiceContext sc, UUID tokenId) {
		return tokenStore.access(tokenId);
	}
}
