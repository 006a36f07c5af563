/*
 * A plain data record for a device, with the JSON keys kept as constants so that toJsonObject and
 * the JSON constructor write and read the same seven fields. An instance is built by copying
 * another DeviceI, from explicit values with a fixed manufacturer, or from JSON. The static
 * builders combine construction and serialization in one call. Equality compares six fields and
 * leaves out the version.
 */
package com.zebra.ds.webdriver.core.driver;

import com.zebra.ds.webdriver.lib.DeviceI;
import com.zebra.ds.webdriver.lib.IOStream;

import org.json.JSONException;
import org.json.JSONObject;

public class Device implements DeviceI
{
	/**
	 * Default for version whenever none is given, including when copying another DeviceI.
	 */
	public static final int APPLICATION_PROTOCOL_VERSION = 4;
	public static final String NAME = "name";
	public static final String ID = "uid";
	public static final String TYPE = "deviceType";
	public static final String CONNECTION = "connection";
	public static final String VERSION = "version";

	public static final String PROVIDER = "provider";
	public static final String MANUFACTURER = "manufacturer";

	String name;
	String id;
	String type;
	String connection;
	String provider;
	String manufacturer;

	int version = APPLICATION_PROTOCOL_VERSION;
	IOStream iostream = null;

	/**
	 * Copies name, id, type, connection, provider and manufacturer; version is not copied and
	 * stays at APPLICATION_PROTOCOL_VERSION.
	 */
	public Device(DeviceI device)
	{
		name = device.getName();
		id = device.getId();
		type = device.getType();
		connection = device.getConnection();
		provider = device.getProvider();
		manufacturer = device.getManufacturer();
	}

	public Device(String productName, String uniqueId, String deviceType, String connectionType, String providerClass)
	{
		name = productName;
		id = uniqueId;
		type = deviceType;
		connection = connectionType;
		provider = providerClass;

		// Devices built from explicit values get this fixed manufacturer; setManufacturer can
		// change it afterwards.
		manufacturer = "Zebra Technologies";
		version = APPLICATION_PROTOCOL_VERSION;
	}

	public Device(String productName, String uniqueId, String deviceType, String connectionType, String providerClass, int version)
	{
		// Runs the five-value constructor first, then replaces its default version.
		this(productName, uniqueId, deviceType, connectionType, providerClass);
		this.version = version;
	}

	public Device(JSONObject json) throws JSONException
	{
		// Every key, version included, must be present, because getString and getInt throw
		// JSONException for a missing key, so partial JSON produces no Device.
		this.name = json.getString(NAME);
		this.id = json.getString(ID);
		this.type = json.getString(TYPE);
		this.connection = json.getString(CONNECTION);
		this.version = json.getInt(VERSION);
		this.provider = json.getString(PROVIDER);
		this.manufacturer = json.getString(MANUFACTURER);
	}

	/**
	 * Writes the same seven keys that the JSON constructor reads; with org.json, putting a null
	 * value removes the key, so a null field leaves its key out.
	 */
	public JSONObject toJsonObject() throws JSONException
	{
		JSONObject json = new JSONObject();
		json.put(NAME, name);
		json.put(ID, id);
		json.put(TYPE, type);
		json.put(CONNECTION, connection);
		json.put(VERSION, version);
		json.put(PROVIDER, provider);
		json.put(MANUFACTURER, manufacturer);
		return json;
	}

	public String getName()
	{
		return name;
	}

	public void setName(String name)
	{
		this.name = name;
	}

	public String getId()
	{
		return id;
	}

	public void setId(String id)
	{
		this.id = id;
	}

	public String getType()
	{
		return type;
	}

	public void setType(String type)
	{
		this.type = type;
	}

	public String getConnection()
	{
		return connection;
	}

	public void setConnection(String connection)
	{
		this.connection = connection;
	}

	public int getVersion()
	{
		return version;
	}

	public void setVersion(int version)
	{
		this.version = version;
	}

	/**
	 * Builds through a temporary Device, so the JSON carries the fixed manufacturer and version 4.
	 */
	public static JSONObject BuildDeviceJsonObject(String productName, String uniqueId, String deviceType, String connectionType, String providerClass) throws JSONException
	{
		return new Device(productName, uniqueId, deviceType, connectionType, providerClass).toJsonObject();
	}

	public static JSONObject BuildDeviceJsonObject(String productName, String uniqueId, String deviceType, String connectionType, String providerClass, int version) throws JSONException
	{
		return new Device(productName, uniqueId, deviceType, connectionType, providerClass, version).toJsonObject();
	}

	public String getProvider()
	{
		return provider;
	}

	public void setProvider(String provider)
	{
		this.provider = provider;
	}

	public String getManufacturer()
	{
		return manufacturer;
	}

	public void setManufacturer(String company)
	{
		this.manufacturer = company;
	}

	@Override
	public String toString()
	{
		// Lists every field except version, each on its own tab-indented line.
		StringBuilder bld = new StringBuilder();
		bld.append("Device: \n\t");

		bld.append("Name: ");
		bld.append(name);
		bld.append("\n\t");

		bld.append("Type: ");
		bld.append(type);
		bld.append("\n\t");

		bld.append("Connection: ");
		bld.append(connection);
		bld.append("\n\t");

		bld.append("ID: ");
		bld.append(id);
		bld.append("\n\t");

		bld.append("Provider: ");
		bld.append(provider);
		bld.append("\n\t");

		bld.append("Manufacturer: ");
		bld.append(manufacturer);
		return bld.toString();
	}

	public boolean equals(Object obj)
	{
		// Two Devices are equal when name, id, type, connection, provider and manufacturer all
		// match; version is ignored.
		if (obj instanceof Device)
		{
			Device other = (Device) obj;
			return other.getName().equals(this.name) && other.getId().equals(this.id) && other.getType().equals(this.type) && other.getConnection().equals(this.connection) && other.getProvider().equals(this.provider)
					&& other.getManufacturer().equals(this.manufacturer);
		}
		else
		{
			// Any object other than a Device falls back to Object's identity comparison.
			return super.equals(obj);
		}

	}
}
