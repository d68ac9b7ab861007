package de.peldevel.apk.bootmanager.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import de.peldevel.apk.bootmanager.Main;
import de.peldevel.apk.bootmanager.R;
import de.peldevel.apk.bootmanager.core.AppState;
import de.peldevel.apk.bootmanager.util.FilterIndex;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Locale;

/**
 * Positions passed in by the list are filtered positions; FilterIndex maps them to indices in
 * items, and every lookup into items must go through that mapping.
 */
public class AppListAdapter extends ArrayAdapter implements SectionIndexer {
	ArrayList items = null;

	Context context;

	// set by constructor
	int layoutId;

	// for alphabetical positioning
	LinkedHashMap<Integer, Integer> positionsBySection;
	LinkedHashMap<Integer, Integer> sectionByPosition;
	Object[] sections;

	public AppListAdapter(Context context, int rowLayoutId, ArrayList list) {
		super(context, rowLayoutId, list);

		this.context = context;
		this.layoutId = rowLayoutId;
		this.items = list;

		// Shows all items so getCount() matches the list size before any filter is typed.
		filter(null);
		buildSectionIndex(list);
	}

	private void log(String s) {
		if (AppState.debug)
			Log.v(this.context.getString(R.string.app_name), s);
	}

	/**
	 * needed to display app list alphabetical
	 */
	private void buildSectionIndex(ArrayList list) {
		ArrayList<String> sectionsArray = new ArrayList<String>();
		this.positionsBySection = new LinkedHashMap<Integer, Integer>();
		this.sectionByPosition = new LinkedHashMap<Integer, Integer>();
		// section starts at -1 so the first ++section yields 0. Labels must be non-null and
		// non-empty, since substring(0, 1) throws on an empty label.
		// Each first letter gets one section, which starts at its first row.
		for (int i = 0, section = -1; i < list.size(); i++) {
			String letter = ((AppInfo) list.get(i)).label.substring(0, 1).toUpperCase(Locale.ENGLISH);
			if (!sectionsArray.contains(letter) && sectionsArray.add(letter))
				this.positionsBySection.put(Integer.valueOf(++section), i);
			this.sectionByPosition.put(i, section);
		}
		this.sections = sectionsArray.toArray();
	}

	public AppInfo getAppInfo(int index) {
		return ((AppInfo) items.get(FilterIndex.toRealPosition(index)));
	}

	/**
	 * Set visibility of items by (partly) label and by packageName
	 */
	public void filter(String filter) {
		// reset and the add loop run under FilterIndex.lock as one step, so readers locking on it
		// never see a half-built index.
		synchronized (FilterIndex.lock) {
			// A null, empty or whitespace-only filter shows every item.
			if (filter != null && filter.trim().length() != 0) {
				FilterIndex.reset(items.size());
				// Case-insensitive substring match on label or package name; Locale.ENGLISH keeps
				// lowercasing independent of the device locale.
				filter = filter.toLowerCase(Locale.ENGLISH);
				for (int i = 0; i < items.size(); i++) {
					if (((AppInfo) items.get(i)).label
							.toLowerCase(Locale.ENGLISH).contains(filter)
							|| ((AppInfo) items.get(i)).packageName
									.toLowerCase(Locale.ENGLISH).contains(
											filter)) {
						FilterIndex.add(i);
					}
				}
			} else {
				FilterIndex.showAll(items.size());
			}
		}
	}

	@Override
	public int getCount() {
		return FilterIndex.count();
	}

	@Override
	public Object getItem(int index) {
		return getAppInfo(index);
	}

	@Override
	public long getItemId(int index) {
		return FilterIndex.toRealPosition(index);
	}

	@Override
	public int getPositionForSection(int sec) {
		// A key with no entry returns null and the unboxing throws.
		return (Integer) this.positionsBySection.get(sec);
	}

	@Override
	public int getSectionForPosition(int pos) {
		int section = 0;
		try {
			// A position with no entry yields null; the unboxing throws and the catch returns
			// section 0.
			section = (Integer) this.sectionByPosition.get(FilterIndex.toRealPosition(pos));
		} catch (Exception e) {
			return 0;
		}
		return section;
	}

	@Override
	public Object[] getSections() {
		return sections;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		int realPosition = FilterIndex.toRealPosition(position);
		View row = convertView;

		if (row == null) {
			LayoutInflater inflater = ((Activity) context).getLayoutInflater();
			row = inflater.inflate(layoutId, parent, false);

			holder = new ViewHolder();
			holder.icon = (ImageView) row.findViewById(R.id.icn);
			holder.label = (TextView) row.findViewById(R.id.txt);
			holder.systemIcon = (ImageView) row.findViewById(R.id.sys);

			row.setTag(holder);
		} else {
			holder = (ViewHolder) row.getTag();
		}

		if (realPosition < items.size()) {
			holder.icon.setImageDrawable(((AppInfo) items.get(realPosition)).icon);
			holder.label.setText(((AppInfo) items.get(realPosition)).label);
			holder.systemIcon.setImageDrawable(((AppInfo) items.get(realPosition)).system ? Main.systemIcon
					: Main.emptyDrawable);
		}

		// Red for marked rows. Otherwise transparent, or lred for non-system apps when
		// Main.fastBoot. Blue for the initial position is applied last and overrides both.
		if (AppState.selectedPositions.contains(realPosition)) {
			if (AppState.debugMarks)
				log("[COLORED] marked p" + realPosition + " ("
						+ ((AppInfo) items.get(realPosition)).label + ")");
			row.setBackgroundColor(Color.RED);
		} else {
			row.setBackgroundColor(Color.TRANSPARENT);
			if (Main.fastBoot
					&& !((AppInfo) items.get(realPosition)).system)
				row.setBackgroundColor(context.getResources().getColor(
						R.color.lred));
		}
		// A negative highlightIndex means no row gets the initial mark.
		if (AppState.highlightIndex >= 0 && AppState.highlightIndex == realPosition) {
			log("[INITIAL] marked r" + realPosition);
			row.setBackgroundColor(Color.BLUE);
		}

		return row;
	}
}
