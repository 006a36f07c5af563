/*
 * Holds one conversion's output bytes, the picture's width and height, a storage location and the
 * action to take next, filled through the constructor or the setters.
 */
package com.zebra.ds.webdriver.core.driver.requests;

import com.zebra.ds.webdriver.lib.conversion.FormatConversionResultI;

public class FormatConversionResult implements FormatConversionResultI
{
	/**
	 * Stays NOTHING unless setNextAction is called; the four-argument constructor does not set it.
	 */
	NextAction nextAction = NextAction.NOTHING;
	/**
	 * The array is kept as given, not copied, so later changes by the caller show through getData.
	 */
	byte[] data;
	int width;
	int height;
	String storageLocation;

	public FormatConversionResult()
	{
	}

	public FormatConversionResult(byte[] data, int width, int height, String storageLocation)
	{
		this.data = data;
		this.width = width;
		this.height = height;
		this.storageLocation = storageLocation;
	}

	public NextAction getNextAction()
	{
		return nextAction;
	}

	public void setNextAction(NextAction action)
	{
		this.nextAction = action;
	}

	public byte[] getData()
	{
		return data;
	}

	public void setData(byte[] data)
	{
		this.data = data;
	}

	public String getStorageLocation()
	{
		return storageLocation;
	}

	public void setStorageLocation(String location)
	{
		this.storageLocation = location;
	}

	public int getWidth()
	{
		return width;
	}

	public void setWidth(int width)
	{
		this.width = width;
	}

	public int getHeight()
	{
		return height;
	}

	public void setHeight(int height)
	{
		this.height = height;
	}
}
