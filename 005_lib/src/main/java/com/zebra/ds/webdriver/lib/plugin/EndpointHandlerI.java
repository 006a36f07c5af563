/*
 * Turns request data into a response, with access to the device core.
 */
package com.zebra.ds.webdriver.lib.plugin;

public interface EndpointHandlerI {

  public ResponseI handleRequest(BrowserPrintCoreI core, RequestDataI data);

}
