/*
 * Mutable ResponseI that holds a status code, MIME type and string body, set in the constructor
 * and replaceable through setters.
 */
package com.zebra.ds.webdriver.lib.plugin;

public class Response implements ResponseI {

  String mimeType;
  int statusCode;
  String responseData;
  
  /**
   * The arguments come in the order status, MIME type, body, which differs from the field order;
   * values are stored as given, without checks.
   */
  public Response(int statusCode, String mimeType, String responseData) {
    this.mimeType = mimeType;
    this.statusCode = statusCode;
    this.responseData = responseData;
  }
  @Override
  public String getMimeType() {
    return mimeType;
  }

  @Override
  public int getStatusCode() {
    return statusCode;
  }

  @Override
  public String getResponseData() {
    return responseData;
  }
  
  public void setMimeType(String mimeType) {
    this.mimeType = mimeType;
  }
  public void setStatusCode(int statusCode) {
    this.statusCode = statusCode;
  }
  public void setResponseData(String responseData) {
    this.responseData = responseData;
  }

}
