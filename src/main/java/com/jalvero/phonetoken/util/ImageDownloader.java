/*
 * Fetches a URL with 10-second connect and read timeouts and returns the whole response body in
 * memory.
 */
package com.jalvero.phonetoken.util;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

// 下载图片：返回图片字节，失败返回 null
public class ImageDownloader {

	public static byte[] download(String url) {
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(10 * 1000);
			conn.setReadTimeout(10 * 1000);
			// Any status other than 200, such as 204 or 404, returns null without reading the
			// body.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int n;
			// The whole body is held in memory before it is returned.
			while ((n = in.read(buf)) != -1) {
				out.write(buf, 0, n);
			}
			in.close();
			return out.toByteArray();
		} catch (Exception e) {
			// Every exception, from a malformed URL to a failed read, also returns null, so
			// callers cannot tell the causes apart.
			return null;
		}
	}
}
