/*
 * Request data that also parses the body's device object into a Device. The session and origin
 * constructors first let RequestData parse the body and then run init. The no-argument constructor
 * skips parsing and leaves the device null.
 */
package com.zebra.ds.webdriver.core.driver.requests;

import com.zebra.ds.webdriver.core.driver.Device;
import com.zebra.ds.webdriver.lib.DeviceI;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;
import org.nanohttpd.protocols.http.IHTTPSession;
import org.nanohttpd.protocols.http.NanoHTTPD;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DeviceRequestData extends RequestData
{
    private static final Logger log = LoggerFactory.getLogger(DeviceRequestData.class);

    public static final String DEVICE = "device";
    
    /**
     * Package-visible; WriteRequestData in the same package assigns it.
     */
    DeviceI device;
    
    public DeviceRequestData() throws JSONException
    {
        super();
    }    
    
    public DeviceRequestData(IHTTPSession session) throws IOException, NanoHTTPD.ResponseException, JSONException
    {
        super(session);
        init();
    }
    
    public DeviceRequestData(String origin, String postData) throws JSONException
    {
        super(origin, postData);
        init();
    }
    
    /**
     * Requires a parsed JSON body with a "device" object. A missing or unparsable body, or a
     * missing "device" key, throws JSONException.
     */
    private void init() throws JSONException
    {
        log.debug("Read called for device");
        // RequestData leaves the JSON null when the body is absent or fails to parse, and this
        // check turns that case into an exception.
        if (getJSONObject() == null)
            throw new JSONException("The request body is not a JSON object");
        log.debug(getJSONObject().toString());
        
        JSONObject jsonObject = getJSONObject();
        device = new Device(jsonObject.getJSONObject("device"));
        log.debug("Read parsed device into");
        log.debug(device.toString());
        log.debug("Found unique id " + device.getId());
    }

    public DeviceI getDevice()
    {
        return device;
    }
    
}
