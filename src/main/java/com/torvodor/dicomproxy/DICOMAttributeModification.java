package com.torvodor.dicomproxy;

/**
 * The class to represent a modification to a DICOM attribute. This class is
 * immutable
 */

public class DICOMAttributeModification
{
	/** The attribute with the given group and element will be removed */
	public static final int DELETE_ATTRIBUTE = 0;

	/**
	 * The attribute with the given group and element will be added to the DICOM
	 * dataset if not present
	 */
	public static final int ADD_IF_NOT_PRESENT = 1;

	/**
	 * The attribute with the given group and element will not be added to the
	 * DICOM dataset if it is not present
	 */
	public static final int DONT_ADD_IF_NOT_PRESENT = 2;

	private String PrivateCreatorID;
	private int group;
	private int element;
	private int modificationPolicy;
	private String newValue;

	public DICOMAttributeModification(int group, int element,
			int modificationPolicy, String newValue)
	{
		// Public-tag form, with a null private creator.
		this(null, group, element, modificationPolicy, newValue);
	}

	public DICOMAttributeModification(String privateDictionaryName, int group,
			int element, int modificationPolicy, String newValue)
	{
		this.PrivateCreatorID = privateDictionaryName;
		this.group = group;
		this.element = element;
		this.modificationPolicy = modificationPolicy;
		this.newValue = newValue;
	}

	public String getPrivateCreatorID()
	{

		return PrivateCreatorID;
	}

	public int getGroup()
	{
		return group;
	}

	public int getElement()
	{
		return element;
	}

	public int getModificationPolicy()
	{
		return modificationPolicy;
	}

	public String getNewValue()
	{
		return newValue;
	}

	/**
	 * Equality uses only group and element, both of which must be non-negative. Creator, policy
	 * and new value are ignored, so two changes to the same tag with different values compare
	 * equal. A negative group or element makes an object unequal even to itself.
	 */
	public boolean equals(Object obj)
	{
		if (obj == null)
		{
			return false;
		}

		if (!(obj instanceof DICOMAttributeModification))
		{
			return false;
		}

		final DICOMAttributeModification DICOMAttributeModification = (DICOMAttributeModification) obj;

		boolean result = false;
		if (this.getGroup() > -1
				&& this.getGroup() == DICOMAttributeModification.getGroup())
		{
			if (this.getElement() > -1
					&& this.getElement() == DICOMAttributeModification
							.getElement())
			{
				result = true;
			}
		}
		return result;
	}
}
