package com.zebra.ds.webdriver.core.plugin;

import com.zebra.ds.webdriver.lib.plugin.EndpointHandlerI;
import com.zebra.ds.webdriver.lib.plugin.EndpointI;
import com.zebra.ds.webdriver.lib.plugin.Plugin;
import com.zebra.ds.webdriver.lib.plugin.Response;

/**
 * A plug-in on the test class path: POST /plugin/test/print sends its body to the default printer.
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
                    core.write(core.getDevice(), data.getPostData().getBytes());
                    return new Response(201, "text/plain", "printed");
                };
            }
        }};
    }
}
