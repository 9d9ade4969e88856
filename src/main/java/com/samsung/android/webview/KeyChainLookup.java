package com.samsung.android.webview;

import android.content.Context;
import android.os.AsyncTask;
import android.security.KeyChain;
import android.security.KeyChainException;
import android.util.Log;
import android.webkit.ClientCertRequest;

import java.security.PrivateKey;
import java.security.cert.X509Certificate;

/**
 * Fetches the private key and certificate chain of the alias the user chose, off the main thread,
 * and answers the page's client certificate request with them. A key or chain that cannot be
 * had leaves the request ignored.
 */
public class KeyChainLookup extends AsyncTask<Void, Void, Void> {
    private static final String TAG = "KeyChainLookup";

    private final Context mContext;
    private final ClientCertRequest mRequest;
    private final String mAlias;

    public KeyChainLookup(Context context, ClientCertRequest request, String alias) {
        mContext = context.getApplicationContext();
        mRequest = request;
        mAlias = alias;
    }

    @Override
    protected Void doInBackground(Void... params) {
        PrivateKey privateKey;
        X509Certificate[] certificateChain;
        try {
            privateKey = KeyChain.getPrivateKey(mContext, mAlias);
            certificateChain = KeyChain.getCertificateChain(mContext, mAlias);
        } catch (InterruptedException e) {
            mRequest.ignore();
            return null;
        } catch (KeyChainException e) {
            Log.e(TAG, "cannot get the key or chain of " + mAlias, e);
            mRequest.ignore();
            return null;
        }
        if (privateKey == null || certificateChain == null) {
            mRequest.ignore();
            return null;
        }
        mRequest.proceed(privateKey, certificateChain);
        return null;
    }
}
