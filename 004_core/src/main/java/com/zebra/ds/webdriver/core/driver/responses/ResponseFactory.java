/*
 * Builds NanoHTTPD responses for the server's handlers and adds CORS headers to each one. Error
 * and unauthorized replies echo an origin that the caller passes in, while standard and plugin
 * replies echo the request's own origin header. The OPTIONS preflight reply allows any origin, and
 * the content-type variants build on the basic standard reply.
 */
package com.zebra.ds.webdriver.core.driver.responses;

import com.zebra.ds.webdriver.lib.plugin.ResponseI;

import org.nanohttpd.protocols.http.IHTTPSession;
import org.nanohttpd.protocols.http.response.Response;
import org.nanohttpd.protocols.http.response.Status;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ResponseFactory {
	private static final Logger log = LoggerFactory.getLogger(ResponseFactory.class.getName());

    public static final String MIME_PLAINTEXT = "text/plain";
    public static final String MIME_HTML = "text/html";
    public static final String MIME_JSON = "application/json";
	
    /**
     * Replies 401 with the error text as a plain-text body, after logging it; the given origin is
     * echoed so a credentialed browser request can read the reply.
     */
    public static Response GetUnAuthorizedResponse(String error, String origin){
        log.error("Creating error response for Error: " + error);
    	Response err = Response.newFixedLengthResponse(Status.UNAUTHORIZED, MIME_PLAINTEXT, error);
        err.addHeader("Access-Control-Allow-Credentials", "true");
        err.addHeader("Access-Control-Allow-Origin", origin);
        return err;
    }

    /**
     * Same shape as the unauthorized reply, but with status 500.
     */
    public static Response GetErrorResponse(String error, String origin){
        log.error("Creating error response for Error: " + error);
    	Response err = Response.newFixedLengthResponse(Status.INTERNAL_ERROR, MIME_PLAINTEXT, error);
    	err.addHeader("Access-Control-Allow-Credentials", "true");
    	err.addHeader("Access-Control-Allow-Origin", origin);
    	return err;
    }

    /**
     * Preflight reply: a 200 whose body is the literal text null, allowing any origin and the
     * listed methods and headers.
     */
    public static Response GetOptionsResponse(){
        Response response = Response.newFixedLengthResponse(Status.OK, MIME_PLAINTEXT, "null");
        response.addHeader("Access-Control-Allow-Origin", "*");
        response.addHeader("Access-Control-Allow-Methods", "POST, GET, OPTIONS, DELETE, PUT, HEAD");
        response.addHeader("Access-Control-Allow-Headers", "X-Requested-With, origin, content-type");
        return response;
    }

    /**
     * Uses NanoHTTPD's default 200 response for the data and echoes the request's origin header,
     * looked up by its lower-case key; nosniff stops browsers from guessing another content type.
     */
    public static Response GetStandardResponse(IHTTPSession session, String data){
        Response response =  Response.newFixedLengthResponse(data);
        response.addHeader("Access-Control-Allow-Credentials", "true");
        response.addHeader("Access-Control-Allow-Origin", session.getHeaders().get("origin"));
        response.addHeader("X-Content-Type-Options", "nosniff");
        return response;
    }

    /**
     * Adds a Content-Type header on top of the basic standard reply; the JSON variant uses this to
     * send application/json.
     */
    public static Response GetStandardResponse(IHTTPSession session, String data, String contentType){
        Response response =  GetStandardResponse(session, data);
        response.addHeader("Content-Type", contentType);
        return response;
    }

    public static Response GetStandardJsonResponse(IHTTPSession session, String data){
    	return GetStandardResponse(session, data, MIME_JSON);
    }

    /**
     * Takes the status, MIME type and body from the plugin's result, mapping the numeric code
     * through Status.lookup, and adds the same headers as the standard reply.
     */
    public static Response GetResponseFromResponseI(IHTTPSession session, ResponseI responseI) {
    	Response response = Response.newFixedLengthResponse(Status.lookup(responseI.getStatusCode()) , responseI.getMimeType(), responseI.getResponseData());
    	response.addHeader("Access-Control-Allow-Credentials", "true");
        response.addHeader("Access-Control-Allow-Origin", session.getHeaders().get("origin"));
        response.addHeader("X-Content-Type-Options", "nosniff");
        return response;
    }
}
