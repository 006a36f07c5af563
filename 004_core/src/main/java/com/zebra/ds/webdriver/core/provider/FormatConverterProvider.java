/*
 * Holds the converters registered in the process, in registration order. It answers which
 * conversions they support, which converter handles a given conversion, and whether a conversion
 * needs a key and the caller's key for it is valid.
 */
package com.zebra.ds.webdriver.core.provider;

import com.zebra.ds.browserprint.keyvalidator.KeyValidator;
import com.zebra.ds.webdriver.lib.conversion.FormatConversion;
import com.zebra.ds.webdriver.lib.conversion.FormatConverterI;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.SignatureException;
import java.security.spec.InvalidKeySpecException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FormatConverterProvider {

	static List<FormatConverterI> converters = new ArrayList<FormatConverterI>();
	
	public static void AddFormatConverter(FormatConverterI converter) {
		// Duplicates are detected with equals, so adding the same instance again does nothing.
		if(!converters.contains(converter)) {
			converters.add(converter);
		}
	}
	
	public static void RemoveFormatConverter(FormatConverterI converter) {
		converters.remove(converter);
	}
	
	public static FormatConverterI[] GetAvailableFormatConverters() {
		FormatConverterI[] convertersArr = new FormatConverterI[converters.size()];
		converters.toArray(convertersArr);
		return convertersArr;
	}
	
	public static Map<String, List<String>> GetSupportedConversions(){
		// Groups target formats by source format. For example, converters offering pdf to zpl and
		// pdf to png give {pdf: [zpl, png]}, and a pair offered by two converters is listed twice.
		Map<String, List<String>> map = new HashMap<String, List<String>>();
		for(FormatConverterI converter: converters) {
			for(FormatConversion conversion : converter.getSupportedFormatConversions()) {
				if(!map.containsKey(conversion.getFromFormat())) {
					map.put(conversion.getFromFormat(), new ArrayList<String>());
				} 
				map.get(conversion.getFromFormat()).add(conversion.getToFormat());
			}
		}
		return map;
	}
	
	
	public static FormatConverterI GetFormatConverter(FormatConversion conversion){
		// The first registered converter that accepts the conversion wins, so registration order
		// decides between converters that overlap.
		for(FormatConverterI converter: converters) {
			if(converter.isFormatConversionSupported(conversion)) {
				return converter;
			}
		}
		return null;
	}

	public static boolean IsFormatSupported(FormatConversion format) {
		for(FormatConverterI fc : GetAvailableFormatConverters()) {
			if(fc.isFormatConversionSupported(format)) {
				return true;
			}
		}
		return false;
	}

	public static boolean DoesFormatConversionRequireKey(FormatConversion format) {
		// Only a source format of exactly pdf, matched case-sensitively, needs a key.
		return format.getFromFormat().equals("pdf");
	}
	
	public static boolean IsAuthorizedToConvert(FormatConversion format, String domain, Map<String, String> keyMap) throws NoSuchAlgorithmException, InvalidKeyException, SignatureException, InvalidKeySpecException {
		// The key for the conversion is looked up in keyMap by its source format, then checked
		// together with the domain against the built-in public key.
		return KeyValidator.IsKeyValid(KeyValidator.GetBrowserPrintPublicKey(), domain, format.getFromFormat(), keyMap.get(format.getFromFormat()));
	}
	
}
