/*
 * Holds one DICOM element: its name, its group and element numbers, a cleaned printable value, its
 * raw bytes and an endian code. Helpers format the tag as text.
 */
package com.torvodor.dicomproxy;

import com.torvodor.util.StringUtils;

public class DICOMElement {
	private final String     fValue;
	private final int        fEndian;
	private final int        group;
	private final int        element;
	private final String	 name;
	private       byte []     fData;

	public String toString()
	{
		return super.toString() + "[" + getPrintableString() + "]" + "[fEndian = " + fEndian + "fValue = \"" + fValue + "\"" + "]";
	}

	public DICOMElement(String name, String val, byte [] data, int endian, int group, int element)
	{
		this.name = name;
		this.group = group;
		this.element = element;
		// Trims the value, strips one pair of enclosing double quotes, then trims again, e.g. `
		// "ABC " ` becomes `ABC`. A null value stays null.
		if (val != null)
		{
			val = val.trim();
			if (val.length() > 0)
			{
				if (val.startsWith("\"") && val.endsWith("\""))
				{
					val = val.substring(1);
					val = val.substring(0, val.length() - 1);
					val = val.trim();
				}
			}
		}
		this.fValue = val;
		this.fData = data;
		this.fEndian = endian;
	}


	public int getGroup()
	{
		return this. group ;
	}

	public String getPrintableGroup()
	{
		return StringUtils.toDICOMHexString(getGroup());
	}

	public int getElement()
	{
		return this. element ;
	}

	public String getPrintableElement()
	{
		return StringUtils.toDICOMHexString(getElement());
	}

	public String getPrintableValue()
	{
		return fValue;
	}

	public String getName() {
		return name;
	}

	/**
	 * Returns the stored array itself, so changes made by the caller show through.
	 */
	public byte[] getByteArray() {
		return fData;
	}

	/**
	 * Returns a printable String for this DICOM attribute containing group,
	 * element and description.
	 * 
	 * @return a printable String for this DICOM attribute containing group,
	 *         element and description.
	 * 
	 */
	public String getPrintableString()
	{
		// Builds "(group element) name", with group and element formatted by
		// StringUtils.toDICOMHexString.
		StringBuilder sb = new StringBuilder(20);

		sb.append("(");
		sb.append(getPrintableGroup());
		sb.append(" ");
		sb.append(getPrintableElement());
		sb.append(") ");
		sb.append(name);

		return(sb.toString());
	}
}
