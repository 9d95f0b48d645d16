/*
 * Follows the start as Android makes it. GameSplash shows an image and creates a directory on
 * external storage, then, once the looper runs, starts AppActivity and finishes. The game is built
 * from that very intent. It is expected to become AppActivity.mContext, put a RelativeLayout last
 * on its content view, log a signed-out Firebase state and create the billing helper.
 */
package org.cocos2dx.cpp;

import static com.fenrotor.Game.TestGame.idle;
import static com.fenrotor.Game.TestGame.logged;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.fenrotor.Game.TestGame;
import com.fenrotor.Game.inappbilling.QuizGameInApp;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

/** The game's start, as Android makes it: the launcher's GameSplash, then AppActivity. */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    @Before
    public void newProcess() throws ReflectiveOperationException {
        TestGame.reset();
    }

    @Test
    public void splashOpensTheGame() {
        GameSplash splash = Robolectric.buildActivity(GameSplash.class).setup().get();
        ViewGroup content = splash.findViewById(android.R.id.content);
        assertNotNull(((ImageView) content.getChildAt(0)).getDrawable());
        assertTrue(new File(Environment.getExternalStorageDirectory(), "CandyCrunch").isDirectory());

        // The launch of AppActivity is checked only after the posted work has run.
        idle();
        Intent start = shadowOf(splash).getNextStartedActivity();
        assertEquals(AppActivity.class.getName(), start.getComponent().getClassName());
        assertTrue(splash.isFinishing());

        AppActivity game = Robolectric.buildActivity(AppActivity.class, start).setup().get();
        idle();
        // mContext is static, so it must now point at this newly built instance.
        assertSame(game, AppActivity.mContext);
        ViewGroup gameContent = game.findViewById(android.R.id.content);
        assertTrue(gameContent.getChildAt(gameContent.getChildCount() - 1) instanceof RelativeLayout);
        assertTrue(logged("####", "onAuthStateChanged:signed_out"));
        assertNotNull(QuizGameInApp.getmHelper());
        // No PlayBillingService is bound here, so billing setup finds no service.
        assertTrue(logged("IabHelper", "Billing service unavailable on device."));
    }
}
