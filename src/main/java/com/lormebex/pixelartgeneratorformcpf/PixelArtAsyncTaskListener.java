/*
 * Callback that receives the finished PixelArtAsync task and its PixelArt status code.
 */
package com.lormebex.pixelartgeneratorformcpf;

public interface PixelArtAsyncTaskListener {
	
	void onTaskComplete(PixelArtAsync task, int status);

}
