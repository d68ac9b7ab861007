/*
 * Shows a credits dialog whose body is an HTML string built from translated labels and fixed
 * names; OK only dismisses it through CreditsOkListener. The dialog is widened to full screen
 * width before and after showing. A failing show() is ignored and no retry flag is kept, so
 * nothing else changes state.
 */
package de.peldevel.apk.bootmanager.dialogs;

import android.app.AlertDialog;
import android.content.Context;
import android.view.Window;
import android.view.WindowManager;

import de.peldevel.apk.bootmanager.R;

public class CreditsDialog {
	final String iconLink = "<a href='https:&#47;/www.iconfinder.com/iconsets/woothemes?readme'>";

	/**
	 * Package-visible so CreditsOkListener can use it for click feedback.
	 */
	Context context;

	public CreditsDialog(Context context) {
		this.context = context;
	}

	/**
	 * Each call builds and shows a fresh dialog; no state is kept between calls.
	 */
	public void show() {
		// The body contains "<", so DialogHelper renders it as inline HTML. Link slashes are
		// written as &#47; so the text never contains "://", which would make DialogHelper load it
		// as a URL. The "\n" header is non-empty, so the header line stays visible.
		AlertDialog dialog = DialogHelper.create(
				context,
				new CreditsOkListener(this),
				"<br>"
						+ context.getString(R.string.dialoge_credits_html_icons)
						+ " <a href='https:&#47;/www.iconfinder.com/iconsets/woothemes?readme'>Alex Placeholder</a> (origin)"
						+ "<br><br>"
						+ context.getString(R.string.dialoge_credits_html_thanks)
						+ " sample_dev"
						+ "<br><br>"
						+ context.getString(R.string.dialoge_credits_html_translations)
						+ ":<br>English"
						+ "<br>Vietnamese "
						+ context.getString(R.string.dialoge_credits_html_by)
						+ " user_vi01"
						+ "<br>Persian "
						+ context.getString(R.string.dialoge_credits_html_by)
						+ " user_fa01"
						+ "<br>Chinese (simplified) "
						+ context.getString(R.string.dialoge_credits_html_by)
						+ " user_zh01"
						+ "<br>Czech "
						+ context.getString(R.string.dialoge_credits_html_by)
						+ " user_cs01"
						+ "<br>Portuguese "
						+ context.getString(R.string.dialoge_credits_html_by)
						+ " user_pt01 & user_pt02"
						+ "<br>Russian "
						+ context.getString(R.string.dialoge_credits_html_by)
						+ " user_ru01"
						+ "<br>Hungarian "
						+ context.getString(R.string.dialoge_credits_html_by)
						+ " user_hu01"
						+ "<br>French "
						+ context.getString(R.string.dialoge_credits_html_by)
						+ " user_fr01 & user_fr02"
						+ "<br>Greek "
						+ context.getString(R.string.dialoge_credits_html_by)
						+ " user_el01"
						+ "<br>Azeri "
						+ context.getString(R.string.dialoge_credits_html_by)
						+ " user_az01"
						+ "<br>Hebrew "
						+ context.getString(R.string.dialoge_credits_html_by)
						+ " user_he01"
						+ "<br>Bulgarian "
						+ context.getString(R.string.dialoge_credits_html_by)
						+ " user_bg01"
						+ "<br>Spanish "
						+ context.getString(R.string.dialoge_credits_html_by)
						+ " user_es01"
						+ "<br>Korean "
						+ context.getString(R.string.dialoge_credits_html_by)
						+ " user_ko01"
						+ "<br>Italian "
						+ context.getString(R.string.dialoge_credits_html_by)
						+ " user_it01"
						+ "<br>Dutch "
						+ context.getString(R.string.dialoge_credits_html_by)
						+ " user_nl01"
						+ "<br>Turkish "
						+ context.getString(R.string.dialoge_credits_html_by)
						+ " user_tr01" 
						+ "<br>Polish "
						+ context.getString(R.string.dialoge_credits_html_by)
						+ " user_pl01<br><br><br>",
				"\n",
				context.getString(R.string.dialoge_credits_title));

		// Starts from the window's current attributes so only the size changes: full width, with
		// height fitting the content.
		WindowManager.LayoutParams params = new WindowManager.LayoutParams();
		Window window = dialog.getWindow();
		params.copyFrom(window.getAttributes());
		params.width = WindowManager.LayoutParams.MATCH_PARENT;
		params.height = WindowManager.LayoutParams.WRAP_CONTENT;
		window.setAttributes(params);

		// Any exception from show() or from setting the window attributes is swallowed and no
		// dialog appears; unlike ChangelogDialog, there is no flag to reset.
		try {
			dialog.show();
			// Applied again after show() so the full width still holds once the window is on
			// screen.
			dialog.getWindow().setAttributes(params);
		} catch (Exception e) {
		}
	}
}
