/*
 * Static helpers that read the device's active network, telephony service and global settings to
 * answer connection, roaming and flight-mode questions. No method keeps state. Each method returns
 * a fixed default when the context is null, after logging. These defaults differ: isNonPhone and
 * isDataCapable fall back to true, and the others fall back to false or TYPE_NOT_CONNECTED.
 * IsWifiOnlyModelAndNoDataCapable combines isNonPhone and isDataCapable.
 */
package com.samsung.android.webview;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;

public class NetworkUtil {

    public static final String TAG = "NetworkUtil";

    /**
     * These values are this class's own codes and are not ConnectivityManager type constants.
     */
    public static final int TYPE_NOT_CONNECTED = 0;
    public static final int TYPE_WIFI = 1;
    public static final int TYPE_MOBILE = 2;

    /**
     * @return TYPE_WIFI, TYPE_MOBILE or TYPE_NOT_CONNECTED for the active network
     */
    public static int getConnectedType(Context mContext){

        if(mContext == null){
            Log.e(TAG,"context NULL");
            return TYPE_NOT_CONNECTED;
        }

        ConnectivityManager mConnectivityManager = (ConnectivityManager)mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();
        if (mNetworkInfo != null){
            // An active network of any other type, such as ethernet or bluetooth, falls through to
            // TYPE_NOT_CONNECTED, the same as having no active network.
            if (mNetworkInfo.getType() == ConnectivityManager.TYPE_WIFI){
                return TYPE_WIFI;
            }
            else if (mNetworkInfo.getType() == ConnectivityManager.TYPE_MOBILE){
                return TYPE_MOBILE;
            }
        }
        return TYPE_NOT_CONNECTED;
    }


    /**
     * @return true if the device has no cellular phone type
     */
    public static boolean isNonPhone(Context mContext){
        // Starts true, so a null context reports the device as non-phone.
        boolean nonPhone = true;

        if(mContext == null){
            Log.e(TAG,"context NULL");
        }else{
            TelephonyManager tm = (TelephonyManager)mContext.getSystemService(Context.TELEPHONY_SERVICE);
            // Only PHONE_TYPE_NONE counts as non-phone; GSM, CDMA or SIP phone types give false.
            if(tm.getPhoneType() == TelephonyManager.PHONE_TYPE_NONE){
                nonPhone = true;
            }else{
                nonPhone = false;
            }
        }

        return nonPhone;
    }

    /**
     * @return true if the active network is connected or connecting, or if it can't be checked
     */
    public static boolean isDataCapable(Context mContext){

        // Starts true, so a null context or an unavailable ConnectivityManager both report the
        // device as data capable.
        boolean mobile_network_available = true;

        if(mContext == null){
            Log.e(TAG,"context NULL");
        }else{
            ConnectivityManager conn = (ConnectivityManager)mContext.getSystemService(Context.CONNECTIVITY_SERVICE);

            if(conn ==  null){
                return mobile_network_available;
            }

            NetworkInfo nwinfo_mobile = conn.getActiveNetworkInfo();
            // A network that is still connecting counts as capable; no active network gives false.
            if(nwinfo_mobile != null && nwinfo_mobile.isConnectedOrConnecting()){
                mobile_network_available = true;
            }else{
                mobile_network_available = false;
            }

        }

        return mobile_network_available;
    }


    /**
     * @return true if flight mode is turned on
     */
    public static boolean IsFlightMode(Context mContext){
        boolean flightMode = false;

        if(mContext == null){
            Log.e(TAG,"context NULL");
        }else{
            // When the setting is absent it reads as 0, giving false; any non-zero value means
            // flight mode is on.
            int air_mode =  Settings.Global.getInt(mContext.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, 0);
            if(air_mode != 0){
                flightMode = true;
            }else{
                flightMode = false;
            }
        }

        return flightMode;
    }

    /**
     * @return true if the telephony network or the active network is roaming
     */
    public static boolean isRoaming(Context mContext){
        boolean Roaming = false;

        if(mContext == null){
            Log.e(TAG,"context NULL");
        }else{
            TelephonyManager tm = (TelephonyManager)mContext.getSystemService(Context.TELEPHONY_SERVICE);
            ConnectivityManager cm = (ConnectivityManager)mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo ni = cm.getActiveNetworkInfo();

            boolean isNetworkRoaming = false;
            boolean isConnectedRoaming = false;

            // A missing TelephonyManager or active network just leaves that source's flag false,
            // so the other source alone can still report roaming.
            if(tm != null){
                isNetworkRoaming = tm.isNetworkRoaming();
            }

            if(ni != null){
                isConnectedRoaming = ni.isRoaming();
            }

            if(isNetworkRoaming || isConnectedRoaming){
                Roaming = true;
            }else{
                Roaming = false;
            }
        }

        return Roaming;
    }


    /**
     *  return Data roaming Enable/Disable
     * @return false if disable
     */
    public static boolean isDataRoamingEnabled(Context context){
        boolean DataRoamingEnable = false;

        if(context == null){
            Log.e(TAG,"context NULL");
        }else{
            // When the setting is absent it reads as 0. Only the exact value 1 counts as enabled,
            // so any other non-zero value gives false.
            int enable_value = Settings.Global.getInt(context.getContentResolver(), Settings.Global.DATA_ROAMING, 0);

            if(enable_value == 1){
                DataRoamingEnable = true;
            }else{
                DataRoamingEnable = false;
            }
        }

        return DataRoamingEnable;
    }

    /**
     *  return if Wi-fi only model and not Datacapable
     * @return true if wi-fi only model and not Datacapable otherwise false
     */
    public static boolean IsWifiOnlyModelAndNoDataCapable (Context mContext) {
        boolean ret = false;

        if(mContext == null){
            Log.e(TAG,"context NULL");
        }else{
            boolean phonetype = isNonPhone(mContext.getApplicationContext());
            // This holds the negation, which is true when no active network is connected or
            // connecting. For example, a device with no phone type and no active network gives
            // true, while any device with a phone type gives false whatever its network state.
            boolean datacapable = !isDataCapable(mContext);

            if (phonetype && datacapable) {
                ret = true;
            }
        }

        return ret;
    }

    /**
     *  return if it is connected and network type is WIFI
     * @return true if the Wi-fi is connected
     */
    public static boolean IsWifiConnected(Context mContext) {
        boolean wifiConnected = false;

        if(mContext == null){
            Log.e(TAG,"context NULL");
        }else{
            ConnectivityManager connectivityManager = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo mNetworkInfo = connectivityManager.getActiveNetworkInfo();
            // With no active network the result stays false; only the active network's type is
            // compared.
            if (mNetworkInfo != null){
                if (mNetworkInfo.getType() == ConnectivityManager.TYPE_WIFI){
                    wifiConnected = true;
                }
                else {
                    wifiConnected = false;
                }
            }
        }

        return wifiConnected;
    }
}
