package com.melrivex.quicksilver.integration.type;

import com.melrivex.quicksilver.integration.model.Token;

import org.json.JSONObject;

/**
 * Generator to generate security token for remote APIs.
 */
public interface TokenGenerator {
    /**
     * Generate security token.
     * @param sourceDataForSignature source data to generate signature
     * @return security token
     */
    Token generate(JSONObject sourceDataForSignature);
}
