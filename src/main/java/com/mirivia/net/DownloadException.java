/*
 * Checked exception for failed downloads, carrying a message and optionally the underlying cause.
 */
package com.mirivia.net;

public class DownloadException extends Exception {
	public DownloadException(String message) {
		super(message);
	}
	
	public DownloadException(String message, Throwable alternateCause) {
		super(message, alternateCause);
	}
}
