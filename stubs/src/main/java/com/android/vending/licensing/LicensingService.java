/*
 * Stand-in for the store's licensing service (bound by an intent to package com.android.vending).
 * It answers every check, through the listener binder the request carries, with the
 * not-licensed response of the store's licensing protocol; it never answers licensed.
 */
package com.android.vending.licensing;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

public class LicensingService extends Service
{
    private static final String SERVICE_INTERFACE = "com.android.vending.licensing.ILicensingService";
    private static final String LISTENER_INTERFACE = "com.android.vending.licensing.ILicenseResultListener";
    private static final int CHECK_LICENSE = 1;
    private static final int VERIFY_LICENSE = 1;
    private static final int NOT_LICENSED = 0x1;

    private final Binder mBinder = new Binder()
    {
        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException
        {
            if (code != CHECK_LICENSE) return super.onTransact(code, data, reply, flags);
            data.enforceInterface(SERVICE_INTERFACE);
            long nonce = data.readLong();
            String packageName = data.readString();
            IBinder listener = data.readStrongBinder();

            Parcel result = Parcel.obtain();
            try
            {
                result.writeInterfaceToken(LISTENER_INTERFACE);
                result.writeInt(NOT_LICENSED);
                result.writeString(NOT_LICENSED + "|" + nonce + "|" + packageName);
                result.writeString(null);
                listener.transact(VERIFY_LICENSE, result, null, IBinder.FLAG_ONEWAY);
            }
            finally
            {
                result.recycle();
            }
            return true;
        }
    };

    @Override
    public IBinder onBind(Intent intent)
    {
        return mBinder;
    }
}
