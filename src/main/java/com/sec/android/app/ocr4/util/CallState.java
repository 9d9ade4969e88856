/*
 * Reports whether a phone call appears to be in progress, using the telephony call state and the
 * audio mode, and decides whether the camera may run during a call based on a Feature flag. It
 * also attaches and detaches a PhoneStateListener for call-state changes, and reads a connected
 * flag from a fixed content provider.
 */
package com.sec.android.app.ocr4.util;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.media.AudioManager;
import android.net.Uri;
import android.telephony.PhoneStateListener;
import android.telephony.SubscriptionInfo;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.sec.android.app.ocr4.Feature;

import java.util.List;

public class CallState {
    private static final String TAG = "CallState";

    /**
     * isVoIPCallOngoing and isVTCallOngoing always return false, so in practice the result comes
     * from isOffHook and isOtherVTCallOngoing.
     */
    public static boolean isCalling(Context context) {
        // every check is evaluated, no short-circuit
        boolean isCalling = isOffHook(context)
                | isOtherVTCallOngoing(context)
                | isVoIPCallOngoing()
                | isVTCallOngoing(context);
        return isCalling;
    }

    /**
     * Returns false only when the feature flag is off and shutterSound is true. For example, a
     * disabled flag with shutterSound false still returns true.
     */
    public static boolean isCameraEnabledDuringCall(boolean shutterSound) {
        boolean result = true;

        if (!Feature.CAMERA_ENABLECAMERADURINGCALL && shutterSound) {
            result = false;
        }

        return result;
    }

    /**
     * Returns false when the active-subscription list is null or empty. Otherwise the loop reads
     * the same device-wide call state once per subscription, so a single OFFHOOK reading makes the
     * result true.
     */
    @SuppressWarnings("deprecation")
    public static boolean isOffHook(Context context) {
        boolean isOffHook = false;
        TelephonyManager tm = (TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE);
        List<SubscriptionInfo> subInfos = SubscriptionManager.from(context)
                                                  .getActiveSubscriptionInfoList();

        if (subInfos == null) {
            return isOffHook;
        }

        for (SubscriptionInfo subInfo : subInfos) {
            int callState = tm.getCallState();

            if (callState == TelephonyManager.CALL_STATE_OFFHOOK) {
                isOffHook = true;
            }
        }

        return isOffHook;
    }

    public static boolean isOtherVTCallOngoing(Context context) {
        boolean isOVTOngoing = false;
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        int mode = audioManager.getMode();
        // A match on this local mode value is logged at verbose level before the method returns
        // true.
        final int audioModeInVtCall = 3;
        if (mode == audioModeInVtCall) {
            isOVTOngoing = true;
            Log.v(TAG, "isOtherVTCallOngoing = " + mode);
        }
        return isOVTOngoing;
    }

    public static boolean isVTCallOngoing(Context context) {
        return false;
    }

    public static boolean isVoIPCallOngoing() {
        return false;
    }

    /**
     * The call must be paired with unregisterCallstateListener using the same listener instance,
     * since LISTEN_NONE stops events only for that object. A null service or null listener makes
     * the call do nothing.
     */
    public static void registerCallStateListener(Context context, PhoneStateListener listener) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(
                Context.TELEPHONY_SERVICE);

        if (tm != null && listener != null) {
            tm.listen(listener, PhoneStateListener.LISTEN_CALL_STATE);
        }
    }

    public static void unregisterCallstateListener(Context context,
            PhoneStateListener listener) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(
                Context.TELEPHONY_SERVICE);

        if (tm != null && listener != null) {
            tm.listen(listener, PhoneStateListener.LISTEN_NONE);
        }
    }

    /**
     * Reads the "connected" column of the first row and returns true only when it equals 1. An
     * empty cursor returns false. A missing column gives index -1, whose getInt throws; that
     * exception is caught, logged under "RMS" and gives false, and the finally block closes the
     * cursor in every case.
     */
    public static boolean isRmsConnected(Context context) {
        int connected = 0;
        Cursor c = null;

        try {
            ContentResolver cr = context.getContentResolver();
            if (cr != null) {
                c = cr.query(Uri.parse("content://com.lguplus.rms/service"),
                        null, null, null, null);

                if (c != null && c.moveToNext()) {
                    connected = c.getInt(c.getColumnIndex("connected"));
                }
            }
        } catch (Exception e) {
            Log.e("RMS", Log.getStackTraceString(e));
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return (connected == 1);
    }
}
