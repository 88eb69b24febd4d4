package com.torvodor.decompression;

import java.awt.Dimension;

/**
 * Image stored in memory (as opposed to a file), complete with attributes
 *
 */
public class BufferDecompressionResult extends DecompressionResult
{
	/** Returns the address of the image storage block
	 * 
	 * @return image buffer
	 */
	public long getBuffer()
	{
		return buffer;
	}

	/** Returns the number of bits allocated for each pixel
	 * 
	 * @return bits allocated
	 */
	public int getBitsAllocated()
	{
		return bitsAllocated[1];
	}

	/** Returns the number of samples per pixel
	 * 
	 * @return samples per pixel
	 */
	public int getSamplesPerPixel()
	{
		return samplesPerPixel[1];
	}

	/** Returns the image dimension in pixels
	 * 
	 * @return the image dimension in pixels
	 */
	public Dimension getDimension()
	{
		// Returns the stored Dimension itself, so a caller that changes it changes this result.
		return dim;
	}

	/**
	 * Returns the sample format for the image
	 * 
	 * @return Returns the Planar Configuration of the image
	 */
	public int getPlanarConfiguration() {
		return planarConfiguration[1];
	}


	long      buffer = 0;
	/**
	 * Each attribute is held in a two-element array and the getters read only index 1; index 0 is
	 * never read in this class.
	 */
	int[]   bitsAllocated = new int[2];
	int[]   planarConfiguration = new int[2];
	int[]   numberOfFrames = new int[2];
	int[] samplesPerPixel = new int[2];
	Dimension dim          = new Dimension();

	/** 
	 * Get the number of frames for the image
	 * 
	 * @return number of frames
	 */
	public int getNumberOfFrames()
	{
		return numberOfFrames[1];
	}
}
