/*
 * Stand-in for the Android support library's notification builder, under the name the app's code
 * uses (the served support AAR names its classes otherwise). It hands on to the platform's
 * Notification.Builder: a(CharSequence) title, b(CharSequence) text, a(PendingIntent) tap intent,
 * a(int) small icon, a(long) time, b(int) number, a() build.
 */
package android.support.v4.app;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;

public class m {
	private final Notification.Builder builder;

	public m(Context context) {
		builder = new Notification.Builder(context);
	}

	public m a(CharSequence title) {
		builder.setContentTitle(title);
		return this;
	}

	public m b(CharSequence text) {
		builder.setContentText(text);
		return this;
	}

	public m a(PendingIntent intent) {
		builder.setContentIntent(intent);
		return this;
	}

	public m a(int icon) {
		builder.setSmallIcon(icon);
		return this;
	}

	public m a(long when) {
		builder.setWhen(when);
		return this;
	}

	public m b(int number) {
		builder.setNumber(number);
		return this;
	}

	public Notification a() {
		return builder.build();
	}
}
