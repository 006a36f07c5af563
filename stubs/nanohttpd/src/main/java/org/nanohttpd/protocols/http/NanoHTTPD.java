/*
 * Stand-in for the unreleased org.nanohttpd.protocols.http package: only the members the web
 * driver core calls. Sockets, request parsing, multipart bodies and SSL are handed on to the
 * released org.nanohttpd:nanohttpd:2.3.1 (package fi.iki.elonen).
 */
package org.nanohttpd.protocols.http;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.security.KeyStore;
import java.util.List;
import java.util.Map;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLServerSocketFactory;

import org.nanohttpd.protocols.http.request.Method;
import org.nanohttpd.protocols.http.response.Response;

public abstract class NanoHTTPD {

    public static final int SOCKET_READ_TIMEOUT = fi.iki.elonen.NanoHTTPD.SOCKET_READ_TIMEOUT;

    public static class ResponseException extends Exception {

        private static final long serialVersionUID = 1L;

        public ResponseException(String message, Throwable cause) {
            super(message, cause);
        }
    }

    /**
     * The address of the client whose requests this thread serves.
     */
    private static final ThreadLocal<InetAddress> CLIENT = new ThreadLocal<InetAddress>();

    private final fi.iki.elonen.NanoHTTPD server;

    public NanoHTTPD(int port) {
        server = new fi.iki.elonen.NanoHTTPD(port) {
            @Override
            protected ClientHandler createClientHandler(final Socket socket, InputStream input) {
                return new ClientHandler(input, socket) {
                    @Override
                    public void run() {
                        CLIENT.set(socket.getInetAddress());
                        super.run();
                    }
                };
            }

            @Override
            public fi.iki.elonen.NanoHTTPD.Response serve(fi.iki.elonen.NanoHTTPD.IHTTPSession session) {
                return NanoHTTPD.this.serve(new Session(session)).unwrap();
            }
        };
    }

    public abstract Response serve(IHTTPSession session);

    public void start(int timeout, boolean daemon) throws IOException {
        server.start(timeout, daemon);
    }

    public void stop() {
        server.stop();
    }

    public void makeSecure(SSLServerSocketFactory sslServerSocketFactory, String[] sslProtocols) {
        server.makeSecure(sslServerSocketFactory, sslProtocols);
    }

    public static SSLServerSocketFactory makeSSLSocketFactory(KeyStore keyStore, KeyManagerFactory keyManagerFactory) throws IOException {
        return fi.iki.elonen.NanoHTTPD.makeSSLSocketFactory(keyStore, keyManagerFactory);
    }

    private static class Session implements IHTTPSession {
        final fi.iki.elonen.NanoHTTPD.IHTTPSession session;

        Session(fi.iki.elonen.NanoHTTPD.IHTTPSession session) {
            this.session = session;
            // 2.3.1 reports every loopback client as 127.0.0.1; the client's own address is given.
            session.getHeaders().put("remote-addr", CLIENT.get().getHostAddress());
        }

        @Override
        public String getUri() {
            return session.getUri();
        }

        @Override
        public Map<String, String> getHeaders() {
            return session.getHeaders();
        }

        @Override
        public Method getMethod() {
            return Method.valueOf(session.getMethod().name());
        }

        @SuppressWarnings("deprecation")
        @Override
        public Map<String, String> getParms() {
            return session.getParms();
        }

        @Override
        public Map<String, List<String>> getParameters() {
            return session.getParameters();
        }

        @Override
        public void parseBody(Map<String, String> files) throws IOException, ResponseException {
            try {
                session.parseBody(files);
            } catch (fi.iki.elonen.NanoHTTPD.ResponseException e) {
                throw new ResponseException(e.getMessage(), e);
            }
        }
    }
}
