/*
 * Stand-in for the cocos2d-x engine's Cocos2dxActivity. The engine (its GL view, renderer and native game library)
 * is not rebuilt here: this is a plain Activity. There is no GL thread, so runOnGLThread runs the task at once.
 */
package org.cocos2dx.lib;

import android.app.Activity;

public class Cocos2dxActivity extends Activity {

    public void runOnGLThread(Runnable runnable) {
        runnable.run();
    }
}
