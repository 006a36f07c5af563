/*
 * Captures one HTTP request's origin, protocol, body text, uploaded blob path, parsed JSON and
 * parameters. The session constructor reads the body and parameters only for POST. Both public
 * constructors then pass the origin and body to init, which sets the protocol and parses the body.
 * Subclasses build on getJSONObject, and getDomain reduces the origin's host to an IPv4 address or
 * to its last two labels.
 */
package com.zebra.ds.webdriver.core.driver.requests;

import com.zebra.ds.webdriver.lib.plugin.RequestDataI;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;
import org.nanohttpd.protocols.http.IHTTPSession;
import org.nanohttpd.protocols.http.NanoHTTPD;
import org.nanohttpd.protocols.http.request.Method;

public class RequestData implements RequestDataI 
{
    IHTTPSession session;
    String origin;
    Protocol protocol;

	String postData;
	String blobFile;
	JSONObject json;
	/**
	 * Filled by NanoHTTPD's parseBody, which puts the raw body under postData and stores uploaded
	 * files as temporary paths keyed by field name.
	 */
	Map<String, String> data = new HashMap<>();
	/**
	 * Stays null for non-POST requests.
	 */
	Map<String, List<String>> parameters;
    
    RequestData()
    {
        
    }
    
    public RequestData(IHTTPSession session) throws IOException, NanoHTTPD.ResponseException
    {
        this.session = session;
        
        if(session.getMethod().equals(Method.POST))
        {
            session.parseBody(data);
            
            postData = data.get("postData");
            blobFile = data.get("blob");
            // A multipart upload has no raw body, so the JSON then comes from the json form
            // parameter.
            if(postData == null && blobFile != null && session.getParms().get("json") != null)
            {
            	postData = session.getParms().get("json");
            }
            
            parameters = session.getParameters();
        }
        // NanoHTTPD stores header names in lower case, hence the lower-case origin key.
        init(session.getHeaders().get("origin"), postData);
    }
    
    public RequestData(String origin, String postData)
    {
       init(origin, postData);
    }
    
    private void init(String origin, String postData)
    {
        this.origin = origin;
        this.postData = postData;
        setProtocol(origin);
        
        if (postData != null)
        {
        	try 
        	{
        		// Invalid JSON is only printed and leaves json null; DeviceRequestData refuses
        		// such a request.
        		json = new JSONObject(this.postData);
			} catch (JSONException e) 
        	{
				e.printStackTrace();
			}
        }
    }
    
    @Override
    public Protocol getProtocol()
    {
        return protocol;
    }

    @Override
    public void setProtocol(Protocol protocol)
    {
        this.protocol = protocol;
    }
    
    /**
     * Set the protocol based on the Origin string
     * @param origin
     */
    void setProtocol(String origin)
    {
        // A missing origin, or the literal string null that browsers send for opaque origins,
        // defaults to HTTP.
        origin = origin != null && ! origin.toLowerCase().equals("null") ? origin : "http://";
        this.protocol = GetProtocolFromUrl(origin);
    }

    @Override
    public String getPostData()
    {
        return postData;
    }

    @Override
    public void setPostData(String postData)
    {
        this.postData = postData;
    }
    

    public static Protocol GetProtocolFromUrl(String url)
    {
    	try 
    	{
			String scheme = url.substring(0,url.indexOf(":")).toLowerCase();
			return scheme.equals("https") ? Protocol.HTTPS : Protocol.HTTP;
		} catch (Exception e) 
    	{
		}
		return Protocol.HTTP;
    }
    
    /**
     * Parses origin as a URL, so an origin without a known scheme throws MalformedURLException.
     */
    @Override
	public String getDomain() throws MalformedURLException {

        URL domain = new URL(origin);
        String host = domain.getHost();
        
		final String IPADDRESS_PATTERN = "(?:(?:25[0-5]|2[0-4][0-9]|[01]?[0-9][0-9]?)\\.){3}"
                + "(?:25[0-5]|2[0-4][0-9]|[01]?[0-9][0-9]?)";
		Pattern pattern = Pattern.compile(IPADDRESS_PATTERN);
		Matcher matcher = pattern.matcher(host);
		// find matches a dotted quad anywhere in the host, so IPv4 hosts are returned whole.
		if (matcher.find())
		{
			return host;
		}
		else 
		{
			// Keeps the last two labels, so a.shop.example becomes shop.example. localhost and
			// shop.example come back unchanged because they have fewer than two dots.
			int lastDot = host.lastIndexOf('.');
	        if (lastDot <= 0) return host;
	        int secondLastDot = host.lastIndexOf('.', lastDot - 1);
	        if (secondLastDot == -1) return host;
	        return host.substring(secondLastDot+1);
		}

	}
    
    
	public JSONObject getJSONObject() {
		return json;
	}
	
	public IHTTPSession getSession()
	{
	    return this.session;
	}
	
	public String getBlobFile()
	{
		return blobFile;
	}
	
	public RequestType getRequestType() {
		
		return null;
	}

	public Map<String, String> getRequestData() {
		return data;
	}

	public Map<String,List<String>> getParameters()
	{
	    return parameters;
	}
}
