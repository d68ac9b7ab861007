/*
 * Builds Main's list of installed packages that request RECEIVE_BOOT_COMPLETED, then shows it and
 * attaches the row listeners. onPreExecute clears the list and shows a progress dialog that cannot
 * be cancelled. doInBackground calls loadApplications, which fills Main's permission, label and
 * system caches, publishes progress and returns a sorted list. onPostExecute passes that list to
 * showApplications on the UI thread. Along the way the task reads and writes Main's fields and
 * AppState's static selection, highlight and visibility flags.
 */
package de.peldevel.apk.bootmanager;

import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.preference.PreferenceManager;
import android.widget.EditText;
import android.widget.ListView;

import de.peldevel.apk.bootmanager.adapter.AppInfo;
import de.peldevel.apk.bootmanager.adapter.AppListAdapter;
import de.peldevel.apk.bootmanager.core.AppState;
import de.peldevel.apk.bootmanager.dialogs.ChangelogDialog;
import de.peldevel.apk.common.util.DeviceUtils;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Locale;

// [Main] async task for background loading
class AppLoadTask extends AsyncTask<Boolean, Integer, ArrayList<AppInfo>> {

	/**
	 * This is the activity whose fields and caches the task shares; the row listeners reach it
	 * through owner.mainActivity.
	 */
	final Main mainActivity;
	
	AppLoadTask(Main activity) {
		this.mainActivity=activity;
	}

	/**
	 * Runs on the background thread, and the fast argument is never read. The result holds the
	 * boot-capable packages plus every entry of unnamedPackages, filtered by
	 * AppState.showSystemApps and sorted by AppNameComparator.
	 */
	protected ArrayList<AppInfo> loadApplications(Boolean...fast) {
		//
		SharedPreferences prefs=PreferenceManager.getDefaultSharedPreferences(Main.appContext);
		// The flag is removed before the cache is cleared, so each time it is set the cache is
		// cleared only once.
		if (prefs.getBoolean("settings__update_pkg", false)) {
			prefs.edit().remove("settings__update_pkg").commit();
			mainActivity.clearPackageCache();
		}
		mainActivity.log("[PACKAGES] find");
		//
		PackageManager pm=mainActivity.getPackageManager();
		try {
			// If this fails, installedApps is an empty list, so the first loop does nothing and
			// only unnamedPackages are listed.
			mainActivity.installedApps=pm.getInstalledApplications(PackageManager.GET_META_DATA);
		} catch(Throwable t) {
			// PackageManager fail
			mainActivity.installedApps=new ArrayList<ApplicationInfo>();
		}
		// The maximum counts one step per installed package and one per unnamed package, matching
		// the two loops below.
		mainActivity.progressDialog.setMax(mainActivity.installedApps.size()+mainActivity.unnamedPackages.size());
		// Progress is published only about 14 times. For example, a maximum of 280 gives an
		// interval of 20, and with published starting at 0 the updates fall at current 21, 42, 63
		// and so on. When there are fewer than 14 steps, the division gives 0, and that is raised
		// to 1.
		int interval=(mainActivity.progressDialog.getMax()/14);
		if (interval<1) interval=1;
		long published=0;
		//
		mainActivity.progressDialog.setProgress(0);
		// This uses reflection and runs only on Honeycomb or later, and any failure is ignored. It
		// restores the percent text that onPreExecute hid.
		if (DeviceUtils.getSdkVersion()>=Build.VERSION_CODES.HONEYCOMB) try {
			mainActivity.progressDialog.getClass().getMethod("setProgressPercentFormat", NumberFormat.class)
				.invoke(mainActivity.progressDialog, NumberFormat.getPercentInstance());
		} catch(Throwable t) {}
		//
		publishProgress(0);
		//
		ArrayList<AppInfo> applist=new ArrayList<AppInfo>();
		int current=0;
		for (ApplicationInfo app: mainActivity.installedApps) {

			// The counter goes up before the checks that skip a package, so skipped packages still
			// move the progress bar.
			++current;
			// display loading progress in percent
			if (published+interval<current) {
				published=current;
				publishProgress(current);
			}

			AppInfo newInfo = new AppInfo();

			// set package name
			newInfo.packageName=app.packageName;
			// Packages whose name is null or empty are skipped before any cache entry is written.
			if (newInfo.packageName==null) continue;
			if (newInfo.packageName.length()<=0) continue;

			// determine if app has boot receiver
			String[] requestedPermissions=null;
			boolean boot=false;
			try {
				// If the lookup fails, requestedPermissions stays null, and the package is treated
				// as having no boot receiver.
				requestedPermissions=pm.getPackageInfo(newInfo.packageName, PackageManager.GET_PERMISSIONS).requestedPermissions;
			} catch(Exception e) {
				// package not installed
			}
			if (requestedPermissions!=null) for (String perm:requestedPermissions) if (perm.equals(android.Manifest.permission.RECEIVE_BOOT_COMPLETED)) {
				boot=true;
				break;
			}
			// Every named package gets a "1" or "0" entry, including those skipped on the next
			// line, and dirty is set.
			mainActivity.permissionCache.put(newInfo.packageName, boot ? "1" : "0");
			mainActivity.dirty=true;
			// skip if no boot receiver
			if (!boot) continue;

			// set label
			String label=(String)mainActivity.labelCache.get(newInfo.packageName);
			if (label==null) {
				newInfo.label=pm.getApplicationLabel(app).toString().trim();
				if (newInfo.label==null) {
					// application has no label
					newInfo.label="<"+newInfo.packageName+">";
				} else if (newInfo.label.length()<=0) {
					// application has no label
					newInfo.label="<"+newInfo.packageName+">";
				}
				mainActivity.labelCache.put(newInfo.packageName, newInfo.label);
				mainActivity.dirty=true;
			} else {
				newInfo.label=label;
			}

			// set icon
			newInfo.icon=mainActivity.loadIcon(newInfo.packageName);

			// set system
			String isSystem=(String)mainActivity.systemCache.get(newInfo.packageName);
			if (isSystem!=null) {
				newInfo.system=isSystem.equals("1");
			} else {
				newInfo.system = ((app.flags & ApplicationInfo.FLAG_SYSTEM)==ApplicationInfo.FLAG_SYSTEM);
				mainActivity.systemCache.put(newInfo.packageName, newInfo.system ? "1" : "0");
			}

			// add new element
			if (AppState.showSystemApps || !newInfo.system) applist.add(newInfo);

		}
		// add linux uid permitted packages
		for (String app: mainActivity.unnamedPackages) {

			AppInfo newInfo = new AppInfo();
			newInfo.packageName=app;
			newInfo.label=" <"+newInfo.packageName+'>';
			newInfo.icon=Main.appContext.getResources().getDrawable(R.drawable.ic_linuxuids);
			newInfo.system=true;
			mainActivity.permissionCache.put(newInfo.packageName,  "1");

			// add new element
			if (AppState.showSystemApps || !newInfo.system) applist.add(newInfo);

			// display loading progress in percent
			publishProgress(++current);
		}

		// sort application list
		Collections.sort(applist, new AppNameComparator(mainActivity));
		//
		publishProgress(mainActivity.progressDialog.getMax()); // show always as finished

		mainActivity.log("[PACKAGES] done: " + applist.size());

		return applist;
	}

	/**
	 * Runs on the UI thread. A null result does nothing, and the progress dialog stays open. An
	 * empty result shows a single warning row with no listeners.
	 */
	protected void showApplications(ArrayList<AppInfo> result) {
		if (result!=null) { // --> runs on UI thread

			if (result.size()>0) {

				// activate selected items
				int loc=0;
				// Rebuilds selectedPositions from unbootablePackages as indexes into the sorted
				// result. Positions left from a previous load are removed.
				for (AppInfo app:result) {
					// The positions are indexes into the sorted result, which are the same indexes
					// the click listeners get from FilterIndex.
					if (mainActivity.unbootablePackages.contains(app.packageName)) {
						AppState.selectedPositions.add(loc);
						mainActivity.log("[INITIAL] select r" + loc + ": " + app.label + " (" + app.packageName + ")", AppState.logEnabled);
					} else {
						AppState.selectedPositions.remove(Integer.valueOf(loc));
					}
					++loc;
				}

				// scroll to broadcast package
				if (mainActivity.selectedPackage!=null) {
					// selectedPackage is consumed (set to null) whether or not its row is found.
					loc=0;
					boolean found=false;
					for (AppInfo app:result) {
						if (app.packageName.equals(mainActivity.selectedPackage)) {
							found=true;
							mainActivity.log("[INITIAL] marked r" + loc + ": " + app.label + " (" + app.packageName + ")", AppState.logMarked);
							break;
						}
						++loc;
					}
					// The scroll target is placed up to two rows above the match, while
					// highlightIndex keeps the exact row. For example, a match at 5 gives
					// savedScroll 3, and a match at 1 gives 0. If no row matches, savedScroll
					// keeps its earlier value.
					if (found) {
						mainActivity.savedScroll=loc;
						if (mainActivity.savedScroll>0) mainActivity.savedScroll--;
						if (mainActivity.savedScroll>0) mainActivity.savedScroll--;
						AppState.highlightIndex=loc;
					}
					mainActivity.selectedPackage=null;
				}

				// create adapter
				AppListAdapter adapter=new AppListAdapter(Main.appContext, R.layout.main_items, result);
				mainActivity.setListAdapter(adapter);
				
				// create filter on package list
				adapter = (AppListAdapter)mainActivity.getListAdapter();
				// The current search text, in lower case, is applied again to the new adapter;
				// errors on this first pass are ignored.
				try {
					if (mainActivity.searchEdit.getText().length()>0) {
						adapter.filter(mainActivity.searchEdit.getText().toString().toLowerCase(Locale.getDefault()));
						adapter.notifyDataSetChanged();
					}
				} catch(Throwable t) {}

				// refresh search
				EditText search = (EditText)mainActivity.findViewById(R.id.search_edittext);
				// This reads the search box again by id, and this pass is outside any try block.
				if (search.getText().length()>0) {
					adapter.filter(search.getText().toString().toLowerCase(Locale.getDefault()));
					adapter.notifyDataSetChanged();
				}

				// set list properties
				final ListView appList = (ListView)mainActivity.findViewById(android.R.id.list);
				appList.setFastScrollEnabled(true);
				try {
					// If setSelection throws, it is retried one row and then two rows earlier, and
					// a third failure is ignored.
					appList.setSelection(mainActivity.savedScroll);
				} catch (Exception e) {
					try {
						appList.setSelection(mainActivity.savedScroll-1);
					} catch (Exception e2) {
						try {
							appList.setSelection(mainActivity.savedScroll-2);
						} catch (Exception e3) {}
					}
				}

				// click single = select
				// long click = launch
				appList.setLongClickable(true);
				// launch app on long click
				appList.setOnItemLongClickListener(new AppLaunchLongClickListener(this, result));
				// reset highlight when scrolling
				appList.setOnScrollListener(new ResetSelectionScrollListener(this));
				// set default action on single click
				appList.setOnItemClickListener(new AppSelectClickListener(this, result));
				
			} else {
				
				// no bootables
				ArrayList<AppInfo> noresults = new ArrayList<AppInfo>();
				AppInfo singleItem = new AppInfo();
				singleItem.packageName="de.peldevel.apk.warning-no_bootables";
				singleItem.label=mainActivity.getString(R.string.no_bootables);
				try { singleItem.icon=Main.appContext.getResources().getDrawable(R.drawable.warning); } catch (Throwable t) {}
				noresults.add(singleItem);
				final AppListAdapter adapter = new AppListAdapter(Main.appContext, R.layout.main_items, noresults);
				mainActivity.setListAdapter(adapter);

			}

			// The dialog is dismissed after both branches, before onAppsLoaded and the changelog
			// check.
			try {
				mainActivity.progressDialog.dismiss();
			} catch (Exception e) {
				// loading dialog has already died
			}

			// finish loading
			mainActivity.onAppsLoaded();

			// show changelog if needed
			final ChangelogDialog cd = new ChangelogDialog(Main.appContext);
			if (cd.hasNewVersion()) {
				cd.show();
			}

		}
	}

	/**
	 * Called through onProgressUpdate, so it runs on the UI thread. Errors are ignored if the
	 * dialog or activity is already gone.
	 */
	protected void updateProgress(Integer... progress) {
		super.onProgressUpdate(progress);
		try {
			// Switches from the indeterminate spinner set in onPreExecute to a bar now that the
			// max is known; a view call, so it is made here on the UI thread.
			mainActivity.progressDialog.setIndeterminate(false);
			mainActivity.progressDialog.setProgress(progress[0]);
		} catch (Throwable t) {
			// activity has been stopped or dialog has been closed
		}
	}
	
	@Override
	protected ArrayList<AppInfo> doInBackground(Boolean... fast) {
		return loadApplications(fast);
	}

	@Override
	protected void onPostExecute(ArrayList<AppInfo> result) {
		showApplications(result);
	}

	@Override
	protected void onPreExecute() {
		// The list stays empty while loading, and any earlier dialog is replaced. The cancel
		// listener exits the process, but setCancelable(false) below blocks the usual ways of
		// cancelling.
		mainActivity.setListAdapter(null);
		try { mainActivity.progressDialog.dismiss(); } catch (Exception e) {}
		mainActivity.progressDialog=new ProgressDialog(Main.appContext);
		mainActivity.progressDialog.setOnCancelListener(new ExitOnCancelListener(this));
		mainActivity.progressDialog.setMessage(mainActivity.getString(R.string.loadingapps));
		// Number and percent text are hidden while the bar is indeterminate, and loadApplications
		// restores the percent text later.
		if (DeviceUtils.getSdkVersion()>=Build.VERSION_CODES.HONEYCOMB) try {
			mainActivity.progressDialog.getClass().getMethod("setProgressNumberFormat", String.class).invoke(mainActivity.progressDialog, (String)null);
			mainActivity.progressDialog.getClass().getMethod("setProgressPercentFormat", NumberFormat.class).invoke(mainActivity.progressDialog, (NumberFormat)null);
		} catch(Throwable t) {}
		try {
			mainActivity.progressDialog.setIndeterminate(true);
			mainActivity.progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			mainActivity.progressDialog.setCancelable(false);
			mainActivity.progressDialog.show();
		} catch (Exception e) {
			// Cannot create loading dialog
		}
	}

	@Override
	protected void onProgressUpdate(Integer... progress) {
		updateProgress(progress);
	}
}
