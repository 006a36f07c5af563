/*
 * Exposes an incoming request: its protocol, GET or POST type, a string map, multi-valued
 * parameters, a settable post body, and a domain whose lookup may throw MalformedURLException.
 */
package com.zebra.ds.webdriver.lib.plugin;

import java.net.MalformedURLException;
import java.util.List;
import java.util.Map;

public interface RequestDataI {
  public static enum Protocol {
    HTTP,
    HTTPS
  }
  public static enum RequestType {
    GET,
    POST
  }
  
  public Protocol getProtocol();
  public void setProtocol(Protocol protocol);
  public RequestType getRequestType();
  public Map<String,String> getRequestData();
  public Map<String,List<String>> getParameters();
  public String getPostData();
  public void setPostData(String postData);
  public String getDomain() throws MalformedURLException;
  
}
