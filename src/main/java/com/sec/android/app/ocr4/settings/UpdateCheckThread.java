package com.sec.android.app.ocr4.settings;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Handler;
import android.util.Log;
import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Asks the app store's update server whether a newer version of this app exists and reports the
 * answer to the handler as a message: 0 or 3 not supported, 1 no update needed, 2 update
 * available, 4 no network. Message 10 asks the handler to show its waiting popup; it is sent
 * after the delay given to the constructor unless the answer came first.
 *
 * The server's address is the system property "ocr4.update.server" (an http URL). The request is
 * GET address?appId=package&versionCode=N&sdkVer=N, and the answer is XML holding
 * &lt;resultCode&gt;N&lt;/resultCode&gt;. Without the property there is no server to ask, which is
 * reported as 3.
 */
public class UpdateCheckThread extends Thread {
    private static final String TAG = "UpdateCheckThread";

    public static final String UPDATE_SERVER_PROPERTY = "ocr4.update.server";

    private static final int RESULT_NOT_SUPPORTED = 0;
    private static final int RESULT_NO_UPDATE = 1;
    private static final int RESULT_UPDATE_AVAILABLE = 2;
    private static final int RESULT_CHECK_FAILED = 3;
    private static final int RESULT_NO_NETWORK = 4;
    private static final int MSG_SHOW_WAITING_POPUP = 10;

    private static final int TIMEOUT_MS = 10000;

    private final Context mContext;
    private final Handler mHandler;
    private final int mWaitingPopupDelay;
    private volatile boolean mIsRunning = false;

    public UpdateCheckThread(Context context, Handler handler, int waitingPopupDelay) {
        super(TAG);
        mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        mHandler = handler;
        mWaitingPopupDelay = waitingPopupDelay;
    }

    @Override
    public synchronized void start() {
        mIsRunning = true;
        super.start();
    }

    /**
     * True from start() until cancel(); the handlers drop answers that arrive after a cancel.
     */
    public boolean isRunning() {
        return mIsRunning;
    }

    public void cancel() {
        mIsRunning = false;
        mHandler.removeMessages(MSG_SHOW_WAITING_POPUP);
    }

    @Override
    public void run() {
        mHandler.sendEmptyMessageDelayed(MSG_SHOW_WAITING_POPUP, mWaitingPopupDelay);

        int result;
        if (!isNetworkConnected()) {
            result = RESULT_NO_NETWORK;
        } else {
            result = checkUpdate();
        }
        Log.i(TAG, "update check result : " + result);

        mHandler.removeMessages(MSG_SHOW_WAITING_POPUP);
        if (mIsRunning) {
            mHandler.sendEmptyMessage(result);
        }
    }

    private boolean isNetworkConnected() {
        ConnectivityManager cm = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    private int checkUpdate() {
        String server = System.getProperty(UPDATE_SERVER_PROPERTY);
        if (server == null || server.isEmpty()) {
            Log.e(TAG, "no update server is set (" + UPDATE_SERVER_PROPERTY + ")");
            return RESULT_CHECK_FAILED;
        }

        HttpURLConnection connection = null;
        try {
            String packageName = mContext.getPackageName();
            URL url = new URL(server + "?appId=" + URLEncoder.encode(packageName, "UTF-8")
                    + "&versionCode=" + getVersionCode(packageName)
                    + "&sdkVer=" + Build.VERSION.SDK_INT);
            connection = (HttpURLConnection) url.openConnection();
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                Log.e(TAG, "update server answered " + connection.getResponseCode());
                return RESULT_CHECK_FAILED;
            }
            InputStream in = connection.getInputStream();
            try {
                return parseResultCode(in);
            } finally {
                in.close();
            }
        } catch (IOException e) {
            // The server cannot be reached.
            Log.e(TAG, "update server unreachable : " + e);
            return RESULT_NO_NETWORK;
        } catch (XmlPullParserException | PackageManager.NameNotFoundException e) {
            Log.e(TAG, "update check failed : " + e);
            return RESULT_CHECK_FAILED;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private long getVersionCode(String packageName) throws PackageManager.NameNotFoundException {
        PackageInfo info = mContext.getPackageManager().getPackageInfo(packageName, 0);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            return info.getLongVersionCode();
        }
        return info.versionCode;
    }

    /**
     * resultCode 0, 1 and 2 are passed on; anything else, or none, is a failed check.
     */
    private int parseResultCode(InputStream in) throws XmlPullParserException, IOException {
        XmlPullParser parser = Xml.newPullParser();
        parser.setInput(in, "UTF-8");
        for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
            if (event == XmlPullParser.START_TAG && "resultCode".equals(parser.getName())) {
                String code = parser.nextText().trim();
                if ("0".equals(code)) {
                    return RESULT_NOT_SUPPORTED;
                } else if ("1".equals(code)) {
                    return RESULT_NO_UPDATE;
                } else if ("2".equals(code)) {
                    return RESULT_UPDATE_AVAILABLE;
                }
                break;
            }
        }
        return RESULT_CHECK_FAILED;
    }
}
