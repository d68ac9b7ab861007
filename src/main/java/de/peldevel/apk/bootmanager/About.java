/*
 * Builds an information screen in code on top of the about layout. onCreate reads the application
 * label, runs the shared activity setup and inflates the layout. addHeader then puts a title block
 * at the top of one container, and buildContent fills a table below it. The table gets an HTML
 * text block followed by seven action buttons, each centred in its row between two invisible
 * spacers, with a separator from addSeparator after the text and after each row. The home icon and
 * the back key both just close the screen.
 */
package de.peldevel.apk.bootmanager;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import de.peldevel.apk.bootmanager.core.AppState;
import de.peldevel.apk.bootmanager.analytics.ClickFeedback;
import de.peldevel.apk.bootmanager.helper.ui.ActivityHelper;

public class About extends Activity {
	/**
	 * Set to this activity in onCreate and used as the Context for every view that buildContent
	 * and addSeparator create, so it must be assigned before they run.
	 */
	Context context;
	/**
	 * Display name taken from the manifest label resource; buildContent puts it into the heading,
	 * so it has to be read before the content is built.
	 */
	String appName;

	// Constants
	public final int gapSmall = 5;
	/**
	 * These gaps are passed to setTextSize on empty TextViews, so each spacer's height follows
	 * from a font size rather than from a pixel value.
	 */
	public final int gapMedium = 8;
	public final int gapLarge = 15;
	public final int gapXLarge = 20;
	public final int gapXXLarge = 23;
	/**
	 * Text size of the centred title in addHeader.
	 */
	public final int titleSize = 25;

	@Override
	public void onBackPressed() {
		// Only closes the activity; the home icon in onOptionsItemSelected is routed here as well.
		finish();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Stored first because the later builders take this field, not this, as their Context.
		context = this;

		// labelRes is the resource id of the manifest label, and resolving it gives the name shown
		// in the heading.
		appName = context.getString(context.getApplicationInfo().labelRes);

		ActivityHelper.setup(this);

		setContentView(R.layout.about);

		LinearLayout lLArt = (LinearLayout) findViewById(R.id.lLinearLabt);
		// addHeader inserts at index 0, so the title lands above whatever the layout already
		// places in this container.
		addHeader(lLArt);

		TableLayout lTArt = (TableLayout) findViewById(R.id.lTableAbt);
		buildContent(lTArt);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Feedback is given for every menu item, including those passed on to the superclass.
		ClickFeedback.perform(context);

		boolean retVal;

		switch (item.getItemId()) {
		// The action bar home icon behaves exactly like the back key.
		case android.R.id.home:
			onBackPressed();
			retVal = true;
			break;
		default:
			retVal = super.onOptionsItemSelected(item);
			break;
		}

		return retVal;
	}

	/**
	 * Builds a vertical block of spacer, centred title, spacer, grey rule and a larger spacer. It
	 * adds that block as the first child of the given container at full width and wrapped height.
	 * Two spacers use gapSmall and the last uses gapMedium.
	 */
	private void addHeader(LinearLayout lLArt) {
		LinearLayout lLTitle = new LinearLayout(this);
		lLTitle.setOrientation(LinearLayout.VERTICAL);

		TextView titleSpace = new TextView(this);
		titleSpace.setTextSize(gapSmall);
		lLTitle.addView(titleSpace);

		TextView etTitle = new TextView(this);
		etTitle.setTextSize(titleSize);
		etTitle.setText(getString(R.string.menu_about));
		etTitle.setGravity(android.view.Gravity.CENTER_HORIZONTAL);
		lLTitle.addView(etTitle);

		TextView titleSpace2 = new TextView(this);
		titleSpace2.setTextSize(gapSmall);
		lLTitle.addView(titleSpace2);

		TextView line = new TextView(this);
		// Text size 1 keeps the font from forcing a taller view, so setHeight(2) below yields a
		// 2-pixel grey rule as wide as the display.
		line.setTextSize(1);
		line.setBackgroundColor(Color.GRAY);
		line.setWidth(getWindowManager().getDefaultDisplay().getWidth());
		line.setHeight(2);
		lLTitle.addView(line);

		TextView titleSpace3 = new TextView(this);
		titleSpace3.setTextSize(gapMedium);
		lLTitle.addView(titleSpace3);

		// Index 0 places the header before any views already present in the container.
		lLArt.addView(lLTitle, 0, new LayoutParams(LayoutParams.FILL_PARENT,
				LayoutParams.WRAP_CONTENT));
	}

	/**
	 * Fills the table from top to bottom: the info text first, then button rows for website, rate,
	 * apps, trivia, changelog, credits and license in that order. A separator follows the text and
	 * each row, which makes eight separators in all.
	 */
	private void buildContent(TableLayout lTArt) {
		// The suffix tells which edition is running, taken from the shared AppState flag.
		String addSt = AppState.donate ? " (donate)" : " (free)";
		// Stays empty if the package lookup throws, so the heading then shows only the name and
		// the suffix.
		String vn = "";
		try {
			PackageInfo pInfo = getPackageManager().getPackageInfo(
					getPackageName(), 0);
			vn = pInfo.versionName;
		} catch (Exception e) {
		}
		// Example: label X, version 1.2 and a free build give the bold h1 text "X 1.2 (free)".
		String heading = "<h1><b>" + appName + " " + vn + addSt
				+ "</b></h1><br>";
		// The email, website and store lines are anchors. The store link is built from this app's
		// package name, so it points at this app's own listing.
		String val = heading
				+ "<FONT SIZE=+6>"
				+ getString(R.string.about_email)
				+ ": <a href=\"mailto:mail@apps.example\">mail@apps.example</a>"
				+ "</FONT>" + "<br><br><" + "FONT SIZE=+6>"
				+ getString(R.string.about_website)
				+ ": <a href=\"http://apps.example\">"
				+ "http://apps.example</a>" + "</FONT>"
				+ "<br><br><" + "FONT SIZE=+6>"
				+ getString(R.string.about_market)
				+ ": <a href=\"https://market.android.com/details?id="
				+ getPackageName() + "\">" + getPackageName() + "</a>"
				+ "</FONT><br><br><br>" + getString(R.string.about_bugs)
				+ "<br>";

		TextView tv = new TextView(context);
		tv.setText(Html.fromHtml(val));
		// Without LinkMovementMethod the anchors would be drawn as links but would not react to
		// taps.
		tv.setMovementMethod(LinkMovementMethod.getInstance());
		tv.setGravity(android.view.Gravity.CENTER_HORIZONTAL);
		// Caps the text block at 369 pixels so the centred text wraps instead of widening the
		// table column.
		tv.setMaxWidth(369);
		TableRow row = new TableRow(context);
		row.addView(tv);
		lTArt.addView(row);
		addSeparator(lTArt);

		// Row weights: 0.15 for each invisible spacer and 0.7 for the visible button, which adds
		// up to 1. This centres the button with a 15% margin on each side.
		float fhws = 0.7f;
		float fws = 0.15f;
		float fwh = 0.15f;

		TableRow row2 = new TableRow(context);

		LinearLayout lTextA = new LinearLayout(context);

		Button tvAA = new Button(context);
		// INVISIBLE rather than GONE, so the spacer still takes its weighted share of the row
		// while drawing nothing.
		tvAA.setVisibility(View.INVISIBLE);
		lTextA.addView(tvAA, new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.FILL_PARENT, fws));

		
		Button buttonVB = new Button(context);
		buttonVB.setText(getString(R.string.about_website));
		// Each action button gets its own listener class built with this activity; what a click
		// does is decided in that class.
		buttonVB.setOnClickListener(new AboutLinkClickListener(this));
		lTextA.addView(buttonVB, new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.FILL_PARENT, fhws));
		
		Button tvAB = new Button(context);
		tvAB.setVisibility(View.INVISIBLE);
		lTextA.addView(tvAB, new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.FILL_PARENT, fws));
		
		row2.addView(lTextA);
		lTArt.addView(row2);
		// Measured once, after the first button row is attached, and reused for every later action
		// button so all rows use the same value.
		buttonVB.measure(0, 0);
		int buttonWidth = buttonVB.getMeasuredWidth();
		// measure(0, 0) uses unspecified sizes, so this is the width the website label needs by
		// itself. If that label needs 200 px, setWidth makes this button and every later one
		// exactly 200 px wide.
		buttonVB.setWidth(buttonWidth);

		addSeparator(lTArt);

		TableRow row21 = new TableRow(context);

		LinearLayout lTextA1 = new LinearLayout(context);

		Button tvAA1 = new Button(context);
		tvAA1.setVisibility(View.INVISIBLE);
		lTextA1.addView(tvAA1, new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.FILL_PARENT, fws));

		Button buttonA1 = new Button(context);
		buttonA1.setText(getString(R.string.about_rate));
		buttonA1.setOnClickListener(new PlayStoreClickListener(this));
		lTextA1.addView(buttonA1, new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.FILL_PARENT, fhws));
		
		Button tvAB1 = new Button(context);
		tvAB1.setVisibility(View.INVISIBLE);
		lTextA1.addView(tvAB1, new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.FILL_PARENT, fws));
		
		row21.addView(lTextA1);
		lTArt.addView(row21);
		// Same fixed width as the website button, applied after the row is attached, as in every
		// row below.
		buttonA1.setWidth(buttonWidth);

		addSeparator(lTArt);
		TableRow row0 = new TableRow(context);

		LinearLayout lTextA0 = new LinearLayout(context);

		
		Button tvAA0 = new Button(context);
		tvAA0.setVisibility(View.INVISIBLE);
		lTextA0.addView(tvAA0, new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.FILL_PARENT, fws));
		
		Button buttonA0 = new Button(context);
		buttonA0.setText(getString(R.string.about_apps));
		// Each remaining row repeats the spacer, button, spacer pattern; only the label and the
		// listener change.
		buttonA0.setOnClickListener(new AboutAppsListener(this));
		lTextA0.addView(buttonA0, new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.FILL_PARENT, fhws));
		
		Button tvAB0 = new Button(context);
		tvAB0.setVisibility(View.INVISIBLE);
		lTextA0.addView(tvAB0, new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.FILL_PARENT, fws));
		
		row0.addView(lTextA0);
		lTArt.addView(row0);
		buttonA0.setWidth(buttonWidth);
		addSeparator(lTArt);

		TableRow row4 = new TableRow(context);
		LinearLayout lTextA4 = new LinearLayout(context);

		Button tvAA4 = new Button(context);
		tvAA4.setVisibility(View.INVISIBLE);
		lTextA4.addView(tvAA4, new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.FILL_PARENT, fws));
		
		Button buttonA4 = new Button(context);
		buttonA4.setText(getString(R.string.about_trivia));
		buttonA4.setOnClickListener(new TriviaClickListener(this));
		lTextA4.addView(buttonA4, new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.FILL_PARENT, fhws));
		
		Button tvAB4 = new Button(context);
		tvAB4.setVisibility(View.INVISIBLE);
		lTextA4.addView(tvAB4, new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.FILL_PARENT, fws));
		
		row4.addView(lTextA4);
		lTArt.addView(row4);
		buttonA4.setWidth(buttonWidth);
		addSeparator(lTArt);

		TableRow row1 = new TableRow(context);
		LinearLayout lTextA2 = new LinearLayout(context);

		Button tvAA2 = new Button(context);
		tvAA2.setVisibility(View.INVISIBLE);
		lTextA2.addView(tvAA2, new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.FILL_PARENT, fws));
		
		Button buttonA2 = new Button(context);
		buttonA2.setText(getString(R.string.about_changelog));
		buttonA2.setOnClickListener(new ChangelogClickListener(this));
		lTextA2.addView(buttonA2, new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.FILL_PARENT, fhws));
		
		Button tvAB2 = new Button(context);
		tvAB2.setVisibility(View.INVISIBLE);
		lTextA2.addView(tvAB2, new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.FILL_PARENT, fws));
		
		row1.addView(lTextA2);
		lTArt.addView(row1);
		buttonA2.setWidth(buttonWidth);
		addSeparator(lTArt);

		TableRow row3 = new TableRow(context);
		LinearLayout lTextA3 = new LinearLayout(context);

		Button tvAA3 = new Button(context);
		tvAA3.setVisibility(View.INVISIBLE);
		lTextA3.addView(tvAA3, new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.FILL_PARENT, fws));
		
		Button buttonA3 = new Button(context);
		buttonA3.setText(getString(R.string.about_credits));
		buttonA3.setOnClickListener(new CreditsClickListener(this));
		lTextA3.addView(buttonA3, new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.FILL_PARENT, fhws));
		
		Button tvAB3 = new Button(context);
		tvAB3.setVisibility(View.INVISIBLE);
		lTextA3.addView(tvAB3, new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.FILL_PARENT, fws));
		
		row3.addView(lTextA3);
		lTArt.addView(row3);
		buttonA3.setWidth(buttonWidth);

		addSeparator(lTArt);

		TableRow rowL4 = new TableRow(context);
		LinearLayout lTextAL4 = new LinearLayout(context);

		Button tvAAL4 = new Button(context);
		tvAAL4.setVisibility(View.INVISIBLE);
		lTextAL4.addView(tvAAL4, new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.FILL_PARENT, fws));
		
		Button buttonAL4 = new Button(context);
		buttonAL4.setText(getString(R.string.about_license));
		buttonAL4.setOnClickListener(new LicenseClickListener(this));
		lTextAL4.addView(buttonAL4, new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.FILL_PARENT, fhws));
		
		Button tvAAL4F = new Button(context);
		tvAAL4F.setVisibility(View.INVISIBLE);
		lTextAL4.addView(tvAAL4F, new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.FILL_PARENT, fws));
		
		rowL4.addView(lTextAL4);
		lTArt.addView(rowL4);
		buttonAL4.setWidth(buttonWidth);

		// A closing separator after the license row ends the list.
		addSeparator(lTArt);

	}

	// Adds a small spacer, a thin grey line and another spacer
	public void addSeparator(TableLayout lTArt) {
		TableRow spaceRow = new TableRow(context);
		TextView sep = new TextView(context);
		// Text size 3 gives a short gap above the rule; the gap below uses gapSmall and is taller.
		sep.setTextSize(3);
		spaceRow.addView(sep);
		lTArt.addView(spaceRow);

		TableRow lineRow = new TableRow(context);
		TextView line = new TextView(context);
		line.setTextSize(1);
		line.setBackgroundColor(Color.GRAY);
		// A 1-pixel rule, thinner than the 2-pixel one under the header, sized from the display
		// width rather than from the table.
		line.setWidth(getWindowManager().getDefaultDisplay().getWidth());
		line.setHeight(1);
		lineRow.addView(line);
		lTArt.addView(lineRow);

		TableRow spaceRow2 = new TableRow(context);
		TextView sep2 = new TextView(context);
		sep2.setTextSize(gapSmall);
		spaceRow2.addView(sep2);
		lTArt.addView(spaceRow2);
	}
}
