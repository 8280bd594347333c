/*
 * Fetches one order as JSON on a new background thread and reports back on the main looper through
 * a three-way callback. connErr means the request or the parse failed. doSuccess gets the data
 * member when code is 0. doError gets the message, or an empty string, when code is missing or
 * nonzero.
 */
package com.taltanix.daijia.consumer.wy007client.app;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.URL;

public class Api {

	private static final Api instance = new Api();
	private final Handler mainHandler = new Handler(Looper.getMainLooper());

	public static Api getInstance() {
		return instance;
	}

	/**
	 * urlHost is joined straight to "orderId=", so it must already end in its separator: a host
	 * string ending in "?" with orderId 42 gives "...?orderId=42".
	 */
	public void findOne(final String urlHost, final long orderId,
	                    final ApiCallbackJson1 callback) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				JsonObject answer = null;
				try {
					HttpURLConnection conn = (HttpURLConnection) new URL(
					        urlHost + "orderId=" + orderId).openConnection();
					try (Reader in = new InputStreamReader(
					        conn.getInputStream(), "UTF-8")) {
						answer = JsonParser.parseReader(in).getAsJsonObject();
					} finally {
						conn.disconnect();
					}
				} catch (IOException | JsonParseException
				        | IllegalStateException e) {
					// An error status, an unreadable body, or a top-level value that is not an
					// object all end up here and become connErr.
					answer = null;
				}
				final JsonObject result = answer;
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						if (result == null) {
							callback.connErr();
						} else if (result.has("code")
						        && result.get("code").getAsInt() == 0) {
							callback.doSuccess(result.get("data"));
						} else {
							callback.doError(result.has("message")
							        ? result.get("message").getAsString()
							        : "");
						}
					}
				});
			}
		}).start();
	}

	public interface ApiCallbackJson1 {
		void doSuccess(JsonElement data);

		void doError(String err);

		void connErr();
	}
}
