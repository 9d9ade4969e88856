/*
 * Holds a pending WebView geolocation request for one origin so the host can answer it later with
 * grant or deny. A static helper tells whether GPS or network location is switched on.
 */
package com.samsung.android.webview;

import android.content.Context;
import android.location.LocationManager;
import android.webkit.GeolocationPermissions;

public class GeolocationPermissionsHandler
{
    private String mOrigin;
    private GeolocationPermissions.Callback mCallback;

    public GeolocationPermissionsHandler(String origin, GeolocationPermissions.Callback callback)
    {
        super();
        mOrigin = origin;
        mCallback = callback;
    }

    public void grant()
    {
        // The third argument false asks the WebView not to retain this decision.
        mCallback.invoke(mOrigin, true, false);
    }

    public void deny()
    {
        mCallback.invoke(mOrigin, false, false);
    }

    static public boolean isLocationServiceEnabled(Context context)
    {
        boolean rc = false;
        // With no location service, the result stays false.
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if(locationManager != null)
        {
            rc = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                    || locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        }
        return rc;
    }

}
