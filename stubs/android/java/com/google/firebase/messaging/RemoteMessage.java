// Stand-in for Firebase Cloud Messaging (RemoteMessage): the sender, the data payload and an optional
// notification payload of a received message.
package com.google.firebase.messaging;

import java.util.HashMap;
import java.util.Map;

public class RemoteMessage {

	public static class Notification {

		private final String body;

		public Notification(String body) {
			this.body = body;
		}

		public String getBody() {
			return body;
		}
	}

	private final String from;
	private final Map<String, String> data;
	private final Notification notification;

	public RemoteMessage(String from, Map<String, String> data, Notification notification) {
		this.from = from;
		this.data = new HashMap<String, String>(data);
		this.notification = notification;
	}

	public String getFrom() {
		return from;
	}

	public Map<String, String> getData() {
		return data;
	}

	public Notification getNotification() {
		return notification;
	}
}
