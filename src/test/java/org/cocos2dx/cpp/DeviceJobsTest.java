/*
 * Checks device-facing jobs of the Java side with no C++ game present. It covers where GameAds
 * puts the banner and how the banner hides, and when a failed banner is asked for again. It also
 * covers CCAndroidInfo's screen figures against Robolectric's display metrics, LocalNotif's
 * reminder depending on which package is in front, and FcmInstanceIDListenerService storing the
 * token. Each test first clears the singletons through TestGame.reset(), and only the banner tests
 * start AppActivity.
 */
package org.cocos2dx.cpp;

import static com.fenrotor.Game.TestGame.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.DisplayMetrics;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.fenrotor.Game.Firebase.fcm.FcmInstanceIDListenerService;
import com.fenrotor.Game.TestGame;
import com.fenrotor.Game.ads.GameAdListener;
import com.fenrotor.Game.ads.GameAds;
import com.google.android.gms.ads.AdView;
import com.google.firebase.iid.FirebaseInstanceId;
import com.zentadex.cookiecrushjam.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Collections;

/** Banner ads, device metrics, the local notification and the FCM token. */
@RunWith(RobolectricTestRunner.class)
public class DeviceJobsTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void newProcess() throws ReflectiveOperationException {
        TestGame.reset();
    }

    @Test
    public void bannerShowsAtTheBottomAndHides() {
        AppActivity game = Robolectric.buildActivity(AppActivity.class).setup().get();
        GameAds.displayBannerAds();
        idle();
        AdView banner = GameAds.getmAdView();
        // The banner sits in its own layout, which is added straight onto the activity's content
        // view and pins the banner to the bottom.
        ViewGroup adLayout = (ViewGroup) banner.getParent();
        assertSame(game.findViewById(android.R.id.content), adLayout.getParent());
        assertEquals(RelativeLayout.TRUE, ((RelativeLayout.LayoutParams) banner.getLayoutParams()).getRule(RelativeLayout.ALIGN_PARENT_BOTTOM));

        GameAds.hideBannerAds();
        // A second hide with no banner left must not throw; after it the banner is gone and its
        // layout is empty.
        GameAds.hideBannerAds();
        assertNull(GameAds.getmAdView());
        assertEquals(0, adLayout.getChildCount());
    }

    @Test
    public void aFailedBannerIsAskedForAgainOnlyOnline() {
        AppActivity game = Robolectric.buildActivity(AppActivity.class).setup().get();
        ConnectivityManager connectivity = app.getSystemService(ConnectivityManager.class);
        // Kept so the network can be brought back later.
        NetworkInfo online = connectivity.getActiveNetworkInfo();
        // With no active network, the banner's failed load must not ask for a new banner.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        GameAds.displayBannerAds();
        AdView offline = GameAds.getmAdView();
        idle();
        // The same AdView is still there after the looper ran, so nothing replaced it while
        // offline.
        assertSame(offline, GameAds.getmAdView());

        shadowOf(connectivity).setActiveNetworkInfo(online);
        // Once online again, a load failure makes the listener build a new banner.
        new GameAdListener(game).onAdFailedToLoad(3);
        assertNotSame(offline, GameAds.getmAdView());
    }

    @Test
    public void metricsOfANormalScreen() {
        // 1 here and 3 for xlarge are CCAndroidInfo's own layout values for these two
        // configurations.
        assertMetrics(1);
    }

    @Test
    @Config(qualifiers = "xlarge-land-xhdpi")
    public void metricsOfAnXlargeScreen() {
        assertMetrics(3);
    }

    @Test
    public void notificationOnlyWhileTheGameIsNotInFront() {
        Intent reminder = new Intent(app, LocalNotif.class)
                .putExtra("NOTIFICATION_TITLE", "Cookies").putExtra("NOTIFICATION_MSG", "Come back");
        NotificationManager notifications = app.getSystemService(NotificationManager.class);
        new LocalNotif().onReceive(app, reminder);
        // With no running tasks set, the game does not count as in front, so the reminder is
        // posted.
        assertEquals(1, shadowOf(notifications).size());

        notifications.cancelAll();
        // With the game in front, the reminder is dropped.
        inFront(app.getPackageName());
        new LocalNotif().onReceive(app, reminder);
        assertEquals(0, shadowOf(notifications).size());

        // With another app in front, the reminder is posted with the intent's title and text, the
        // app icon and auto-cancel, and a tap on it opens AppActivity.
        inFront("com.example.other");
        new LocalNotif().onReceive(app, reminder);
        Notification notification = shadowOf(notifications).getNotification(0);
        assertEquals("Cookies", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Come back", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(R.drawable.icon, notification.icon);
        assertTrue((notification.flags & Notification.FLAG_AUTO_CANCEL) != 0);
        assertEquals(AppActivity.class.getName(),
                shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void tokenRefreshStoresTheFcmToken() {
        // Started with the token-refresh action, the service saves FirebaseInstanceId's current
        // token under FirebaseToken in the game's preferences.
        Robolectric.buildService(FcmInstanceIDListenerService.class, new Intent("com.google.firebase.INSTANCE_ID_EVENT"))
                .create().startCommand(0, 1);
        assertEquals(FirebaseInstanceId.getInstance().getToken(),
                app.getSharedPreferences("Cocos2dxPrefsFile", Context.MODE_PRIVATE).getString("FirebaseToken", null));
    }

    /**
     * Makes packageName's activity the top of the only running task, which decides whether
     * LocalNotif posts.
     */
    private void inFront(String packageName) {
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = new ComponentName(packageName, packageName + ".Main");
        shadowOf(app.getSystemService(ActivityManager.class)).setTasks(Collections.singletonList(task));
    }

    private void assertMetrics(int screenLayout) {
        // Starts GameSplash under the test's screen qualifiers before the figures are read.
        Robolectric.buildActivity(GameSplash.class).setup();
        DisplayMetrics metrics = app.getResources().getDisplayMetrics();
        assertEquals(metrics.densityDpi, CCAndroidInfo.calculateDPIValue());
        assertEquals(screenLayout, CCAndroidInfo.calculateScreenLayout());
        // Size in inches is the rounded diagonal. For example, 480×800 px at 240 dpi is 2 × 3.33
        // in; hypot gives about 3.89, which rounds to 4.
        assertEquals(Math.round(Math.hypot(metrics.widthPixels / metrics.xdpi, metrics.heightPixels / metrics.ydpi)),
                CCAndroidInfo.calculateScreenSizeInInches(), 0);
        assertEquals(metrics.heightPixels, CCAndroidInfo.getScreenHeight(), 0);
        assertEquals(metrics.widthPixels, CCAndroidInfo.getScreenWidth(), 0);
    }
}
