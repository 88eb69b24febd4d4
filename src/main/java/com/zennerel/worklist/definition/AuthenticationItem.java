package com.zennerel.worklist.definition;

import com.torvodor.util.MPSerializer;

/**
 * Property bag class that describes a parameter an action passes to authenticate
 */
@MPSerializer.FieldsDefaultNull
public class AuthenticationItem
{
	private String name;
	/**
	 * Both start null; an item is filled through the setters after the default constructor.
	 */
	private String value;

	public String getName()
	{
		return name;
	}

	public void setName(String name)
	{
		this.name = name;
	}

	public String getValue()
	{
		return value;
	}

	public void setValue(String value)
	{
		this.value = value;
	}
}
