/*
 * Declares a MenuItem extension with action-view, show-as-action and expand-listener methods;
 * a(listener) returns an a.
 */
package android.support.v4.b.a;

import android.support.v4.view.MenuItemCompat.OnActionExpandListener;
import android.view.MenuItem;
import android.view.View;

public interface a extends MenuItem
{
	boolean collapseActionView();
	
	View getActionView();
	
	MenuItem setActionView(int i);
	
	void setShowAsAction(int i);
	
	a a(OnActionExpandListener yVar);
}
