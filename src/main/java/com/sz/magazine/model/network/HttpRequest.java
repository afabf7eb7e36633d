package com.sz.magazine.model.network;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * Sends GET requests and reads the body as UTF-8 text.
 */
public class HttpRequest {

	/**
	 * params, when not null, are appended to the URL's query string. A failed request or any
	 * status other than 200 throws IOException, so callers fall back to their saved copies.
	 */
	public HttpResponse sendGet(String url, Map params) throws IOException {
		// Each entry is appended as "&key=value" with only the value URL-encoded, e.g. {page: 2}
		// turns "...?a=1" into "...?a=1&page=2".
		if (params != null) {
			for (Object key : params.keySet())
				url += "&" + key + "=" + URLEncoder.encode(String.valueOf(params.get(key)), "UTF-8");
		}
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try {
			// Checked before reading, so an error page body is never returned as content.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK)
				throw new IOException("HTTP " + conn.getResponseCode() + " for " + url);
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			for (int n; (n = in.read(buffer)) != -1;)
				out.write(buffer, 0, n);
			HttpResponse response = new HttpResponse();
			response.setContent(out.toString("UTF-8"));
			return response;
		} finally {
			// In finally, so the connection is released on both the return and the throw path.
			conn.disconnect();
		}
	}
}
