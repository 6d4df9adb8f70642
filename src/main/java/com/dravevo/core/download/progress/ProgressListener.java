/*
 * Receives progress reports: bytes read so far, the content length, and whether reading has
 * finished.
 */
package com.dravevo.core.download.progress;

public interface ProgressListener {
	void onProgress(long bytesRead, long contentLength, boolean done);
}
