// Stand-in for Google Play's in-app billing service (API 3), which the app binds to and this
// machine does not have. It is a store that takes no money: billing is supported, nothing is
// owned, each SKU asked for gets a price (100 won for each unit of the number that ends its id),
// and a purchase is refused as "billing unavailable", so nothing is ever paid.
package com.android.vending.billing;

import android.content.Context;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.Locale;

public class InAppBillingService {
    public static final int RESULT_OK = 0;
    public static final int RESULT_BILLING_UNAVAILABLE = 3;
    public static final int RESULT_ITEM_NOT_OWNED = 8;

    /** The service that binding hands out. */
    public static InAppBillingService service = new InAppBillingService();

    public static InAppBillingService bind(Context context) {
        return service;
    }

    public int isBillingSupported(int apiVersion, String packageName, String type) {
        return RESULT_OK;
    }

    /** DETAILS_LIST: one JSON object per SKU in ITEM_ID_LIST. */
    public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
        ArrayList<String> details = new ArrayList<String>();
        for (String sku : skusBundle.getStringArrayList("ITEM_ID_LIST")) {
            String digits = sku.replaceAll("^.*?([0-9]*)$", "$1");
            long won = digits.isEmpty() ? 0 : Long.parseLong(digits) * 100;
            details.add("{\"productId\":\"" + sku + "\",\"type\":\"" + type + "\",\"price\":\""
                    + String.format(Locale.US, "\u20a9%,d", won) + "\",\"title\":\"" + sku + "\"}");
        }
        Bundle b = new Bundle();
        b.putInt("RESPONSE_CODE", RESULT_OK);
        b.putStringArrayList("DETAILS_LIST", details);
        return b;
    }

    public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
        Bundle b = new Bundle();
        b.putInt("RESPONSE_CODE", RESULT_BILLING_UNAVAILABLE);
        return b;
    }

    /** The owned, unconsumed purchases: none. */
    public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
        Bundle b = new Bundle();
        b.putInt("RESPONSE_CODE", RESULT_OK);
        b.putStringArrayList("INAPP_PURCHASE_DATA_LIST", new ArrayList<String>());
        b.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", new ArrayList<String>());
        return b;
    }

    public int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
        return RESULT_ITEM_NOT_OWNED;
    }
}
