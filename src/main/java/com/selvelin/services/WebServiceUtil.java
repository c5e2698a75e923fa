/*
 * Serialises a device tracker, an attendance list or a malpractice list with Gson and sends it to
 * the given URL in one blocking HTTP POST through the shared post helper. post parses the reply
 * body as a JSON object. Any exception, from opening the connection through to a reply that is not
 * JSON, is logged and becomes null. The connection is disconnected in every case.
 */
package com.selvelin.services;

import android.content.Context;
import android.util.Log;

import com.selvelin.dbcontoller.AttendanceRecord;
import com.selvelin.dbcontoller.DeviceTracker;
import com.selvelin.dbcontoller.Malpractice;
import com.google.gson.Gson;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

import org.json.JSONObject;

/**
 * Posts records as JSON to the sync web services. Each call returns the reply as a JSONObject, or
 * null when the request or the reply fails.
 */
public class WebServiceUtil {

	static final String TAG = WebServiceUtil.class.getSimpleName();

	public static JSONObject postDeviceTrackerToWebService(Context context, String url,
			DeviceTracker deviceTracker) {
		return post(url, new Gson().toJson(deviceTracker));
	}

	public static JSONObject postAttendanceToWebService(Context context, String url,
			List<AttendanceRecord> attendanceRecords) {
		return post(url, new Gson().toJson(attendanceRecords));
	}

	public static JSONObject postMalpracticeToWebService(Context context, String url,
			List<Malpractice> malpractices) {
		return post(url, new Gson().toJson(malpractices));
	}

	private static JSONObject post(String url, String json) {
		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setRequestMethod("POST");
			// setDoOutput(true) is needed before getOutputStream can be used to send a request
			// body.
			connection.setDoOutput(true);
			connection.setUseCaches(false);
			connection.setRequestProperty("Content-Type", "application/json");
			OutputStreamWriter writer = new OutputStreamWriter(connection.getOutputStream(), "UTF-8");
			writer.write(json);
			// Closing the writer flushes the JSON into the request before the reply is read.
			writer.close();
			// getInputStream throws for an error status, which gives null.
			BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"));
			StringBuilder response = new StringBuilder();
			String line;
			// Lines are joined without their line breaks, which the JSON parser does not need.
			while ((line = reader.readLine()) != null) {
				response.append(line);
			}
			reader.close();
			// A reply that is empty or is a JSON array instead of an object throws JSONException
			// here, so it also gives null.
			return new JSONObject(response.toString());
		} catch (Exception e) {
			Log.e(TAG, e.getMessage(), e);
			return null;
		} finally {
			// connection is still null when the URL is malformed or opening it throws, hence the
			// check.
			if (connection != null) {
				connection.disconnect();
			}
		}
	}
}
