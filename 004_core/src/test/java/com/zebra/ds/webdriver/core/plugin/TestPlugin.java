/*
 * Builds its one endpoint as an anonymous class whose handler is a lambda over the core and the
 * request data. The handler asks the core for a device with no type given and writes the POST body
 * to it; the service tests check the 201 and 404 answers and their text.
 */
package com.zebra.ds.webdriver.core.plugin;

import com.zebra.ds.webdriver.lib.DeviceI;
import com.zebra.ds.webdriver.lib.plugin.EndpointHandlerI;
import com.zebra.ds.webdriver.lib.plugin.EndpointI;
import com.zebra.ds.webdriver.lib.plugin.Plugin;
import com.zebra.ds.webdriver.lib.plugin.Response;

/**
 * A plug-in on the test class path: POST /plugin/test/print sends its body to the default printer,
 * or answers 404 when none is stored.
 */
public class TestPlugin implements Plugin {

    @Override
    public String getRootPath() {
        return "test";
    }

    @Override
    public EndpointI[] getEndpoints() {
        return new EndpointI[] {new EndpointI() {
            @Override
            public String getPath() {
                return "print";
            }

            @Override
            public EndpointHandlerI getHandler() {
                return (core, data) -> {
                    DeviceI printer = core.getDevice();
                    if (printer == null) {
                        return new Response(404, "text/plain", "no default printer");
                    }
                    // getBytes uses the platform's default charset; the test bodies are plain
                    // ASCII.
                    core.write(printer, data.getPostData().getBytes());
                    return new Response(201, "text/plain", "printed");
                };
            }
        }};
    }
}
