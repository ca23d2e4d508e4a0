/*
 * Gson adapter that writes dates as yyyy-MM-dd HH:mm:ss and reads either that form or the US
 * month-name form MMM dd, yyyy HH:mm:ss.
 */
package com.mobile.pro.prokf.utils;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class MultiDateAdapter extends TypeAdapter<Date> {
	private final SimpleDateFormat[] formats = new SimpleDateFormat[] { new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US),
			new SimpleDateFormat("MMM dd, yyyy HH:mm:ss", Locale.US) };

	@Override
	public void write(JsonWriter out, Date value) throws IOException {
		out.value(formats[0].format(value));
	}

	@Override
	public Date read(JsonReader in) throws IOException {
		String dateString = in.nextString();
		// Formats are tried in array order and the first successful parse wins; if neither
		// matches, read returns null instead of throwing.
		for (SimpleDateFormat format : formats) {
			try {
				return format.parse(dateString);
			} catch (Exception e) {
				// try the next format
			}
		}
		return null;
	}

}
