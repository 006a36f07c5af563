/*
 * Holds one domain's configuration: string settings and feature flags, where each flag is true
 * only when the key validator accepts the supplied unlock value for that domain and feature.
 * Instances come from the static factories, which parse a JSON document shaped like
 * DEFAULT_CONFIGURATION, or from merging a global configuration with a request configuration. The
 * per-key accessors and the JSON export are synchronized on the instance.
 */
package com.zebra.ds.webdriver.core.driver.config;

import com.zebra.ds.browserprint.keyvalidator.KeyValidator;
import com.zebra.ds.webdriver.core.Util;

import java.net.URISyntaxException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Class: SiteConfiguration
 * 
 * Responsibilities:
 *  - Manages user configuration information
 */
public class SiteConfiguration 
{
    private static final Logger log = LoggerFactory.getLogger(SiteConfiguration.class);
    
    public static final String CONFIG_JSON_KEY = "config";
	public static final String CONFIG_SETTINGS_KEY = "settings";
	public static final String CONFIG_FEATURES_KEY = "features";

	public static final String IMAGE_PRINTING = "image_printing";
	public static final String PDF_PRINTING = "pdf_printing";

	/**
	 * Fallback document with empty settings and features objects. It is used when the parsed JSON
	 * has no config key, and by GetDefaultSiteConfiguration.
	 */
	public static final String DEFAULT_CONFIGURATION = "{config:{settings:{}, features:{}}}";
	
	HashMap<String,String> configSettings = new HashMap<>();
	HashMap<String,Boolean> configFeatures = new HashMap<>();
	/**
	 * Stays empty for instances built by the no-argument constructor, such as merge results.
	 */
	String domain = "";
    
    /**
     * Parses jsonStr and returns a configuration for domain, and never returns null. A null
     * jsonStr or malformed JSON yields empty maps. Feature values are validated against the host
     * that Util.GetDomainFromOrigin derives from domain, while settings are copied as strings.
     */
    public static SiteConfiguration CreateSiteConfiguration(String domain, String jsonStr)
    {
		HashMap<String, String> hashmap = new HashMap<String, String>();
		try
		{
			SiteConfiguration configuration = new SiteConfiguration(domain);
			
			if (jsonStr != null)
			{
				JSONObject json = new JSONObject(jsonStr);
	
				// A valid JSON object without a config key is treated as the empty default rather
				// than as an error.
				if (!json.has(SiteConfiguration.CONFIG_JSON_KEY))
				{
					json = new JSONObject(SiteConfiguration.DEFAULT_CONFIGURATION);
				}
	
		        JSONObject config = json.getJSONObject(SiteConfiguration.CONFIG_JSON_KEY);
	
		        JSONObject settings = new JSONObject();
		        if (config.has(SiteConfiguration.CONFIG_SETTINGS_KEY))
		        {
		            settings = config.getJSONObject(SiteConfiguration.CONFIG_SETTINGS_KEY);
		        }
		        configuration.configSettings = jsonToSettingsMap(settings);
		        
		        JSONObject features = new JSONObject();
		        if (config.has(SiteConfiguration.CONFIG_FEATURES_KEY))
		        {
		        	features = config.getJSONObject(SiteConfiguration.CONFIG_FEATURES_KEY);
		        }
		        // If the domain cannot be parsed as a URI, the trace is printed and features stay
		        // empty, but the parsed settings are still kept.
		        try {
					configuration.configFeatures = jsonToFeatureMap(features, Util.GetDomainFromOrigin(domain));
				} catch (URISyntaxException e) {
					e.printStackTrace();
				}
				return configuration;
			}
		} catch (JSONException e) {
			log.error(e.getMessage(), e);
		}
		SiteConfiguration config = new SiteConfiguration(domain);
        return config;
    }
    
    /**
     * Starts from copies of the global maps and overwrites every key the request also defines, so
     * request values win. For example, global settings {a:1,b:2} and request settings {b:3} give
     * {a:1,b:3}. Neither input map is modified.
     */
    @SuppressWarnings("unchecked")
	public static SiteConfiguration CreateMergedSiteConfiguration(SiteConfiguration global, SiteConfiguration request)
    {
		SiteConfiguration merged = new SiteConfiguration();
        merged.configSettings = (HashMap<String, String>) global.configSettings.clone();
        Set<String> keyset = request.configSettings.keySet();
        for (String key : keyset)
        {
        	merged.configSettings.put(key, request.configSettings.get(key));
        }

        merged.configFeatures = (HashMap<String, Boolean>) global.configFeatures.clone();
        Set<String> featureKeys = request.configFeatures.keySet();
        for (String key : featureKeys)
        {
        	merged.configFeatures.put(key, request.configFeatures.get(key));
        }
        return merged;
    }
    
    private SiteConfiguration()
    {
    }
    

    private SiteConfiguration(String domain)
    {
    	this.domain = domain;
    }

    public synchronized void putSetting(String key, String value)
    {
    	this.configSettings.put(key, value);
    }

    public synchronized String getSetting(String key)
    {
    	return this.configSettings.get(key);
    }
    
    /**
     * Validates the feature key & stores value if key is valid
     * @param feature
     * @param unlockValue
     */
    public synchronized void enableFeature(String feature, String unlockValue) 
    {
    	// The stored flag is the validation result, so an invalid unlock value records false
    	// rather than leaving the feature absent.
    	this.configFeatures.put(feature, ValidateFeatureRequest(domain, feature, unlockValue));
    }
    
    public synchronized boolean getFeature(String key)
    {
    	return this.configFeatures.get(key);
    }
    

	/**
	 * Builds a new object on each call, so callers can change the result without affecting this
	 * instance.
	 */
	public synchronized JSONObject getSiteConfigurationJSON() 
	{
		JSONObject json = new JSONObject();
        
		// Current configuration settings
        JSONObject settings = new JSONObject();
        for (String key : this.configSettings.keySet())
		{
        	try 
        	{
				settings.put(key, this.configSettings.get(key));
			} 
        	catch (JSONException e) 
			{
        		e.printStackTrace();
			}
		}
        try 
        {
			json.put("settings", settings);
		} catch (JSONException e) 
		{
			e.printStackTrace();
		}
        return json;
	}
	
	/**
	 * Any exception from the validator, not just a rejected key, is logged as a warning and counts
	 * as invalid.
	 */
	private static boolean ValidateFeatureRequest(String domain, String feature, String key)
	{
		try
		{
			return KeyValidator.IsKeyValid(domain, feature, key);
		}
		catch(Exception e)
		{
			log.warn(e.getMessage(), e);
		}
		return false;
	}
	
	private static HashMap<String,String> jsonToSettingsMap(JSONObject json) throws JSONException
	{
		HashMap<String, String> hashmap = new HashMap<String, String>();
		Iterator<String> iter = json.keys();
		while (iter.hasNext()) 
		{
		    String item = iter.next();
		    // Every value is read with getString, so the map holds one string per settings key.
		    hashmap.put(item, json.getString(item));
		}
		return hashmap;
	}
	
	private static HashMap<String,Boolean> jsonToFeatureMap(JSONObject json, String domain) throws JSONException
	{
		HashMap<String, Boolean> hashmap = new HashMap<String, Boolean>();
		Iterator<String> iter = json.keys();
		while (iter.hasNext()) 
		{
		    String item = iter.next();
		    // Each feature key maps to whether its value unlocks that feature for the domain.
		    hashmap.put(item, SiteConfiguration.ValidateFeatureRequest(domain, item, json.getString(item)));
		}
		return hashmap;
	}
	
	public String getDomain()
	{
		return domain;
	}
	
	/**
	 * Two configurations are equal when their domain, settings and validated feature flags all
	 * match.
	 */
	@Override
	public boolean equals(Object obj) {
		if(obj instanceof SiteConfiguration)
		{
			SiteConfiguration other = (SiteConfiguration)obj;
			return domain.equals(other.domain)
				&& configSettings.equals(other.configSettings)
				&& configFeatures.equals(other.configFeatures);
		}
		return false;
	}
	
	
	/**
	 * Builds a configuration with empty settings and features through the regular parser.
	 */
	public static SiteConfiguration GetDefaultSiteConfiguration(String domain)
	{
		return CreateSiteConfiguration(domain, DEFAULT_CONFIGURATION);
	}
}
