/*
 * Keeps purchase state in a private preferences file: a verified flag, and at most one pending
 * store purchase stored as its JSON and signature. A purchase counts as completed only while no
 * JSON is saved, so saving marks it pending and clearing completes it. The verified flag is
 * separate, and neither saving nor clearing changes it.
 */
package com.lanrato.riversdk.core.purchase.dao;

import android.content.Context;
import android.content.SharedPreferences;

import com.lanrato.riversdk.core.purchase.model.StorePurchaseData;

/**
 * 充值数据存储 (SharedPreferences)
 */
public class PurchaseDao {

    public static final String PREFS_NAME = "river_sdk_purchase";

    private static final String KEY_PURCHASE_VERIFIED = "purchase_verified";
    private static final String KEY_PURCHASE_JSON = "store_purchase_json";
    private static final String KEY_PURCHASE_SIGNATURE = "store_purchase_signature";

    public void setPurchaseVerified(Context context, boolean purchaseVerified) {
        getPreferences(context).edit().putBoolean(KEY_PURCHASE_VERIFIED, purchaseVerified).apply();
    }

    public boolean isPurchaseVerified(Context context) {
        return getPreferences(context).getBoolean(KEY_PURCHASE_VERIFIED, false);
    }

    /**
     * A saved store purchase is pending until it is cleared, so the purchase is completed only
     * when none is saved.
     */
    public boolean isPurchaseCompleted(Context context) {
        // Example: after saveStorePurchaseData this returns false, and after
        // clearStorePurchaseData it returns true again; a saved signature on its own does not
        // count.
        return !getPreferences(context).contains(KEY_PURCHASE_JSON);
    }

    public void saveStorePurchaseData(Context context, StorePurchaseData storePurchaseData) {
        // Both strings go in one apply; a null JSON would remove the key, leaving the purchase
        // counted as completed.
        getPreferences(context).edit()
                .putString(KEY_PURCHASE_JSON, storePurchaseData.getOriginalJson())
                .putString(KEY_PURCHASE_SIGNATURE, storePurchaseData.getSignature())
                .apply();
    }

    /**
     * Null when no store purchase is saved.
     */
    public StorePurchaseData getStorePurchaseData(Context context) {
        SharedPreferences preferences = getPreferences(context);
        if (!preferences.contains(KEY_PURCHASE_JSON)) {
            return null;
        }
        // A missing signature reads back as "".
        return new StorePurchaseData(preferences.getString(KEY_PURCHASE_JSON, ""),
                preferences.getString(KEY_PURCHASE_SIGNATURE, ""));
    }

    public void clearStorePurchaseData(Context context) {
        getPreferences(context).edit().remove(KEY_PURCHASE_JSON).remove(KEY_PURCHASE_SIGNATURE).apply();
    }

    private SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }
}
