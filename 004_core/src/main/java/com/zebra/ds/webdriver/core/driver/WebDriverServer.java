package com.zebra.ds.webdriver.core.driver;

import com.zebra.ds.webdriver.core.driver.config.ApplicationConfigurationI;
import com.zebra.ds.webdriver.core.driver.requests.DeviceRequestData;
import com.zebra.ds.webdriver.core.driver.requests.RequestData;
import com.zebra.ds.webdriver.core.driver.requests.WriteRequestData;
import com.zebra.ds.webdriver.core.driver.responses.ResponseFactory;
import com.zebra.ds.webdriver.core.plugin.BrowserPrintCoreImplementation;
import com.zebra.ds.webdriver.core.provider.ClientDependencyProviderI;
import com.zebra.ds.webdriver.core.provider.DeviceProviderLoader;
import com.zebra.ds.webdriver.core.provider.FormatConverterProvider;
import com.zebra.ds.webdriver.core.provider.PassthroughConverter;
import com.zebra.ds.webdriver.core.webserver.ServerRunner;
import com.zebra.ds.webdriver.lib.DeviceProviderI;
import com.zebra.ds.webdriver.lib.conversion.FormatConverterI;
import com.zebra.ds.webdriver.lib.plugin.EndpointHandlerI;
import com.zebra.ds.webdriver.lib.plugin.EndpointI;
import com.zebra.ds.webdriver.lib.plugin.Plugin;
import com.zebra.ds.webdriver.lib.plugin.RequestDataI;
import com.zebra.ds.webdriver.lib.plugin.ResponseI;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.BindException;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLServerSocketFactory;

import org.nanohttpd.protocols.http.IHTTPSession;
import org.nanohttpd.protocols.http.NanoHTTPD;
import org.nanohttpd.protocols.http.request.Method;
import org.nanohttpd.protocols.http.response.Response;
import org.nanohttpd.protocols.http.response.Status;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Local HTTP server on port 9100, plus an optional HTTPS server on 9101 that shares the same
 * static handlers, host list and configuration. Each instance keeps its own urlMap, so every
 * registration goes through RegisterUrl to reach both servers.
 */
public class WebDriverServer extends NanoHTTPD {
    private static final Logger log = LoggerFactory.getLogger(WebDriverServer.class);

    public static final String AVAILABLE_DEVICES = "/available";
    public static final String WRITE = "/write";
    public static final String READ = "/read";
    public static final String WRITE_AND_READ = "/write_and_read";
    public static final String DEFAULT = "/default";
    public static final String SSL_SUPPORT = "/ssl_support";
    public static final String CONFIG = "/config";
    public static final String CONVERT = "/convert";

    /**
     * Static and shared by both servers, so a host accepted or blocked on one port is treated the
     * same on the other.
     */
    public static AcceptedHosts ACCEPTED_HOSTS = new AcceptedHosts();
    /**
     * A concurrent map because Run registers handlers after the servers have started. A request
     * arriving during registration can get a 404 for a path not yet added.
     */
    Map<String, HttpHandler> urlMap = new ConcurrentHashMap<String, HttpHandler>();
    static File selfSignedCertFile;

    static WebDriverServer wss;
    static WebDriverServer wssSelfSigned;
    static ApplicationConfigurationI applicationConfiguration;
    static ClientDependencyProviderI clientDependencies;
    static List<Plugin> plugins = new ArrayList<Plugin>();

    /**
     * Starts the webdriver server
     * @throws BindException Throws a bind exception if unable to bind to port 9100
     * @throws IOException Throws an exception if the server cannot locate the self signed cert
     * @throws Exception Throws an exception if cannot make a secure socket layer
     */
    public static void Run() throws BindException, IOException, Exception {
        log.debug("Starting standard http server on port 9100");
        // Must be created before any RegisterUrl call, since RegisterUrl dereferences wss without
        // a null check.
        wss = new WebDriverServer(9100);
        ServerRunner.run(wss);

        log.debug("Registering urls...");
        // The HTTPS server exists only if a certificate file was set beforehand.
        // SetClientDependencies must therefore run before Run.
        if (selfSignedCertFile != null) {
            log.debug("Certificate exists, setting up https server on port 9101");
            // Created before the handlers are registered below, so RegisterUrl also adds every
            // path to this server.
            wssSelfSigned = new WebDriverServer(9101);
            KeyStore keystore = KeyStore.getInstance(KeyStore.getDefaultType());
            try (FileInputStream in = new FileInputStream(selfSignedCertFile)) {
                keystore.load(in, "password".toCharArray());
            }
            KeyManagerFactory keyfactory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            keyfactory.init(keystore, "password".toCharArray());
            SSLServerSocketFactory sslfactory = NanoHTTPD.makeSSLSocketFactory(keystore, keyfactory);
            wssSelfSigned.makeSecure(sslfactory, null);
            ServerRunner.run(wssSelfSigned);
        }

        //Register all handlers
        RegisterUrl(AVAILABLE_DEVICES, AvailableHandler);
        RegisterUrl(WRITE, WriteHandler);
        RegisterUrl(DEFAULT, DefaultHandler);
        RegisterUrl(READ, ReadHandler);
        RegisterUrl(SSL_SUPPORT, SSLSupportHandler);
        RegisterUrl(CONFIG, ConfigHandler);
        RegisterUrl(CONVERT, ConvertHandler);
        RegisterUrl(WRITE_AND_READ, WriteAndReadHandler);

        // Returns without registering anything if SetClientDependencies was never called.
        RegisterPluginEndpoints();
    }

    public WebDriverServer(int port) {
        super(port);
    }

    /**
     * Sets the certificate file used to start the https server; null means no https server
     */
    public static void SetSelfSignedCertificateFile(File file) {
        selfSignedCertFile = file;
    }

    /**
     * This method accepts a {@link AcceptHostCallback} object and sets it to the ACCEPTED_HOSTS
     * object.
     *
     * @param acceptedHostsListener Reference to an AcceptHostCallback object
     */
    public static void SetAcceptHostCallback(AcceptHostCallback acceptedHostsListener) {
        ACCEPTED_HOSTS.setAcceptHostCallback(acceptedHostsListener);
    }

    /**
     * Apply configuration here
     * @param appConfig The configuration from the application
     */
    public static void SetApplicationConfiguration(ApplicationConfigurationI appConfig) {
        applicationConfiguration = appConfig;
    }

    /**
     * Reflects only the HTTP server; the HTTPS server is not checked.
     */
    public static boolean IsRunning() {
        return wss != null;
    }

    public static void Stop() {
        log.debug("Stopping all servers");
        // Each reference is cleared after stopping, so IsRunning reports false and Run can start
        // fresh servers.
        if (wss != null) {
            wss.stop();
            wss = null;
        }
        if (wssSelfSigned != null) {
            wssSelfSigned.stop();
            wssSelfSigned = null;
        }
    }

    @Override
    public Response serve(IHTTPSession session) {
        String uri = session.getUri();
        String origin = session.getHeaders().get("origin");

        // NanoHTTPD fills "remote-addr" from the socket's peer address, so only loopback IPv4
        // connections get past this point.
        if (!session.getHeaders().get("remote-addr").equals("127.0.0.1")) {
            log.error("Remote Address " + session.getHeaders().get("remote-addr") + " attempted access and was blocked");
            return ResponseFactory.GetUnAuthorizedResponse("Remote access not allowed", "127.0.0.1");
        }

        Response response = null;

        // Requests without an Origin header are checked for access under the name "localhost".
        if(origin == null) {
            origin = "localhost";
        }

        //If the request is anything but the ssl_support url, perform a check and options request
        if(!SSL_SUPPORT.equals(uri)) {
            response = checkAndRequestAccess(origin);
            if (response != null) {
                log.error("Returned an error from checkAndRequestAccess");
                return response;
            }

            //If the request was a options request, return the options response
            response = CheckOptionsRequest(session);
            if (response != null) {
                log.info("Returning options response");
                return response;
            }
        }

        //Find the URL in the map, and execute
        if (urlMap.containsKey(uri)) {
            // Paths are matched exactly against the registered keys. Query strings are not part of
            // the URI here, and a trailing slash makes a different key.
            return urlMap.get(uri).execute(session);
        }

        log.error("URL " + uri + " was accessed but not found");
        return Response.newFixedLengthResponse(
                Status.NOT_FOUND, "text/plain", "Not Found"
        );
    }

    /**
     * Instance method to register endpoint with handler
     * @param url Endpoint url
     * @param handler Handler to call when endpoint is accessed
     */
    public void registerUrl(String url, HttpHandler handler) {
        log.debug("Registering " + url + " to handler");
        // A later registration for the same path replaces the earlier handler.
        if(urlMap.containsKey(url)) {
            urlMap.remove(url);
        }
        urlMap.put(url, handler);
    }

    /**
     * Static method to register endpoint with handler
     * @param url Endpoint url
     * @param handler Handler to call when endpoint is accessed
     */
    public static void RegisterUrl(String url, HttpHandler handler) {
        wss.registerUrl(url, handler);
        if(wssSelfSigned != null)
            wssSelfSigned.registerUrl(url, handler);
    }

    //region Implementations of HTTPHandler
    static HttpHandler AvailableHandler = new HttpHandler() {
        @Override
        public Response execute(IHTTPSession session) {
            return RequestManager.Available(session);
        }
    };

    static HttpHandler ReadHandler = new HttpHandler() {
        @Override
        public Response execute(IHTTPSession session) {
            String origin = session.getHeaders().get("origin");
            try {
                return RequestManager.Read(new DeviceRequestData(session));
            } catch (Exception e) {
                log.error(e.getMessage(), e);
                return ResponseFactory.GetErrorResponse(e.getMessage(), origin);
            }
        }
    };

    static HttpHandler WriteHandler = new HttpHandler() {
        @Override
        public Response execute(IHTTPSession session) {
            String origin = session.getHeaders().get("origin");
            try {
                return RequestManager.Write(new WriteRequestData(session));
            } catch (Exception e) {
                log.error(e.getMessage(), e);
                return ResponseFactory.GetErrorResponse("Failed to write to device: " + e.getMessage(), origin);
            }
        }
    };

    static HttpHandler WriteAndReadHandler = new HttpHandler() {
        @Override
        public Response execute(IHTTPSession session) {
            String origin = session.getHeaders().get("origin");
            try {
                return RequestManager.WriteAndRead(new WriteRequestData(session));
            } catch (Exception e) {
                log.error(e.getMessage(), e);
                return ResponseFactory.GetErrorResponse("Failed to write to device: " + e.getMessage(), origin);
            }
        }
    };

    static HttpHandler DefaultHandler = new HttpHandler() {
        @Override
        public Response execute(IHTTPSession session) {
            String origin = session.getHeaders().get("origin");
            try {
                return RequestManager.Default(session);
            } catch (Exception e) {
                log.error(e.getMessage(), e);
                return ResponseFactory.GetErrorResponse(e.getMessage(), origin);
            }
        }
    };

    static HttpHandler SSLSupportHandler = new HttpHandler() {
        @Override
        public Response execute(IHTTPSession session) {
            return ResponseFactory.GetStandardResponse(
                    session,
                    "SSL Certificate Has been accepted. Retry connection.",
                    "text/plain");
        }
    };

    static HttpHandler SSLRequestHandler = new HttpHandler() {
        @Override
        public Response execute(IHTTPSession session) {
            return ResponseFactory.GetStandardResponse(
                    session,
                    "<html><body>Please accept the certificat below." +
                            "<iframe width=\"100%\" height=\"100%\" src=\"https://localhost:9101/ssl_support\">" +
                            "</iframe></body></html>",
                    "text/plain");
        }
    };

    static HttpHandler ConfigHandler = new HttpHandler() {
        @Override
        public Response execute(IHTTPSession session) {
            String origin = session.getHeaders().get("origin");

            // Without a configuration from the application, this path always answers with an error
            // response.
            if(applicationConfiguration == null)
                return ResponseFactory.GetErrorResponse("No Configuration received from application", origin);

            try{
                return RequestManager.GetConfiguration(new RequestData(session), applicationConfiguration);
            } catch (Exception e) {
                log.error(e.getMessage(), e);
                // Unlike the other handlers, a failure here returns the bare exception message
                // through NanoHTTPD's default response instead of an error response built with the
                // origin.
                return Response.newFixedLengthResponse(e.getMessage());
            }
        }
    };

    static HttpHandler ConvertHandler = new HttpHandler() {
        @Override
        public Response execute(IHTTPSession session) {
            String origin = session.getHeaders().get("origin");

            try {
                RequestData requestData = new RequestData(session);
                return RequestManager.Convert(requestData);
            } catch (Exception e) {
                log.error(e.getMessage(), e);
                return ResponseFactory.GetErrorResponse(e.getMessage(), origin);
            }
        }
    };
    //endregion

    //region helper methods

    /**
     * A helper method to handle checking if the host has access and if not, requesting that access
     *
     * @param origin The host to check and request access for
     * @return An unathorized response, an error response based on the request for access, or null if the host has access
     */
    private static Response checkAndRequestAccess(String origin) {
        // The blocked check comes first, so a host the user denied gets an unauthorized response
        // without being asked again.
        if (WebDriverServer.ACCEPTED_HOSTS.isBlocked(origin)) {
            String error = "Permission denied by user.";
            return ResponseFactory.GetUnAuthorizedResponse(error, origin);
        }

        //If the host doesn't have access
        if (!WebDriverServer.ACCEPTED_HOSTS.hasAccess(origin)) {

            //Request access to the host and handle the resulting response.
            try {
                // addHost returning false means access was refused. The host is then blocked, so
                // later requests fail at the check above instead of asking again.
                if (!WebDriverServer.ACCEPTED_HOSTS.addHost(origin)) {
                    WebDriverServer.ACCEPTED_HOSTS.blockHost(origin);
                    String error = "Permission denied by user.";
                    return ResponseFactory.GetUnAuthorizedResponse(error, origin);
                }
            } catch (Exception e) {
                // On an exception the host is neither added nor blocked, so the next request asks
                // again.
                String error = "Error occurred when adding host";
                return ResponseFactory.GetErrorResponse(error, origin);
            }
        }
        // Null means the host has access and the caller goes on handling the request.
        return null;
    }

    /**
     * A helper method to check and handle options requests
     *
     * @param session The session to check for options request
     * @return An unathorized response, an error response based on the request for access,
     * the options response, or null if not an options request or it has access
     */
    private static Response CheckOptionsRequest(IHTTPSession session) {
        Method method = session.getMethod();
        // This reads the raw header, which is not defaulted to "localhost" as it is in serve.
        String origin = session.getHeaders().get("origin");

        // OPTIONS requests are answered here and never reach a registered handler.
        if (method == Method.OPTIONS) {
            Response error = checkAndRequestAccess(origin);
            if(error != null) {
                log.error("Handler OPTIONS has error after checkAndRequestAccess");
                return error;
            }
            return ResponseFactory.GetOptionsResponse();
        }
        return null;
    }
    //endregion helper methods


    /**
     * This method takes in an argument of {@link ClientDependencyProviderI} which is used to add
     * clients dependencies (i.e. {@link DeviceProviderI} or {@link FormatConverterI}) without having
     * to edit WebDriver directly.
     *
     * @param dependencies
     *         The object implements ClientDependencyProviderI
     */
    public static void SetClientDependencies(ClientDependencyProviderI dependencies) {
        // Call this before Run. Run reads the certificate file and the plugin list that are set
        // here.
        clientDependencies = dependencies;
        // DeviceProviders
        DeviceProviderLoader.SetDefaultDeviceProvider(clientDependencies.getDefaultDeviceProvider());
        for (DeviceProviderI provider : dependencies.getDeviceProviders()) {
            DeviceProviderLoader.AddProvider(provider);
        }

        // FormatConverters
        for (FormatConverterI converter : dependencies.getFormatConverters()) {
            FormatConverterProvider.AddFormatConverter(converter);
        }
        // The passthrough converter is always added, and always after the client's converters.
        FormatConverterProvider.AddFormatConverter(new PassthroughConverter());

        // Self-signed cert
        if (dependencies.getSelfSignedCertificate() != null) {
            SetSelfSignedCertificateFile(dependencies.getSelfSignedCertificate());
        }

        // Application Configuration
        if (dependencies.getApplicationConfiguration() != null) {
            SetApplicationConfiguration(dependencies.getApplicationConfiguration());
        }

        // Listener for host accessing the Web Driver server
        if (dependencies.getAcceptHostCallback() != null) {
            SetAcceptHostCallback(dependencies.getAcceptHostCallback());
        }

        // Replaces any earlier plugin list. Plugin device providers are added on top of the
        // client's own providers.
        plugins = clientDependencies.getPlugins();
        //Add device providers for plugins
        for(Plugin plugin : plugins) {
            if(plugin.getDeviceProvider() != null) {
                DeviceProviderLoader.AddProvider(plugin.getDeviceProvider());
            }
        }
    }

    /**
     * Private method for registering urls for each endpoint
     */
    private static void RegisterPluginEndpoints() {
        if(clientDependencies == null) {
            return;
        }
        // The plugin list is read again from the dependencies, so it matches what
        // SetClientDependencies last received.
        plugins = clientDependencies.getPlugins();

        //Add plugin handlers for plugins
        for(Plugin plugin : plugins) {
            // Plugins with a null endpoint list are skipped. Those with an empty list register
            // nothing.
            if(plugin.getEndpoints() == null)
                continue;
            for(final EndpointI endpoint : plugin.getEndpoints()) {
                // The path has the form "/plugin/<root>/<path>". For example, root "labels" and
                // path "print" give "/plugin/labels/print". The prefix keeps plugin paths apart
                // from the built-in ones.
                RegisterUrl("/plugin/" + plugin.getRootPath() + "/" + endpoint.getPath(),
                        new HttpHandler() {
                            // The endpoint handler is fetched once, when the path is registered,
                            // and reused for every request.
                            EndpointHandlerI handler = endpoint.getHandler();
                            @Override
                            public Response execute(IHTTPSession session) {
                                try {
                                    RequestDataI requestData = new RequestData(session);
                                    ResponseI response = handler.handleRequest(
                                            new BrowserPrintCoreImplementation(), requestData
                                    );
                                    return ResponseFactory.GetResponseFromResponseI(session, response);
                                } catch (IOException e) {
                                    log.error(e.getMessage(), e);
                                } catch (ResponseException e) {
                                    log.error(e.getMessage(), e);
                                }
                                // IOException and ResponseException both end here, and both get
                                // the same RequestData error message.
                                return ResponseFactory.GetErrorResponse(
                                        "Failed to create RequestData from session",
                                        session.getHeaders().get("origin")
                                );

                            }
                        });
            }
        }
    }

    /**
     * One handler per registered path. It must return a response, since serve returns its result
     * directly.
     */
    interface HttpHandler {
        Response execute(IHTTPSession session);
    }

}
