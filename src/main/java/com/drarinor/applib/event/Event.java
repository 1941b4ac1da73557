/*
 * Event message with an id and an optional key-value map; the setters and put return this so calls
 * can be chained.
 */
package com.drarinor.applib.event;

import android.text.TextUtils;

import com.drarinor.applib.utils.LogUtils;

import java.util.HashMap;
import java.util.Map;

public class Event {
	private static final String TAG = "a";
	private String eventId = "";
	/**
	 * Stays null until put or setData runs, so getData can return null.
	 */
	private Map<String, Object> data;

	public Event() {}
	public Event(String eventId) {
		this.eventId = eventId;
	}

	public String getEventId() {
		return eventId;
	}

	public Event setEventId(String eventId) {
		this.eventId = eventId;
		return this;
	}

	public Map<String, Object> getData() {
		return data;
	}

	public Event setData(Map<String, Object> data) {
		this.data = data;
		return this;
	}


	/**
	 * An empty or null key is logged and ignored; the map is created on first use, and a repeated
	 * key overwrites its value.
	 */
	public Event put(final String key, final Object value) {
		if (TextUtils.isEmpty(key)) {
			LogUtils.logDebug(TAG, "key 为空");
			return this;
		}
		if (data == null) {
			data = new HashMap<>();
		}
		data.put(key, value);
        return this;
	}

	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append("MyEvent [eventId=");
		builder.append(eventId);
		builder.append(", data=");
		builder.append(data);
		builder.append("]");
		return builder.toString();
	}

}
