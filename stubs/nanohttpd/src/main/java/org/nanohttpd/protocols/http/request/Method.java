/*
 * Stand-in for the unreleased org.nanohttpd.protocols.http package (see NanoHTTPD): the HTTP
 * methods, by the same names as org.nanohttpd:nanohttpd:2.3.1 gives them.
 */
package org.nanohttpd.protocols.http.request;

public enum Method {
    GET,
    PUT,
    POST,
    DELETE,
    HEAD,
    OPTIONS,
    TRACE,
    CONNECT,
    PATCH,
    PROPFIND,
    PROPPATCH,
    MKCOL,
    MOVE,
    COPY,
    LOCK,
    UNLOCK
}
