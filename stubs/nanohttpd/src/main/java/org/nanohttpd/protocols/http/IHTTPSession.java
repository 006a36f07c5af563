/*
 * Stand-in for the unreleased org.nanohttpd.protocols.http package (see NanoHTTPD): one HTTP
 * request as the web driver core reads it.
 */
package org.nanohttpd.protocols.http;

import java.io.IOException;
import java.util.List;
import java.util.Map;

import org.nanohttpd.protocols.http.request.Method;

public interface IHTTPSession {

    String getUri();

    /**
     * Lower-case header names, with "remote-addr" holding the client's own IP address ("127.0.0.1",
     * "127.0.0.2", "0:0:0:0:0:0:0:1" ...).
     */
    Map<String, String> getHeaders();

    Method getMethod();

    Map<String, String> getParms();

    Map<String, List<String>> getParameters();

    /**
     * Fills files with the raw body under "postData", or with each uploaded file's temporary path
     * under its field name.
     */
    void parseBody(Map<String, String> files) throws IOException, NanoHTTPD.ResponseException;
}
