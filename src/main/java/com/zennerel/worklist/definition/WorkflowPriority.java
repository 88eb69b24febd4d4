package com.zennerel.worklist.definition;

import com.zennerel.util.MappedValue;

/**
 * Property bag class that describes the different attributes of an Priority item 
 */
public class WorkflowPriority extends MappedValue
{
 	// dicomName value
 	private String dicomName;
 	// displayColor 
 	private String displayColor;
 	// displayOrder 
 	private int displayOrder;
 	// systemPriority 
 	private boolean systemPriority;
 	// sla 
 	private int sla;
 	
 	// Threshold 
 	private int threshold1;
 	/**
 	 * The setters take any int, negatives included, and never check that the four thresholds rise
 	 * in order.
 	 */
 	private int threshold2;
 	private int threshold3;
 	private int threshold4;
 	
 	// Threshold based Display color 
 	private String th1DispColor;
 	/**
 	 * By name, th1 to th4 pair with threshold1 to threshold4, and aboveThDispColor covers values
 	 * past the last one, giving five colors for four limits; no such rule is applied in this
 	 * class.
 	 */
 	private String th2DispColor;
 	private String th3DispColor;
 	private String th4DispColor;
 	private String aboveThDispColor;
 	
	/**
	 * @return the priorityID
	 */
	public String getPriorityID()
	{
		// The MappedValue id is cast to String; any other id type throws ClassCastException.
		return (String) super.getId();
	}
	
	/**
	 * @return the dicomName
	 */
	public String getDicomName()
	{
		return dicomName;
	}

	/**
	 * @param dicomName the dicomName to set
	 */
	public void setDicomName(String dicomName)
	{
		this.dicomName = dicomName;
	}
	
	/**
	 * @return the displayColor
	 */
	public String getDisplayColor()
	{
		return displayColor;
	}

	/**
	 * @param displayColor the displayColor to set
	 */
	public void setDisplayColor(String displayColor)
	{
		this.displayColor = displayColor;
	}

	/**
	 * @return the displayOrder
	 */
	public int getDisplayOrder()
	{
		return displayOrder;
	}

	/**
	 * @param displayOrder the displayOrder to set
	 */
	public void setDisplayOrder(int displayOrder)
	{
		// Reads 0 until set.
		this.displayOrder = displayOrder;
	}

	/**
	 * @return the systemPriority
	 */
	public boolean isSystemPriority()
	{
		return systemPriority;
	}

	/**
	 * @param systemPriority the systemPriority to set
	 */
	public void setSystemPriority(boolean systemPriority)
	{
		this.systemPriority = systemPriority;
	}

	/**
	 * @return the sla
	 */
	public int getSla()
	{
		return sla;
	}

	/**
	 * @param sla the sla to set
	 */
	public void setSla(int sla)
	{
		// Any int is accepted; 0 until set.
		this.sla = sla;
	}
	
	/**
	 * @return the threshold1
	 */
	public int getThreshold1()
	{
		return threshold1;
	}

	/**
	 * @param threshold the threshold1 to set
	 */
	public void setThreshold1(int threshold)
	{
		this.threshold1 = threshold;
	}

	/**
	 * @return the threshold2
	 */
	public int getThreshold2()
	{
		return threshold2;
	}

	/**
	 * @param threshold the threshold2 to set
	 */
	public void setThreshold2(int threshold)
	{
		this.threshold2 = threshold;
	}

	/**
	 * @return the threshold3
	 */
	public int getThreshold3()
	{
		return threshold3;
	}

	/**
	 * @param threshold the threshold3 to set
	 */
	public void setThreshold3(int threshold)
	{
		this.threshold3 = threshold;
	}

	/**
	 * @return the threshold4
	 */
	public int getThreshold4()
	{
		return threshold4;
	}

	/**
	 * @param threshold the threshold4 to set
	 */
	public void setThreshold4(int threshold)
	{
		this.threshold4 = threshold;
	}

	/**
	 * @return the th1DispColor
	 */
	public String getTh1DispColor()
	{
		return th1DispColor;
	}

	/**
	 * @param th1DispColor the th1DispColor to set
	 */
	public void setTh1DispColor(String th1DispColor)
	{
		this.th1DispColor = th1DispColor;
	}

	/**
	 * @return the th2DispColor
	 */
	public String getTh2DispColor()
	{
		return th2DispColor;
	}

	/**
	 * @param th2DispColor the th2DispColor to set
	 */
	public void setTh2DispColor(String th2DispColor)
	{
		this.th2DispColor = th2DispColor;
	}

	/**
	 * @return the th3DispColor
	 */
	public String getTh3DispColor()
	{
		return th3DispColor;
	}

	/**
	 * @param th3DispColor the th3DispColor to set
	 */
	public void setTh3DispColor(String th3DispColor)
	{
		this.th3DispColor = th3DispColor;
	}

	/**
	 * @return the th4DispColor
	 */
	public String getTh4DispColor()
	{
		return th4DispColor;
	}

	/**
	 * @param th4DispColor the th4DispColor to set
	 */
	public void setTh4DispColor(String th4DispColor)
	{
		this.th4DispColor = th4DispColor;
	}

	/**
	 * @return the aboveThDispColor
	 */
	public String getAboveThDispColor()
	{
		return aboveThDispColor;
	}

	/**
	 * @param aboveThDispColor the aboveThDispColor to set
	 */
	public void setAboveThDispColor(String aboveThDispColor)
	{
		this.aboveThDispColor = aboveThDispColor;
	}
}
