/*
 * Read-only view of the MIME type, status code and body of a response.
 */
package com.zebra.ds.webdriver.lib.plugin;

public interface ResponseI {
  public String getMimeType();
  public int getStatusCode();
  public String getResponseData();
}
