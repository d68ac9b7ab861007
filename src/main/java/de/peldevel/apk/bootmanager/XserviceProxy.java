/*
 * Client side of a Binder interface. Each IBootService call writes the
 * "de.peldevel.apk.bootmanager.IXservice" token and its arguments into a Parcel and sends it
 * through remote.transact under a fixed code. It then unpacks the reply after readException has
 * rethrown any exception the remote side reported. Codes and argument order must match
 * XserviceStub.onTransact exactly, or the receiver reads the wrong fields. Both parcels are
 * obtained fresh on each call and recycled in finally, so no parcel outlives its call.
 */
package de.peldevel.apk.bootmanager;

import android.os.IBinder;
import android.os.RemoteException;

class XserviceProxy implements IBootService {
	/**
	 * Binder of the remote service. Every call goes through it, and asBinder returns it unchanged.
	 */
	private IBinder remote;

	XserviceProxy(IBinder remote) { this.remote = remote; }

	@Override
	public IBinder asBinder() { return remote; }

	@Override
	public int getPermission(long token, String pkg) throws RemoteException {
		int _result;
		final android.os.Parcel _data = android.os.Parcel.obtain();
		final android.os.Parcel _reply = android.os.Parcel.obtain();
		try {
			_data.writeInterfaceToken("de.peldevel.apk.bootmanager.IXservice");
			_data.writeLong(token);
			_data.writeString(pkg);
			// Flags 0 makes this a two-way call, so it blocks until the reply parcel is filled.
			remote.transact(8, _data, _reply, 0);
			// readException must run before any reply field is read, because the stub writes the
			// exception header ahead of the result.
			_reply.readException();
			_result = _reply.readInt();
		}
		finally { _reply.recycle(); _data.recycle(); }
		return _result;
	}

	@Override
	public void setMode(int i) throws RemoteException {
		android.os.Parcel _data = android.os.Parcel.obtain();
		android.os.Parcel _reply = android.os.Parcel.obtain();
		try {
			_data.writeInterfaceToken("de.peldevel.apk.bootmanager.IXservice");
			_data.writeInt(i);
			remote.transact(7, _data, _reply, 0);
			_reply.readException();
		}
		finally { _reply.recycle(); _data.recycle(); }
	}

	@Override
	public void logMessage(String message) throws RemoteException {
		final android.os.Parcel _data = android.os.Parcel.obtain();
		final android.os.Parcel _reply = android.os.Parcel.obtain();
		try {
			_data.writeInterfaceToken("de.peldevel.apk.bootmanager.IXservice");
			_data.writeString(message);
			remote.transact(1, _data, _reply, 0);
			_reply.readException();
		}
		finally { _reply.recycle(); _data.recycle(); }
	}

	@Override
	public boolean isUnhooked() throws RemoteException {
		boolean _result;
		final android.os.Parcel _data = android.os.Parcel.obtain();
		final android.os.Parcel _reply = android.os.Parcel.obtain();
		try {
			_data.writeInterfaceToken("de.peldevel.apk.bootmanager.IXservice");
			remote.transact(2, _data, _reply, 0);
			_reply.readException();
			_result = (_reply.readInt()!=0);
		}
		finally { _reply.recycle(); _data.recycle(); }
		return _result;
	}

	@Override
	public String getPackageName(int index) throws RemoteException {
		String _result;
		final android.os.Parcel _data = android.os.Parcel.obtain();
		final android.os.Parcel _reply = android.os.Parcel.obtain();
		try {
			_data.writeInterfaceToken("de.peldevel.apk.bootmanager.IXservice");
			_data.writeInt(index);
			remote.transact(9, _data, _reply, 0);
			_reply.readException();
			_result = _reply.readString();
		}
		finally { _reply.recycle(); _data.recycle(); }
		return _result;
	}

	@Override
	public String getPackageLabel(String pkg) throws android.os.RemoteException {
		String _result;
		final android.os.Parcel _data = android.os.Parcel.obtain();
		final android.os.Parcel _reply = android.os.Parcel.obtain();
		try {
			_data.writeInterfaceToken("de.peldevel.apk.bootmanager.IXservice");
			_data.writeString(pkg);
			remote.transact(11, _data, _reply, 0);
			_reply.readException();
			_result = _reply.readString();
		}
		finally { _reply.recycle(); _data.recycle(); }
		return _result;
	}

	@Override
	public boolean isLoggingDenied() throws RemoteException {
		boolean _result;
		final android.os.Parcel _data = android.os.Parcel.obtain();
		final android.os.Parcel _reply = android.os.Parcel.obtain();
		try {
			_data.writeInterfaceToken("de.peldevel.apk.bootmanager.IXservice");
			remote.transact(3, _data, _reply, 0);
			_reply.readException();
			_result = (_reply.readInt()!=0);
		}
		finally { _reply.recycle(); _data.recycle(); }
		return _result;
	}

	@Override
	public String getPackageForPid(int pid) throws RemoteException {
		String _result;
		final android.os.Parcel _data = android.os.Parcel.obtain();
		final android.os.Parcel _reply = android.os.Parcel.obtain();
		try {
			_data.writeInterfaceToken("de.peldevel.apk.bootmanager.IXservice");
			_data.writeInt(pid);
			remote.transact(10, _data, _reply, 0);
			_reply.readException();
			_result = _reply.readString();
		}
		finally { _reply.recycle(); _data.recycle(); }
		return _result;
	}

	@Override
	public boolean isLoggingAllowed() throws android.os.RemoteException {
		boolean _result;
		final android.os.Parcel _data = android.os.Parcel.obtain();
		final android.os.Parcel _reply = android.os.Parcel.obtain();
		try {
			_data.writeInterfaceToken("de.peldevel.apk.bootmanager.IXservice");
			remote.transact(4, _data, _reply, 0);
			_reply.readException();
			_result = (_reply.readInt()!=0);
		}
		finally { _reply.recycle(); _data.recycle(); }
		return _result;
	}

	@Override
	public boolean isDisabled() throws RemoteException {
		boolean _result;
		final android.os.Parcel _data = android.os.Parcel.obtain();
		final android.os.Parcel _reply = android.os.Parcel.obtain();
		try {
			_data.writeInterfaceToken("de.peldevel.apk.bootmanager.IXservice");
			remote.transact(5, _data, _reply, 0);
			_reply.readException();
			_result = (_reply.readInt()!=0);
		}
		finally { _reply.recycle(); _data.recycle(); }
		return _result;
	}

	@Override
	public boolean isInitialized() throws RemoteException {
		boolean _result;
		final android.os.Parcel _data = android.os.Parcel.obtain();
		final android.os.Parcel _reply = android.os.Parcel.obtain();
		try {
			_data.writeInterfaceToken("de.peldevel.apk.bootmanager.IXservice");
			remote.transact(6, _data, _reply, 0);
			_reply.readException();
			_result = (_reply.readInt()!=0);
		}
		finally { _reply.recycle(); _data.recycle(); }
		return _result;
	}

	@Override
	public byte[] readPackageData(String packageName) throws RemoteException {
		byte[] _result;
		final android.os.Parcel _data = android.os.Parcel.obtain();
		final android.os.Parcel _reply = android.os.Parcel.obtain();
		try {
			_data.writeInterfaceToken("de.peldevel.apk.bootmanager.IXservice");
			_data.writeString(packageName);
			remote.transact(15, _data, _reply, 0);
			_reply.readException();
			_result = _reply.createByteArray();
		}
		finally { _reply.recycle(); _data.recycle(); }
		return _result;
	}

	@Override
	public byte[] readLog() throws RemoteException {
		byte[] _result;
		final android.os.Parcel _data = android.os.Parcel.obtain();
		final android.os.Parcel _reply = android.os.Parcel.obtain();
		try {
			_data.writeInterfaceToken("de.peldevel.apk.bootmanager.IXservice");
			remote.transact(12, _data, _reply, 0);
			_reply.readException();
			_result = _reply.createByteArray();
		}
		finally { _reply.recycle(); _data.recycle(); }
		return _result;
	}

	@Override
	public long getLogSize() throws RemoteException {
		long _result;
		final android.os.Parcel _data = android.os.Parcel.obtain();
		final android.os.Parcel _reply = android.os.Parcel.obtain();
		try {
			_data.writeInterfaceToken("de.peldevel.apk.bootmanager.IXservice");
			remote.transact(13, _data, _reply, 0);
			_reply.readException();
			_result = _reply.readLong();
		}
		finally { _reply.recycle(); _data.recycle(); }
		return _result;
	}

	@Override
	public void clearLog() throws RemoteException {
		android.os.Parcel _data = android.os.Parcel.obtain();
		android.os.Parcel _reply = android.os.Parcel.obtain();
		try {
			_data.writeInterfaceToken("de.peldevel.apk.bootmanager.IXservice");
			remote.transact(14, _data, _reply, 0);
			_reply.readException();
		}
		finally { _reply.recycle(); _data.recycle(); }
	}
}
