package com.zebra.ds.webdriver.core.webserver;

import java.io.IOException;

import org.nanohttpd.protocols.http.NanoHTTPD;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ServerRunner {
    private static final Logger log = LoggerFactory.getLogger(ServerRunner.class);

    /**
     * Starts the server and returns once it listens; its listener thread is not a daemon, so it
     * keeps the process alive until the server is stopped.
     * @throws IOException If the port cannot be bound
     */
    public static void run(NanoHTTPD server) throws IOException {
        // Each client socket gets NanoHTTPD's standard read timeout, so an idle connection is
        // dropped instead of holding its thread.
        server.start(NanoHTTPD.SOCKET_READ_TIMEOUT, false);
        // Logged only once start has returned with the port bound.
        log.info("Server started");
    }
}
