package com.fenrotor.Game.inappbilling.utils;

import java.util.HashMap;
import java.util.Map;

/**
 * The items the user owns, by SKU, as the billing service reported them.
 */
public class Inventory {
    private final Map<String, Purchase> mPurchaseMap = new HashMap<>();

    public Purchase getPurchase(String sku) {
        return mPurchaseMap.get(sku);
    }

    void addPurchase(Purchase purchase) {
        mPurchaseMap.put(purchase.getSku(), purchase);
    }
}
