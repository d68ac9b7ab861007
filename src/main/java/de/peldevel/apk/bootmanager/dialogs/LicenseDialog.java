/*
 * Shows the license dialog from a raw resource, with the changelog header string as its first
 * line, widened to full width; OK only dismisses it.
 */
package de.peldevel.apk.bootmanager.dialogs;

import android.app.AlertDialog;
import android.content.Context;
import android.view.Window;
import android.view.WindowManager;

import de.peldevel.apk.bootmanager.R;

public class LicenseDialog {
	Context context;

	public LicenseDialog(Context context) {
		this.context = context;
	}

	public void show() {
		// The leading "-" makes RawResourceReader end each line with <br>; the header line shows
		// only if that string is non-empty.
		AlertDialog dialog = DialogHelper.create(context, new LicenseOkListener(this), "-license",
				context.getString(R.string.dialoge_changelog_header),
				context.getString(R.string.dialoge_license_title));

		WindowManager.LayoutParams params = new WindowManager.LayoutParams();
		Window window = dialog.getWindow();
		params.copyFrom(window.getAttributes());
		params.width = WindowManager.LayoutParams.MATCH_PARENT;
		params.height = WindowManager.LayoutParams.WRAP_CONTENT;
		window.setAttributes(params);

		try {
			dialog.show();
			dialog.getWindow().setAttributes(params);
		} catch (Exception e) {
		}
	}
}
