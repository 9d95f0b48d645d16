/*
 * Binds Play's billing service with startSetup, which must end in an OK isBillingSupported answer
 * before any operation is accepted. Each operation (inventory query, purchase, consume) first
 * calls startAsync, which admits one operation at a time by recording its name in mAsyncOperation;
 * flagEndAsync clears it. The service calls run on the caller's thread, and only the listener
 * calls are posted to the main thread. A purchase is split in two: launchPurchaseFlow starts the
 * purchase screen and leaves the operation open, and handleActivityResult, fed the activity's
 * result, verifies the answer, closes the operation and reports.
 */
package com.fenrotor.Game.inappbilling.utils;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;

import org.json.JSONException;

import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The game's client of Google Play's in-app billing service, version 3. Binds the Play service, queries the items
 * the user owns, starts the purchase screen, reads its answer and consumes purchases. Every purchase's signature is
 * verified against the app's public key. Listeners are called on the main thread.
 */
public class IabHelper {
    /**
     * Codes as the billing service returns them. Only the codes the helper produces or tests for
     * are named; any other code is passed through unchanged in the IabResult.
     */
    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    public static final int BILLING_RESPONSE_RESULT_USER_CANCELED = 1;
    public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;
    public static final int BILLING_RESPONSE_RESULT_ERROR = 6;

    /**
     * Keys of the bundles and intent extras the service answers with.
     */
    public static final String RESPONSE_CODE = "RESPONSE_CODE";
    public static final String RESPONSE_BUY_INTENT = "BUY_INTENT";
    public static final String RESPONSE_INAPP_PURCHASE_DATA = "INAPP_PURCHASE_DATA";
    public static final String RESPONSE_INAPP_SIGNATURE = "INAPP_DATA_SIGNATURE";
    public static final String RESPONSE_INAPP_PURCHASE_DATA_LIST = "INAPP_PURCHASE_DATA_LIST";
    public static final String RESPONSE_INAPP_SIGNATURE_LIST = "INAPP_DATA_SIGNATURE_LIST";
    public static final String INAPP_CONTINUATION_TOKEN = "INAPP_CONTINUATION_TOKEN";

    private static final String TAG = "IabHelper";
    private static final int API_VERSION = 3;
    private static final String ITEM_TYPE_INAPP = "inapp";

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inv);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase info);
    }

    public interface OnConsumeFinishedListener {
        void onConsumeFinished(Purchase purchase, IabResult result);
    }

    public interface OnConsumeMultiFinishedListener {
        void onConsumeMultiFinished(List<Purchase> purchases, List<IabResult> results);
    }

    private final Context mContext;
    private final String mSignatureBase64;
    /**
     * Every listener call is posted here, so listeners run on the main thread after the calling
     * method has returned, even though the service work ran on the caller's thread.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private boolean mDebugLog = false;
    /**
     * True only after isBillingSupported answered OK; a disconnect clears it.
     */
    private boolean mSetupDone = false;
    private IInAppBillingService mService;
    /**
     * Name of the one operation in progress, or null. A purchase keeps it set from
     * launchPurchaseFlow until handleActivityResult.
     */
    private String mAsyncOperation;
    /**
     * Together with mPurchaseListener, describes the pending purchase; a null listener means no
     * purchase is pending.
     */
    private int mRequestCode;
    private OnIabPurchaseFinishedListener mPurchaseListener;

    public IabHelper(Context ctx, String base64PublicKey) {
        // The application context is kept rather than the caller's, so the helper does not hold on
        // to an Activity; binding and package-name lookups use it.
        mContext = ctx.getApplicationContext();
        mSignatureBase64 = base64PublicKey;
    }

    public void enableDebugLogging(boolean enable) {
        mDebugLog = enable;
    }

    public void startSetup(final OnIabSetupFinishedListener listener) {
        logDebug("Starting in-app billing setup.");
        ServiceConnection connection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                mService = IInAppBillingService.Stub.asInterface(service);
                // onServiceConnected runs on the main thread, so the listener is called directly
                // here rather than posted.
                listener.onIabSetupFinished(checkBillingSupported());
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                // After a disconnect, startAsync refuses every operation until setup succeeds
                // again.
                mService = null;
                mSetupDone = false;
            }
        };
        Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        // setPackage makes the intent explicit, which bindService requires, and pins it to the
        // Play Store package.
        serviceIntent.setPackage("com.android.vending");
        if (!mContext.bindService(serviceIntent, connection, Context.BIND_AUTO_CREATE)) {
            // When the bind is refused, mService is still null unless an earlier setup set it, so
            // the listener normally gets the BILLING_UNAVAILABLE (3) result.
            mHandler.post(() -> listener.onIabSetupFinished(checkBillingSupported()));
        }
    }

    /**
     * Decides mSetupDone. For example, a response of 0 sets it and reports "Setup successful.",
     * while 3 leaves it false and passes 3 on as the result's response.
     */
    private IabResult checkBillingSupported() {
        if (mService == null) {
            return result(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, "Billing service unavailable on device.");
        }
        try {
            int response = mService.isBillingSupported(API_VERSION, mContext.getPackageName(), ITEM_TYPE_INAPP);
            mSetupDone = response == BILLING_RESPONSE_RESULT_OK;
            return result(response, mSetupDone ? "Setup successful." : "Billing v3 not supported.");
        } catch (RemoteException e) {
            return result(BILLING_RESPONSE_RESULT_ERROR, "RemoteException while setting up in-app billing.");
        }
    }

    /**
     * The query blocks the caller's thread on the service calls. If startAsync refuses, the
     * listener still gets an empty Inventory along with the refusal.
     */
    public void queryInventoryAsync(final QueryInventoryFinishedListener listener) {
        final Inventory inv = new Inventory();
        IabResult result = startAsync("refresh inventory");
        if (result == null) {
            try {
                result = queryPurchases(inv);
            } catch (RemoteException | JSONException e) {
                result = result(BILLING_RESPONSE_RESULT_ERROR, "Error refreshing inventory: " + e);
            } finally {
                // The finally clause ends the operation on every path, including an exception from
                // the service or from Purchase's JSON parsing.
                flagEndAsync();
            }
        }
        final IabResult finalResult = result;
        mHandler.post(() -> listener.onQueryInventoryFinished(finalResult, inv));
    }

    /**
     * Pages through the owned items: each answer may carry a continuation token, which is passed
     * to the next call until it comes back empty. Items that fail verification are left out of inv
     * while the others are kept, and one failure turns the whole result into error 6. A non-OK
     * page returns at once, leaving the items from earlier pages in inv.
     */
    private IabResult queryPurchases(Inventory inv) throws RemoteException, JSONException {
        boolean verificationFailed = false;
        String continueToken = null;
        do {
            Bundle owned = mService.getPurchases(API_VERSION, mContext.getPackageName(), ITEM_TYPE_INAPP, continueToken);
            int response = owned.getInt(RESPONSE_CODE);
            if (response != BILLING_RESPONSE_RESULT_OK) {
                return result(response, "Error refreshing inventory (querying owned items).");
            }
            ArrayList<String> purchaseDataList = owned.getStringArrayList(RESPONSE_INAPP_PURCHASE_DATA_LIST);
            ArrayList<String> signatureList = owned.getStringArrayList(RESPONSE_INAPP_SIGNATURE_LIST);
            // The two lists are read as parallel: entry i of the data list goes with entry i of
            // the signature list.
            for (int i = 0; i < purchaseDataList.size(); ++i) {
                if (verifyPurchase(purchaseDataList.get(i), signatureList.get(i))) {
                    inv.addPurchase(new Purchase(purchaseDataList.get(i)));
                } else {
                    verificationFailed = true;
                }
            }
            // getString gives null when the key is absent, and TextUtils.isEmpty treats null and
            // "" alike, so either one ends the loop.
            continueToken = owned.getString(INAPP_CONTINUATION_TOKEN);
        } while (!TextUtils.isEmpty(continueToken));
        return verificationFailed
                ? result(BILLING_RESPONSE_RESULT_ERROR, "Error refreshing inventory (verifying purchase signatures).")
                : result(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful.");
    }

    /**
     * On an OK answer it returns without calling the listener and without ending the operation;
     * the operation stays open until handleActivityResult. Every failure ends the operation and
     * posts the listener with a null Purchase.
     */
    public void launchPurchaseFlow(Activity act, String sku, int requestCode,
                                   final OnIabPurchaseFinishedListener listener, String extraData) {
        IabResult result = startAsync("launchPurchaseFlow");
        if (result == null) {
            try {
                Bundle buyIntentBundle = mService.getBuyIntent(API_VERSION, mContext.getPackageName(), sku, ITEM_TYPE_INAPP, extraData);
                int response = buyIntentBundle.getInt(RESPONSE_CODE);
                if (response == BILLING_RESPONSE_RESULT_OK) {
                    PendingIntent pendingIntent = buyIntentBundle.getParcelable(RESPONSE_BUY_INTENT);
                    logDebug("Launching buy intent for " + sku + ". Request code: " + requestCode);
                    // Stored before the screen starts, so the answer that comes back through the
                    // activity can be matched by its request code.
                    mRequestCode = requestCode;
                    mPurchaseListener = listener;
                    act.startIntentSenderForResult(pendingIntent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
                    return;
                }
                result = result(response, "Unable to buy item " + sku);
            } catch (RemoteException | IntentSender.SendIntentException e) {
                result = result(BILLING_RESPONSE_RESULT_ERROR, "Failed to launch the purchase of " + sku + ": " + e);
            }
            // Reached after both a non-OK response and an exception, so the operation is released
            // before the failure is reported.
            flagEndAsync();
        }
        final IabResult failure = result;
        mHandler.post(() -> listener.onIabPurchaseFinished(failure, null));
    }

    /**
     * Hands on the purchase screen's answer. Returns whether the request was this helper's.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        // A result is taken only while a purchase is pending. The listener is cleared before
        // anything else, so a second delivery of the same request code returns false.
        if (requestCode != mRequestCode || mPurchaseListener == null) {
            return false;
        }
        final OnIabPurchaseFinishedListener listener = mPurchaseListener;
        mPurchaseListener = null;
        // The operation ends here whatever the outcome, which lets the next startAsync through.
        flagEndAsync();

        IabResult result;
        Purchase purchase = null;
        // RESULT_CANCELED gives response 1. Any other result code, or RESULT_OK without data,
        // gives 6 with the result code in the message.
        if (resultCode == Activity.RESULT_CANCELED) {
            result = result(BILLING_RESPONSE_RESULT_USER_CANCELED, "User canceled.");
        } else if (resultCode != Activity.RESULT_OK || data == null) {
            result = result(BILLING_RESPONSE_RESULT_ERROR, "Unknown purchase response: " + resultCode);
        } else {
            // A missing RESPONSE_CODE extra counts as OK (0), so the outcome then rests on the
            // signature check of the purchase data.
            int response = data.getIntExtra(RESPONSE_CODE, BILLING_RESPONSE_RESULT_OK);
            String purchaseData = data.getStringExtra(RESPONSE_INAPP_PURCHASE_DATA);
            String signature = data.getStringExtra(RESPONSE_INAPP_SIGNATURE);
            if (response != BILLING_RESPONSE_RESULT_OK) {
                result = result(response, "Problem purchasing item.");
            } else if (!verifyPurchase(purchaseData, signature)) {
                result = result(BILLING_RESPONSE_RESULT_ERROR, "Signature verification failed.");
            } else {
                try {
                    purchase = new Purchase(purchaseData);
                    result = result(BILLING_RESPONSE_RESULT_OK, "Success");
                } catch (JSONException e) {
                    result = result(BILLING_RESPONSE_RESULT_ERROR, "Failed to parse purchase data.");
                }
            }
        }
        final IabResult finalResult = result;
        final Purchase finalPurchase = purchase;
        mHandler.post(() -> listener.onIabPurchaseFinished(finalResult, finalPurchase));
        return true;
    }

    /**
     * Consumes a single purchase through consume. A singleton list makes consume return exactly
     * one result, so get(0) is always present.
     */
    public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener) {
        final List<IabResult> results = consume(Collections.singletonList(purchase));
        mHandler.post(() -> listener.onConsumeFinished(purchase, results.get(0)));
    }

    /**
     * results has one entry per purchase, in the same order; an empty list gives an empty results
     * list.
     */
    public void consumeAsync(final List<Purchase> purchases, final OnConsumeMultiFinishedListener listener) {
        final List<IabResult> results = consume(purchases);
        mHandler.post(() -> listener.onConsumeMultiFinished(purchases, results));
    }

    /**
     * When startAsync refuses, every purchase gets that same refusal and no service call is made.
     * The operation is ended only if this call started it, so a refusal never clears another
     * operation's record. A failed consume does not stop the loop: each purchase gets its own
     * result.
     */
    private List<IabResult> consume(List<Purchase> purchases) {
        List<IabResult> results = new ArrayList<>();
        IabResult notReady = startAsync("consume");
        for (Purchase purchase : purchases) {
            if (notReady != null) {
                results.add(notReady);
                continue;
            }
            try {
                int response = mService.consumePurchase(API_VERSION, mContext.getPackageName(), purchase.getToken());
                results.add(result(response, (response == BILLING_RESPONSE_RESULT_OK ? "Successful consume of sku " : "Error consuming sku ") + purchase.getSku()));
            } catch (RemoteException e) {
                results.add(result(BILLING_RESPONSE_RESULT_ERROR, "Remote exception while consuming " + purchase));
            }
        }
        if (notReady == null) {
            flagEndAsync();
        }
        return results;
    }

    /** Starts the record of an operation, or says why it can't start. */
    private IabResult startAsync(String operation) {
        // Returns null to mean the operation may go ahead and is now recorded; the caller must
        // then call flagEndAsync. For example, a query made while a purchase is open gets response
        // 6, with both operation names in the message.
        if (!mSetupDone) {
            return result(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, "IAB helper is not set up. Can't perform operation: " + operation);
        }
        if (mAsyncOperation != null) {
            return result(BILLING_RESPONSE_RESULT_ERROR, "Can't start " + operation + " because " + mAsyncOperation + " is in progress.");
        }
        mAsyncOperation = operation;
        logDebug("Starting async operation: " + operation);
        return null;
    }

    /**
     * Public, so code outside the helper can clear the record too. Clearing it while an operation
     * still runs lets a second operation start.
     */
    public void flagEndAsync() {
        mAsyncOperation = null;
    }

    /** SHA1withRSA over the purchase data, with the app's X.509 RSA public key given in base64. */
    private boolean verifyPurchase(String signedData, String signature) {
        // Null or empty data or signature fails at once, before any key work.
        if (TextUtils.isEmpty(signedData) || TextUtils.isEmpty(signature)) {
            return false;
        }
        try {
            // The key is decoded and built again on every call. Bad base64 in the key or the
            // signature raises IllegalArgumentException, which is caught and counts as a failed
            // check, like any crypto error.
            PublicKey key = KeyFactory.getInstance("RSA").generatePublic(
                    new X509EncodedKeySpec(Base64.decode(mSignatureBase64, Base64.DEFAULT)));
            Signature sig = Signature.getInstance("SHA1withRSA");
            sig.initVerify(key);
            // getBytes uses the platform's default charset, which on Android is UTF-8.
            sig.update(signedData.getBytes());
            return sig.verify(Base64.decode(signature, Base64.DEFAULT));
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            Log.e(TAG, "Signature verification failed: " + e);
            return false;
        }
    }

    /**
     * Every result is built here, so each one is debug-logged when logging is on.
     */
    private IabResult result(int response, String message) {
        IabResult result = new IabResult(response, message);
        logDebug(result.toString());
        return result;
    }

    private void logDebug(String msg) {
        if (mDebugLog) Log.d(TAG, msg);
    }
}
