/*
 * Server side of the same Binder interface. Subclasses supply the IBootService methods. onTransact
 * checks the interface token for each incoming code, reads the arguments, calls the matching
 * method, and writes a no-exception header followed by any result. asInterface gives callers the
 * local object directly when the binder lives in their own process, and an XserviceProxy
 * otherwise.
 */
package de.peldevel.apk.bootmanager;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public abstract class XserviceStub extends Binder implements IBootService {

	public XserviceStub() {
		// Registering this object under the descriptor is what lets queryLocalInterface in
		// asInterface find it for callers in the same process.
		this.attachInterface(this, "de.peldevel.apk.bootmanager.IXservice");
	}

	public static IBootService asInterface(IBinder obj) {
		// A null binder gives null. A local interface that is an IBootService is returned as is,
		// with no parceling; any other binder is wrapped in a new proxy.
		if (obj == null) { return null; }
		IInterface iin = obj.queryLocalInterface("de.peldevel.apk.bootmanager.IXservice");
		if (iin!=null && iin instanceof IBootService) { return (IBootService)iin; }
		return new XserviceProxy(obj);
	}

	@Override
	public IBinder asBinder() { return this; }

	@Override
	public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
		switch (code) {
		// INTERFACE_TRANSACTION is the framework's descriptor query. It is answered with the
		// descriptor alone, with no exception header and no token check.
		case INTERFACE_TRANSACTION:
			reply.writeString("de.peldevel.apk.bootmanager.IXservice");
			return true;
		case 1:
			// enforceInterface rejects a parcel whose leading token differs, so every caller must
			// write this same descriptor first.
			data.enforceInterface("de.peldevel.apk.bootmanager.IXservice");
			this.logMessage(data.readString());
			reply.writeNoException();
			return true;
		case 2:
			data.enforceInterface("de.peldevel.apk.bootmanager.IXservice");
			boolean _result = isUnhooked();
			reply.writeNoException();
			// Booleans go out as 1 or 0, matching the proxy's nonzero-means-true read.
			reply.writeInt(_result? 1 : 0);
			return true;
		case 3:
			data.enforceInterface("de.peldevel.apk.bootmanager.IXservice");
			boolean _result2 = isLoggingDenied();
			reply.writeNoException();
			reply.writeInt(_result2? 1 : 0);
			return true;
		case 4:
			data.enforceInterface("de.peldevel.apk.bootmanager.IXservice");
			boolean _result3 = isLoggingAllowed();
			reply.writeNoException();
			reply.writeInt(_result3? 1 : 0);
			return true;
		case 5:
			data.enforceInterface("de.peldevel.apk.bootmanager.IXservice");
			boolean _result4 = isDisabled();
			reply.writeNoException();
			reply.writeInt(_result4? 1 : 0);
			return true;
		case 6:
			data.enforceInterface("de.peldevel.apk.bootmanager.IXservice");
			boolean _result5 = isInitialized();
			reply.writeNoException();
			reply.writeInt(_result5? 1 : 0);
			return true;
		case 7:
			data.enforceInterface("de.peldevel.apk.bootmanager.IXservice");
			this.setMode(data.readInt());
			reply.writeNoException();
			return true;
		case 8:
			data.enforceInterface("de.peldevel.apk.bootmanager.IXservice");
			// Java evaluates arguments left to right, so the long token is read before the package
			// string, the order in which XserviceProxy.getPermission writes them.
			int _result6 = this.getPermission(data.readLong(), data.readString());
			reply.writeNoException();
			reply.writeInt(_result6);
			return true;
		case 9:
			data.enforceInterface("de.peldevel.apk.bootmanager.IXservice");
			String _result7 = this.getPackageName(data.readInt());
			reply.writeNoException();
			reply.writeString(_result7);
			return true;
		case 10:
			data.enforceInterface("de.peldevel.apk.bootmanager.IXservice");
			String _result8 = this.getPackageForPid(data.readInt());
			reply.writeNoException();
			reply.writeString(_result8);
			return true;
		case 11:
			data.enforceInterface("de.peldevel.apk.bootmanager.IXservice");
			String _result9 = this.getPackageLabel(data.readString());
			reply.writeNoException();
			reply.writeString(_result9);
			return true;
		case 12:
			data.enforceInterface("de.peldevel.apk.bootmanager.IXservice");
			byte[] _result10 = this.readLog();
			reply.writeNoException();
			reply.writeByteArray(_result10);
			return true;
		case 13:
			data.enforceInterface("de.peldevel.apk.bootmanager.IXservice");
			long _result11 = this.getLogSize();
			reply.writeNoException();
			reply.writeLong(_result11);
			return true;
		case 14:
			data.enforceInterface("de.peldevel.apk.bootmanager.IXservice");
			this.clearLog();
			reply.writeNoException();
			return true;
		case 15:
			data.enforceInterface("de.peldevel.apk.bootmanager.IXservice");
			byte[] _result12 = this.readPackageData(data.readString());
			reply.writeNoException();
			reply.writeByteArray(_result12);
			return true;
		// Any code not listed here goes to Binder's default handling.
		default:
			return super.onTransact(code, data, reply, flags);
		}
	}
}
