/*
 * Orders AppInfo entries by their label, ignoring case, so "camera" and "Camera" compare as equal
 * and sort side by side.
 */
package de.peldevel.apk.bootmanager;

import de.peldevel.apk.bootmanager.adapter.AppInfo;

import java.util.Comparator;

public class AppNameComparator implements Comparator
{
    final Main main;

    public AppNameComparator(Main main) {
        this.main = main;
    }

    public int compareNames(AppInfo first, AppInfo second) {
        return first.label.compareToIgnoreCase(second.label);
    }

    @Override
    public int compare(Object first, Object second) {
        return compareNames((AppInfo) first, (AppInfo) second);
    }
}
