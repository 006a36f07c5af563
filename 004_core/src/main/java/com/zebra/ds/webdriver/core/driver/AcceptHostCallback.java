/*
 * Decides for each origin whether to accept it or block it; true means agreement.
 */
package com.zebra.ds.webdriver.core.driver;

public interface AcceptHostCallback {
    boolean addHost(String origin);

    boolean blockHost(String origin);
}
