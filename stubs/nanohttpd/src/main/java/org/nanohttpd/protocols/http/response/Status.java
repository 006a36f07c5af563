/*
 * Stand-in for the unreleased org.nanohttpd.protocols.http package (see NanoHTTPD): a response
 * status, held as org.nanohttpd:nanohttpd:2.3.1's own.
 */
package org.nanohttpd.protocols.http.response;

public final class Status {

    /**
     * The library's Status is an enum of all codes; here there are four constants, and lookup
     * builds a new object.
     */
    public static final Status OK = new Status(fi.iki.elonen.NanoHTTPD.Response.Status.OK);
    public static final Status NOT_FOUND = new Status(fi.iki.elonen.NanoHTTPD.Response.Status.NOT_FOUND);
    public static final Status UNAUTHORIZED = new Status(fi.iki.elonen.NanoHTTPD.Response.Status.UNAUTHORIZED);
    public static final Status INTERNAL_ERROR = new Status(fi.iki.elonen.NanoHTTPD.Response.Status.INTERNAL_ERROR);

    final fi.iki.elonen.NanoHTTPD.Response.Status status;

    private Status(fi.iki.elonen.NanoHTTPD.Response.Status status) {
        this.status = status;
    }

    /**
     * Null for a code that 2.3.1 does not know.
     */
    public static Status lookup(int code) {
        fi.iki.elonen.NanoHTTPD.Response.Status status = fi.iki.elonen.NanoHTTPD.Response.Status.lookup(code);
        return status == null ? null : new Status(status);
    }
}
