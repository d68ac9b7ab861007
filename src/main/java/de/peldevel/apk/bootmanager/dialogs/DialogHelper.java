package de.peldevel.apk.bootmanager.dialogs;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import de.peldevel.apk.bootmanager.R;
import de.peldevel.apk.bootmanager.helper.ui.ActivityHelper;

import java.io.IOException;

/**
 * Builds an OK-only dialog whose body is a WebView filled from a URL, inline HTML or a raw
 * resource.
 */
public final class DialogHelper {
	public static AlertDialog create(Context context,
			final DialogInterface.OnClickListener okListener, final String id,
			final String title) {
		// Overloads pass "" rather than null: an empty header hides the header line, and an empty
		// replace or with loads the resource unchanged.
		return create(context, okListener, id, "", title, "", "");
	}

	public static AlertDialog create(Context context,
			final DialogInterface.OnClickListener okListener, final String id,
			final String header, final String title) {
		return create(context, okListener, id, header, title, "", "");
	}

	public static AlertDialog create(Context context,
			final DialogInterface.OnClickListener okListener, final String id,
			final String title, final String replace, final String with) {
		return create(context, okListener, id, "", title, replace, with);
	}

	/**
	 * 
	 * @param okListener
	 *            listener for ok button clicks
	 * @param id
	 *            url, html or name of a raw resource
	 * @param header
	 *            shown in first line
	 * @param title
	 *            dialog title
	 * @param replace
	 *            replace from id
	 * @param with
	 *            replace to id
	 */
	public static AlertDialog create(Context context,
			final DialogInterface.OnClickListener okListener, final String id,
			final String header, final String title, final String replace,
			final String with) {
		final View layout = LayoutInflater.from(context).inflate(
				R.layout.dialoge, null);
		final WebView webview = (WebView) layout
				.findViewById(R.id.dialoge_content);
		final TextView htxt = (TextView) layout
				.findViewById(R.id.dialoge_header);
		// A null or empty header collapses the header TextView to zero height.
		if (header != null && header.length() > 0)
			htxt.setText(header);
		else
			htxt.setHeight(0);

		// "://" is tested first, so inline HTML must not contain it literally or the whole string
		// is loaded as a URL. CreditsDialog writes its link slash as &#47; to stay on the HTML
		// branch.
		if (id.contains("://"))
			webview.loadUrl(id);
		else if (id.contains("<")) {
			// need to be encoded for non language specific chars
			webview.getSettings().setDefaultTextEncodingName("utf-8");
			webview.loadDataWithBaseURL(
					null,
					"<HINT: Restriced WebView? />"
							+ "<html><head><meta http-equiv='Content-Type' content='text/html; charset=utf-8' />"
							+ "</head><body>"
							+ id + "</body></html>",
					"text/html", "UTF-8", null);
		} else {
			// readText returns null when no raw resource has that name. An IOException is
			// swallowed and leaves the WebView empty.
			try {
				// load raw resource
				if (replace.length() == 0 || with.length() == 0) {
					// for non ascii
					webview.getSettings().setDefaultTextEncodingName("utf-8");
					// Substitution happens only when both replace and with are non-empty;
					// otherwise the resource is wrapped in a UTF-8 page as is.
					webview.loadDataWithBaseURL(
							"http://www.example.com",
							"<HINT: Restriced WebView? />"
									+ "<html><head><meta http-equiv='Content-Type' content='text/html; charset=utf-8' />"
									+ "</head><body>"
									+ RawResourceReader.readText(context, id)
									+ "</body></html>", "text/html", "UTF-8", null);
				} else {
					// load data from string
					webview.loadDataWithBaseURL(null, RawResourceReader.readText(context, id)
							.replace(replace, with), "text/html", "UTF-8", null);
				}
			} catch (IOException e) {
			}
		}

		AlertDialog alertDialog = new AlertDialog.Builder(context)
				.setTitle(title).setIcon(ActivityHelper.getDialogIcon(context))
				.setView(layout)
				.setPositiveButton(android.R.string.ok, okListener).create();

		return alertDialog;
	}
}
