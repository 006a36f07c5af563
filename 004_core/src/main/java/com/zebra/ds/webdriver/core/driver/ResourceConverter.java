package com.zebra.ds.webdriver.core.driver;

import com.zebra.ds.webdriver.core.driver.requests.FormatConversionRequest;
import com.zebra.ds.webdriver.core.driver.requests.FormatConversionResult;
import com.zebra.ds.webdriver.core.driver.requests.RequestData;
import com.zebra.ds.webdriver.core.provider.FormatConverterProvider;
import com.zebra.ds.webdriver.lib.conversion.ConversionException;
import com.zebra.ds.webdriver.lib.conversion.FormatConversionResultI;
import com.zebra.ds.webdriver.lib.conversion.FormatConverterI;
import com.zebra.ds.webdriver.lib.conversion.ImageOptions;
import com.zebra.ds.webdriver.lib.conversion.UnsupportedConversionException;
import com.zebra.ds.webdriver.lib.plugin.RequestDataI;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.SignatureException;
import java.security.spec.InvalidKeySpecException;

import org.json.JSONException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
* This resource converter can handle all formatting of 
* different various byte data into byte data ready to be
* executed by the drivers.
*
*/
public class ResourceConverter {

	static class ResourceConversionException extends Exception{
		private static final long serialVersionUID = 1L;
	}
	private static final Logger log = LoggerFactory.getLogger(ResourceConverter.class.getName());
	public static final String URL = "url";
	public static final String TO_FORMAT = "to_format";
	public static final String KEYS = "keys";
	public static final String FEATURE = "feature";
	public static final String FEATURE_KEY = "key";
	public static final String OPTIONS = "options";
	
	/**
	 * This retrieves a resource from the url within the 
	 * given request and then returns the result of
	 * conversion, or the raw downloaded data if the
	 * conversion is not supported.
	 * 
	 * @param requestData - The incoming request data.
	 * @param request - The format conversion request with the url populated.
	 * @throws ResourceConversionException 
	 * @throws JSONException 
	 * @throws UnsupportedConversionException 
	 * @throws ConversionException 
	 * @throws InvalidKeySpecException 
	 * @throws SignatureException 
	 * @throws NoSuchAlgorithmException 
	 * @throws InvalidKeyException 
	 * @throws IOException - If the resource cannot be retrieved.
	 */
	public static FormatConversionResultI ConvertURL(RequestData requestData, FormatConversionRequest request) throws ResourceConversionException, 
	ConversionException, UnsupportedConversionException, NoSuchAlgorithmException, JSONException, IOException, InvalidKeyException, SignatureException, InvalidKeySpecException {
		// This starts as the raw-download result and is returned as-is when the format has no
		// converter.
		FormatConversionResultI result = new FormatConversionResult();
		
		String url = request.getUrl();

		log.debug("Downloading from url... " + url);

		// Checked before the protocol comparison so that GetProtocolFromUrl never receives a null
		// or empty url.
		if(url == null || url.equals(""))
		{
			log.warn("Attempted to convert file with an empty or null url.");
			throw new ConversionException("Attempted to convert file with an empty or null url.");
		}

		//Make sure the weburl is not calling a different protocol if it is HTTPS.
		if(requestData.getProtocol() == RequestDataI.Protocol.HTTPS &&
				RequestData.GetProtocolFromUrl(url) != RequestDataI.Protocol.HTTPS)
		{
			log.warn("Page attempted to print a url with http protocol from an https request and was blocked.");
			throw new ConversionException("Page attempted to print a url with http protocol from an https request and was blocked.");

		}
		
		// A url with an unknown protocol makes the URL constructor throw MalformedURLException, an
		// IOException. Known non-web schemes pass the constructor and are rejected by the
		// case-insensitive check below.
		URL fileUrl = new URL(url);
		String scheme = fileUrl.getProtocol();
		if(!"http".equalsIgnoreCase(scheme) && !"https".equalsIgnoreCase(scheme))
		{
			log.warn("Attempted to convert file from a url that is not http or https.");
			throw new ConversionException("Attempted to convert file from a url that is not http or https.");
		}
		URLConnection urlConnection = fileUrl.openConnection();
		// The entire body is buffered in memory in 512-byte reads, with no size limit.
		urlConnection.connect();
	
		ByteArrayOutputStream fileData = new ByteArrayOutputStream(); 
		byte[] buffer = new byte[512];
		
		int nread = 0;
		// Closing the stream, also on a read error, releases the connection.
		try (InputStream inputStream = urlConnection.getInputStream()) {
			// read returns -1 at end of stream. A non-empty buffer never yields 0, so the loop
			// ends only at end of stream.
			while((nread = inputStream.read(buffer)) > 0){
				fileData.write(buffer, 0, nread);
			}
		}
		byte[] label = fileData.toByteArray();
		log.debug("Downloaded " + label.length + " bytes of data.");

		// Only HTTP and HTTPS connections are disconnected, after the stream is already closed.
		if(urlConnection instanceof HttpURLConnection) {
			((HttpURLConnection)urlConnection).disconnect();
		}
		
		// The raw bytes are stored first so an unsupported conversion still returns the download.
		result.setData(label);
		
		if(FormatConverterProvider.IsFormatSupported(request.getFormatConversion()))
		{
			if(FormatConverterProvider.DoesFormatConversionRequireKey(request.getFormatConversion()))
			{
				// An empty key map is rejected before the authorization call. Authorization is
				// checked against the requesting page's domain.
				if(request.getKeyMap().isEmpty())
				{				
					log.error("The format conversion attempted requires a licensing key and none was provided.");
					throw new ConversionException("The format conversion attempted requires a licensing key and none was provided.");
				}
				else if(!FormatConverterProvider.IsAuthorizedToConvert(request.getFormatConversion(), requestData.getDomain(), request.getKeyMap()))
				{					
					log.error("Failed to authorize format conversion that requires a key. The key may be invalid or expired.");
					throw new ConversionException("Failed to authorize format conversion that requires a key. The key may be invalid or expired.");				
				}
			}
			
			log.debug("Format conversion available, getting format converter");
			
			//Get the format converter and convert the file.
			FormatConverterI formatConverter = 
				FormatConverterProvider.GetFormatConverter(request.getFormatConversion());
			
			log.debug("Got converter, formatting...");

			// The converter's result replaces the raw-data result entirely. Its next action is not
			// set here, unlike in ConvertResource.
			result = formatConverter.convert(request, label);
			
			log.debug("Conversion complete");
		}
	
		return result;
	}
	
	/**
	 * If a format conversion is supported by one of the
	 * plug-in bundles it will convert the data into
	 * the desired format.
	 * @param requestData - The request holding the data and the conversion to perform.
	 * @throws JSONException 
	 * @throws ResourceConversionException 
	 * @throws UnsupportedConversionException 
	 * @throws ConversionException 
	 * @throws InvalidKeySpecException 
	 * @throws SignatureException 
	 * @throws NoSuchAlgorithmException 
	 * @throws InvalidKeyException 
	 * @throws IOException 
	 */
	public static FormatConversionResultI ConvertResource(RequestData requestData) throws JSONException, ResourceConversionException,
	UnsupportedConversionException, ConversionException, InvalidKeyException, NoSuchAlgorithmException, SignatureException, InvalidKeySpecException, IOException {
		// When the format is unsupported, this empty result is returned with no data.
		FormatConversionResultI result = new FormatConversionResult();
		
		// The blob file is passed along so that uploaded binary content can serve as the data to
		// convert.
		FormatConversionRequest request = new FormatConversionRequest(requestData.getJSONObject(), requestData.getBlobFile());
		
		// from_format is checked first, so when both from_format and data are missing only the
		// from_format error is reported.
		if(request.getFormatConversion().getFromFormat() == null)
		{
			throw new ConversionException("Failed to specify from_format");
		}
		else if(request.getData() == null)
		{
			throw new ConversionException("Failed to specify data to convert");
		}

		if(FormatConverterProvider.IsFormatSupported(request.getFormatConversion()))
		{
			if(FormatConverterProvider.DoesFormatConversionRequireKey(request.getFormatConversion()))
			{
				if(request.getKeyMap().isEmpty())
				{				
					log.error("The format conversion attempted requires a licensing key and none was provided.");
					throw new ConversionException("The format conversion attempted requires a licensing key and none was provided.");
				}
				else if(!FormatConverterProvider.IsAuthorizedToConvert(request.getFormatConversion(), requestData.getDomain(), request.getKeyMap()))
				{					
					log.error("Failed to authorize format conversion that requires a key. The key may be invalid or expired.");
					throw new ConversionException("Failed to authorize format conversion that requires a key. The key may be invalid or expired.");				
				}
			}
			
			log.debug("Format conversion available, getting format converter");
			
			//Get the format converter and convert the file.
			FormatConverterI formatConverter = 
				FormatConverterProvider.GetFormatConverter(request.getFormatConversion());
			
			log.debug("Got converter, formatting...");

			result = formatConverter.convert(request, request.getData());

			// The order matters: PRINT or STORE always sends to the device, even with null data.
			// Otherwise a result with neither data nor a storage location does nothing, and
			// anything else goes back to the caller.
			if(request.getImageOptions().getAction() == ImageOptions.Action.PRINT
					|| request.getImageOptions().getAction() == ImageOptions.Action.STORE){
				result.setNextAction(FormatConversionResultI.NextAction.SEND_TO_DEVICE);
			}else if(result.getData() == null && result.getStorageLocation() == null){
				result.setNextAction(FormatConversionResultI.NextAction.NOTHING);
			}else{
				result.setNextAction(FormatConversionResultI.NextAction.RETURN_TO_CALLER);
			}
			
			log.debug("Conversion complete");
		}
		
		return result;
	}
	
	/**
	 * This forces an input into a raw format for sending to 
	 * different devices. It will do a url fetch if necessary
	 * to finish and format.
	 * @param requestData - A request to gather the URL from if necessary.
	 * @throws ResourceConversionException 
	 * @throws JSONException 
	 * @throws UnsupportedConversionException 
	 * @throws ConversionException 
	 * @throws InvalidKeySpecException 
	 * @throws SignatureException 
	 * @throws NoSuchAlgorithmException 
	 * @throws InvalidKeyException 
	 * @throws IOException 
	 */
	public static FormatConversionResultI ConvertURLForDevice(RequestData requestData)throws ResourceConversionException,
	ConversionException, UnsupportedConversionException, NoSuchAlgorithmException, JSONException, IOException, InvalidKeyException, SignatureException, InvalidKeySpecException {
		// This request is built without a blob file, so only the url in the JSON body is used.
		FormatConversionRequest request = new FormatConversionRequest(requestData.getJSONObject());
		// These options override whatever the request asked for, so device output is always binary
		// and wrapped in a label.
		request.getImageOptions().setDataFormat(ImageOptions.DataFormat.BINARY);
		request.getImageOptions().setWrapInLabel(true);
		return ConvertURL(requestData, request);
	}
}
