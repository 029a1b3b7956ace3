/*
 * Fetches a URL with a single GET and returns the whole response body as bytes. Malformed URLs,
 * I/O errors and non-200 responses all become DownloadException, and the connection is
 * disconnected in every case.
 */
package com.mirivia.net;

import com.mirivia.util.StreamUtils;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class UrlFetcher {


	public static byte[] download(String url) throws DownloadException {
		HttpURLConnection connection = null;
		byte[] result;
		
		try {				
			connection = (HttpURLConnection)(new URL(url)).openConnection();
			connection.setRequestMethod("GET");
			connection.connect();
			
			// Any status other than 200, including other 2xx codes, fails. DownloadException is
			// not an IOException, so it passes the catches below unchanged.
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new DownloadException(String.format("Got a bad response: %d - %s", connection.getResponseCode(), connection.getResponseMessage()));
			}
			
			result = StreamUtils.readAll(connection.getInputStream());
		} catch (MalformedURLException error) {
			throw new DownloadException("Malformed URL: " + error.getMessage(), error);
		} catch (IOException error) {
			throw new DownloadException("IOException: " + error.getMessage(), error);
		} finally {
			// Runs on both success and failure, after the body is read or an exception is thrown.
			if (connection != null) {
				connection.disconnect();
			}
		}
		
		return result;
	}

}
