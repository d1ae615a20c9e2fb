/*
 * Performs a single HTTP GET on a background thread for the URL given as the first argument.
 * Before connecting, the URL may be redirected by rebase. It records the status code and whether
 * that code lies outside 2xx, and returns the body as UTF-8, or null when the connection fails.
 */
package eu.ixnoria.cloud;

import android.os.AsyncTask;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * One GET request of TGWS.doit. The system property "tgws.base" (e.g. "http://127.0.0.1:8765"), when
 * set, replaces the "https://host[/tgws]" part before "/index.php" so requests go to that server.
 */
public class TGWSConnection extends AsyncTask<String, Void, String> {
	int statusCode;
	boolean conflict;

	static String rebase(String url) {
		String base = System.getProperty("tgws.base");
		int i = url.indexOf("/index.php");
		return base == null || base.isEmpty() || i < 0 ? url : base + url.substring(i);
	}

	@Override
	protected String doInBackground(String... urls) {
		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection) new URL(rebase(urls[0])).openConnection();
			connection.setConnectTimeout(15000);
			connection.setReadTimeout(30000);
			statusCode = connection.getResponseCode();
			// Any status outside 200–299 counts as a conflict, and its body is read from the error
			// stream instead.
			conflict = statusCode < 200 || statusCode > 299;
			InputStream in = conflict ? connection.getErrorStream() : connection.getInputStream();
			// A response with no body stream gives an empty string, which is distinct from the
			// null returned on failure.
			if (in == null)
				return "";
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			for (int n; (n = in.read(buffer)) > 0; )
				body.write(buffer, 0, n);
			in.close();
			return body.toString("UTF-8");
		} catch (IOException e) {
			// Null tells the caller the request failed at the network level, as opposed to an
			// error status.
			return null;
		} finally {
			if (connection != null)
				connection.disconnect();
		}
	}
}
