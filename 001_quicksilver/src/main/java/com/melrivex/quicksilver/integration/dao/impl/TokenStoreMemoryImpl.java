/*
 * Keeps tokens in memory with a sliding timeout. Two static maps hold, by token id, the token
 * itself and the time it was last touched in milliseconds, so every instance of this class shares
 * one store. Each operation locks tokenMap, and that one lock also guards lastAccessMap, which
 * keeps the two maps in step. Put stamps a token with the current time, and access checks the time
 * and refreshes the stamp. Recycle sweeps out every token whose idle time is over its own timeout.
 */
package com.melrivex.quicksilver.integration.dao.impl;

import com.melrivex.quicksilver.integration.dao.TokenStore;
import com.melrivex.quicksilver.integration.model.Token;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class TokenStoreMemoryImpl implements TokenStore {

    private static final Map<UUID, Token> tokenMap = new HashMap<>();

    /**
     * Last touch time for each token id, set by put and refreshed by access; an entry lives only
     * as long as the matching tokenMap entry.
     */
    private static final Map<UUID, Long> lastAccessMap = new HashMap<>();

    @Override
    public Token get(UUID tokenId) {
        synchronized (tokenMap) {
            return tokenMap.get(tokenId);
        }
    }

    @Override
    public Token access(UUID tokenId) {
        synchronized (tokenMap) {
            Token token = tokenMap.get(tokenId);
            if (token == null) {
                return null;
            }
            long now = System.currentTimeMillis();
            long lastAccessTime = lastAccessMap.get(tokenId);
            // The comparison is strict, and 1000L keeps the product in long arithmetic. With a
            // 1800 second timeout, a token idle 1,800,001 ms is removed and null is returned,
            // while one idle exactly 1,800,000 ms is kept.
            if (now - lastAccessTime > token.getTimeoutSeconds() * 1000L) {
                // The lock is reentrant, so calling remove inside this synchronized block does not
                // deadlock.
                remove(tokenId);
                return null;
            }
            lastAccessMap.put(tokenId, now);
            return token;
        }
    }

    @Override
    public void put(UUID tokenId, Token token) {
        synchronized (tokenMap) {
            tokenMap.put(tokenId, token);
            lastAccessMap.put(tokenId, System.currentTimeMillis());
        }
    }

    @Override
    public void remove(UUID tokenId) {
        synchronized (tokenMap) {
            tokenMap.remove(tokenId);
            lastAccessMap.remove(tokenId);
        }
    }

    @Override
    public RecycleResult recycle() {
        long now = System.currentTimeMillis();
        List<Token> timeoutTokens = new ArrayList<>();
        // Expired tokens are first collected and only then removed. Removing them while iterating
        // values() would break the iteration.
        synchronized (tokenMap) {
            for (Token token : tokenMap.values()) {
                long lastAccessTime = lastAccessMap.get(token.getId());
                if (now - lastAccessTime > token.getTimeoutSeconds() * 1000L) {
                    timeoutTokens.add(token);
                }
            }
            for (Token token : timeoutTokens) {
                remove(token.getId());
            }
            // The alive count is read under the same lock after the removals, so it matches the
            // store at that moment.
            return new TokenStore.RecycleResult(timeoutTokens, tokenMap.size());
        }
    }
}
