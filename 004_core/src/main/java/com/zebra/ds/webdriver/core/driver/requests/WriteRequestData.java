/*
 * Write request data that reads what to send after DeviceRequestData has parsed the device. It
 * takes the data field first, then a url, then the contents of an uploaded blob file. Parsing sets
 * at most one of data and url, and the no-argument constructor parses nothing.
 */
package com.zebra.ds.webdriver.core.driver.requests;

import com.zebra.ds.webdriver.core.Util;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;
import org.nanohttpd.protocols.http.IHTTPSession;
import org.nanohttpd.protocols.http.NanoHTTPD;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class WriteRequestData extends DeviceRequestData
{
    private static final Logger log = LoggerFactory.getLogger(WriteRequestData.class);

    private static final String DATA = "data";
    private static final String URL = "url";
    
    String data = null;
    String url = null;
    
    public WriteRequestData() throws JSONException
    {
        super();
    }    
    
    public WriteRequestData(IHTTPSession session) throws IOException, NanoHTTPD.ResponseException, JSONException
    {
        super(session);
        // The superclass constructor has already run its own init, so the JSON object is non-null
        // and the device is already parsed when this runs.
        init();
    }
    
    public WriteRequestData(String origin, String postData) throws JSONException
    {
        super(origin, postData);
        init();
    }
    
    private void init() throws JSONException
    {
        JSONObject jsonObject = super.getJSONObject();
        device = super.getDevice();
        
        log.debug("Parsed json into");
        log.debug(device.toString());
        
		if (jsonObject.has(DATA))
		{
			data = jsonObject.getString(DATA);
	        log.debug("Parsed write label into");
	        log.debug(data);
		}
		else if (jsonObject.has(URL))
		{
			url = jsonObject.getString(URL);
		}	
		else if (blobFile != null)
		{
			try 
			{
				data = Util.ReadToString(blobFile);
			} catch (IOException e) 
			{
				log.error(e.getMessage(), e);
			}
		}	        
    }

    public String getData()
    {
        return data;
    }
    
    public String getUrl()
    {
        return url;
    }
}
