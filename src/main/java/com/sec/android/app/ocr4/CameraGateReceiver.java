/*
 * Only logs the action of each intent it receives under the GATE tag; it reads no extras and
 * starts no work.
 */
package com.sec.android.app.ocr4;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

// GATE logging broadcast receiver
public class CameraGateReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		Log.i("GATE", "CameraGateReceiver. received GATE intent. action = " + intent.getAction());
	}

}
