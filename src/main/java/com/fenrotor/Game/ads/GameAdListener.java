/*
 * Reacts to banner ad events from GameAds: a failed load triggers a fresh banner request through
 * GameAds.displayBannerAds when the device is online, and a successful load makes GameAds attach
 * the banner to its container.
 */
package com.fenrotor.Game.ads;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.google.android.gms.ads.AdListener;

public class GameAdListener extends AdListener {

    private static final String TAG = "GoogleAds";
    private Context mContext;

    public GameAdListener(Context context) {
        this.mContext = context;
    }

    @Override
    public void onAdClosed() {
        Log.d(TAG, "onAdClosed");
    }

    @Override
    public void onAdFailedToLoad(int errorCode) {
        Log.d(TAG, "onAdFailedToLoad: " + errorCode);
        // Retrying only while online keeps a failed load from immediately starting another request
        // that has no network to use.
        if (isConnected(mContext)) {
            GameAds.displayBannerAds();
        }
    }

    @Override
    public void onAdLeftApplication() {
        Log.d(TAG, "onAdLeftApplication");
    }

    @Override
    public void onAdOpened() {
        Log.d(TAG, "onAdOpened");

    }

    @Override
    public void onAdLoaded() {
        Log.d(TAG, "onAdLoaded");
        GameAds.setAdLayout();
    }

    public boolean isConnected(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        // A null NetworkInfo means there is no active network, so this counts as offline.
        return ((networkInfo != null) && (networkInfo.isConnected()));
    }

}
