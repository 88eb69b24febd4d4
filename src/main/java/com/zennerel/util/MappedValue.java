package com.zennerel.util;

import com.torvodor.util.MPSerializer;

/**
 * Property bag class that maps an id to its display name
 */
@MPSerializer.FieldsDefaultNull
public class MappedValue
{
	// the id: a String for most values, an Integer for the status dimensions
	private Object id;
	// the display name
	private String name;

	public MappedValue()
	{
	}

	/**
	 * The arguments are name first, then id; an Integer id can only be set through setId.
	 */
	public MappedValue(String name, String id)
	{
		this.name = name;
		this.id = id;
	}

	public Object getId()
	{
		return id;
	}

	public void setId(Object id)
	{
		this.id = id;
	}

	public String getName()
	{
		return name;
	}

	public void setName(String name)
	{
		this.name = name;
	}
}
