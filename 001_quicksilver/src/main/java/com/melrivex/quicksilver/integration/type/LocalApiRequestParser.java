package com.melrivex.quicksilver.integration.type;

import com.melrivex.quicksilver.integration.model.LocalApiModel;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Parser to parse the LocalAPI request
 */
public interface LocalApiRequestParser {
    /**
     * Parse the request entity
     * @param api the api
     * @param request the request
     * @param response the response
     * @return context of LocalAPI invocation
     */
    LocalApiContext parse(LocalApiModel api, HttpServletRequest request, HttpServletResponse response);
}
