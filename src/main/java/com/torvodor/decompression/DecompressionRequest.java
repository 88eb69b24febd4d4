package com.torvodor.decompression;

public abstract class DecompressionRequest 
{
	/** Constructor
	 * 
	 * @param imageType  type of compression, e.g. JPEG
	 * @param thePixelPaddingValue  value of pad pixel
	 */
	public DecompressionRequest(int imageType, long thePixelPaddingValue, long[] theMinMaxReturn) 
	{
		// Rejecting IMAGETYPE_INVALID here covers every subclass, including file requests whose
		// type could not be guessed from the name.
		if (imageType == NDecompressor.IMAGETYPE_INVALID)
			throw new Error("DecompressionRequest: invalid image type");
		type  = imageType;
		itsPixelPaddingValue = thePixelPaddingValue;
		itsMinMaxReturn = theMinMaxReturn;
	}

	/** Set a flag to specify whether we can use a demographics file or not
	 * 
	 * @param noDemo  true if no demo file should be used
	 */
	public void setNoDemoFile(boolean noDemo)
	{
		setOptionValue(NDecompressor.OPTION_NODEMO, noDemo);
	}

	/** Set a flag to specify whether we want a warning message if the original
	 *  version of an image is not returned
	 * 
	 * @param noWarning  true if no warning
	 */
	public void setNoWarning(boolean noWarning)
	{
		setOptionValue(NDecompressor.OPTION_NOWARNING, noWarning);
	}

	/** Set a flag to return the original SOP instance UID and series UID
	 *  as opposed to the current (possibly modified) IDs reprsented in the
	 *  image file
	 * 
	 * @param origSOP   true if original series and SOP identifiers are to be returned.
	 */
	public void setOriginalSOP(boolean origSOP)
	{
		setOptionValue(NDecompressor.OPTION_ORIGINALSOP, origSOP);
	}
	
	/** Select a specific frame for decompression
	 * 
	 * @param frame
	 */
	public void selectFrame(int frame) {
		this.frame = frame;
	}
	
	/** Returns the selected frame
	 * 
	 * @return  selected frame number
	 */
	public int getSelectedFrame() {
		return this.frame;
	}
	
	public boolean isLosslessImage()
	{
		return itsLosslessImage;
	}
	
	public void setLosslessImage(boolean theLosslessFlag)
	{
		itsLosslessImage = theLosslessFlag;
	}
	
	public void setLosslessImage() {
		itsLosslessImage = true;
	}
	public String getModality()
	{
		return itsModality;
	}
	
	public void setModality(String theModality)
	{
		itsModality = theModality;
	}

	long      options = 0;
	int         type = NDecompressor.IMAGETYPE_INVALID;
	/**
	 * Defaults to 0 unless selectFrame is called; selectFrame does no range check.
	 */
	int        frame = 0;  		// Selected frame number
	boolean    itsLosslessImage;
	String     itsModality;
	
	protected long     itsPixelPaddingValue;
	protected long[]   itsMinMaxReturn;

	/**
	 * opt is an int ORed into a long; the OPTION_ constants are all positive, so no high bits are
	 * set by sign extension.
	 */
	void setOption(int opt)
	{
		options |= opt;
	}
	/**
	 * Clearing uses the complement mask, so turning one option off leaves the other option bits
	 * unchanged.
	 */
	void setOptionValue(int opt, boolean on)
	{
		if (on)
			setOption(opt);
		else
			options &= ~opt;
	}
	long getOptions()
	{
		return options;
	}
}
