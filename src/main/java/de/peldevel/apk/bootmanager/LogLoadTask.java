/*
 * Loads a log off the UI thread and shows it as HTML in the Logfile screen. onPreExecute sets
 * logfile.loading. doInBackground builds the text from device info plus each cleaned and coloured
 * log line. onPostExecute fills the TextView, posts a scroll to the end, dismisses the progress
 * indicator and clears loading. A read failure is swallowed, so whatever text was built so far is
 * still shown.
 */
package de.peldevel.apk.bootmanager;

import android.os.AsyncTask;
import android.text.Html;
import android.widget.ScrollView;
import android.widget.TextView;

import de.peldevel.apk.common.util.DeviceUtils;

import java.io.BufferedReader;
import java.io.InputStreamReader;

class LogLoadTask extends AsyncTask<Void, Void, StringBuilder> {
	final Logfile logfile;
	
	LogLoadTask(Logfile logfile) { this.logfile = logfile; }
	
	@Override
	protected StringBuilder doInBackground(Void... params) { return loadLog(params); }

	@Override
	protected void onPreExecute() {
		logfile.loading = true;
	}
	
	protected StringBuilder loadLog(Void... params) {
		InputStreamReader isr = null;
		BufferedReader br = null;
		StringBuilder text = new StringBuilder(DeviceUtils.getDeviceInfo(logfile.context)+"<br>");
		String tag = "["+logfile.appName+"]", line;
		int tl = tag.length();
		// pairs of (plain keyword, coloured html replacement)
		String[] replacers = new String[] {
				"allows: ", "<font color='#00AF00'>allows: </font>",
				"denies: ", "<font color='#EF0000'>denies: </font>",
				"reject: ", "<font color='#E0E000'>rejects: </font>"
		};
		try {
			isr = new InputStreamReader(logfile.openLogStream());
			br = new BufferedReader(isr);
			while ((line = br.readLine()) != null) {
				// Strips all leading spaces, then one "[appName]" tag. For example, with appName
				// "X", the line "  [X] allows: a" becomes " allows: a".
				while (line.startsWith(" ")) { line = line.substring(1); }
				if (line.startsWith(tag)) { line = line.substring(tl); }
				if (line.trim().length() > 0) {
					// The ++r in the body moves r a second time on each pass, so each pass reads
					// one keyword and its replacement. The array length must stay even.
					for (int r = 0; r < replacers.length; ++r) { line = line.replace(replacers[r], replacers[++r]); }
					text.append(line+"<br>");
				}
			}
		}
		catch (Exception e) {}
		finally {
			try { br.close(); } catch (Exception e) {}
			try { isr.close(); } catch (Exception e) {}
		}
		return text;
	}

	@Override
	protected void onPostExecute(StringBuilder text) {
		showLog(text);
	}
	
	protected void showLog(StringBuilder text) {
		final TextView tv = (TextView)logfile.findViewById(R.id.tv1);
		if (text.length()<=0) { tv.setText(""); }
		else {
			final ScrollView vscroll = (ScrollView)logfile.findViewById(R.id.vscroll);
			tv.setText(Html.fromHtml(text.toString()));
			// The scroll is posted rather than run at once, so it happens after the TextView has
			// laid out the new text that ScrollToEndRunnable measures.
			vscroll.post(new ScrollToEndRunnable(this, vscroll, tv));
		}
		logfile.dismissProgress();
		logfile.loading = false;
	}
}
