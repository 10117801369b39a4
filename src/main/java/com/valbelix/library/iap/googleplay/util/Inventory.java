/*
 * Keeps verified purchases keyed by sku in the order each sku was first added; a later purchase of
 * the same sku replaces the earlier one, and getAllPurchases returns a copy.
 */
package com.valbelix.library.iap.googleplay.util;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The verified purchases the user owns, by sku.
 */
public class Inventory {
    private final Map<String, Purchase> purchases = new LinkedHashMap<>();

    void add(Purchase purchase) {
        purchases.put(purchase.getSku(), purchase);
    }

    public Purchase getPurchase(String sku) {
        return purchases.get(sku);
    }

    public List<Purchase> getAllPurchases() {
        return new ArrayList<>(purchases.values());
    }
}
