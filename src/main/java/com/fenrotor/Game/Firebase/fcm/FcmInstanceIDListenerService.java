package com.fenrotor.Game.Firebase.fcm;

import android.content.SharedPreferences;
import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

/**
 * Stores each refreshed token under "FirebaseToken" in the preferences file GameAds also reads;
 * every refresh overwrites the previous value.
 */
public class FcmInstanceIDListenerService extends FirebaseInstanceIdService {

    /**
     * Called when the InstanceID token is updated, including when it is first generated.
     * Stores the current token in the Cocos2dx preferences.
     */
    @Override
    public void onTokenRefresh() {
        // Get updated InstanceID token.

        Log.d("####FCM####", "FcmInstanceIDListenerService: onTokenRefresh() invoked");

        SharedPreferences sharedPref = this.getSharedPreferences("Cocos2dxPrefsFile", MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putString("FirebaseToken", FirebaseInstanceId.getInstance().getToken());
        // commit() writes synchronously, so the token is on disk before this callback returns.
        editor.commit();
    }
}
