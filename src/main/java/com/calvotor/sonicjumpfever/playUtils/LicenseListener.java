/*
 * Binder that receives the license reply and hands it to native code.
 */
package com.calvotor.sonicjumpfever.playUtils;

import android.os.Binder;
import android.os.Parcel;

class LicenseListener extends Binder{
	static native String getListenerName();
	static native void sendData(int response, String signedData, String signature);
	
	@Override
	public boolean onTransact(int code, Parcel data, Parcel reply, int flags) {
		switch (code) {
		    case 1: {
		    	// Transaction 1 is read only if its interface token matches the name from native
		    	// code. It then passes the int response and two strings to sendData. Every code
		    	// returns true.
		    	data.enforceInterface(getListenerName());
		    	sendData(data.readInt(), data.readString(), data.readString());
	            return true;
	        }
	    }
		return true;
	}
}
