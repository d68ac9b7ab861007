package de.peldevel.apk.bootmanager;

import android.os.IInterface;
import android.os.RemoteException;

/**
 * Remote interface the boot hook calls; every method can throw RemoteException when the remote
 * side fails.
 */
public interface IBootService extends IInterface {
    String getPackageAt(int index) throws RemoteException;

    String getPackageName(int index) throws RemoteException;

    String getPackageLabel(String pkg) throws RemoteException;

    boolean isRegistered() throws RemoteException;

    boolean isEnabled() throws RemoteException;

    boolean isUnbootable() throws RemoteException;

    void setPackageMode(String pkg) throws RemoteException;

    boolean isLogging() throws RemoteException;

    long getTimestamp() throws RemoteException;

    /**
     * The hook blocks on -1, 1 or 2 and allows on any other value.
     */
    int getPermission(long mode, String packageName) throws RemoteException;

    void setMode(int value) throws RemoteException;

    void reload() throws RemoteException;

    boolean isSafeMode() throws RemoteException;

    byte[] readPackageData(String packageName) throws RemoteException;

    byte[] readAllData() throws RemoteException;
}
