/*
 * Keeps tokens keyed by token id, with calls to store, read, refresh and remove them, plus a
 * recycle sweep. Recycle hands back a RecycleResult that holds the tokens it removed as timed out
 * and the number still held.
 */
package com.melrivex.quicksilver.integration.dao;

import com.melrivex.quicksilver.integration.model.Token;

import java.util.List;
import java.util.UUID;

public interface TokenStore {

    Token get(UUID tokenId);

    Token access(UUID tokenId);

    void put(UUID tokenId, Token token);

    void remove(UUID tokenId);

    RecycleResult recycle();

    /**
     * Outcome of one recycle pass. The timeout count is the size of the list, so the list passed
     * to the constructor must not be null.
     */
    class RecycleResult {

        private List<Token> timeoutTokens;

        /**
         * The number of tokens left in the store once the timed-out ones were removed.
         */
        private int aliveCount;

        public RecycleResult(List<Token> timeoutTokens, int aliveCount) {
            this.timeoutTokens = timeoutTokens;
            this.aliveCount = aliveCount;
        }

        public List<Token> getTimeoutTokens() {
            return timeoutTokens;
        }

        public int getTimeoutCount() {
            return timeoutTokens.size();
        }

        public int getAliveCount() {
            return aliveCount;
        }
    }
}
