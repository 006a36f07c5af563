/*
 * Keeps a process-wide registry of device providers keyed by class name. On first use it reads
 * ./providers.json and resolves each listed provider class from the current class path or, failing
 * that, from the entry's jar. It then creates one instance per class through the no-argument
 * constructor. Providers can also be added or removed at runtime, and one may be set as default;
 * when none is set, a sole registered provider serves as the default.
 */
package com.zebra.ds.webdriver.core.provider;

import com.zebra.ds.webdriver.lib.DeviceProviderI;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DeviceProviderLoader {
	// default location of the providers JSON file (./providers.json)
	private static final String PROVIDERS_FILE = "./" + "providers.json";
	private static final String COMPANY = "company";
	private static final String LIB = "lib";
	private static final String LIB_URL = "libUrl";
	private static final String PROVIDERS = "providers";
	private static final String PROVIDER_CLASS = "providerClass";

    static final Logger log = LoggerFactory.getLogger(DeviceProviderLoader.class.getName());	
	
	/**
	 * One entry of the providers array, holding the jar path, company and provider class name; a
	 * missing key leaves that field and the fields read after it null.
	 */
	static class RemoteLibrary {
		public String jarFile;
		public String company;
		public String providerClass;
		
		public RemoteLibrary(JSONObject json) {
			try {
				this.jarFile = json.getString(LIB);
				this.providerClass = json.getString(PROVIDER_CLASS);
				this.company = json.getString(COMPANY);
			} catch (JSONException e) {
				log.error(e.getMessage(), e);
			}
		}
		
		public RemoteLibrary() {
		}
	}

	/**
	 * Null until the first lookup or add, which triggers LoadProviders; keys are class names, so a
	 * second provider of the same class replaces the first.
	 */
	private static Map<String, DeviceProviderI> providers = null;
	/**
	 * Set only through SetDefaultDeviceProvider, and cleared when that provider is removed.
	 */
	private static DeviceProviderI defaultDeviceProvider= null;
	
	public static DeviceProviderI GetProvider(String providerName) {
		if (DeviceProviderLoader.providers == null) {
			LoadProviders();
		}
		return DeviceProviderLoader.providers.get(providerName);
	}
	
	public static DeviceProviderI[] GetAllProviders() {
		if (DeviceProviderLoader.providers == null) {
			LoadProviders();
		}
		List<DeviceProviderI> allProviders = new ArrayList<DeviceProviderI>();
		// The order follows the HashMap and so is unspecified.
		for(String key : DeviceProviderLoader.providers.keySet()) {
			allProviders.add(DeviceProviderLoader.providers.get(key));
		}
		DeviceProviderI[] arr = new DeviceProviderI[allProviders.size()];
		allProviders.toArray(arr);
		return arr;
	}
	
	// Add provider to lookup by its Class name at runtime
	public static void AddProvider(DeviceProviderI provider) {
		if (DeviceProviderLoader.providers == null) {
			LoadProviders();
		}
		// A provider whose class was already loaded from providers.json replaces that instance,
		// since both paths key by class name.
		DeviceProviderLoader.providers.put(provider.getClass().getName(), provider);
	}
	
	// Set the default provider and register
	public static void SetDefaultDeviceProvider(DeviceProviderI provider) {
		DeviceProviderLoader.defaultDeviceProvider = provider;
		// Registering also loads providers.json first if the registry has not been created yet.
		AddProvider(provider);
	}
	
	// Remove null safe if not already added
	public static void RemoveProvider(DeviceProviderI provider) {
		if (DeviceProviderLoader.providers != null) {
			DeviceProviderLoader.providers.remove(provider.getClass().getName());
		}
		// The provider must not be null, because equals is called on it; the default is cleared
		// even if the registry was never loaded.
		if (provider.equals(defaultDeviceProvider)) {
			DeviceProviderLoader.defaultDeviceProvider = null;
		}
	}
	
	private static void LoadProviders() {
		// The map is assigned before loading, so a failure for one class still leaves the others
		// registered, and later calls do not reload.
		DeviceProviderLoader.providers = new HashMap<String, DeviceProviderI>();
		Map<String, Class> providerClasses = getAllProviderClasses();
		for(String className : providerClasses.keySet()) {
			
			try {
				Class providerClass = providerClasses.get(className);
				Class[] params = {};
				// Each provider needs a public no-argument constructor; a class without one, or
				// whose constructor throws, is logged and skipped.
				Constructor ctor = providerClass.getConstructor(params);
				Object[] paramVals = {};
				DeviceProviderI serviceInstance = (DeviceProviderI)ctor.newInstance(paramVals);	
				providers.put(className, serviceInstance);
			} catch (NoSuchMethodException e) {
				log.error(e.getMessage(), e);
			} catch (SecurityException e) {
				log.error(e.getMessage(), e);
			} catch (InstantiationException e) {
				log.error(e.getMessage(), e);
			} catch (IllegalAccessException e) {
				log.error(e.getMessage(), e);
			} catch (IllegalArgumentException e) {
				log.error(e.getMessage(), e);
			} catch (InvocationTargetException e) {
				log.error(e.getMessage(), e);
			}
		}
	}

	private static Map<String, Class> getAllProviderClasses() {
		List<RemoteLibrary> libraries = GetRemoteLibraries();

		Map<String, Class> providers = loadClasses(libraries);
		
		return providers;
	}

	// Loads each provider class, falling back to the library's jar file
	private static Map<String, Class> loadClasses(List<RemoteLibrary> libraries) {
		// Keyed by providerClass, so duplicate entries in the file collapse to one.
		Map<String, Class> classes= new HashMap<String, Class>();

		for(RemoteLibrary libr : libraries) {
			Class cls = null;
			try {
				// First attempt is to check if the provider class is accessible from the 
				// System class loader
				cls = Class.forName(libr.providerClass);
			} catch (Exception e) {
				// ... not accessible
				cls = null;
			}
			
			if (cls == null) {
				try {
					File jarFile = new File(libr.jarFile);
					// The child loader delegates to this class's loader first, so shared
					// interfaces such as DeviceProviderI resolve to the same type in both loaders.
					URLClassLoader child = new URLClassLoader (
					          new URL[] {jarFile.toURL()},
					          DeviceProviderLoader.class.getClassLoader()
					);
					// Load the class through the jar's class loader
					cls = Class.forName(libr.providerClass, true, child);
				} catch (Exception e) {
					// A class found in neither place is left out of the map without any log entry.
					cls = null;
				}
			}
			if (cls != null) {
				classes.put(libr.providerClass, cls);
			}
		}

		return classes;
	}
	

	private static boolean downloadLibrary(String url, String libName) {
		return true;
	}

	// One library per entry of the providers array in ./providers.json; none without the file,
	// or when it cannot be read or parsed
	private static List<RemoteLibrary> GetRemoteLibraries() {
		List<RemoteLibrary> libraries= new ArrayList<RemoteLibrary>();
		// The relative path resolves against the process's working directory.
		File file = new File(PROVIDERS_FILE);
		if (!file.exists()) {
			return libraries;
		}
		try {
			JSONArray entries = new JSONObject(new String(Files.readAllBytes(file.toPath()))).getJSONArray(PROVIDERS);
			for (int i = 0; i < entries.length(); i++) {
				libraries.add(new RemoteLibrary(entries.getJSONObject(i)));
			}
		} catch (IOException | JSONException e) {
			log.error(e.getMessage(), e);
			// Clearing discards the entries parsed before the failure, so a bad file loads no
			// providers at all.
			libraries.clear();
		}
		return libraries;
	}
	
	// Windows
	public static boolean IsWindows() {
	  // A case-insensitive substring match on os.name, so any name that contains window counts.
	  return System.getProperty("os.name").toLowerCase().contains("window");
	}

	// Is Android
	public static boolean IsAndroid() {
		// Checks whether the java.vendor property contains android, ignoring case.
		return System.getProperty("java.vendor").toLowerCase().contains("android");
	}

	public static DeviceProviderI GetDefaultProvider() {
		// Example: with no default set and exactly one provider registered, that provider is
		// returned; with zero providers, or two or more, the result is null.
		if (DeviceProviderLoader.defaultDeviceProvider != null) {
			return DeviceProviderLoader.defaultDeviceProvider; 
		} else {
			DeviceProviderI[] providers = GetAllProviders();
			// if only single provider available, return it as the default provider
			if (providers != null && providers.length == 1) {
				return providers[0];
			}
		}
		return null;
	}

}
