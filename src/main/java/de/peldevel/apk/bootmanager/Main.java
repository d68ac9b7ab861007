/*
 * Drives the package list screen: onCreate restores the label, permission and system caches, the
 * unnamed-package set and the saved package list, then wires the search field and header, and
 * every resume reloads the list through AppLoadTask. Static appContext, appLabel and packageName
 * are set in onCreate and build the cache file paths, so loaders, savers and makeFilesReadable
 * depend on it having run. The constructor fills all collections first, so a failed load leaves an
 * empty collection. Icons pass through a memory map, a cache-directory file, then the package
 * manager; caches are saved on pause when dirty, then the pending save task runs unless busy.
 */
package de.peldevel.apk.bootmanager;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.support.v4.view.MenuItemCompat;
import android.text.InputType;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import de.peldevel.apk.bootmanager.core.AppState;
import de.peldevel.apk.bootmanager.analytics.ClickFeedback;
import de.peldevel.apk.bootmanager.helper.ui.ActivityHelper;
import de.peldevel.apk.common.util.DeviceUtils;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

public class Main extends ListActivity {

/**
 * Label of this app, read in onCreate; it prefixes the cache and data file names, as in
 * "<label>.label" or "<label>-<package>.jpg".
 */
static String appLabel;
/**
 * Shared icons set in onCreate, where emptyDrawable is made fully transparent with alpha 0; if a
 * resource fails to load the error is ignored and the field stays null.
 */
public static Drawable systemIcon = null;
public static Drawable emptyDrawable = null;

List packageList;
List<ApplicationInfo> installedApps;

/**
 * Package named by the notification intent in onResume; stays null when the intent carries no such
 * extra.
 */
String selectedPackage;
/**
 * First or last visible list row recorded in onPause; -1 when none could be read.
 */
int savedScroll;
/**
 * While true, runPendingTask does nothing.
 */
boolean busy;
/**
 * Set when a cache changed; onPause then writes the label, permission and system caches and clears
 * it.
 */
boolean dirty;

	/**
	 * Set in onCreate; makeFilesReadable is static and builds the data path from it, so it needs
	 * onCreate to have run first.
	 */
	static String packageName;
	static Context appContext;

        /**
         * Set to a PackageListSaveTask in onCreate and run through runPendingTask.
         */
        Runnable pendingTask;
        
	ProgressDialog progressDialog;
	ListActivity activity;
	ArrayList unbootablePackages;
	static Object lock = new Object();

	/**
	 * drawableCache is the in-memory first level of loadIcon and keeps placeholders too; the other
	 * maps are read from and written to files named after appLabel.
	 */
	Map drawableCache;
	Map labelCache;
	Map permissionCache;
	Map systemCache;
	TreeSet<String> unnamedPackages;
	Drawable placeholderDrawable;

	/**
	 * Counts icon decodes and icon writes in loadIcon together; every seventeenth one calls
	 * System.gc().
	 */
	int loadCount;

	/**
	 * True when the fastboot marker file exists, checked once in onCreate.
	 */
	public static boolean fastBoot = false;

@Override
protected void onCreate( final Bundle savedInstanceState ) {
        super.onCreate( savedInstanceState );
        ActivityHelper.setup( this );
	setContentView( R.layout.main );
	// From Ice Cream Sandwich on the text header is hidden; older versions keep it and give it an
	// icon on the left.
	if( DeviceUtils.getSdkVersion() >= Build.VERSION_CODES.ICE_CREAM_SANDWICH ){
		( (TextView) findViewById( R.id.heeeader ) ).setVisibility( View.GONE );
	} else{
		( (TextView) findViewById( R.id.heeeader ) ).setCompoundDrawablesWithIntrinsicBounds( ActivityHelper.getHeaderIcon( this ), 0, 0, 0 );
	}
	activity = this;
	// These static fields must be set before the loaders below, since each builds its file path
	// from appContext and appLabel.
	appContext = this;
	appLabel = appContext.getString( appContext.getApplicationInfo().labelRes );
	packageName = appContext.getPackageName();
	DeviceUtils.init( appContext );
	new de.peldevel.apk.bootmanager.donate.DonateChecker( appContext ).check();
	log( "[BUILD] " + DeviceUtils.getBuildInfo( appContext ) );
	try{
		systemIcon = appContext.getResources().getDrawable( R.drawable.system );
		emptyDrawable = appContext.getResources().getDrawable( R.drawable.empty );
		emptyDrawable.setAlpha( 0 );
	} catch( Throwable t ){
	}

	// Each loader replaces its default collection only when its file or service read succeeds.
	loadLabelCache();
	loadPermissionCache();
	loadSystemCache();
	loadUnnamed();
	loadUnbootable();
	// The marker path is built from the data directory and a fixed package name rather than from
	// appContext; only the file's existence is checked.
	String filename = Environment.getDataDirectory() + File.separator + "data" + File.separator + "de.peldevel.apk.bootmanager" + File.separator + "files" + File.separator + "BootManager.";
	fastBoot = new File( filename + "fastboot" ).exists();
	pendingTask = new PackageListSaveTask( this );
	// With hideAddText the text stays hidden; otherwise it gets click and long-click listeners and
	// the check below makes it visible.
	if( AppState.hideAddText ){
		findViewById( R.id.add_txt ).setVisibility( View.GONE );
	} else{
		findViewById( R.id.add_txt ).setOnClickListener( new DonateClickListener( this ) );
		findViewById( R.id.add_txt ).setOnLongClickListener( new DonateLongClickListener( this ) );
	}
	if( findViewById( R.id.add_txt ).getVisibility() != View.GONE ) findViewById( R.id.add_txt ).setVisibility( View.VISIBLE );
	final EditText searchEdit = (EditText) findViewById( R.id.search_edittext );
        searchEdit.setInputType( InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS );
	final ImageButton imgButton = (ImageButton) findViewById( R.id.search_ibutton );
	imgButton.setOnClickListener( new SearchClearClickListener( this, searchEdit ) );
	searchEdit.setOnClickListener( new SearchFocusClickListener( this, searchEdit ) );
	searchEdit.addTextChangedListener( new SearchFieldWatcher( this, searchEdit ) );
	// The settings__searchr preference picks between this inline search bar and the action-view
	// search item built in onCreateOptionsMenu: when it is false the bar is hidden and, on newer
	// versions, the menu item appears instead.
	SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences( this );
	if( ! prefs.getBoolean( "settings__searchr", false ) ) ( (LinearLayout) findViewById( R.id.search_llayout ) ).setVisibility( LinearLayout.GONE );
	( (TextView) findViewById( R.id.heeeader ) ).setOnClickListener( new RefreshClickListener( this ) );
}

@Override
public boolean onCreateOptionsMenu( android.view.Menu menu ) {
	super.onCreateOptionsMenu( menu );
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences( this );
	// The collapsible search item is added only above GINGERBREAD_MR1 and only while the inline
	// search bar is switched off.
	if( DeviceUtils.getSdkVersion() > Build.VERSION_CODES.GINGERBREAD_MR1 && ! prefs.getBoolean( "settings__searchr", false ) ){
		MenuItem m = menu.add( 0, -1, 0, getString( R.string.searcher_menu ) );
		View v = null;
		try{
			m.setIcon( R.drawable.dosearch );
			MenuItemCompat.setActionView( m, R.layout.searcher );
			// Screens larger than 5.0 may show the item as an action when there is room; smaller
			// ones pass only the collapse flag.
			if( DeviceUtils.getScreenSize( this ) > 5.0f ){
				MenuItemCompat.setShowAsAction( m, MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW | MenuItem.SHOW_AS_ACTION_IF_ROOM );
			} else{
				MenuItemCompat.setShowAsAction( m, MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW );
			}
			MenuItemCompat.setOnActionExpandListener( m, new SearchMenuListener( this ) );
		} catch( Throwable t ){
		}
		try{
			v = MenuItemCompat.getActionView( m );
		} catch( Throwable t ){
		}
		// This assigns the searchEdit field, not a local, so the action-view field replaces
		// whatever it held before.
		searchEdit = (EditText) v.findViewById( R.id.saction_edittext );
		ImageButton imgButton = (ImageButton) v.findViewById( R.id.saction_ibutton );
		imgButton.setOnClickListener( new SearchClearMenuClickListener( this, m ) );
		searchEdit.addTextChangedListener( new MainSearchTextWatcher( this ) );
		searchEdit.setInputType( InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS );
		// Above 4.0 the hint is cleared and the label text kept; at 4.0 or below the label is
		// hidden and the hint stays.
		if( DeviceUtils.getScreenSize( this ) > 4.0f ){
			searchEdit.setHint( "" );
		} else{
			( (TextView) v.findViewById( R.id.saction_textview ) ).setVisibility( View.GONE );
		}
	}
	// The fixed items use the compile-time ids declared below, added in this order.
	menu.add( 0, logfileId , 0, getString( R.string.menu_logfile ) );
	menu.add( 0, settingsId, 0, getString( R.string.settings_head ) );
	menu.add( 0, reloadId  , 0, getString( R.string.menu_reload ) );
	menu.add( 0, aboutId   , 0, getString( R.string.menu_about ) );
	menu.add( 0, exitId    , 0, getString( R.string.menu_exit ) );
	return true;
}

@Override
protected void onDestroy() {
	super.onDestroy();
	try{
		// progressDialog may never have been created; the failure from a null or detached dialog
		// is ignored.
		progressDialog.dismiss();
	} catch( Throwable f ){
	}
}

@Override
protected void onNewIntent( final Intent i ){
	super.onNewIntent( i );
	// Storing the new intent lets onResume read its notification extra instead of the one that
	// first started the activity.
	setIntent( i );
}

public static void refreshFiles( final int flags ){
	// Files are made readable on every call; the sync thread starts only after checkXposed has set
	// xposedHooked.
	makeFilesReadable();
	if( xposedHooked ) new Thread( new SyncBarrierRunnable() ).start();
}

/**
 * Marks each file directly under the app's files directory readable by all users through
 * setReadable(true, false). A missing directory gives a null list and nothing happens; each file's
 * failure is caught on its own, so one failure does not stop the rest.
 */
static void makeFilesReadable(){
	String filename = Environment.getDataDirectory() + File.separator + "data" + File.separator + packageName;
	File f = null;
	try{
		f = new File( filename, "files" );
	} catch( Exception e ){
	}
	if( f != null && f.listFiles() != null ){
		File[] list = f.listFiles();
		for( File fs : list ) try{ fs.setReadable( true, false ); } catch( Exception e ){}
	}
}

// Deletes the file or directory tree, sparing only the log file
void deleteFiles( final File file ){
	if( file.isDirectory() ){
		File[] list = file.listFiles();
		for( File fs : list ) deleteFiles( fs );
	}
	if( ! file.getName().equals( appLabel + ".log" ) ) file.delete();
}

private void showLogfile(){
	log( "[showLogfile]" );
	// The intent is built once on first use and reused on later calls.
	if( logfileIntent == null ){
		logfileIntent = new Intent( getApplicationContext(), Logfile.class );
	}
	startActivity( logfileIntent );
}

private void openSettings(){
	log( "[openSettings]" );
	if( settingsIntent == null ){
		settingsIntent = new Intent( getApplicationContext(), Settings.class );
	}
	startActivity( settingsIntent );
}

/**
 * Set only by checkXposed after a successful check; it stops later checks and lets refreshFiles
 * start the sync thread.
 */
private static boolean xposedHooked = false;

private Boolean checkXposedHook_enabled(){
	return false;
}

private Integer checkXposedHook_version(){
	return 0;
}

final void checkXposed(){
	// The whole check runs only while not hooked, so once it succeeds every later call returns at
	// once.
	if( ! xposedHooked ){
		xposedHooked = false;
		int s = 0, ok = 0;
		String version = "", target = "2.4.1";
		try{
			// s records whether the first installer package is present and ok whether its
			// versionCode reaches 25; versionName is kept for the log. A missing package throws,
			// and both stay 0.
			if( appContext.getPackageManager().getPackageInfo( "de.robv.android.xposed.installer", 0 ).packageName.equals( "de.robv.android.xposed.installer" ) ) s=1; else s=0;
			if( getPackageManager().getPackageInfo( "de.robv.android.xposed.installer", 0 ).versionCode >= 25 ) ok=1; else ok=0;
			version = appContext.getPackageManager().getPackageInfo( "de.robv.android.xposed.installer", 0 ).versionName;
		} catch( Exception e ){
		}
		// The second installer is tried only when the first was not found, with its own threshold
		// of 212. If the first exists but is too old, s is 1 and ok 0, so the second is skipped
		// and the missing-version dialog follows.
		if( s==0 ) try{
			if( appContext.getPackageManager().getPackageInfo( "pro.burgerz.wsm.manager", 0 ).packageName.equals( "pro.burgerz.wsm.manager" ) ) s=1;
			if( getPackageManager().getPackageInfo( "pro.burgerz.wsm.manager", 0 ).versionCode >= 212 ) ok=1;
			version = appContext.getPackageManager().getPackageInfo( "pro.burgerz.wsm.manager", 0 ).versionName;
		} catch( Exception e ){
		}
		// Example: the first installer found with versionCode 30 gives s=1 and ok=1 and enters
		// this branch; found with versionCode 20 it gives s=1 and ok=0 and takes the else.
		if( s!=0 && ok!=0 ){
			IBootService ibs = null;
			try{
				// A failure to get the service is logged and leaves ibs null.
				ibs = RemoteConfigHolder.getService();
			} catch( Throwable t ){ log( "empty client", true ); }
			if( ! checkXposedHook_enabled() || ( ibs == null && checkXposedHook_version() == 310 ) ){
				log( "[XPOSED] hooking required" );
				DialogInterface.OnClickListener okListener = new XposedHookOkListener( this );
				DialogInterface.OnCancelListener cancelListener = new XposedHookCancelListener( this );
				AlertDialog.Builder b = new AlertDialog.Builder( this );
				b.setTitle( getString( R.string.app_name ) );
				b.setMessage( getString( R.string.xposed_module ) );
				b.setPositiveButton( getString( R.string.ok ), okListener );
				b.setCancelable( true );
				b.setOnCancelListener( cancelListener );
				AlertDialog d = b.create();
				// The layout parameters copy the dialog window's attributes and change only width
				// and height to wrap content; they are applied after show(), and a failing show is
				// ignored.
				WindowManager.LayoutParams l = new WindowManager.LayoutParams();
				l.copyFrom( d.getWindow().getAttributes() );
				l.width = WindowManager.LayoutParams.WRAP_CONTENT;
				l.height = WindowManager.LayoutParams.WRAP_CONTENT;
				try{
					d.show();
					d.getWindow().setAttributes( l );
				} catch( Exception e ){
				}
			} else{
				if( checkXposedHook_version() < 310 ){
					log( "[XPOSED] abandon hook" );
					DialogInterface.OnClickListener okListener = new MainConfirmListener( this );
					DialogInterface.OnCancelListener cancelListener = new MainCancelListener( this );
					AlertDialog.Builder b = new AlertDialog.Builder( this );
					b.setTitle( getString( R.string.app_name ) );
					b.setMessage( getString( R.string.xposed_oldmod ) );
					b.setPositiveButton( getString( R.string.ok ), okListener );
					b.setCancelable( true );
					b.setOnCancelListener( cancelListener );
					AlertDialog d = b.create();
					WindowManager.LayoutParams l = new WindowManager.LayoutParams();
					l.copyFrom( d.getWindow().getAttributes() );
					l.width = WindowManager.LayoutParams.WRAP_CONTENT;
					l.height = WindowManager.LayoutParams.WRAP_CONTENT;
					try{
						d.show();
						d.getWindow().setAttributes( l );
					} catch( Exception e ){
					}
				} else{
					log( "[XPOSED] hooking well done" );
					xposedHooked = true;
				}
			}
		} else{
			log( "[XPOSED] version required: " + version );
			DialogInterface.OnClickListener okListener = new XposedHookOkListener( this );
			DialogInterface.OnCancelListener cancelListener = new MainDismissListener( this );
			AlertDialog.Builder b = new AlertDialog.Builder( this );
			b.setTitle( getString( R.string.app_name ) );
			// The message formats target into the xposed_missed string.
			b.setMessage( String.format( getString( R.string.xposed_missed ), target ) );
			b.setPositiveButton( getString( R.string.ok ), okListener );
			b.setCancelable( true );
			b.setOnCancelListener( cancelListener );
			AlertDialog d = b.create();
			WindowManager.LayoutParams l = new WindowManager.LayoutParams();
			l.copyFrom( d.getWindow().getAttributes() );
			l.width = WindowManager.LayoutParams.WRAP_CONTENT;
			l.height = WindowManager.LayoutParams.WRAP_CONTENT;
			try{
				d.show();
				d.getWindow().setAttributes( l );
			} catch( Exception e ){
			}
		}
	}
}

final void openAbout(){
	log( "[openAbout]");
	if( aboutIntent == null ){
		aboutIntent = new Intent( getApplicationContext(), About.class );
	}
	startActivity( aboutIntent );
}

private void showExitDialog(){
	DialogInterface.OnClickListener okListener = new ExitOkListener( this );
	DialogInterface.OnCancelListener cancelListener = new ExitCancelListener( this );
	AlertDialog.Builder b = new AlertDialog.Builder( this );
	b.setTitle( getString( R.string.app_name ) );
	b.setMessage( getString( R.string.close_question ) );
	b.setPositiveButton( getString( R.string.yes ), okListener );
	b.setCancelable( true );
	b.setOnCancelListener( cancelListener );
	b.create().show();
}

private void showReloadDialog(){
	DialogInterface.OnClickListener okListener = new ReloadOkListener( this );
	DialogInterface.OnCancelListener cancelListener = new ReloadCancelListener( this );
	AlertDialog.Builder b = new AlertDialog.Builder( this );
	b.setTitle( getString( R.string.app_name ) );
	b.setMessage( getString( R.string.reload_msg ) );
	b.setPositiveButton( getString( R.string.yes ), okListener );
	b.setCancelable( true );
	b.setOnCancelListener( cancelListener );
	b.create().show();
}

/**
 * Reads the serialized ArrayList from "<appLabel>.packages" in the files directory, then makes the
 * files readable. On any failure the earlier list is kept; if opening failed, fin is still null
 * and its failed close is swallowed.
 */
final void loadUnbootable(){
	log( "[unbootable] load" );
	InputStream fin = null;
	try{
		fin = new FileInputStream( appContext.getFilesDir().getAbsolutePath() + File.separator + appLabel + ".packages" );
		ObjectInputStream istream = new ObjectInputStream( fin );
		unbootablePackages = (ArrayList) istream.readObject();
		istream.close();
		makeFilesReadable();
	} catch( Exception e ){
		try{
			fin.close();
		} catch( Exception f ){}
	}
}

/**
 * Resolves a package icon in three levels: drawableCache, then "<appLabel>-<package>.jpg" in the
 * cache directory, then the package manager. A zero-length file marks a package without an icon
 * and yields the transparent placeholder. Each result, placeholder included, goes into
 * drawableCache, so a second call for the same package is answered at the first level.
 */
final Drawable loadIcon( final String packageName ){
	Drawable drawable = null;
	if( drawableCache.get( packageName ) != null ){
		log( "[CACHE] Level 1", AppState.debugCache );
		drawable = (Drawable) drawableCache.get( packageName );
	} else{
		Resources resources = null;
		String icon_filename = appContext.getCacheDir().getAbsolutePath() + File.separator + appLabel + "-" + packageName + ".jpg";
		File icon_file = new File( icon_filename );
		// The placeholder is made once, transparent with alpha 0, and shared by every package
		// without an icon.
		if( placeholderDrawable == null ) try{
			placeholderDrawable = getApplicationContext().getResources().getDrawable( R.drawable.empty );
			placeholderDrawable.setAlpha( 0 );
		} catch( Throwable t ){
		}
		if( icon_file.exists() ){
			if( icon_file.length() == 0 ){
				drawable = placeholderDrawable;
			} else{
				try{
					// A decode failure leaves drawable null, so the code falls through to the
					// package manager and writes the file again.
					drawable = Drawable.createFromPath( icon_filename );
				} catch( Throwable e ){}
				// Example: the 17th and 34th decode or write each call System.gc().
				loadCount++;
				if( ( loadCount % 17 ) == 0 ) System.gc();
			}
			if( drawable != null ){
				log( "[CACHE] Level 2", AppState.debugCache );
				drawableCache.put( packageName, drawable );
				return drawable;
			} else{
				log( "[CACHE] can not load file", AppState.debugCache );
			}
		}
		int icon = 0;
		PackageManager pm = getPackageManager();
		// If the resources cannot be obtained they stay null; getDrawable below then throws and
		// the catch turns the result into null.
		try {
			resources = pm.getResourcesForApplication( packageName );
		} catch( Throwable t ){
			resources = null;
		}
		try {
			icon = pm.getApplicationInfo( packageName , 0 ).icon;
			// An icon id of 0 means the application declares no icon.
			if( icon != 0 ){
				drawable = resources.getDrawable( icon );
			} else{
				drawable = null;
			}
		} catch( Throwable e  ){
			drawable = null;
		}	
		if( drawable == null ){
			log( "[CACHE] !! missing image: " + packageName, AppState.debugCache );
			try{
				// An empty file is written as the marker, so later loads skip the package manager
				// for this package.
				icon_file.createNewFile();
			} catch( Exception e ){}
			drawable = placeholderDrawable;
		} else{
	                log( "[CACHE] !! adding new image : " + packageName, AppState.debugCache );
			OutputStream fout = null;
			try{
				fout = new FileOutputStream( icon_file );
				// The icon is stored as PNG at quality 100 although the name ends in .jpg;
				// decoding with BitmapFactory reads the format from the content.
				BitmapFactory.decodeResource( resources, icon ).compress( Bitmap.CompressFormat.PNG, 100, fout );
				fout.flush();
				fout.close();
			} catch( Throwable e ){
				// An icon that is no bitmap, such as a vector or adaptive icon, leaves no file, so
				// it is not taken for the empty marker of a package without an icon.
				try{ fout.close(); } catch( Exception f ){}
				icon_file.delete();
			}
			loadCount++;
			if( ( loadCount % 17 ) == 0 ) System.gc();
		}
		log( "[CACHE] read from package", AppState.debugCache );
		drawableCache.put( packageName, drawable );
	}
	return drawable;
}

/**
 * Reads the system map from "<appLabel>.system" in the cache directory; on failure the default
 * empty map stays.
 */
final private void loadSystemCache(){
	log( "[SYSlabel] load" );
	InputStream fin = null;
	try{
		fin = new FileInputStream( appContext.getCacheDir().getAbsolutePath() + File.separator + appLabel + ".system" );
		ObjectInputStream istream = new ObjectInputStream( fin );
		systemCache = (Map) istream.readObject();
		istream.close();
	} catch( Exception e ){
		try{ fin.close(); } catch( Exception f ){}
	}
}

/**
 * Writes the whole system map over its file; failures are ignored.
 */
final private void saveSystemCache(){
	log( "[SYSlabel] save" );
	OutputStream fout = null;
	try{
		fout = new FileOutputStream( appContext.getCacheDir().getAbsolutePath() + File.separator + appLabel + ".system" );
		ObjectOutputStream ostream = new ObjectOutputStream( fout );
		ostream.writeObject( systemCache );
		fout.close();
	} catch( Exception e ){
		try{ fout.close(); } catch( Exception f ){}
	}
}

/**
 * Reads the label map from "<appLabel>.label" in the cache directory in the same way; on failure
 * the default empty map stays.
 */
final private void loadLabelCache(){
	log( "[PKGlabel] load" );
	InputStream fin = null;
	try{
		fin = new FileInputStream( appContext.getCacheDir().getAbsolutePath() + File.separator + appLabel + ".label" );
		ObjectInputStream istream = new ObjectInputStream( fin );
		labelCache = (Map) istream.readObject();
		istream.close();
	} catch( Exception e ){
		try{ fin.close(); } catch( Exception f ){}
	}
}

final private void saveLabelCache(){
	log( "[PKGlabel] save" );
	OutputStream fout = null;
	try{
		fout = new FileOutputStream( appContext.getCacheDir().getAbsolutePath() + File.separator + appLabel + ".label" );
		ObjectOutputStream ostream = new ObjectOutputStream( fout );
		ostream.writeObject( labelCache );
		fout.close();
	} catch( Exception e ){
		try{ fout.close(); } catch( Exception f ){}
	}
}

/**
 * Reads the set of unnamed packages from the bytes the remote service returns for "nonnamed". Any
 * failure, including a missing service, leaves an empty TreeSet; fin may then be null and its
 * failed close is ignored.
 */
final private void loadUnnamed(){
	InputStream fin = null;
	try{
		fin = new ByteArrayInputStream( RemoteConfigHolder.getService().readPackageData( "nonnamed" ) );
		ObjectInputStream istream = new ObjectInputStream( fin );
		unnamedPackages = (TreeSet) istream.readObject();
		istream.close();
	} catch( Exception e ){
		unnamedPackages = new TreeSet();
	}
	try{ fin.close(); } catch( Exception f ){}
	// Each entry is logged only when debugUnnamed is set.
	if( AppState.debugUnnamed ) for( Object O : unnamedPackages ) log( "[unnamed] = " + O, AppState.debugUnnamed );
	log( "[unnamed] size: " + unnamedPackages.size() + ">" + unnamedPackages.size(), AppState.debugUnnamed );
}

/**
 * The permission cache lives in the files directory, not the cache directory, under
 * "<appLabel>.permission_cache".
 */
final private void savePermissionCache(){
	log( "[pkg2net] save: " + permissionCache.size() );
	OutputStream fout = null;
	try{
		fout = new FileOutputStream( appContext.getFilesDir().getAbsolutePath() + File.separator + appLabel + ".permission_cache" );
		ObjectOutputStream ostream = new ObjectOutputStream( fout );
		ostream.writeObject( permissionCache );
		ostream.close();
	} catch( Exception e ){
	}
	try{ fout.close(); } catch( Exception f ){}
}

/**
 * On failure permissionCache keeps its default empty map, so the size log below never meets null.
 */
final private void loadPermissionCache(){
	InputStream fin = null;
	try{
		fin = new FileInputStream( appContext.getFilesDir().getAbsolutePath() + File.separator + appLabel + ".permission_cache" );
		ObjectInputStream istream = new ObjectInputStream( fin );
		permissionCache = (Map) istream.readObject();
		istream.close();
	} catch( Exception e ){
	}
	try{ fin.close(); } catch( Exception f ){}
	log( "[pkg2net] load: " + permissionCache.size() );
}

// The header tap loads the list again.
final void refresh(){
	new AppLoadTask( this ).execute();
}

// After each toggle the list is saved for the module.
final void refreshSelection(){
	runPendingTask();
}

final void onAppsLoaded(){
	checkXposed();
}

// receiver/Installed extended the saved list, so it is read again.
final void clearPackageCache(){
	loadUnbootable();
}

/**
 * The pending save runs only while not busy and once onCreate has set it.
 */
final void runPendingTask(){
	if( ! busy && pendingTask != null ) pendingTask.run();
}

@Override
public boolean onOptionsItemSelected( final MenuItem item ){
    boolean result = true;
    // Click feedback plays for every selected item, before dispatch.
    ClickFeedback.perform( appContext );
    switch( item.getItemId() ){
        case logfileId                  : showLogfile();
                                          break;
        case settingsId                 : openSettings();
                                          break;
        case reloadId                   : showReloadDialog();
                                          break;
        case aboutId                    : openAbout();
                                          break;
        case exitId                     : showExitDialog();
                                          break;
	// The home button opens About, the same as the About item.
	case android.R.id.home          : openAbout();
	                                  break;
	default                         : result = super.onOptionsItemSelected( item );
	                                  break;

    }
    return result;
}

@Override
protected void onPause(){
	super.onPause();
	// If the list view cannot be read, savedScroll stays -1.
	savedScroll = -1;
	try{
		ListView lv = (ListView) findViewById( android.R.id.list );
		// Example with 50 rows: showing rows 10 to 19 saves 10, the first visible; showing rows 40
		// to 49 reaches the end and saves 49, the last visible.
		if( lv.getLastVisiblePosition() != lv.getCount() - 1 ){
			savedScroll = lv.getFirstVisiblePosition();
		} else{
			savedScroll = lv.getLastVisiblePosition();
		}
	} catch( Exception e ){
	}
	// Caches are written only when something changed, and dirty is cleared before writing.
	if( dirty ){
		dirty = false;
		saveLabelCache();
		savePermissionCache();
		saveSystemCache();
	}
	// The save task runs on every pause, whether or not dirty was set.
	runPendingTask();
}

/**
 * The first onPrepareOptionsMenu call only clears this flag; later calls play click feedback.
 */
boolean skipMenuPrep = true;
EditText searchEdit = null;

@Override
public boolean onPrepareOptionsMenu( final android.view.Menu menu ){
	if( skipMenuPrep ){
		skipMenuPrep = false;
	} else{
		ClickFeedback.perform( appContext );
	}
    return true;
}

@Override
protected void onResume(){
	super.onResume();
	final Intent intent = getIntent();
	final String action = intent.getAction();
	final Bundle b = intent.getExtras();
	// Only an intent with the notification action and extras is handled; the package extra is
	// removed so a later resume with the same intent does not repeat this.
	if( b != null && action != null && action.equals( AppState.notificationAction ) ){
		selectedPackage = b.getString( AppState.packageExtra );
		if( selectedPackage != null ){
			try{
				intent.removeExtra( AppState.packageExtra );
				// The notification cancelled is the one whose id is the package name's hashCode.
				final int nid = selectedPackage.hashCode();
				log( "[RECEIVER] package '" + selectedPackage + "' (notification=" + nid + ")", AppState.debugReceiver );
				final NotificationManager nm = (NotificationManager) appContext.getSystemService( Context.NOTIFICATION_SERVICE );
				nm.cancel( nid );
			} catch( Exception f ){
			}
		}
	}

	// The list is reloaded on every resume, whether or not a notification was handled.
	new AppLoadTask( this ).execute();
}

private Intent aboutIntent;
private Intent logfileIntent;
private Intent settingsIntent;

/**
 * The menu ids. A final field with a constant initializer is a compile-time constant, so
 * onOptionsItemSelected can use it in case labels. The search item uses -1 so it never matches them.
 */
final int logfileId     = 1;
final int settingsId    = 2;
final int reloadId      = 3;
final int aboutId       = 4;
final int exitId        = 5;

/**
 * The one-argument form passes false, so these messages are not written.
 */
void log( final String m               ){ log( m, false ); }

/**
 * Messages go to the verbose log under the app name only when enabled is true.
 */
void log( final String m, final Boolean enabled ){ if( enabled ) Log.v( getString( R.string.app_name ), m ); }

/**
 * Called from the constructor, before onCreate, so every collection exists even if a loader later
 * fails.
 */
private void initDefaults(){
	savedScroll = -1;
	busy = false;
	unbootablePackages = new ArrayList();
	placeholderDrawable = null;
	loadCount = 0;
	dirty = false;
	drawableCache = new HashMap();
	labelCache = new HashMap();
	permissionCache = new HashMap();
	systemCache = new HashMap();
	unnamedPackages = new TreeSet();
}

final int goneVisibility = View.GONE;

public Main(){
	super();
	initDefaults();
}

}
