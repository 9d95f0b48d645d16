/*
 * Runs QuizGameInApp through IabHelper against PlayBillingService, whose binder installPlay makes
 * the answer to the billing bind. A test that skips installPlay has no billing service. Results
 * are read from log lines under the IabHelper and QuizGameInApp tags, from the request code of the
 * launched purchase screen, and from the onPurchaseSuccess native call.
 */
package org.cocos2dx.cpp;

import static com.fenrotor.Game.TestGame.idle;
import static com.fenrotor.Game.TestGame.logged;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.os.RemoteException;

import com.android.vending.billing.IInAppBillingService;
import com.android.vending.billing.PlayBillingService;
import com.fenrotor.Game.TestGame;
import com.fenrotor.Game.inappbilling.QuizGameInApp;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** In-app purchases: QuizGameInApp through IabHelper, against the Play billing stand-in. */
@RunWith(RobolectricTestRunner.class)
public class InAppTest {

    /**
     * Log tag QuizGameInApp writes under.
     */
    private static final String IN_APP = "CandyGameInApp";
    private PlayBillingService play;

    @Before
    public void newProcess() throws ReflectiveOperationException {
        TestGame.reset();
    }

    @Test
    public void initQueriesTheInventory() {
        installPlay();
        startGame();
        // Setup succeeds and the inventory is queried right after, both during activity start.
        assertTrue(logged("IabHelper", "Setup successful."));
        assertTrue(logged(IN_APP, "Query inventory was successful."));
    }

    @Test
    public void anOwnedPurchaseWithoutAValidSignatureIsNotConsumed() throws RemoteException {
        installPlay();
        // Recorded before start so the startup query finds it; PlayBillingService gives it an
        // empty signature.
        play.recordPurchase("noads");
        startGame();
        // The bad signature fails the inventory query, so nothing is consumed and the billing
        // service still lists the purchase.
        assertFalse(logged(IN_APP, "Query inventory was successful."));
        assertFalse(logged(IN_APP, "Consumption"));
        IInAppBillingService service = IInAppBillingService.Stub.asInterface(play.onBind(null));
        assertEquals(1, service.getPurchases(3, "com.zentadex.cookiecrushjam", "inapp", null)
                .getStringArrayList("INAPP_PURCHASE_DATA_LIST").size());
    }

    @Test
    public void eachBuyCallbackOpensThePurchaseScreen() {
        installPlay();
        AppActivity game = startGame();
        Runnable[] buys = {QuizGameInApp::buyCallBack1, QuizGameInApp::buyCallBack2, QuizGameInApp::buyCallBack3,
                QuizGameInApp::buyCallBack4, QuizGameInApp::buyCallBack5, () -> QuizGameInApp.buyCallBackWithID("bigsale5")};
        // Index-aligned with buys: the SKU each callback must ask for.
        String[] skus = {"pointscoins50", "pointscoins150", "pointscoin500", "pointscoins1000", "noads", "bigsale5"};
        for (int i = 0; i < buys.length; i++) {
            buys[i].run();
            assertTrue(logged("IabHelper", "Launching buy intent for " + skus[i] + ". Request code: 10001"));
            // Every buy uses request code 10001, which onActivityResult must pass back for
            // IabHelper to take the answer.
            assertEquals(10001, shadowOf(game).getLastIntentSenderRequest().requestCode);
        }
    }

    @Test
    public void thePurchaseScreensAnswerBuysNothing() {
        installPlay();
        AppActivity game = startGame();
        QuizGameInApp.buyCallBack5();
        Intent purchased = new Intent().putExtra("RESPONSE_CODE", 0).putExtra("INAPP_DATA_SIGNATURE", "c2lnbmF0dXJl")
                .putExtra("INAPP_PURCHASE_DATA", "{\"productId\":\"noads\",\"purchaseToken\":\"t1\"}");
        // Any other request code, here 42, is not IabHelper's and is left unhandled.
        assertFalse(QuizGameInApp.getmHelper().handleActivityResult(42, Activity.RESULT_OK, purchased));

        game.onActivityResult(10001, Activity.RESULT_CANCELED, null);
        idle();
        assertTrue(logged(IN_APP, "Error purchasing: IabResult: User canceled."));

        QuizGameInApp.buyCallBack5();
        // Signed purchase data that fails verification is also an error, and the game is never
        // told of a success.
        game.onActivityResult(10001, Activity.RESULT_OK, purchased);
        idle();
        assertTrue(logged(IN_APP, "Error purchasing: IabResult: Signature verification failed."));
        assertNull(TestGame.last("onPurchaseSuccess"));
    }

    @Test
    public void buyingWithoutPlayFailsWithoutAThrow() {
        // installPlay was skipped, so billing setup has already failed before the buy.
        startGame();
        QuizGameInApp.buyCallBack1();
        idle();
        // The buy reports an error through its listener instead of throwing.
        assertTrue(logged(IN_APP, "Error purchasing: IabResult: IAB helper is not set up."));
    }

    private void installPlay() {
        // Must run before the activity starts, since billing setup binds during start; the shadow
        // answers a bind with this action and package with play's binder.
        play = Robolectric.setupService(PlayBillingService.class);
        Intent bind = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(bind,
                new ComponentName("com.android.vending", PlayBillingService.class.getName()), play.onBind(bind));
    }

    private static AppActivity startGame() {
        AppActivity game = Robolectric.buildActivity(AppActivity.class).setup().get();
        // Lets the bind and inventory callbacks posted during start run.
        idle();
        return game;
    }
}
