package com.zennerel.worklist.definition;

import com.torvodor.util.MPSerializer;

import java.util.Objects;

/**
 * Property bag class that describes a column of a worklist
 */
@MPSerializer.FieldsDefaultNull
public class DisplayColumn
{
	// one of the display columns of the dictionary
	private String name;
	private int width;

	public DisplayColumn()
	{
	}

	public DisplayColumn(String name, int width)
	{
		this.name = name;
		this.width = width;
	}

	public String getName()
	{
		return name;
	}

	public int getWidth()
	{
		return width;
	}

	@Override
	public boolean equals(Object obj)
	{
		// instanceof, so a subclass instance can be equal; null gives false.
		if (!(obj instanceof DisplayColumn))
		{
			return false;
		}
		DisplayColumn column = (DisplayColumn) obj;
		// name may be null; Objects.equals counts two nulls as equal.
		return width == column.width && Objects.equals(name, column.name);
	}

	@Override
	public int hashCode()
	{
		// Uses the same fields as equals, so equal columns hash alike.
		return Objects.hash(name, width);
	}
}
