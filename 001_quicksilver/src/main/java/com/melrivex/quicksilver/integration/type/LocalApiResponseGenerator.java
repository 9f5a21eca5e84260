package com.melrivex.quicksilver.integration.type;

import java.io.IOException;

import javax.servlet.ServletException;

/**
 * Generator to generate response to client
 */
public interface LocalApiResponseGenerator {
    /**
     * Generate response to client
     * @param context context of LocalAPI invocation
     * @param result result of invocation
     * @param timeCost time cost
     * @throws ServletException thrown when servlet exception occurs
     * @throws IOException thrown when IO exception occurs
     */
    void generate(LocalApiContext context, LocalApiResult result, long timeCost) throws ServletException, IOException;

    /**
     * Generate error response to client.
     * @param context context of LocalAPI invocation
     * @param e exception thrown during processing
     * @param timeCost time cost
     */
    void generate(LocalApiContext context, Throwable e, long timeCost);
}
