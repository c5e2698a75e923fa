package com.selvelin.dbcontoller;

import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class StateDetail {

	String _id;
	String _name;
	XmlPullParserFactory pullParserFactory;

	public String get_id() {
		return _id;
	}

	public void set_id(String _id) {
		this._id = _id;
	}

	public String get_name() {
		return _name;
	}

	public void set_name(String _name) {
		this._name = _name;
	}

	public StateDetail(String _id, String _name) {
		super();
		this._id = _id;
		this._name = _name;
	}

	@Override
	public String toString() {
		return _name;
	}

	final static String TAG = "StateDetail";

	// Reads the config file; line 2 holds the state id and line 3 the state name, each after a ':'
	public static StateDetail getStateDetail(String filePath) {
		File settingFile = DbFileManager.getConfigFile();

		// This object is returned even when reading fails, with both id and name still null.
		StateDetail stateDetail = new StateDetail(null, null);

		try {
			BufferedReader configBr = new BufferedReader(new InputStreamReader(new FileInputStream(settingFile)));
			String line = "";
			String allFileText = "";

			while ((line = configBr.readLine()) != null) {
				allFileText += line + "\n";
			}
			configBr.close();

			// Limit 3 keeps everything after the second line in the third element, so the name may
			// span lines. Example: "a\nid:7\nname:X\n" gives ["a", "id:7", "name:X\n"].
			String[] fileLineSplitLabel = allFileText.split("\n", 3);
			// Limit 2 keeps any later ':' inside the value, and the id is not trimmed. A file
			// shorter than three lines, or a line without ':', throws
			// ArrayIndexOutOfBoundsException, which the IOException catch does not handle.
			stateDetail.set_id(fileLineSplitLabel[1].split(":", 2)[1]);
			// The replace and trim flatten a multi-line name to one line and drop the trailing
			// newline.
			stateDetail.set_name(fileLineSplitLabel[2].split(":", 2)[1].replace('\n', ' ').trim());

		} catch (IOException ioE) {
			Log.i(TAG, ioE.getMessage());
		}

		return stateDetail;
	}

	/**
	 * Id and State tags set the matching field. Any other start tag makes the method return null.
	 * Reading stops at the first end tag outside them, or at the end of the document.
	 */
	public static StateDetail parseXML(XmlPullParser parser) throws XmlPullParserException, IOException {

		StateDetail stateDetail = new StateDetail(null, null);
		int eventType = parser.getEventType();
		while (eventType != XmlPullParser.END_TAG && eventType != XmlPullParser.END_DOCUMENT) {

			switch (parser.getEventType()) {

			case XmlPullParser.START_TAG:
				String name = parser.getName();

				if (name.equals("Id")) {
					String id = parser.nextText();
					stateDetail.set_id(id);
				} else if (name.equals("State")) {
					String state = parser.nextText();
					stateDetail.set_name(state);

				} else
					return null;
				break;
			default:
				break;
			}
			eventType = parser.next();
		}
		return stateDetail;
	}
}
