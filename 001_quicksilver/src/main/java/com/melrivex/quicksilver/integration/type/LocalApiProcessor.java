package com.melrivex.quicksilver.integration.type;

/**
 * Processor to process request of LocalAPI
 */
public interface LocalApiProcessor {
    /**
     * Process the request
     * @param context context information
     * @return result of request processing
     */
    LocalApiResult process(LocalApiContext context);
}
