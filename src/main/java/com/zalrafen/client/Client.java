/*
 * Turns a JsonRequest into one JSON object with CLIENTID, REQUEST and a BODY array of row objects,
 * and POSTs it as UTF-8 to the address in the zalrafen.server property. It then builds a
 * JsonResponse from the reply's RET_CODE, RET_DESP and BODY rows. Each call opens and disconnects
 * its own connection and keeps no state of its own.
 */
package com.zalrafen.client;

import com.zalrafen.json.JsonRequest;
import com.zalrafen.json.JsonResponse;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Sends a JsonRequest to the interface server as one JSON object over HTTP POST and reads its
 * answer. The server's address is the system property zalrafen.server.
 */
public class Client {

	/**
	 * Used only when the zalrafen.server property is unset.
	 */
	public static final String DEFAULT_SERVER = "http://localhost:8080/";

	/**
	 * Throws what goes wrong (no connection, an HTTP error, a reply that is not the protocol's
	 * JSON) to the caller.
	 */
	public static JsonResponse getResponse(JsonRequest request) throws Exception {
		JSONObject out = new JSONObject();
		out.put("CLIENTID", request.getClientid());
		out.put("REQUEST", request.getRequest());
		JSONArray body = new JSONArray();
		for (HashMap<String, String> row : request.getBodylist()) {
			JSONObject item = new JSONObject();
			for (Map.Entry<String, String> entry : row.entrySet()) {
				// Null values go out as JSON null rather than being left out, and come back as
				// null through the isNull check below.
				item.put(entry.getKey(), entry.getValue() == null ? JSONObject.NULL : entry.getValue());
			}
			body.put(item);
		}
		out.put("BODY", body);

		URL url = new URL(System.getProperty("zalrafen.server", DEFAULT_SERVER));
		HttpURLConnection connection = (HttpURLConnection) url.openConnection();
		try {
			connection.setConnectTimeout(5000);
			connection.setReadTimeout(15000);
			connection.setDoOutput(true);
			connection.setRequestMethod("POST");
			connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
			OutputStream os = connection.getOutputStream();
			os.write(out.toString().getBytes("UTF-8"));
			os.close();
			// Any status other than 200 ends the call before the body is read; the finally block
			// still disconnects.
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new Exception("HTTP " + connection.getResponseCode() + " from " + url);
			}
			InputStream is = connection.getInputStream();
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int n;
			while ((n = is.read(buffer)) > 0) {
				bytes.write(buffer, 0, n);
			}
			is.close();

			JSONObject in = new JSONObject(new String(bytes.toByteArray(), "UTF-8"));
			// RET_CODE is required, and getString throws if it is missing. RET_DESP defaults to an
			// empty string, and a missing BODY leaves the row list empty.
			JsonResponse response = new JsonResponse(in.getString("RET_CODE"), in.optString("RET_DESP", ""));
			JSONArray rows = in.optJSONArray("BODY");
			for (int i = 0; rows != null && i < rows.length(); i++) {
				JSONObject row = rows.getJSONObject(i);
				HashMap<String, String> map = new HashMap<String, String>();
				Iterator<String> keys = row.keys();
				while (keys.hasNext()) {
					String key = keys.next();
					map.put(key, row.isNull(key) ? null : row.getString(key));
				}
				response.getBodylist().add(map);
			}
			return response;
		} finally {
			connection.disconnect();
		}
	}
}
