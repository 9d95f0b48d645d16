/*
 * Connects a native game to the Google Play in-app billing helper. init builds the IabHelper in a
 * static field and, once setup succeeds, queries the inventory and consumes any owned product from
 * the fixed SKU list in one batch. The static buyCallBack methods each start a purchase flow for
 * one SKU. The purchase listener starts consumption and reports the SKU to native code through
 * onPurchaseSuccess. The constructor must run before init or any buy call, since all of them read
 * the static context, and activityResult must receive the host activity's results for purchase
 * flows to finish.
 */
package com.fenrotor.Game.inappbilling;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.fenrotor.Game.inappbilling.utils.IabHelper;
import com.fenrotor.Game.inappbilling.utils.IabResult;
import com.fenrotor.Game.inappbilling.utils.Inventory;
import com.fenrotor.Game.inappbilling.utils.Purchase;

import java.util.ArrayList;
import java.util.List;

public class QuizGameInApp {
	private static final String TAG = "CandyGameInApp";
	
    /**
     * Static so the static buy methods and listeners can reach it; it is shared by every instance
     * and replaced on each init call.
     */
    private static IabHelper mHelper;
    /**
     * Request code given to each purchase flow; the helper matches it when activityResult passes
     * the returned result back.
     */
    private static final int RC_REQUEST = 10001;

    private static Context mContext = null;
    
    /**
     * Each construction overwrites the shared static context, and the buy methods cast it to
     * Activity, so the context passed must be an Activity.
     */
    public QuizGameInApp(Context mContext) {
	super();
	QuizGameInApp.mContext = mContext;
    }
    
    /**
     * Implemented in native code through JNI; it receives the purchased SKU right after
     * consumption is started, before the consumption outcome is known.
     */
    public static native void onPurchaseSuccess(String productId);

    /**
     * Setup is asynchronous, so the returned helper is not ready until the setup listener fires.
     * On success it queries inventory with mInventoryListener, an instance field, which is why
     * init is an instance method.
     */
    public IabHelper init() {
    	
	mHelper = new IabHelper(mContext,base64EncodedPublicKey);
	mHelper.enableDebugLogging(true);
	Log.d(TAG, "Starting Setup");
	
	mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
	    public void onIabSetupFinished(IabResult result) {
		if (!result.isSuccess()) {
		} else if (getmHelper() == null) {
		} else {
		    if (result.isSuccess() == true) {
			// flagEndAsync clears the helper's in-progress marker so the inventory query is not
			// refused as overlapping another operation.
			if(getmHelper() != null) getmHelper().flagEndAsync();	
			getmHelper().queryInventoryAsync(mInventoryListener);
		    }
		}
	    }
	    
	});
	return mHelper;
    }
    
    /**
     * Precondition: init has stored a helper, because launchPurchaseFlow is called on it whether
     * or not the null check above it passes.
     */
    public static void buyCallBack1() {
	Log.d(TAG, "Buy callback 1");
	if(getmHelper() == null) Log.d(TAG, "Buy callback helper null");
	// Clears any pending async marker so a new purchase flow can start even if an earlier
	// operation never reported back.
	if(getmHelper() != null) getmHelper().flagEndAsync();	
	getmHelper().launchPurchaseFlow((Activity)mContext, SKU_PRODUCT_ID_1, RC_REQUEST, mPurchaseFinishedListener, "");
    }
	
    public static void buyCallBack2() {
	Log.d(TAG, "Buy callback 2");
	String payload = "";
	
	if(getmHelper() != null) getmHelper().flagEndAsync();
	getmHelper().launchPurchaseFlow((Activity)mContext, SKU_PRODUCT_ID_2, RC_REQUEST, mPurchaseFinishedListener, payload);
	
    }
    
    public static void buyCallBack3() {
	Log.d(TAG, "Buy callback 3");
	String payload = "";
	
	if(getmHelper() != null) getmHelper().flagEndAsync();
	getmHelper().launchPurchaseFlow((Activity)mContext, SKU_PRODUCT_ID_3, RC_REQUEST, mPurchaseFinishedListener, payload);
	
    }
    
    public static void buyCallBack4() {
	Log.d(TAG, "Buy callback 4");
	String payload = "";
	
	if(getmHelper() != null) getmHelper().flagEndAsync();
	getmHelper().launchPurchaseFlow((Activity)mContext, SKU_PRODUCT_ID_4, RC_REQUEST, mPurchaseFinishedListener, payload);
    }
    
    public static void buyCallBack5() {
	Log.d(TAG, "Buy callback 5");
	String payload = "";
	
	if(getmHelper() != null) getmHelper().flagEndAsync();
	getmHelper().launchPurchaseFlow((Activity)mContext, SKU_PRODUCT_ID_5, RC_REQUEST, mPurchaseFinishedListener, payload);
    }
    
    /**
     * Same flow as the numbered callbacks but for any SKU string, including those with no
     * dedicated method; native code later receives it as purchase.getSku().
     */
    public static void buyCallBackWithID(String productID) {
	Log.d(TAG, "Buy buyCallBackWithID "+productID);
	String payload = "";
	
	if(getmHelper() != null) getmHelper().flagEndAsync();
	getmHelper().launchPurchaseFlow((Activity)mContext, productID, RC_REQUEST, mPurchaseFinishedListener, payload);
    }
   
    // Callback for when a purchase is finished
    static IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
	// A failed result reaches native code only as a log line and is never reported. On success the
	// item is consumed so it can be bought again, and native code is told the SKU without waiting
	// for consumption to finish.
	public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
	    Log.d(TAG, "Purchase finished: " + result + ", purchase: " + purchase);
	    if (getmHelper() == null)
		return;
	    if (result.isFailure()) {
		Log.d(TAG, "Error purchasing: " + result.toString());
	 	return;
	    } else {
		getmHelper().consumeAsync(purchase, mConsumeFinishedListener);
		Log.d(TAG, "Purchase successful.");
	        onPurchaseSuccess(purchase.getSku());
	    }
	}
    };
	    
    // Listener that's called when we finish querying the items and subscriptions we own
    IabHelper.QueryInventoryFinishedListener mInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
	// Runs after setup succeeds. It collects owned purchases for the listed SKUs, skipping the
	// null that getPurchase gives for a SKU not owned, and consumes them together. These purchases
	// are not passed to onPurchaseSuccess.
	public void onQueryInventoryFinished(IabResult result, Inventory inv) {
	    if (getmHelper() == null)
		return;
	    if (result.isFailure()) {
		return;
	    } else {
		List<Purchase> contents = new ArrayList<Purchase>();
		Purchase SKU_PRODUCT_ID_1_O = inv.getPurchase(SKU_PRODUCT_ID_1);
		if (SKU_PRODUCT_ID_1_O != null) {
		    contents.add(SKU_PRODUCT_ID_1_O);
		}
		Purchase SKU_PRODUCT_ID_2_O = inv.getPurchase(SKU_PRODUCT_ID_2);
		if (SKU_PRODUCT_ID_2_O != null) {
		    contents.add(SKU_PRODUCT_ID_2_O);
		}	
		Purchase SKU_PRODUCT_ID_3_O = inv.getPurchase(SKU_PRODUCT_ID_3);
		if (SKU_PRODUCT_ID_3_O != null) {
		    contents.add(SKU_PRODUCT_ID_3_O);
		}
		Purchase SKU_PRODUCT_ID_4_O = inv.getPurchase(SKU_PRODUCT_ID_4);
		if (SKU_PRODUCT_ID_4_O != null) {
			contents.add(SKU_PRODUCT_ID_4_O);
		}
		Purchase SKU_PRODUCT_ID_5_O = inv.getPurchase(SKU_PRODUCT_ID_5);
		if (SKU_PRODUCT_ID_5_O != null) {
			contents.add(SKU_PRODUCT_ID_5_O);
		}
		Purchase SKU_PRODUCT_ID_6_O = inv.getPurchase(SKU_PRODUCT_ID_6);
		if (SKU_PRODUCT_ID_6_O != null) {
			contents.add(SKU_PRODUCT_ID_6_O);
		}

		Purchase SKU_PRODUCT_ID_7_O = inv.getPurchase(SKU_PRODUCT_ID_7);
		if (SKU_PRODUCT_ID_7_O != null) {
			contents.add(SKU_PRODUCT_ID_7_O);
		}
		Purchase SKU_PRODUCT_ID_8_O = inv.getPurchase(SKU_PRODUCT_ID_8);
		if (SKU_PRODUCT_ID_8_O != null) {
			contents.add(SKU_PRODUCT_ID_8_O);
		}
		Purchase SKU_PRODUCT_ID_9_O = inv.getPurchase(SKU_PRODUCT_ID_9);
		if (SKU_PRODUCT_ID_9_O != null) {
			contents.add(SKU_PRODUCT_ID_9_O);
		}
		Purchase SKU_PRODUCT_ID_10_O = inv.getPurchase(SKU_PRODUCT_ID_10);
		if (SKU_PRODUCT_ID_10_O != null) {
			contents.add(SKU_PRODUCT_ID_10_O);
		}
		Purchase SKU_PRODUCT_ID_11_O = inv.getPurchase(SKU_PRODUCT_ID_11);
		if (SKU_PRODUCT_ID_11_O != null) {
			contents.add(SKU_PRODUCT_ID_11_O);
		}
		Purchase SKU_PRODUCT_ID_4_O_AGAIN = inv.getPurchase(SKU_PRODUCT_ID_4);
		if (SKU_PRODUCT_ID_4_O_AGAIN != null) {
			contents.add(SKU_PRODUCT_ID_4_O_AGAIN);
		}
		Purchase SKU_PRODUCT_ID_12_O = inv.getPurchase(SKU_PRODUCT_ID_12);
		if (SKU_PRODUCT_ID_12_O != null) {
			contents.add(SKU_PRODUCT_ID_12_O);
		}
		Purchase SKU_PRODUCT_ID_13_O = inv.getPurchase(SKU_PRODUCT_ID_13);
		if (SKU_PRODUCT_ID_13_O != null) {
			contents.add(SKU_PRODUCT_ID_13_O);
		}
		Purchase SKU_PRODUCT_ID_14_O = inv.getPurchase(SKU_PRODUCT_ID_14);
		if (SKU_PRODUCT_ID_14_O != null) {
			contents.add(SKU_PRODUCT_ID_14_O);
		}
		// With nothing owned the list is empty and no consume request is made.
		if(contents.size() > 0) getmHelper().consumeAsync(contents, mConsumeMultiFinishedListener);
		
		Log.d(TAG, "Query inventory was successful.");	
	    }
	}
    };
			
    // Callback that's called when we finish consuming products/subscriptions	
    static IabHelper.OnConsumeFinishedListener mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {
	// Only logs the outcome; native code was already told about the purchase in the purchase
	// listener.
	public void onConsumeFinished(Purchase purchase, IabResult result) {
	    Log.d(TAG, "Consumption finished. Purchase: " + purchase + ", result: " + result);

	    if (result.isSuccess()) {
		Log.d(TAG, "Consumption successful. Provisioning.");
		Log.d(TAG, "consumption succesful "+result);
	    } else {
		Log.d(TAG, "Error while consuming: " + result);
	    }
	    Log.d(TAG, "End consumption flow.");
	}
    };
			
    static IabHelper.OnConsumeMultiFinishedListener mConsumeMultiFinishedListener = new IabHelper.OnConsumeMultiFinishedListener() {
		public void onConsumeMultiFinished(List<Purchase> purchases,
				List<IabResult> results) {

			// Purchases and results are paired by index, so result i belongs to purchase i.
			for (int i = 0; i < purchases.size(); i++) {
				Purchase purchase = purchases.get(i);
				IabResult result = results.get(i);
				Log.d(TAG, "Consumption finished. Purchase: " + purchase
						+ ", result: " + result);
				if (result.isSuccess()) {
					Log.d(TAG, "Consumption successful. Provisioning.");
					Log.d(TAG, "consumption succesful " + result);
				} else {
					Log.d(TAG, "Error while consuming: " + result);
				}
				Log.d(TAG, "End consumption flow.");

			}

		}
	};
	    
    public static IabHelper getmHelper() {
	return mHelper;
    }
    
    /**
     * Must be called from the host activity's onActivityResult so the helper can finish the
     * pending purchase flow. It uses the static helper, so init must have run first.
     */
    public void activityResult(int RC, int RCSUCCESS, Intent data) {
		mHelper.handleActivityResult(RC, RCSUCCESS, data);
	}

    /**
     * Replaces the helper that every static buy method and listener reads.
     */
    public static void setmHelper(IabHelper mHelper) {
	QuizGameInApp.mHelper = mHelper;
    }
    
	private static final String base64EncodedPublicKey = 	"YOUR_BASE64_ENCODED_PUBLIC_KEY";
	
	/**
	 * SKU strings passed to launchPurchaseFlow and looked up in the inventory; they must match the
	 * store's product IDs exactly.
	 */
	private static final String SKU_PRODUCT_ID_1 = "pointscoins50";
	private static final String SKU_PRODUCT_ID_2 = "pointscoins150";	
	private static final String SKU_PRODUCT_ID_3 = "pointscoin500";
	private static final String SKU_PRODUCT_ID_4 = "pointscoins1000";
	private static final String SKU_PRODUCT_ID_5 = "noads";
	private static final String SKU_PRODUCT_ID_6 = "bigsale15";
	private static final String SKU_PRODUCT_ID_7 = "bigsale65";
	private static final String SKU_PRODUCT_ID_8 = "bigsale60";
	private static final String SKU_PRODUCT_ID_9 = "pointscoins5000";
	private static final String SKU_PRODUCT_ID_10 = "pointscoins12000";
	private static final String SKU_PRODUCT_ID_11 = "pointscoins50000";
	private static final String SKU_PRODUCT_ID_12 = "pointscoins100000";
	private static final String SKU_PRODUCT_ID_13 = "pointscoins250000";
	private static final String SKU_PRODUCT_ID_14 = "bigsale5";
}
