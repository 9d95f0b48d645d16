/*
 * The cocos2d-x activity records itself in a static context, then, after the engine's own
 * onCreate, builds the ads, sets up the Firebase auth service and the in-app purchase object. It
 * passes every activity result on to that object and shuts down the auth service before it is
 * destroyed.
 */
package org.cocos2dx.cpp;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.RelativeLayout;

import com.fenrotor.Game.Firebase.FirebaseAuthService;
import com.fenrotor.Game.ads.GameAds;
import com.fenrotor.Game.inappbilling.QuizGameInApp;

import org.cocos2dx.lib.Cocos2dxActivity;

public class AppActivity extends Cocos2dxActivity {

    public static Context mContext;
    private QuizGameInApp mInApp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate, so it is already non-null while the engine's onCreate runs.
        mContext = this;
        super.onCreate(savedInstanceState);
        new GameAds(this, new RelativeLayout(this));
        FirebaseAuthService.getInstance().setup(this);
        mInApp = new QuizGameInApp(this);
        mInApp.init();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Passes every activity result on to the in-app purchase object, after the engine has
        // handled it.
        mInApp.activityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        FirebaseAuthService.getInstance().onDestroy();
        super.onDestroy();
    }
}
