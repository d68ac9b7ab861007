/*
 * Reacts to package add and remove broadcasts. When an app that requests RECEIVE_BOOT_COMPLETED is
 * installed, or replaced without being recorded yet, it marks the package in a serialized
 * permission cache. Depending on two settings, it may also append the package to a world-readable
 * serialized package list and flag a reload, and post a notification that opens Main for that
 * package. Removing a package cancels its notification, because both use the package name's hash
 * code as the ID.
 */
package de.peldevel.apk.bootmanager.receiver;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import de.peldevel.apk.bootmanager.Main;
import de.peldevel.apk.bootmanager.R;
import de.peldevel.apk.bootmanager.core.AppState;
import de.peldevel.apk.bootmanager.helper.ui.ActivityHelper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class Installed extends BroadcastReceiver {
    Context context;
    /**
     * Package names with RECEIVE_BOOT_COMPLETED, read from and written to the .packages file; null
     * until loaded or created.
     */
    ArrayList packageList = null;
    /**
     * Maps a package name to the string "1" once it has been seen with RECEIVE_BOOT_COMPLETED;
     * null when the cache file cannot be read.
     */
    Map permissionCache = null;

    public Installed() {
    }

    /**
     * Deserializes the list from path; on any failure packageList keeps its previous value, and
     * onReceive replaces a null with an empty list.
     */
    @SuppressWarnings("unchecked")
    private void loadPackageList(String path) {
        InputStream stream = null;

        try {
            stream = new FileInputStream(path);
            ObjectInputStream reader = new ObjectInputStream(stream);
            this.packageList = (ArrayList) reader.readObject();
            reader.close();
        } catch (Exception ex) {
            try {
                stream.close();
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Serializes packageList to path, overwriting the file; failures are swallowed, so a failed
     * write only loses the update.
     */
    private void savePackageList(String path) {
        OutputStream stream = null;

        try {
            stream = new FileOutputStream(path);
            ObjectOutputStream writer = new ObjectOutputStream(stream);
            writer.writeObject(this.packageList);
            stream.close();
        } catch (Exception ex) {
            try {
                stream.close();
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Writes to the error log under the tag Xposed only when debug is true; any logging failure is
     * swallowed.
     */
    private void logDebug(String text, boolean debug) {
        if (debug) {
            try {
                Log.e("Xposed", "INSTALLED: " + text);
            } catch (Throwable e) {
            }
        }
    }

    private void loadPermissionCache() {
        InputStream inputStream = null;
        try {
            // Both cache methods build this same path under the app's files directory, so reads
            // and writes use one file.
            String cacheFilePathName = context.getFilesDir().getAbsolutePath() + File.separator + "BootManager" + ".permission_cache";
            inputStream = new FileInputStream(cacheFilePathName);
            ObjectInputStream objectInputStream = new ObjectInputStream(inputStream);
            permissionCache = (Map) objectInputStream.readObject();
            objectInputStream.close();
        } catch (Exception ignored) {
            // Any failure, including a missing file on first use, leaves the cache null, and
            // onReceive treats a null cache differently for replaced packages.
            permissionCache = null;
        }

        try {
            inputStream.close();
        } catch (Exception ignored) {
        }
    }

    private void savePermissionCache() {
        OutputStream outputStream = null;
        try {
            String cacheFilePathName = context.getFilesDir().getAbsolutePath() + File.separator + "BootManager" + ".permission_cache";
            outputStream = new FileOutputStream(cacheFilePathName);
            ObjectOutputStream oos = new ObjectOutputStream(outputStream);
            oos.writeObject(permissionCache);
            oos.close();
        } catch (Exception ignored) {
        }

        try {
            outputStream.close();
        } catch (Exception ignored) {
        }
    }

    /**
     * Posts a notification that reopens Main for the given package; any failure is printed and
     * otherwise ignored.
     */
    private void showNotification(String pkgname, String title) {
        try {
            Intent exploreIntent = new Intent(context, Main.class);
            // The package name in the data URI keeps each package's intent distinct, so
            // PendingIntents for different packages, all with request code 0, are not merged into
            // one.
            exploreIntent.setData(Uri.withAppendedPath(Uri.parse("specialtastybmnote://noteId/"), pkgname));
            exploreIntent.setAction(AppState.notificationAction);
            exploreIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            Bundle b = new Bundle();
            b.putString(AppState.packageExtra, pkgname);
            exploreIntent.putExtras(b);
            PendingIntent exploreIntentController = PendingIntent.getActivity(context,
                    0, exploreIntent, 0);

            // The label is inserted into the notification string; if the label lookup failed,
            // title is null and String.format writes it as null.
            String notifyTitle = String.format(context.getString(R.string.notification), title);
            NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
                    .setContentTitle(context.getText(R.string.app_name))
                    .setContentText(notifyTitle)
                    .setContentIntent(exploreIntentController)
                    .setSmallIcon(ActivityHelper.getNotificationIcon(context))
                    .setWhen(System.currentTimeMillis())
                    .setNumber(1);
            Notification note = builder.build();

            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            // The ID is the package name's hash code, so a second notify for the same package
            // replaces the first, and cancelNotification can find it.
            notificationManager.notify(pkgname.hashCode(), note);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only writes the text to the debug log, and only when AppState.debug is set; nothing is shown
     * to the user.
     */
    private void notifyUser(String txt) {

        logDebug(txt, AppState.debug);

    }

    /**
     * A null package name throws inside the try and is ignored, so nothing is cancelled.
     */
    private void cancelNotification(String pkgname) {
        try {
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.cancel(pkgname.hashCode());
        } catch (Exception ignored) {
        }
    }

    private void makeReadable(String pathname) {
        // make the file readable for all users
        File file = new File(pathname);
        try {
            // Passing false as the second argument grants read access to everyone, not only the
            // owner; failures are ignored.
            file.setReadable(true, false);
        } catch (Exception e) {
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Every helper reads this.context, so it must be set before any of them runs.
        this.context = context;

        String action = intent.getAction();

        if (action != null) {
            if (action.equals(Intent.ACTION_PACKAGE_REMOVED)) {
                String newPackageName = null;
                try {
                    // If the intent has no data, the exception is caught and the package name
                    // stays null.
                    newPackageName = intent.getData().getSchemeSpecificPart();
                } catch (Exception ignored) {
                }

                notifyUser("Package = " + newPackageName);
                cancelNotification(newPackageName);
            } else if (action.equals(Intent.ACTION_PACKAGE_ADDED)) {
                SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this.context);
                // Blocking new apps defaults to off and the install notification defaults to on;
                // with both off, nothing below runs.
                boolean needInstallConfig = settings.getBoolean("settings__block_new", false);
                boolean notifyInstalled = settings.getBoolean("settings__notification", true);

                if (needInstallConfig || notifyInstalled) {
                    // get package name of installed app
                    String newPackageName = null;
                    try {
                        newPackageName = intent.getData().getSchemeSpecificPart();
                    } catch (Exception ignored) {
                    }

                    notifyUser("Package = " + newPackageName);

                    // does package request RECEIVE_BOOT_COMPLETED?
                    PackageManager pm = this.context.getPackageManager();
                    Boolean hasBootPermission = false;
                    try {
                        // A package that cannot be found, or one whose requested permissions array
                        // is null, throws here and counts as lacking the boot permission.
                        String[] requestedPermissions = pm.getPackageInfo(newPackageName, PackageManager.GET_PERMISSIONS).requestedPermissions;
                        for (String newPackagePermission : requestedPermissions) {
                            if (newPackagePermission.equals("android.permission.RECEIVE_BOOT_COMPLETED")) {
                                hasBootPermission = true;
                                break;
                            }
                        }
                    } catch (Exception ignored) {
                    }

                    if (hasBootPermission) {
                        // get stored BOOT_COMPLETED caches permissions
                        loadPermissionCache();

                        // replacing packages causes this intent too. But here we do not need to search and re-display notification
                        if (!intent.getBooleanExtra(Intent.EXTRA_REPLACING, false)) {
                            // A fresh install always goes on to record the package, even if the
                            // cache already marks it.
                            notifyUser("Package installed");
                        } else {
                            notifyUser("Package replaced");
                            // if it was installed without BOOT_COMPLETED which might be allowed now, search for it in case it is new
                            if (permissionCache == null) return;
                            // A replaced package goes on only when the cache exists and holds no
                            // "1" for it, for example an update that newly adds the boot
                            // permission; with no cache at all it stops above.
                            String appWasInstalled = (String) permissionCache.get(newPackageName);
                            if (appWasInstalled != null && appWasInstalled.equals("1")) return;
                        }

                        // Store that this app has now get BOOT_COMPLETED
                        if (permissionCache == null) {
                            permissionCache = new HashMap();
                        }
                        permissionCache.put(newPackageName, "1");

                        // Store new permission cache
                        savePermissionCache();

                        if (needInstallConfig) {
                            // get stored packages with BOOT_COMPLETED
                            String configFilePathName = this.context.getFilesDir().getAbsolutePath() + File.separator + "BootManager" + ".packages";
                            loadPackageList(configFilePathName);

                            if (packageList == null) {
                                packageList = new ArrayList();
                            }

                            // if not already in array append new package to pkglist and save the file
                            if (!packageList.contains(newPackageName)) {
                                // The list is written back and settings__update_pkg is set only
                                // when the package is new, so a repeat install leaves both
                                // unchanged.
                                packageList.add(newPackageName);
                                savePackageList(configFilePathName);

                                // tell BM that it must load new packages
                                settings.edit().putBoolean("settings__update_pkg", true).commit();
                            }

                            // Runs even when the list did not change, so the file is made
                            // world-readable after every recorded install while the setting is on.
                            makeReadable(configFilePathName);
                        }

                        if (notifyInstalled) {
                            // get app name for notification
                            String title = null;
                            try {
                                title = pm.getApplicationLabel(pm.getApplicationInfo(newPackageName, PackageManager.GET_META_DATA)).toString();
                            } catch (Exception ignored) {
                            }

                            notifyUser("Label = " + title);

                            // display notification
                            showNotification(newPackageName, title);
                        }
                    }
                }
            }
        }
    }
}
