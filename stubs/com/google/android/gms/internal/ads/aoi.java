package com.google.android.gms.internal.ads;

import android.content.Context;
import android.os.RemoteException;

import com.google.android.gms.dynamic.IObjectWrapper;

/**
 * Stand-in for the ad SDK's settings: ads are not rebuilt. Its calls keep nothing and reach no
 * server.
 */
public class aoi {

    public aoi(aod factory, Context context) {
    }

    public void a() throws RemoteException {
    }

    public void a(String appId, IObjectWrapper wrapper) throws RemoteException {
    }

    public void a(boolean muted) throws RemoteException {
    }
}
