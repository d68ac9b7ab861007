/*
 * Robolectric test of the About screen. It builds the activity and finds views by the start of
 * their text, then checks three things: the free-edition heading, that the Website row starts a
 * VIEW intent for the site, and that the Changelog row opens a dialog whose WebView was loaded
 * with the changelog HTML.
 */
package de.peldevel.apk.bootmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class AboutTest {
	// A changelog that an earlier test's Main showed and never dismissed would keep this one shut.
	@Before
	public void noChangelogOpen() throws Exception {
		// setBoolean with a null target works only because the field is static, and setAccessible
		// lets the test write it even if it is not public.
		java.lang.reflect.Field shown = de.peldevel.apk.bootmanager.dialogs.ChangelogDialog.class.getDeclaredField("shown");
		shown.setAccessible(true);
		shown.setBoolean(null, false);
	}

	/**
	 * Searches depth-first from v for the first TextView whose text starts with text, trying
	 * children in index order. It returns null when nothing matches, which the heading assert
	 * turns into a failure; a click on null would throw instead.
	 */
	private static TextView find(View v, String text) {
		if (v instanceof TextView && ((TextView) v).getText().toString().startsWith(text))
			return (TextView) v;
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				TextView found = find(((ViewGroup) v).getChildAt(i), text);
				if (found != null)
					return found;
			}
		return null;
	}

	@Test
	public void headingButtonsAndDialogs() {
		About about = Robolectric.buildActivity(About.class).setup().get();
		View root = about.getWindow().getDecorView();
		assertTrue(find(root, "BootManager 2.1.1 (free)") != null);

		find(root, "Website").performClick();
		Intent intent = shadowOf(about).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals("http://apps.example", intent.getDataString());

		find(root, "Changelog").performClick();
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		WebView web = dialog.findViewById(R.id.dialoge_content);
		// getLastLoadDataWithBaseURL holds what the dialog last passed to loadDataWithBaseURL, so
		// finding a changelog phrase in it shows the content reached the WebView.
		assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("a tap keeps one from starting"));
	}
}
