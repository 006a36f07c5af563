package com.zebra.ds.webdriver.core.driver;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.zebra.ds.webdriver.core.driver.config.ApplicationConfigurationI;
import com.zebra.ds.webdriver.core.driver.requests.DeviceRequestData;
import com.zebra.ds.webdriver.core.driver.requests.RequestData;
import com.zebra.ds.webdriver.core.driver.requests.WriteRequestData;
import com.zebra.ds.webdriver.core.driver.responses.ApplicationConfigurationResponse;
import com.zebra.ds.webdriver.core.driver.responses.FormatConversionResponse;
import com.zebra.ds.webdriver.core.driver.responses.ResponseFactory;
import com.zebra.ds.webdriver.lib.conversion.ConversionException;
import com.zebra.ds.webdriver.lib.conversion.FormatConversionResultI;
import com.zebra.ds.webdriver.lib.conversion.UnsupportedConversionException;

import java.io.IOException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.SignatureException;
import java.security.spec.InvalidKeySpecException;

import org.json.JSONException;
import org.json.JSONObject;
import org.nanohttpd.protocols.http.IHTTPSession;
import org.nanohttpd.protocols.http.response.Response;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
* This class manages all given requests for actions behind the
* plugin to execute. Processes such as device reads and writes
* as well as downloading of files and validation will take place
* here in order to live separate from request parsing in the
* request factory. These will make assumptions about request
* validity based on the previous validation to ensure a clean
* code flow.
* 
*/
public class RequestManager {
	private static final Logger log = LoggerFactory.getLogger(RequestManager.class.getName());
	public static final String DATA = "data";
	public static final String URL = "url";


	/**
	 * Print out the available devices.
	 * <p>
	 * This finds all available devices attached and grabs the cached 
	 * values that the device factory pulled when it was created.
	 */
	public static Response Available(IHTTPSession session) {
		JSONObject json = DeviceManager.GetAvailableDevicesJSON();
		return ResponseFactory.GetStandardResponse(session, json.toString(), "text/plain");
	}

	/**
	 * Returns the default device of the type given by the "type" parameter,
	 * or the default printer if no type is given. Any failure yields "{}".
	 * @param session - The session carrying the request parameters.
	 */
	public static Response Default(IHTTPSession session) {
		// With no "type" parameter the default printer is used. The two branches serialize
		// differently: a typed lookup goes through Device.toJsonObject, the untyped one through
		// its own toString.
		String type = session.getParms().get("type");
		String defaultDevice = null;
		try
		{
			if(type != null)
			{
				defaultDevice = new Device(DeviceManager.GetDefaultDevice(type)).toJsonObject().toString();
			}
			else
			{
				defaultDevice = DeviceManager.GetDefaultDevice("printer").toString();
			}
		}
		catch(Exception ex)
		{
			log.error(ex.getMessage(), ex);
			// Any failure is logged and answered with an empty JSON object instead of propagating.
			defaultDevice = "{}";
		}
		return ResponseFactory.GetStandardResponse(session, defaultDevice, "text/plain");
	}
	
	/**
	 * This simply writes to the device specified by the incoming write request
	 * data. {@link WriteRequestData There is a list of things that can be written to the device}. URLs and label
	 * formats can be used.
	 * @param requestData - The write request.
	 * @throws JSONException 
	 * @throws UnsupportedConversionException 
	 * @throws ConversionException 
	 * @throws ResourceConversionException 
	 * @throws InvalidKeySpecException 
	 * @throws SignatureException 
	 * @throws NoSuchAlgorithmException 
	 * @throws InvalidKeyException 
	 * @throws IOException 
	 */
	public static Response Write(WriteRequestData requestData) throws JSONException, InvalidKeyException, NoSuchAlgorithmException, SignatureException, InvalidKeySpecException, ResourceConverter.ResourceConversionException, ConversionException, UnsupportedConversionException, IOException {
		// The label stays empty when the request has neither data nor a url, so an empty byte
		// array is still written to the device.
		byte[] label = new byte[0];
	
		// Inline data wins over a url when both are present, and the url is then never fetched.
		if(requestData.getData() != null){
			// getBytes() with no charset uses the platform default encoding, so the bytes for
			// non-ASCII label text depend on the host.
			label = requestData.getData().getBytes();
			log.debug("Parsed write label into");
			log.debug(new String(label, 0, label.length));
		}else if(requestData.getUrl() != null){
			// The downloaded resource is converted to binary and wrapped in a label. If its format
			// has no converter, the raw downloaded bytes are written unchanged.
			label = ResourceConverter.ConvertURLForDevice(requestData).getData();
		}
		
		CommManager.Write(requestData.getDevice(), label);
		// The reply is always an empty JSON object. A failed write surfaces only as an exception
		// thrown to the caller.
		return ResponseFactory.GetStandardResponse(requestData.getSession(), "{}");
	}
	
	/**
	 * This simply read from the device, returning whatever was read from
	 * the device.
	 * @param request - The read request.
	 * @throws JSONException 
	 * @throws IOException 
	 */
	public static Response Read(DeviceRequestData request) throws IOException, JSONException {
		String readData = CommManager.Read(request.getDevice());
		return ResponseFactory.GetStandardResponse(request.getSession(), readData);
	}
	
	/**
	 * This simply writes to the device and returns a read response, if applicable.
	 * {@link WriteRequestData There is a list of things that can be written to the device}. URLs and label
	 * formats can be used.
	 * @param requestData - The write/read request.
	 * @throws JSONException 
	 * @throws UnsupportedConversionException 
	 * @throws ConversionException 
	 * @throws ResourceConversionException 
	 * @throws InvalidKeySpecException 
	 * @throws SignatureException 
	 * @throws NoSuchAlgorithmException 
	 * @throws InvalidKeyException 
	 * @throws IOException 
	 */
	public static Response WriteAndRead(WriteRequestData requestData) throws InvalidKeyException, NoSuchAlgorithmException, SignatureException, InvalidKeySpecException, ResourceConverter.ResourceConversionException, ConversionException, UnsupportedConversionException, JSONException, IOException {
		byte[] label = new byte[0];
	
		// The payload is chosen with the same rules as Write: data before url, and an empty array
		// when both are absent.
		if(requestData.getData() != null){
			label = requestData.getData().getBytes();
			log.debug("Parsed write label into");
			log.debug(new String(label, 0, label.length));
		}else if(requestData.getUrl() != null){
			label = ResourceConverter.ConvertURLForDevice(requestData).getData();
		}
		
		String readData = CommManager.WriteAndRead(requestData.getDevice(), label);
		return ResponseFactory.GetStandardResponse(requestData.getSession(), readData);
	}
	
	/**
	 * This returns the configuration of the applications settings.
	 */
	public static Response GetConfiguration(RequestData request, ApplicationConfigurationI applicationConfiguration) throws JSONException, JsonProcessingException {
		JSONObject json = new JSONObject();
		// The configuration is serialized by Jackson and then reparsed into an org.json object so
		// it can be nested under "application".
		json.put("application", new JSONObject(new ApplicationConfigurationResponse(applicationConfiguration).toJson()));
		// The full configuration is logged at info level on every request.
		log.info("Application config={}", json.toString());
		return ResponseFactory.GetStandardResponse(request.getSession(), json.toString(), "text/plain");
	}
	
	/**
	 * This is a direct conversion request. If the conversion result is meant
	 * for the device, it is written to the device given in the post data.
	 * @param request - The conversion request.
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
	public static Response Convert(RequestData request) throws InvalidKeyException, NoSuchAlgorithmException, SignatureException, InvalidKeySpecException, JSONException, ResourceConverter.ResourceConversionException, ConversionException, UnsupportedConversionException, IOException {
		// ConvertResource rejects requests lacking from_format or data before anything is written.
		FormatConversionResultI result = ResourceConverter.ConvertResource(request);
				
		// Only a SEND_TO_DEVICE result reaches the device. The target is the "device" object in
		// the post body, and a missing one makes getJSONObject throw a JSONException.
		if(result.getNextAction() == FormatConversionResultI.NextAction.SEND_TO_DEVICE){
			String json = request.getPostData();
			JSONObject jsonObject = new JSONObject(json);
		
			Device device = new Device(jsonObject.getJSONObject("device")); 
			// The write happens before the response is built, so a write failure propagates and no
			// conversion response is sent.
			CommManager.Write(device, result.getData());
		}
		
		FormatConversionResponse response = new FormatConversionResponse(result);
		return ResponseFactory.GetStandardJsonResponse(request.getSession(), response.toJson());
	}
}
