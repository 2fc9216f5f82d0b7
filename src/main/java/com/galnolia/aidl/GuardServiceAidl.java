/*
 * Binder interface with two no-argument calls, startService and stopService. Stub is the receiving
 * side: onTransact checks the interface token and dispatches by transaction code to the
 * implementation. asInterface returns the local object when caller and service share a process,
 * and otherwise wraps the binder in Proxy, which writes the token, transacts and rethrows any
 * remote exception.
 */
package com.galnolia.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * 守护进程服务接口（对应 GuardServiceAidl.aidl）：启动、停止 GuardService
 */
public interface GuardServiceAidl extends IInterface {

	void startService() throws RemoteException;

	void stopService() throws RemoteException;

	abstract class Stub extends Binder implements GuardServiceAidl {
		/**
		 * Token that every call writes and checks; client and service must use the same string.
		 */
		private static final String DESCRIPTOR = "com.galnolia.aidl.GuardServiceAidl";
		/**
		 * Codes count up from FIRST_CALL_TRANSACTION, so adding or reordering calls changes them
		 * and both sides must agree.
		 */
		static final int TRANSACTION_startService = IBinder.FIRST_CALL_TRANSACTION;
		static final int TRANSACTION_stopService = IBinder.FIRST_CALL_TRANSACTION + 1;

		public Stub() {
			attachInterface(this, DESCRIPTOR);
		}

		public static GuardServiceAidl asInterface(IBinder obj) {
			if (obj == null) {
				return null;
			}
			// A non-null result means the binder lives in this process, so calls skip marshalling.
			IInterface local = obj.queryLocalInterface(DESCRIPTOR);
			if (local instanceof GuardServiceAidl) {
				return (GuardServiceAidl) local;
			}
			return new Proxy(obj);
		}

		@Override
		public IBinder asBinder() {
			return this;
		}

		@Override
		protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
			switch (code) {
			// INTERFACE_TRANSACTION answers the framework's query for the descriptor.
			case INTERFACE_TRANSACTION:
				reply.writeString(DESCRIPTOR);
				return true;
			case TRANSACTION_startService:
				// enforceInterface throws SecurityException if the caller wrote a different token.
				data.enforceInterface(DESCRIPTOR);
				startService();
				reply.writeNoException();
				return true;
			case TRANSACTION_stopService:
				data.enforceInterface(DESCRIPTOR);
				stopService();
				reply.writeNoException();
				return true;
			}
			// Unknown codes go to Binder's default handling.
			return super.onTransact(code, data, reply, flags);
		}

		private static class Proxy implements GuardServiceAidl {
			private final IBinder mRemote;

			Proxy(IBinder remote) {
				mRemote = remote;
			}

			@Override
			public IBinder asBinder() {
				return mRemote;
			}

			@Override
			public void startService() throws RemoteException {
				call(TRANSACTION_startService);
			}

			@Override
			public void stopService() throws RemoteException {
				call(TRANSACTION_stopService);
			}

			private void call(int code) throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					// Flag 0 makes the call wait for the reply.
					mRemote.transact(code, data, reply, 0);
					// Rethrows an exception written by the remote side, such as one raised by
					// enforceInterface.
					reply.readException();
				} finally {
					// Parcels come from a pool and are recycled in finally, even when transact
					// throws.
					reply.recycle();
					data.recycle();
				}
			}
		}
	}
}
