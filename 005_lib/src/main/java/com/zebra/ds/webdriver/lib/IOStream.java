/*
 * Wraps a device link as an input and output stream pair that can be checked for being open and
 * then closed.
 */
package com.zebra.ds.webdriver.lib;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public interface IOStream {

  public InputStream getInputStream() throws IOException;

  public OutputStream getOutputStream() throws IOException;

  public boolean isOpen();

  public void close();

}
