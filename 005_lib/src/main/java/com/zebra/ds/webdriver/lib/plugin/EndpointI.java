/*
 * Pairs a path string with the EndpointHandlerI for it.
 */
package com.zebra.ds.webdriver.lib.plugin;

public interface EndpointI {
  public String getPath();
  public EndpointHandlerI getHandler();
}
