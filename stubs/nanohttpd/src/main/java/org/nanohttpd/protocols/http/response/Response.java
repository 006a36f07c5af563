/*
 * Stand-in for the unreleased org.nanohttpd.protocols.http package (see NanoHTTPD): a fixed
 * length response, built and sent by org.nanohttpd:nanohttpd:2.3.1.
 */
package org.nanohttpd.protocols.http.response;

public class Response {

    private final fi.iki.elonen.NanoHTTPD.Response response;

    private Response(fi.iki.elonen.NanoHTTPD.Response response) {
        this.response = response;
    }

    public static Response newFixedLengthResponse(Status status, String mimeType, String text) {
        return new Response(fi.iki.elonen.NanoHTTPD.newFixedLengthResponse(status.status, mimeType, text));
    }

    public static Response newFixedLengthResponse(String text) {
        return new Response(fi.iki.elonen.NanoHTTPD.newFixedLengthResponse(text));
    }

    public void addHeader(String name, String value) {
        response.addHeader(name, value);
    }

    /**
     * The 2.3.1 response that NanoHTTPD sends.
     */
    public fi.iki.elonen.NanoHTTPD.Response unwrap() {
        return response;
    }
}
