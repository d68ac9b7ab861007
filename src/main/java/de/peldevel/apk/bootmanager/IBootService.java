/*
 * Binder interface to the boot service, used by the hook and the app. It offers package lookups by
 * pid or index, per-package permission codes, logging flags and log access, and mode and state
 * switches. Each method can throw RemoteException when the remote call fails.
 */
package de.peldevel.apk.bootmanager;

import android.os.IInterface;
import android.os.RemoteException;

public interface IBootService extends IInterface {
    String getPackageForPid(int pid) throws RemoteException;

    String getPackageName(int index) throws RemoteException;

    String getPackageLabel(String pkg) throws RemoteException;

    boolean isInitialized() throws RemoteException;

    boolean isUnhooked() throws RemoteException;

    boolean isLoggingAllowed() throws RemoteException;

    void logMessage(String message) throws RemoteException;

    boolean isLoggingDenied() throws RemoteException;

    long getLogSize() throws RemoteException;

    int getPermission(long token, String packageName) throws RemoteException;

    void setMode(int value) throws RemoteException;

    void clearLog() throws RemoteException;

    boolean isDisabled() throws RemoteException;

    byte[] readPackageData(String packageName) throws RemoteException;

    byte[] readLog() throws RemoteException;
}
