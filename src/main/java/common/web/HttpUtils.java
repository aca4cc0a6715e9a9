/*
 * Fetches a URL with a plain GET and returns the body decoded as UTF-8. Any status other than 200
 * gives null, and I/O errors propagate to the caller.
 */
package common.web;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.apache.commons.io.IOUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/** 
 * HTTP工具类
 */ 
public class HttpUtils {
	private static final Log log = LogFactory.getLog(HttpUtils.class);

	/** 
	 * GET该url，返回内容；非200应答返回null
	 */ 
	public String getUrlContent(String url) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		try {
			// Only the status is checked before reading, so a non-200 answer never has its body
			// read.
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				log.debug("get " + url + " answered " + connection.getResponseCode());
				return null;
			}
			try (InputStream in = connection.getInputStream()) {
				return IOUtils.toString(in, StandardCharsets.UTF_8);
			}
		} finally {
			// Disconnect runs on every path, including the early null return and thrown
			// exceptions.
			connection.disconnect();
		}
	}
}
