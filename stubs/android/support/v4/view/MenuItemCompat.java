/*
 * Stand-in for the Android support library's MenuItemCompat, under the name the app's code uses
 * (the served support AAR names its classes otherwise). It hands on to the platform's MenuItem.
 */
package android.support.v4.view;

import android.view.MenuItem;
import android.view.View;

public class MenuItemCompat {
	public static MenuItem setActionView(MenuItem item, int resId) {
		return item.setActionView(resId);
	}

	public static View getActionView(MenuItem item) {
		return item.getActionView();
	}

	public static void setShowAsAction(MenuItem item, int actionEnum) {
		item.setShowAsAction(actionEnum);
	}

	public static MenuItem setOnActionExpandListener(MenuItem item, final y listener) {
		return item.setOnActionExpandListener(new MenuItem.OnActionExpandListener() {
			@Override
			public boolean onMenuItemActionExpand(MenuItem menuItem) {
				return listener.a(menuItem);
			}

			@Override
			public boolean onMenuItemActionCollapse(MenuItem menuItem) {
				return listener.b(menuItem);
			}
		});
	}
}
