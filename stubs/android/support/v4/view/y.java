/*
 * Stand-in for the Android support library's action-expand listener, under the name the app's code
 * uses: a is called when the action view expands, b when it collapses.
 */
package android.support.v4.view;

import android.view.MenuItem;

public interface y {
	boolean a(MenuItem item);

	boolean b(MenuItem item);
}
