/*
 * Sends HTTP requests to the push server's REST api. request queues send on one shared
 * single-thread executor, so requests run one at a time in the order they were submitted. send
 * builds the URL, writes any JSON body and reads the answer. The text or the exception is then
 * posted through a main-looper Handler to the listener, so listeners run on the main thread, not
 * the worker.
 */
package rest;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.lorredex.push.NetworkUtils;
import com.lorredex.push.StringResultListener;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * HTTP client of the push server's REST api: each call runs on a worker thread and its answer is
 * handed to the caller on the main thread.
 */
public class ApiAdapter {
	/**
	 * Static, so every ApiAdapter shares this one thread, and a slow request holds back every
	 * request queued after it.
	 */
	private static final ExecutorService worker = Executors.newSingleThreadExecutor();
	private final Context context;
	private final String url;
	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	/**
	 * When it is set, each request URL gets an access_token query parameter.
	 */
	private String accessToken;

	public ApiAdapter(Context context, String url) {
		this.context = context;
		this.url = url;
	}

	public void setAccessToken(String accessToken) {
		this.accessToken = accessToken;
	}

	public boolean isConnected() {
		return NetworkUtils.isConnected(context);
	}

	public Repository<InstallationStore> createRepository(String name) {
		return new Repository<InstallationStore>(this, name);
	}

	/**
	 * Sends body (none when null) with method to path under the api url; the answer's text or the
	 * error goes to the listener.
	 */
	void request(final String method, final String path, final String body, final StringResultListener answer) {
		worker.execute(new Runnable() {
			@Override
			public void run() {
				try {
					final String text = send(method, path, body);
					// Both outcomes are posted to the main looper, so listeners can update the UI
					// and read state kept by main-thread code.
					mainHandler.post(new Runnable() {
						@Override
						public void run() {
							answer.onSuccess(text);
						}
					});
				} catch (final Exception e) {
					mainHandler.post(new Runnable() {
						@Override
						public void run() {
							answer.onError(e);
						}
					});
				}
			}
		});
	}

	private String send(String method, String path, String body) throws IOException {
		String address = url + path;
		// The token is added after a "?", so a path that already carries a query string would end
		// up with a second "?".
		if (accessToken != null) {
			address += "?access_token=" + URLEncoder.encode(accessToken, "UTF-8");
		}
		HttpURLConnection connection = (HttpURLConnection) new URL(address).openConnection();
		try {
			connection.setRequestMethod(method);
			connection.setConnectTimeout(15000);
			connection.setReadTimeout(15000);
			connection.setRequestProperty("Accept", "application/json");
			if (body != null) {
				connection.setDoOutput(true);
				connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
				OutputStream out = connection.getOutputStream();
				out.write(body.getBytes("UTF-8"));
				out.close();
			}
			int status = connection.getResponseCode();
			// A status of 400 or more is read from the error stream, so the server's error text
			// goes into the exception, for example "HTTP 404: ...".
			InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream();
			String text = read(in);
			if (status >= 400) {
				throw new IOException("HTTP " + status + ": " + text);
			}
			return text;
		} finally {
			// Runs on success and on failure, so the connection is released either way.
			connection.disconnect();
		}
	}

	private static String read(InputStream in) throws IOException {
		// getErrorStream can return null when the answer has no body; that is read as empty text.
		if (in == null) {
			return "";
		}
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		for (int n; (n = in.read(buffer)) != -1; ) {
			bytes.write(buffer, 0, n);
		}
		in.close();
		// The bytes are decoded only after all of them are collected, so a multi-byte UTF-8
		// character split across two 4096-byte reads still decodes correctly.
		return bytes.toString("UTF-8");
	}
}
