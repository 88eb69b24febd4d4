package com.torvodor.decompression;

/**
* Listener that is notified when a Renderable becomes available.
*/	
public interface RenderableListener 
{
	/**
	 * Receives each Renderable that becomes available, along with its streamSequence value.
	 */
	boolean renderableAvailable(int streamSequence, Renderable renderable);
}
