/*
 * Wraps the store's billing service (API 3, item type "inapp") for setup, inventory and price
 * queries, purchases and consumption. startSetup must come first, because it binds mService and
 * every other call uses it; dispose drops it. Queries and consumption run on new threads and hand
 * their results to listeners through a Handler on the main looper. launchPurchaseFlow stores the
 * request code, SKU and listener; handleActivityResult matches the code, clears the listener and
 * has the purchase verified on a worker thread before reporting it.
 */
package kr.elbeza.minime.service.bill.util;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.android.vending.billing.InAppBillingService;

import java.util.ArrayList;
import java.util.List;

import kr.elbeza.minime.DebugManager;

import org.json.JSONException;

/**
 * Client of the store's in-app billing service (API 3): setup, inventory and price queries, the
 * purchase flow (ended through handleActivityResult) and consumption. A purchase the store
 * reports as paid is verified by the game server (Security.verifyPurchase) before it is handed
 * on. Listeners are called on the main thread.
 */
public class IabHelper {
    /**
     * Codes 0 and 1 are store responses; the negative codes are made by this helper, not by the
     * store.
     */
    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    public static final int BILLING_RESPONSE_RESULT_USER_CANCELED = 1;
    public static final int IABHELPER_BAD_RESPONSE = -1002;
    public static final int IABHELPER_VERIFICATION_FAILED = -1003;
    public static final int IABHELPER_SEND_INTENT_FAILED = -1004;
    public static final int IABHELPER_MISSING_TOKEN = -1007;
    public static final int IABHELPER_VERIFICATION_FAILED_ON_SERVER = -1011;

    public static final String ITEM_TYPE_INAPP = "inapp";
    private static final int API_VERSION = 3;
    private static final String TAG = "IabHelper";

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inventory);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase purchase);
    }

    public interface OnConsumeFinishedListener {
        void onConsumeFinished(Purchase purchase, IabResult result);
    }

    /**
     * Keeps the application context, so the helper holds no reference to the caller's activity.
     */
    private Context mContext;
    /**
     * Null before startSetup and after dispose; the inventory delivery checks it and consume
     * throws when it is null.
     */
    private InAppBillingService mService;
    /**
     * True only when isBillingSupported answered 0.
     */
    private boolean mSetupDone = false;
    private boolean mDebugLog = false;
    /**
     * Listener calls are posted here, except the immediate failures in launchPurchaseFlow and
     * handleActivityResult, which call the listener directly.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());

    /**
     * State of the one pending purchase flow; a second launch overwrites all three fields.
     */
    private int mRequestCode;
    private String mPurchasingSku;
    private OnIabPurchaseFinishedListener mPurchaseListener;

    public IabHelper(Context ctx) {
        mContext = ctx.getApplicationContext();
    }

    public void enableDebugLogging(boolean enable) {
        mDebugLog = enable;
    }

    private void logDebug(String msg) {
        if (mDebugLog) DebugManager.printLog(TAG, msg);
    }

    public boolean isSetupDone() {
        return mSetupDone;
    }

    /** Binds to the store's service; the listener hears (on the main thread) whether billing is supported. */
    public void startSetup(final OnIabSetupFinishedListener listener) {
        // Binding and the support check run on the calling thread; only the listener call is
        // posted.
        mService = InAppBillingService.bind(mContext);
        final int response = mService.isBillingSupported(API_VERSION, mContext.getPackageName(), ITEM_TYPE_INAPP);
        mSetupDone = response == BILLING_RESPONSE_RESULT_OK;
        logDebug("Setup finished, response " + response);
        mHandler.post(new Runnable() {
            public void run() {
                // The listener is called even when billing is unsupported, and it receives the
                // store's response code.
                listener.onIabSetupFinished(new IabResult(response, mSetupDone ? "Setup successful." : "Billing is not supported."));
            }
        });
    }

    /**
     * After this, pending inventory results are dropped, consume throws and handleActivityResult
     * returns false.
     */
    public void dispose() {
        mSetupDone = false;
        mService = null;
        mPurchaseListener = null;
    }

    public void queryInventoryAsync(QueryInventoryFinishedListener listener) {
        // Defaults: fetch details for the owned SKUs only, with no extra SKUs.
        queryInventoryAsync(true, null, listener);
    }

    /** Finds the owned purchases and, when querySkuDetails, the details of those and of moreSkus. */
    public void queryInventoryAsync(final boolean querySkuDetails, final List<String> moreSkus, final QueryInventoryFinishedListener listener) {
        new Thread(new Runnable() {
            public void run() {
                // Starts as success and is replaced only when queryInventory throws IabException.
                IabResult result = new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful.");
                Inventory inv = null;
                try {
                    inv = queryInventory(querySkuDetails, moreSkus);
                } catch (IabException e) {
                    result = e.getResult();
                }
                final IabResult r = result;
                final Inventory i = inv;
                mHandler.post(new Runnable() {
                    public void run() {
                        // Skips the listener if dispose ran while the query was in flight.
                        if (mService != null) listener.onQueryInventoryFinished(r, i);
                    }
                });
            }
        }).start();
    }

    private Inventory queryInventory(boolean querySkuDetails, List<String> moreSkus) throws IabException {
        Inventory inv = new Inventory();
        Bundle owned = mService.getPurchases(API_VERSION, mContext.getPackageName(), ITEM_TYPE_INAPP, null);
        int response = owned.getInt("RESPONSE_CODE");
        if (response != BILLING_RESPONSE_RESULT_OK) throw new IabException(response, "Error refreshing inventory (querying owned items).");
        ArrayList<String> dataList = owned.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
        ArrayList<String> signatureList = owned.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
        List<String> skus = new ArrayList<String>();
        // Purchase data and signatures are paired by index; one entry that fails to parse fails
        // the whole query with -1002.
        for (int i = 0; i < dataList.size(); i++) {
            try {
                Purchase p = new Purchase(ITEM_TYPE_INAPP, dataList.get(i), signatureList.get(i));
                inv.addPurchase(p);
                skus.add(p.getSku());
            } catch (JSONException e) {
                throw new IabException(IABHELPER_BAD_RESPONSE, "Error parsing owned purchase.", e);
            }
        }
        if (querySkuDetails) {
            // Extra SKUs are appended after the owned ones and duplicates are kept.
            if (moreSkus != null) skus.addAll(moreSkus);
            querySkuDetails(inv, skus);
        }
        return inv;
    }

    private void querySkuDetails(Inventory inv, List<String> skus) throws IabException {
        // An empty list skips the service call, so the inventory has no details.
        if (skus.isEmpty()) return;
        Bundle query = new Bundle();
        // The SKUs are copied into a new ArrayList because putStringArrayList takes only an
        // ArrayList.
        query.putStringArrayList("ITEM_ID_LIST", new ArrayList<String>(skus));
        Bundle details = mService.getSkuDetails(API_VERSION, mContext.getPackageName(), ITEM_TYPE_INAPP, query);
        int response = details.getInt("RESPONSE_CODE");
        if (response != BILLING_RESPONSE_RESULT_OK) throw new IabException(response, "Error refreshing inventory (querying prices of items).");
        // As with purchases, one malformed details entry aborts the query with -1002.
        for (String json : details.getStringArrayList("DETAILS_LIST")) {
            try {
                inv.addSkuDetails(new SkuDetails(json));
            } catch (JSONException e) {
                throw new IabException(IABHELPER_BAD_RESPONSE, "Error parsing SKU details.", e);
            }
        }
    }

    /** Details of the given SKUs, asked on the calling thread. */
    public Inventory getSKUDetails(List<String> skus) throws IabException {
        // Blocks the caller until the service answers; an empty list returns an empty inventory.
        Inventory inv = new Inventory();
        querySkuDetails(inv, skus);
        return inv;
    }

    /**
     * Asks the store to sell sku. A refusal reaches the listener at once; otherwise the store's
     * purchase screen answers through the activity's onActivityResult and handleActivityResult.
     */
    public void launchPurchaseFlow(Activity act, String sku, int requestCode, OnIabPurchaseFinishedListener listener, String extraData) {
        logDebug("Constructing buy intent for " + sku + ", payload " + extraData);
        // extraData is passed unchanged as the purchase payload.
        Bundle buyIntentBundle = mService.getBuyIntent(API_VERSION, mContext.getPackageName(), sku, ITEM_TYPE_INAPP, extraData);
        int response = buyIntentBundle.getInt("RESPONSE_CODE");
        if (response != BILLING_RESPONSE_RESULT_OK) {
            // A refusal calls the listener on the caller's thread and leaves the stored flow state
            // as it was.
            listener.onIabPurchaseFinished(new IabResult(response, "Unable to buy item"), null);
            return;
        }
        PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");
        // Stored before the store screen starts so that handleActivityResult can match the result
        // to this flow.
        mRequestCode = requestCode;
        mPurchasingSku = sku;
        mPurchaseListener = listener;
        try {
            act.startIntentSenderForResult(pendingIntent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
        } catch (IntentSender.SendIntentException e) {
            // Cleared on failure so that a later result with the same request code is ignored.
            mPurchaseListener = null;
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_SEND_INTENT_FAILED, "Failed to send intent."), null);
        }
    }

    /** Ends the purchase flow when requestCode is its own; returns whether it was. */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        // Returns false for another request code or when no flow is pending, so the caller can
        // handle the result itself.
        if (requestCode != mRequestCode || mPurchaseListener == null) return false;
        final OnIabPurchaseFinishedListener listener = mPurchaseListener;
        // Cleared before anything else, so a repeated result for the same flow returns false.
        mPurchaseListener = null;

        // Missing data gives -1002 and a missing RESPONSE_CODE counts as 0. RESULT_CANCELED then
        // overrides it: a cancel whose data says 0 becomes 1, and the listener gets a null
        // purchase.
        int response = data == null ? IABHELPER_BAD_RESPONSE : data.getIntExtra("RESPONSE_CODE", BILLING_RESPONSE_RESULT_OK);
        if (resultCode == Activity.RESULT_CANCELED) response = BILLING_RESPONSE_RESULT_USER_CANCELED;
        if (response != BILLING_RESPONSE_RESULT_OK) {
            listener.onIabPurchaseFinished(new IabResult(response, "Problem purchasing item."), null);
            return true;
        }
        final String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
        final String dataSignature = data.getStringExtra("INAPP_DATA_SIGNATURE");
        // Captured now because a later launch may replace mPurchasingSku before the thread runs.
        final String sku = mPurchasingSku;
        // The game server checks the purchase; that is a network call, so it runs off the main thread.
        new Thread(new Runnable() {
            public void run() {
                IabResult result;
                Purchase purchase = null;
                try {
                    result = Security.verifyPurchase(purchaseData, dataSignature, sku);
                    // The Purchase is built only after verification succeeds; otherwise the
                    // listener gets the verifier's result and a null purchase.
                    if (result.isSuccess()) purchase = new Purchase(ITEM_TYPE_INAPP, purchaseData, dataSignature);
                } catch (JSONException e) {
                    // A JSON error during verification is reported as -1011 with the parser's
                    // message.
                    result = new IabResult(IABHELPER_VERIFICATION_FAILED_ON_SERVER, e.getMessage());
                }
                final IabResult r = result;
                final Purchase p = purchase;
                mHandler.post(new Runnable() {
                    public void run() {
                        listener.onIabPurchaseFinished(r, p);
                    }
                });
            }
        }).start();
        // True as soon as the result is taken; the outcome reaches the listener later, on the main
        // thread.
        return true;
    }

    /** Consumes an owned purchase so that its SKU can be bought again. */
    public void consume(Purchase purchase) throws IabException {
        if (mService == null) throw new IabException(IABHELPER_BAD_RESPONSE, "Billing helper is disposed.");
        String token = purchase.getToken();
        // A missing or empty token fails with -1007 before the service is asked.
        if (token == null || token.isEmpty()) throw new IabException(IABHELPER_MISSING_TOKEN, "Purchase has no token: " + purchase.getSku());
        int response = mService.consumePurchase(API_VERSION, mContext.getPackageName(), token);
        // The exception carries the store's own response code.
        if (response != BILLING_RESPONSE_RESULT_OK) throw new IabException(response, "Error consuming sku " + purchase.getSku());
        logDebug("Consumed " + purchase.getSku());
    }

    public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener) {
        new Thread(new Runnable() {
            public void run() {
                // Success unless consume throws; the listener gets the same purchase either way,
                // even after dispose.
                IabResult result = new IabResult(BILLING_RESPONSE_RESULT_OK, "Successful consume of sku " + purchase.getSku());
                try {
                    consume(purchase);
                } catch (IabException e) {
                    result = e.getResult();
                }
                final IabResult r = result;
                mHandler.post(new Runnable() {
                    public void run() {
                        listener.onConsumeFinished(purchase, r);
                    }
                });
            }
        }).start();
    }
}
