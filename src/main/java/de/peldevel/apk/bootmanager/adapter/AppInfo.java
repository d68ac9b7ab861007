/*
 * Holds one app's label, package name, icon and system flag.
 */
package de.peldevel.apk.bootmanager.adapter;

import android.graphics.drawable.Drawable;

public class AppInfo {
	public boolean system;
	public String label;
	public String packageName;
	public Drawable icon;
}
