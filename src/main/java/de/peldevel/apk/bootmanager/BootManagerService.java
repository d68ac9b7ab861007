/*
 * Implements the service behind the hooks: it decides for each package whether a boot broadcast is
 * allowed, and keeps the module's log and package lists. setMode loads state: mode 0 does
 * everything (unhook timer, preferences, restricted list, denied list), while 1 and 2 reload only
 * the preferences or only the restricted list. getPermission combines the disabled flag, the hook
 * token, a signing-certificate check, the restricted list and fast-boot mode into 0, 1 or 2. The
 * context and system managers are resolved lazily through BootManager statics and cached, as are
 * uid names and labels. The log goes through a shared writer that is reopened on failure.
 */
package de.peldevel.apk.bootmanager;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;
import android.util.SparseArray;

import de.peldevel.apk.xposed.common.LogSetup;
import de.peldevel.apk.xposed.util.SELinuxFileAccess;
import de.peldevel.apk.bootmanager.core.AppState;
import de.peldevel.apk.common.util.DeviceUtils;
import de.robv.android.xposed.XSharedPreferences;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.RandomAccessFile;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Timer;
import java.util.TreeSet;

class BootManagerService
extends
		XserviceStub
{
	//
	//	State
	//	fields
	private String lastLogPrefix = "";
	/**
	 * Together these two flags cache the signature check; both false means it is not yet decided.
	 */
	private boolean signatureInvalid = false;	
	private boolean signatureValid = false;
	/**
	 * Set once by UnhookTask under unhookLock; hooks read it through isUnhooked.
	 */
	boolean unhooked = false;
	private boolean logFailures = false;
	private boolean logAllowed = false;
	private boolean fastBoot = false;
	private boolean disabled = false;
	private boolean initialized = false;
	/**
	 * Package names read from the "packages" file; any name in it gets result 1.
	 */
	private ArrayList restrictedPackages = new ArrayList();
	private final Object timerLock = new Object();
	final Object unhookLock = new Object();
	private Timer unhookTimer = null;
	private PackageManager packageManager = null;
	private ActivityManager activityManager = null;
	/**
	 * Maps uid to package name, including empty results, so a failed lookup is not repeated.
	 */
	SparseArray uidNames = new SparseArray();
	HashMap packageLabels = new HashMap();
	Object storeLock = new Object();
	/**
	 * Packages with no label, persisted to the "nonnamed" file; replaced and added to under
	 * storeLock.
	 */
	TreeSet deniedPackages = new TreeSet();
	/**
	 * readLog returns at most this many bytes, taken from the end of the file.
	 */
	private final int maxLogSize = 72000;
	
	//
	//	Ctor
	//
	
	BootManagerService() {
	}
	
	
	//
	//	Methods
	//

	private void loadPreferences( XSharedPreferences preferences )
	{
		try {
			// Fast-boot mode is on when a "fastboot" marker file exists under the files prefix. A
			// failed check keeps the previous value.
			fastBoot = ( new SELinuxFileAccess( BootManager.classLoader ) ).fileExists( BootManager.filesPrefix + "fastboot" );
		} catch (Throwable e) {}

		logFailures = preferences.getBoolean( "settings__loggingKO", false );
		logAllowed = preferences.getBoolean( "settings__loggingOK", false );
		disabled = preferences.getBoolean( "settings__disable", false );
	}
	
	private void log( String tagName, final String message )
	{
		// Newlines become [BR] so each message stays on a single log line.
		final String line = message.replace( "\n", "[BR]" );

		Log.i( "BootManager", line );
		// The prefix is built once: "[BootManager]  " is 15 characters and is padded with spaces
		// to 18.
		if ( lastLogPrefix.length() <= 0 )
		{
			lastLogPrefix = "[BootManager]  ";
			while ( lastLogPrefix.length() <= 17 )
			{
				lastLogPrefix += " ";
			}
		}
		Log.i( "Xposed", lastLogPrefix + line );

		writeLogLine( tagName + "  " + line );
	}

	private boolean isCurrentToken( long token )
	{
		return token == BootManager.hookToken;
	}

	private boolean openLogWriter( String filename, Boolean trycreate )
	{
		synchronized ( BootManager.lock )
		{
			try
			{
				File file = new File( filename );

				// writeLogLine passes false, so a file is created only when missing. Its
				// permissions are then reset to read and write for the owner only.
				if ( trycreate || ( !file.exists() ) )
				{
					file.createNewFile();

					file.setReadable( false, false );
					file.setWritable( false, false );
					file.setReadable( true, true );
					file.setWritable( true, true );
				}

				BootManager.logWriter = ( new SELinuxFileAccess( BootManager.classLoader ) ).openPrintWriter( filename, true, true );
			}
			catch ( Throwable anything )
			{
				return false;
			}
		}

		return true;
	}

	private boolean writeLine( String line )
	{
		synchronized ( BootManager.lock )
		{
			try
			{
				// A null writer throws here, which returns false and makes writeLogLine reopen the
				// log.
				BootManager.logWriter.println( line );
			}
			catch ( Throwable t )
			{
				return false;
			}
		}

		return true;
	}

	private void writeLogLine( String line )
	{
		// There is a single retry: the log is reopened and the line written again, and a second
		// failure drops the line.
		if ( ! writeLine( line ) )
		{
			if ( openLogWriter( BootManager.logFile, false ) )
			{
				writeLine( line );
			}
		}
	}

	private String stripProcessSuffix( String processName )
	{
		String result = processName;
		if ( processName != null )
		{
			// For example, "com.example.app:remote" becomes "com.example.app". Names without a
			// colon, and null, are returned as they are.
			int i = processName.indexOf( ":" );
			if ( i >= 0 )
			{
				result = processName.substring( 0, i );
			}
		}
		return result;
	}
	
	private String getSignatureHash()
	{
		StringBuilder s = new StringBuilder();
		try {
			PackageInfo p = this.getPackageManager().getPackageInfo(BootManager.packageName, PackageManager.GET_SIGNATURES);
			if ( p.signatures != null && p.signatures.length > 0 ) {
				// Takes the SHA-1 of the first signing certificate, two lowercase hex digits per
				// byte, and later reverses the whole string. Or-ing with 0x100 keeps leading
				// zeros: byte 0x0A gives "10a" and then "0a".
				byte[] h = MessageDigest.getInstance("SHA1").digest(p.signatures[0].toByteArray());
				for ( int i = 0; i < h.length; ++i ) {
					s.append( Integer.toHexString(h[i] & 0xFF | 0x100).substring(1, 3).toLowerCase() );
				}
			} else {
				// No signatures gives an empty string, which the check below treats as a mismatch.
				// An exception gives null, which leaves the check undecided.
				return "";
			}
		} catch ( Throwable t ) {}
		if ( s.length() > 0 ) {
			return s.reverse().toString();
		}
		else {
			return null;
		}
	}

	private boolean isSystemApp( String pn )
	{
		boolean result = true;
		
		// A package in deniedPackages counts as a system app here, and a package the manager
		// cannot find counts as non-system.
		if ( ! deniedPackages.contains( pn ) )
		{
			try {
				ApplicationInfo ai = this.getPackageManager().getApplicationInfo( this.stripProcessSuffix( pn ), 0 );
				result = ( ( ai.flags & ApplicationInfo.FLAG_SYSTEM ) == ApplicationInfo.FLAG_SYSTEM );
			} catch (Throwable t) {
				result = false;
			}
		}

		return result;
	}

	private boolean isSignatureValid()
	{
		boolean result = true;

		// Until a hash is obtained the check passes and is retried on the next call. Once a hash
		// is compared, the outcome is cached in the two flags.
		if ( ! signatureValid )
		{
			if ( signatureInvalid )
			{
				result = false;
			}
			else
			{
				String sig = this.getSignatureHash();
				if ( sig != null )
				{
					signatureInvalid = !( sig.equals( "333bc2dfd365e0d417c370199d6acf395924ff83" ) );
					signatureValid = !signatureInvalid;
					result = !signatureInvalid;
				}
			}
		}

		return result;
	}

	private void loadRestrictedPackages()
	{		
		InputStream fileIn = null;

		ObjectInputStream in = null;

		try
		{
			fileIn = new SELinuxFileAccess( BootManager.classLoader ).openBufferedInputStream( BootManager.filesPrefix + "packages" );
			in = new ObjectInputStream( fileIn );
			// A missing or unreadable file keeps the previous list. The streams are closed
			// separately below, so a failure in one close does not skip the other.
			restrictedPackages = (java.util.ArrayList) in.readObject();
			in.close();
		}
		catch ( Exception e )
		{

		}

		try
		{
			if ( in != null ) in.close();
		}
		catch ( Exception e )
		{

		}

		try
		{
			if ( fileIn != null ) fileIn.close();
		}
		catch ( Exception e )
		{

		}

		// readObject can return null, so an empty list takes its place.
		if ( restrictedPackages == null ) restrictedPackages = new ArrayList();
	}

	private boolean scheduleUnhook()
	{
		synchronized ( this.timerLock )
		{
			if ( unhookTimer != null )
			{
				return false;
			}
			// The timer is created at most once per service instance; later calls return false
			// without scheduling anything.
			unhookTimer = new Timer();
		}
		
		long minutes;
		// The delay is 17 minutes above KITKAT_WATCH; otherwise it is 9 minutes on large screens
		// or 5. Each adds 17 seconds, so 5 minutes gives 5*60*1000 + 17000 = 317000 ms.
		if ( BootManager.sdkVersion > Build.VERSION_CODES.KITKAT_WATCH ) { 
			minutes = 17;
		} else {
			minutes = DeviceUtils.isLargeScreen() ? 9 : 5;	
		}

		unhookTimer.schedule( new UnhookTask( this ), minutes * 60 * 1000 + 7000 + 10000 );

		return true;
	}

	private Context getContext()
	{
		if ( BootManager.appContext != null )
		{
			return BootManager.appContext;
		}
		else
		{
			try
			{
				// Fallback: calls a static instance method of a named class and reads a context
				// field from the result, caching it in BootManager.appContext. On failure this
				// returns null.
				final Class<?> holderClass = Class.forName( BootManager.contextHolderClassName );

				Method getInstance = holderClass.getMethod( BootManager.instanceMethodName );
				getInstance.setAccessible( true );

				Object at = getInstance.invoke( null );

				Field ctxtField = holderClass.getDeclaredField( BootManager.contextFieldName );
				ctxtField.setAccessible( true );

				BootManager.appContext = (android.content.Context) ctxtField.get( at );
			}
			catch ( Throwable anything )
			{}

			return BootManager.appContext;
		}
	}

	private PackageManager getPackageManager()
	{
		if ( this.packageManager != null )
		{
			return this.packageManager;
		}
		else
		{
			// With no context this throws, and nothing is cached, so the next call tries again.
			this.packageManager = this.getContext().getPackageManager();
			return this.packageManager;
		}
	}

	private ActivityManager getActivityManager()
	{
		if ( this.activityManager != null )
		{
			return this.activityManager;
		}
		else
		{
			this.activityManager = (ActivityManager) this.getContext().getSystemService( Context.ACTIVITY_SERVICE );
			return this.activityManager;
		}
	}

	private void saveDeniedPackages()
	{
		OutputStream mFileOut = null;
		final ObjectOutputStream mOut;

		try
		{
			// Written with a plain FileOutputStream under the base prefix, while the restricted
			// list is read from the files prefix through SELinuxFileAccess.
			mFileOut = new FileOutputStream( BootManager.basePrefix + "nonnamed" );
			mOut = new ObjectOutputStream( mFileOut );
			mOut.writeObject( deniedPackages );
			mOut.close();
		}
		catch ( Exception e )
		{

		}

		try
		{
			if ( mFileOut != null ) mFileOut.close();
		}
		catch ( Exception e )
		{

		}
	}

	private void loadDeniedPackages()
	{
		boolean error = false;
		TreeSet result = null;
		InputStream fileIn = null;
		ObjectInputStream in = null;

		try
		{
			// If the file cannot be opened, for example on the first run, an empty set is used.
			fileIn = new FileInputStream( BootManager.basePrefix + "nonnamed" );
		}
		catch ( Exception e )
		{
			error = true;
		}

		if ( ! error  )
		{
			try {
				in = new ObjectInputStream( fileIn );
				result = (java.util.TreeSet) in.readObject();
				in.close();
			} catch ( Exception e ) {
				result = null;
			}
		}

		try {
			if ( fileIn != null ) fileIn.close();
		} catch (Exception e) {

		}

		if ( result == null )
		{
			result = new TreeSet();
		}
		
		// The set reference is swapped under storeLock, the same lock that denyPackage holds while
		// adding.
		synchronized ( storeLock )
		{
			deniedPackages = result;
		}
	}
	
	
	//
	//	XserviceStub implementation
	//
	
	@Override
	public int getPermission( long token, String packageName )
	{
		// 0 allows the broadcast. It is also the result when the service is disabled or the token
		// is not the current hook token.
		int result = 0;

		if ( ! disabled )
		{
			if ( isCurrentToken( token ) )
			{
				// A package with no resolvable label is added to the denied set first. In
				// fast-boot mode, isSystemApp then treats it as a system app, so it is not
				// rejected.
				if ( this.getPackageLabel( packageName ).length() <= 0 )
				{
					denyPackage( packageName );
				}

				// Order matters: a failed signature check gives 1 for every package before the
				// restricted list (1) or fast-boot mode (2 for non-system apps) is checked.
				if ( ! isSignatureValid() )
				{
					result = 1;
				}
				else
				{
					if ( this.restrictedPackages.contains( packageName ) )
					{
						result = 1;
					}
					else
					{
						if ( this.fastBoot )
						{
							if ( ! isSystemApp( packageName ) )
							{
								result = 2;
							}
						}
					}
				}
			}
		}

		return result;
	}

	@Override
	public void setMode( int mode )
	{
		if ( ! initialized )
		{
			// Only on the first call: logging is set up and an "Initialized" line is written.
			LogSetup.init( "BootManager" );
			writeLogLine( DeviceUtils.now() + "  " + "Initialized" );
			initialized = true;
		}

		XSharedPreferences prefs = new XSharedPreferences( AppState.packageName, AppState.prefsName );

		// Step logging is on only for mode 0 with settings__logBL set, or whenever debug is
		// enabled.
		boolean logging = ( mode == 0 && prefs.getBoolean( "settings__logBL", false ) ) || AppState.debugEnabled;

		if ( mode == 0 )
		{
			if ( this.scheduleUnhook() )
			{
				if ( logging )
				{
					log( DeviceUtils.now(), "Loaded unhooker");
				}
			}
		}

		if ( mode == 0 || mode == 1 )
		{
			this.loadPreferences( prefs );

			if ( logging )
			{
				log( DeviceUtils.now(), "Loaded preferences" );
			}
		}

		if ( mode == 0 || mode == 2 )
		{
			this.loadRestrictedPackages();

			if ( logging )
			{
				log( DeviceUtils.now(), "Loaded restricted apps: " + restrictedPackages.size() );
			}
		}

		if ( mode == 0 && this.fastBoot )
		{
			log( DeviceUtils.now(), "Loaded fastboot mode" );
		}
		
		if ( mode == 0 )
		{
			synchronized ( this.storeLock )
			{
				// loadDeniedPackages takes storeLock again; Java monitors are reentrant, so this
				// nests without blocking.
				this.loadDeniedPackages();
			}
		}
	}

	@Override
	public void logMessage( String message )
	{
		log( DeviceUtils.now(), message );
	}

	@Override
	public boolean isUnhooked()
	{
		return this.unhooked;
	}

	@Override
	public String getPackageName( int uid )
	{
		// An empty string is cached for a uid that cannot be mapped, so that lookup is never
		// retried.
		String result = (String) this.uidNames.get( uid );

		if ( result == null )
		{
			try
			{
				result = this.stripProcessSuffix( this.getPackageManager().getNameForUid( uid ) );
			}
			catch ( Throwable anything )
			{

			}

			if ( result == null ) result = "";
			this.uidNames.put( uid, result );
		}

		return result;
	}

	@Override
	public String getPackageLabel( String packageName )
	{
		String result = null;

		if ( packageName == null )
		{
			result = "";
		}
		else
		{
			// Labels are trimmed and cached by name. An unknown package caches an empty string,
			// which getPermission reads as having no label.
			result = (String) this.packageLabels.get( packageName );

			if ( result == null )
			{
				final PackageManager pm = this.getPackageManager();

				try
				{
					result = pm.getApplicationLabel( pm.getApplicationInfo( this.stripProcessSuffix( packageName ), 0 ) ).toString().trim();
				}
				catch ( Throwable anything )
				{

				}

				if ( result == null ) result = "";
				this.packageLabels.put( packageName, result );
			}
		}

		return result;
	}

	@Override
	public boolean isLoggingDenied()
	{
		return this.logFailures;
	}

	@Override
	public String getPackageForPid( int pid )
	{
		String result = null;

		// Scans every running process; if several match, the last one wins, and no match gives an
		// empty string.
		for ( ActivityManager.RunningAppProcessInfo pi : this.getActivityManager().getRunningAppProcesses() )
		{
			if ( pi != null )
			{
				try
				{
					if ( pi.pid == pid )
					{
						result = this.stripProcessSuffix( pi.processName );
					}
				}
				catch ( Throwable anything )
				{}
			}
		}

		if ( result == null ) result = "";
		return result;
	}

	@Override
	public boolean isLoggingAllowed()
	{
		return this.logAllowed;
	}

	@Override
	public boolean isDisabled()
	{
		return this.disabled;
	}

	@Override
	public boolean isInitialized()
	{
		return this.initialized;
	}


	@Override
	public byte[] readPackageData( String fragment )
	{
		byte[] result = null;
		int maxSize = 987654321;
		RandomAccessFile raf = null;

		try
		{
			// The path is made canonical and must still start with the canonical base prefix. A
			// fragment such as "../x" that leads outside it returns null.
			File target = new File( BootManager.basePrefix + fragment ).getCanonicalFile();
			if ( ! target.getPath().startsWith( new File( BootManager.basePrefix ).getCanonicalPath() ) )
			{
				return null;
			}
			raf = new RandomAccessFile( target, "r" );
			int rsize = (int) raf.length();
			// Files longer than maxSize are read from their end; shorter files are read whole.
			if ( rsize > maxSize ) raf.skipBytes( rsize - maxSize );
			else maxSize = rsize;
			result = new byte[maxSize];
			raf.readFully( result, 0, maxSize );
		}
		catch ( Exception e )
		{}

		try
		{
			if ( raf != null ) raf.close();
		}
		catch ( Exception e )
		{}

		return result;
	}

	public void denyPackage( String packageName )
	{
		synchronized ( this.storeLock )
		{
			// Duplicates are ignored, so the file is rewritten only when a new name is added.
			if ( ! this.deniedPackages.contains( packageName ) )
			{
				this.deniedPackages.add( packageName );
				this.saveDeniedPackages();
			}
		}
	}

	@Override
	public byte[] readLog()
	{
		byte[] result = null;
		int maxSize = this.maxLogSize;
		RandomAccessFile raf = null;

		try
		{
			raf = new RandomAccessFile( BootManager.logFile, "r" );
			int rsize = (int) raf.length();
			// For example, a 100000-byte log skips 28000 bytes and returns the last 72000.
			if ( rsize > maxSize )
			{
				raf.skipBytes( rsize - maxSize );
			}
			else
			{
				maxSize = rsize;
			}
			result = new byte[maxSize];
			raf.readFully( result, 0, maxSize );
		}
		catch ( Exception e )
		{}

		try
		{
			if ( raf != null ) raf.close();
		}
		catch ( Exception e )
		{}

		return result;
	}

	@Override
	public long getLogSize()
	{
		// -1 means there is no log file and -2 means the check threw; any other value is the
		// length in bytes.
		long result = -2;
		try
		{
			final File file = new File( BootManager.logFile );
			result = ( !file.exists() ) ? -1 : (int) file.length();
		}
		catch ( Exception anything )
		{}

		return result;
	}

	@Override
	public void clearLog()
	{
		OutputStreamWriter w = null;
		FileOutputStream fos = null;

		try
		{
			// Opening without append truncates the file to zero length; the empty write adds
			// nothing.
			fos = new FileOutputStream( BootManager.logFile );
			w = new OutputStreamWriter( fos );
			w.write( "" );
		}
		catch ( Throwable anything )
		{}

		try
		{
			if ( w != null ) w.close();
		}
		catch ( Throwable anything )
		{}

		try
		{
			if ( fos != null ) fos.close();
		}
		catch ( Throwable anything )
		{}
	}
}
