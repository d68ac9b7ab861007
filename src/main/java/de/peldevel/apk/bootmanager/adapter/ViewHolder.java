/*
 * Row views that AppListAdapter stores as the row tag, so later calls skip repeated lookups.
 */
package de.peldevel.apk.bootmanager.adapter;

import android.widget.ImageView;
import android.widget.TextView;

class ViewHolder {
	ImageView icon;
	TextView label;
	ImageView systemIcon;
}
