/*
 * Turns a conversion request JSON object into the fields a converter reads: a source URL, raw
 * data, a from/to format pair, per-feature keys and ImageOptions. All parsing happens in the
 * constructors, and the setters let callers replace any result afterwards. The target format
 * defaults to zpl. Formats may be given at top level or inside options, and options win. The
 * source format falls back to one derived from the URL.
 */
package com.zebra.ds.webdriver.core.driver.requests;

import com.zebra.ds.webdriver.core.Util;
import com.zebra.ds.webdriver.lib.conversion.FormatConversion;
import com.zebra.ds.webdriver.lib.conversion.FormatConversionRequestI;
import com.zebra.ds.webdriver.lib.conversion.ImageOptions;

import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FormatConversionRequest implements FormatConversionRequestI
{
	private static final Logger log = LoggerFactory.getLogger(FormatConversionRequest.class.getName());
	
	public static final String URL = "url";
	public static final String DATA = "data";
	public static final String TO_FORMAT = "toFormat";
	public static final String FROM_FORMAT = "fromFormat";
	public static final String KEYS = "keys";
	public static final String FEATURE = "feature";
	public static final String FEATURE_KEY = "key";
	
	public static final String OPTIONS = "options";
	public static final String STORAGE_NAME = "storageName";
	public static final String FIT_TO = "fitTo";
	public static final String SCALE = "scale";
	public static final String RESIZE = "resize";
	public static final String WIDTH = "width";
	public static final String HEIGHT = "height";
	public static final String DATA_FORMAT = "dataFormat";
	public static final String BINARY = "binary";
	public static final String ASCII = "ascii";
	public static final String BASE64 = "base64";
	public static final String DITHER = "dither";
	public static final String INVERT = "invert";
	public static final String ACTION = "action";
	public static final String ACTION_STORE = "store";
	public static final String ACTION_PRINT = "print";
	public static final String ACTION_RETURN = "return";
	
	JSONObject jsonObject;
	String url;
	
	byte[] data;
	
	FormatConversion formatConversion;
	
	String feature;
	String key;
	/**
	 * Starts with the ImageOptions defaults; parsing changes only the properties that the options
	 * name.
	 */
	ImageOptions imageOptions = new ImageOptions();
	
    Map<String, String> keyMap = new HashMap<>();

	Map<String, String>options = new HashMap<>();
	
	public FormatConversionRequest (JSONObject json) throws JSONException, IOException
	{
		// Without a blob file, data comes only from the data field and stays null if that field is
		// absent.
		parseConversionRequest(json, null);
	}
	

	public FormatConversionRequest (JSONObject json, String blobFile) throws JSONException, IOException
	{
		parseConversionRequest(json, blobFile);
	}


	/**
	 * Reads the top-level url, data, toFormat and fromFormat, then everything else from the
	 * options object. A missing options object is treated as empty, so every options check is
	 * false.
	 */
	private void parseConversionRequest(JSONObject json, String blobFile) throws JSONException, IOException 
	{
		String toFormat = "zpl";
		String fromFormat = null;
		JSONObject options = new JSONObject();
		jsonObject = json;
		
		// Check for options
		if (jsonObject.has(OPTIONS))
		{
			options = jsonObject.getJSONObject(OPTIONS);
		}
		
		if (jsonObject.has(URL))
		{
			url = jsonObject.getString(URL);
		}

		if (jsonObject.has(DATA))
		{
			// Inline data wins over the blob file, and the string is converted with the platform
			// default charset.
			data = jsonObject.getString(DATA).getBytes();
		}
		else if (blobFile != null)
		{
			data = Util.ReadToBytes(blobFile);
		}

		if (jsonObject.has(TO_FORMAT))
		{
			toFormat = jsonObject.getString(TO_FORMAT);
		}
		if (jsonObject.has(FROM_FORMAT))
		{
			fromFormat = jsonObject.getString(FROM_FORMAT);
		}

		// Checked after the top-level fields, so options override them. For example, a top-level
		// toFormat of pdf with an options toFormat of png yields png.
		if (options.has(TO_FORMAT))
		{
			toFormat = options.getString(TO_FORMAT);
		}
		if (options.has(FROM_FORMAT))
		{
			fromFormat = options.getString(FROM_FORMAT);
		}

		// Each entry maps a feature name to its key string.
		if (options.has(KEYS)) 
		{
			JSONObject keys = options.getJSONObject(KEYS);
			Iterator<String> iter = keys.keys();
			while (iter.hasNext())
			{
				String name = iter.next();
				String featureKey = keys.getString(name);
				keyMap.put(name, featureKey);
			}
		}
		
		// Only one scale type applies: fitTo takes precedence, then scale, then resize
		if (options.has(FIT_TO))
		{
			JSONObject fitTo = options.getJSONObject(FIT_TO);
			// Both width and height are required; if either is missing, nothing is set. Because of
			// the else-if chain, scale and resize are then not consulted either, so fitTo
			// {width:100} together with scale 0.5 leaves the default scale type.
			if (fitTo.has(WIDTH) && fitTo.has(HEIGHT))
			{
				imageOptions.setScaleType(ImageOptions.ScaleType.FIT_TO_AREA);
				imageOptions.setWidth(fitTo.getInt(WIDTH));
				imageOptions.setHeight(fitTo.getInt(HEIGHT));
			}
		}
		else if (options.has(SCALE)) 
		{
			imageOptions.setScaleType(ImageOptions.ScaleType.SCALE);
			// The scale is read as a double and narrowed to float.
			imageOptions.setScale((float)options.getDouble(SCALE));
		}
		else if (options.has(RESIZE))
		{
			JSONObject resize = options.getJSONObject(RESIZE);
			if (resize.has(WIDTH) && resize.has(HEIGHT))
			{
				// resize produces the same FIT_TO_AREA mode as fitTo, using its own width and
				// height.
				imageOptions.setScaleType(ImageOptions.ScaleType.FIT_TO_AREA);
				imageOptions.setWidth(resize.getInt(WIDTH));
				imageOptions.setHeight(resize.getInt(HEIGHT));
			}
		}
		
		if (options.has(DATA_FORMAT)) 
		{
			switch (options.getString(DATA_FORMAT))
			{
			case BINARY:
				imageOptions.setDataFormat(ImageOptions.DataFormat.BINARY);
				break;
			case BASE64:
				imageOptions.setDataFormat(ImageOptions.DataFormat.BASE64);
				break;
			// Any unrecognized dataFormat string falls back to ASCII.
			case ASCII:
			default:
				imageOptions.setDataFormat(ImageOptions.DataFormat.ASCII);
			}
		}
				
		if (options.has(DITHER))
		{
			imageOptions.setDithered(options.getBoolean(DITHER));
		}
		
		if (options.has(INVERT))
		{
			imageOptions.setInverted(options.getBoolean(INVERT));
		}
		
		if (options.has(ACTION))
		{
			// An unrecognized action string leaves the default action unchanged.
			switch (options.getString(ACTION))
			{
			case ACTION_STORE:
				imageOptions.setAction(ImageOptions.Action.STORE);
				break;
			case ACTION_PRINT:
				imageOptions.setAction(ImageOptions.Action.PRINT);
				// Only the print action also asks for the output to be wrapped in a label.
				imageOptions.setWrapInLabel(true);
				break;
			case ACTION_RETURN:
				imageOptions.setAction(ImageOptions.Action.RETURN);
				break;
			}
		}
		
		if (options.has(STORAGE_NAME))
		{
			imageOptions.setStorageLocation(options.getString(STORAGE_NAME));
		}
		
		// An explicit fromFormat wins. With neither fromFormat nor url, null is passed to
		// FormatConversion.
		if (fromFormat == null && url != null)
		{
			fromFormat = FormatConversion.GetFromType(this.url);
		}
		
		log.debug("Converting image from {} to {}", fromFormat, toFormat);
		// Built last so that it sees any format taken from options or derived from the URL.
		formatConversion = new FormatConversion(fromFormat, toFormat);
	}
	
	
	public String getUrl()
	{
		return url;
	}
	
	public void setUrl(String url)
	{
		this.url = url;
	}
	
	public byte[] getData()
	{
		return data;
	}
	
	public void setData(byte[] data)
	{
		this.data = data;
	}
	
	public FormatConversion getFormatConversion()
	{
		return formatConversion;
	}
	
	public void setFormatConversion(FormatConversion formatConversion)
	{
		this.formatConversion = formatConversion;
	}


	public Map<String, String> getKeyMap() 
	{
		return keyMap;
	}


    public void setKeyMap(Map<String, String> keyMap)
    {
        this.keyMap = keyMap;
    }
    

	public ImageOptions getImageOptions() 
	{
		return imageOptions;
	}
	
	public void setImageOptions(ImageOptions imageOptions)
	{
	    this.imageOptions = imageOptions;
	}
}
