// Stand-in for Firebase's push message, which no registry here serves: sender, data and an optional notification body.
package com.google.firebase.messaging;

import java.util.Map;

public class RemoteMessage {
	private final String from;
	private final Map<String, String> data;
	private final Notification notification;

	public RemoteMessage(String from, Map<String, String> data, String body) {
		this.from = from;
		this.data = data;
		this.notification = body == null ? null : new Notification(body);
	}

	public String getFrom() {
		return from;
	}

	/**
	 * May be null; Firebase's is never null.
	 */
	public Map<String, String> getData() {
		return data;
	}

	public Notification getNotification() {
		return notification;
	}

	public static class Notification {
		private final String body;

		Notification(String body) {
			this.body = body;
		}

		public String getBody() {
			return body;
		}
	}
}
