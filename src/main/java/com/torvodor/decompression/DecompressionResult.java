package com.torvodor.decompression;

public abstract class DecompressionResult {
	/** Gets the result code for image decompression
	 * 
	 * @return result code for image decompression
	 */
	public int getResultCode()
	{
		// result stays null until it is assigned, so these getters throw NullPointerException
		// before then; only toString checks for null.
		return result.DLResultCode;
	}
	
	/** Returns the integer value of the system error, if any. 
	 * 
	 * @return system error code if available
	 */
	public int getSystemError() 
	{
		return result.SystemError;
	}

	/** Gets the decompressor message, if any
	 * 
	 * @return decompressor message
	 */
	public String getMessage()
	{
		return result.Message;
	}
	
	/**
	 * Returns a nice string that represents the decompression result
	 */
	@Override
	public String toString()
	{
		return result == null ? "Decompressor not invoked" : result.toString();
	}

	NDecompressor.DecomprResult result = null;
}
