/*
 * Scrolls a ScrollView to the bottom of its TextView. The y offset is getLineTop(getLineCount()),
 * which the text Layout reports as the bottom edge of the last line. The text view must already
 * have a layout when this runs.
 */
package de.peldevel.apk.bootmanager;

import android.widget.ScrollView;
import android.widget.TextView;

class ScrollToEndRunnable implements Runnable {
	final LogLoadTask task;
	private final ScrollView scrollView;
	private final TextView textView;
	
	ScrollToEndRunnable(LogLoadTask task, ScrollView scrollView, TextView textView) {
		this.task = task;
		this.scrollView = scrollView;
		this.textView = textView;
	}
	
	@Override
	public void run() { scrollView.scrollTo(0, textView.getLayout().getLineTop(textView.getLayout().getLineCount())); }
}
