/*
 * Asks the Play Store package for a license check. bindService fetches the context from Loader and
 * passes it to check. check binds to the named service and, once connected, sends a one-way
 * request carrying the nonce, the package name and a LicenseListener binder that receives the
 * reply.
 */
package com.calvotor.sonicjumpfever.playUtils;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import com.calvotor.sonicjumpfever.Loader;

class License{
	static int bindService(String getContextName, String className, String serviceName, long nonce, String PackageName) {
		Context context;
		try {
		    Class<?> cls = Class.forName(className);
		    cls.getDeclaredMethod (getContextName);
		    context = Loader.getContext();
		}catch (Exception e) {
			// If the class or method lookup throws, this returns 0 without binding, the same value
			// check gives for a successful bind.
			return 0;
		}
		return check(context, serviceName, nonce, PackageName);
	}
	
	static int check(Context context, final String serviceName, final long nonce, final String packageName) {
		// Returns 0 when the bind starts and 1 when bindService returns false. The request itself
		// is only sent later, in onServiceConnected.
		return !context.bindService(new Intent(serviceName).setPackage("com.android.vending"),
			new ServiceConnection() {
				@Override
				public void onServiceConnected(ComponentName className, IBinder service) {
					Parcel data = Parcel.obtain();
					try {
						data.writeInterfaceToken(serviceName);
						data.writeLong(nonce);
						data.writeString(packageName);
						data.writeStrongBinder(new LicenseListener());
						// Transaction code 1 with FLAG_ONEWAY and a null reply parcel, so the
						// answer comes back only through the LicenseListener binder.
						service.transact(1, data, null, IBinder.FLAG_ONEWAY);
					} catch (RemoteException e) {
					}
					data.recycle();
				}
	
				@Override
				public void onServiceDisconnected(ComponentName className) {
				}
	
			}, Context.BIND_AUTO_CREATE) ? 0:1;
	}
}
