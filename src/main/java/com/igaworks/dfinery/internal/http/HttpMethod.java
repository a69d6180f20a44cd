package com.igaworks.dfinery.internal.http;

/**
 * Request methods; only POST and GET are defined.
 */
public enum HttpMethod {

    /**
     * Used to provide data to the server in the HTTP request body.
     */
    POST,

    /**
     * Used to get data from the server. HTTP parameters appended to the URL as a query string.
     */
    GET

}
