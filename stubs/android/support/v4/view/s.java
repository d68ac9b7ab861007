/*
 * Stand-in for the Android support library's menu item helper, under the name the app's code uses:
 * b collapses the item's action view through the platform's MenuItem.
 */
package android.support.v4.view;

import android.view.MenuItem;

public class s {
	public static boolean b(MenuItem item) {
		return item.collapseActionView();
	}
}
