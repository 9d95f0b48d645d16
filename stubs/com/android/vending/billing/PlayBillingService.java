/*
 * Stand-in for Google Play's billing service, whose binder answers IInAppBillingService. Play is not rebuilt:
 * billing is supported, and the user owns nothing (unpaid) unless a test's own call records a purchase, which carries
 * no valid signature. A buy intent opens Play's purchase screen, which is the host's: its answer comes back to the
 * activity that started it.
 */
package com.android.vending.billing;

import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

public class PlayBillingService extends Service {

    private static final int RESULT_OK = 0;
    private static final int RESULT_BILLING_UNAVAILABLE = 3;
    private static final int RESULT_ITEM_ALREADY_OWNED = 7;
    private static final int RESULT_ITEM_NOT_OWNED = 8;

    /** Purchase data (JSON) of each owned item, by purchase token. */
    private final Map<String, String> owned = new LinkedHashMap<>();

    private final IInAppBillingService.Stub binder = new IInAppBillingService.Stub() {
        @Override
        public int isBillingSupported(int apiVersion, String packageName, String type) {
            return apiVersion >= 3 && "inapp".equals(type) ? RESULT_OK : RESULT_BILLING_UNAVAILABLE;
        }

        @Override
        public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
            Bundle answer = new Bundle();
            if (owned.values().stream().anyMatch(data -> data.contains("\"productId\":\"" + sku + "\""))) {
                answer.putInt("RESPONSE_CODE", RESULT_ITEM_ALREADY_OWNED);
                return answer;
            }
            Intent purchaseScreen = new Intent("com.android.vending.billing.PURCHASE")
                    .setPackage("com.android.vending")
                    .putExtra("packageName", packageName)
                    .putExtra("sku", sku)
                    .putExtra("developerPayload", developerPayload);
            answer.putInt("RESPONSE_CODE", RESULT_OK);
            answer.putParcelable("BUY_INTENT", PendingIntent.getActivity(PlayBillingService.this, 0, purchaseScreen, 0));
            return answer;
        }

        @Override
        public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
            ArrayList<String> data = new ArrayList<>(owned.values());
            ArrayList<String> signatures = new ArrayList<>();
            for (String ignored : data) {
                signatures.add("");
            }
            Bundle answer = new Bundle();
            answer.putInt("RESPONSE_CODE", RESULT_OK);
            answer.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
            answer.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
            return answer;
        }

        @Override
        public int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
            return owned.remove(purchaseToken) != null ? RESULT_OK : RESULT_ITEM_NOT_OWNED;
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    /** Records that the user owns {@code sku}; for a test's own call only. */
    public void recordPurchase(String sku) {
        String token = UUID.randomUUID().toString();
        owned.put(token, "{\"packageName\":\"" + getPackageName() + "\",\"productId\":\"" + sku
                + "\",\"purchaseTime\":" + System.currentTimeMillis() + ",\"purchaseState\":0,\"purchaseToken\":\"" + token + "\"}");
    }
}
