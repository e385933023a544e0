/*
 * Binds the Play Store billing service and runs three operations through the one
 * IInAppBillingService it gets: the support check done at setup, the owned-items query, and the
 * purchase launch. startSetup must succeed before queryInventoryAsync or launchPurchaseFlow,
 * because both throw until setupDone is true. A purchase is tracked from launchPurchaseFlow to
 * handleActivityResult through a saved request code and listener. dispose turns setupDone off and
 * sets a disposed flag, which the connection callback and the posted query results check before
 * they call listeners.
 */
package com.bralerix.billing;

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

import com.android.vending.billing.IInAppBillingService;

import org.json.JSONException;

import java.util.ArrayList;

/**
 * Talks to the Play Store's billing service (in-app billing, API 3): binds it, asks which in-app
 * items the user owns, and starts the purchase of one. Listeners are called on the main thread.
 */
public class IabHelper {
    /**
     * Codes 0 and 3 are billing service codes. The negative codes are set by this class for local
     * failures: a binder exception, a malformed reply, a failed launch, or a user cancel.
     */
    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;
    public static final int IABHELPER_REMOTE_EXCEPTION = -1001;
    public static final int IABHELPER_BAD_RESPONSE = -1002;
    public static final int IABHELPER_SEND_INTENT_FAILED = -1004;
    public static final int IABHELPER_USER_CANCELLED = -1005;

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

    private final Context context;
    /**
     * Query results are posted through this handler, so listeners run on the main thread even
     * though the query runs on its own thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private IInAppBillingService service;
    private ServiceConnection connection;
    private boolean setupDone = false;
    private boolean disposed = false;
    /**
     * Only one purchase is tracked at a time. A second launch replaces the request code and
     * listener of the first.
     */
    private int purchaseRequestCode;
    private OnIabPurchaseFinishedListener purchaseListener;

    public IabHelper(Context context) {
        this.context = context.getApplicationContext();
    }

    /**
     * Binds the billing service and checks that it supports in-app items. The listener hears
     * the outcome once.
     */
    public void startSetup(final OnIabSetupFinishedListener listener) {
        connection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder binder) {
                // If dispose ran before the binding completed, this callback does nothing and the
                // listener is not called.
                if (disposed) {
                    return;
                }
                service = IInAppBillingService.Stub.asInterface(binder);
                IabResult result;
                try {
                    int response = service.isBillingSupported(API_VERSION, context.getPackageName(), ITEM_TYPE_INAPP);
                    // Any response other than 0 is passed to the listener with its own code, so
                    // isSuccess is false. A RemoteException leaves setupDone as it was.
                    setupDone = response == BILLING_RESPONSE_RESULT_OK;
                    result = new IabResult(response, setupDone ? "Setup successful." : "In-app billing not supported.");
                } catch (RemoteException e) {
                    result = new IabResult(IABHELPER_REMOTE_EXCEPTION, "RemoteException while setting up billing.");
                }
                if (listener != null) {
                    listener.onIabSetupFinished(result);
                }
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                service = null;
            }
        };
        Intent intent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        intent.setPackage("com.android.vending");
        // bindService returns false when no matching service can be bound. The listener then hears
        // code 3 at once, inside this call.
        if (!context.bindService(intent, connection, Context.BIND_AUTO_CREATE)) {
            // Cleared so that dispose does not unbind a connection that was never bound.
            connection = null;
            if (listener != null) {
                listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE,
                        "Billing service unavailable on device."));
            }
        }
    }

    public boolean isSetupDone() {
        return setupDone;
    }

    /**
     * Asks the service for the owned in-app items off the main thread.
     */
    public void queryInventoryAsync(final QueryInventoryFinishedListener listener) {
        // Throws IllegalStateException before any thread starts when setup has not succeeded or
        // the helper has been disposed.
        checkSetupDone("queryInventory");
        // Each call starts its own thread, so two queries can run at the same time.
        new Thread(new Runnable() {
            @Override
            public void run() {
                final Inventory inventory = new Inventory();
                IabResult result;
                try {
                    // The last argument is the continuation token, and null asks from the
                    // beginning.
                    Bundle owned = service.getPurchases(API_VERSION, context.getPackageName(), ITEM_TYPE_INAPP, null);
                    int response = getResponseCode(owned);
                    ArrayList<String> data = owned.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
                    // A 0 response with no data list counts as a bad response (-1002). A non-zero
                    // code is passed through as it is.
                    if (response == BILLING_RESPONSE_RESULT_OK && data != null) {
                        for (String json : data) {
                            // Purchases are keyed by SKU, so a repeated SKU replaces the earlier
                            // one. Invalid JSON in one entry ends the loop with -1002, but the
                            // inventory still holds the entries added before it and is passed on.
                            inventory.addPurchase(new Purchase(json));
                        }
                        result = new IabResult(response, "Inventory refresh successful.");
                    } else {
                        result = new IabResult(response == BILLING_RESPONSE_RESULT_OK ? IABHELPER_BAD_RESPONSE : response,
                                "Error refreshing inventory.");
                    }
                } catch (RemoteException e) {
                    result = new IabResult(IABHELPER_REMOTE_EXCEPTION, "RemoteException while refreshing inventory.");
                } catch (JSONException e) {
                    result = new IabResult(IABHELPER_BAD_RESPONSE, "Failed to parse purchase data.");
                }
                final IabResult finalResult = result;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // disposed is checked when the result is delivered, so a helper disposed
                        // while the thread ran stays silent.
                        if (!disposed && listener != null) {
                            listener.onQueryInventoryFinished(finalResult, inventory);
                        }
                    }
                });
            }
        }, "IabHelper").start();
    }

    /**
     * Starts the Play Store's purchase screen for the item; its result comes back through the
     * activity's onActivityResult, which must hand it to handleActivityResult.
     */
    public void launchPurchaseFlow(Activity activity, String sku, int requestCode,
                                   OnIabPurchaseFinishedListener listener, String extraData) {
        checkSetupDone("launchPurchaseFlow");
        IabResult failure;
        try {
            // extraData is sent to the service as the developer payload of the purchase.
            Bundle buy = service.getBuyIntent(API_VERSION, context.getPackageName(), sku, ITEM_TYPE_INAPP, extraData);
            int response = getResponseCode(buy);
            PendingIntent pendingIntent = buy.getParcelable("BUY_INTENT");
            if (response == BILLING_RESPONSE_RESULT_OK && pendingIntent != null) {
                // The code and listener are saved before the launch so that handleActivityResult
                // can match the result.
                purchaseRequestCode = requestCode;
                purchaseListener = listener;
                activity.startIntentSenderForResult(pendingIntent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
                return;
            }
            failure = new IabResult(response, "Unable to buy item.");
        } catch (RemoteException e) {
            failure = new IabResult(IABHELPER_REMOTE_EXCEPTION, "RemoteException while launching purchase flow.");
        } catch (IntentSender.SendIntentException e) {
            // Clears the listener saved above, so that a later activity result with this code is
            // not taken as this purchase. The listener hears the failure directly below instead.
            purchaseListener = null;
            failure = new IabResult(IABHELPER_SEND_INTENT_FAILED, "Failed to send intent.");
        }
        // A non-zero response or a missing intent reaches this point with the service's code, so a
        // response of 7 is reported as 7.
        if (listener != null) {
            listener.onIabPurchaseFinished(failure, null);
        }
    }

    /**
     * True when the result belongs to the purchase flow started here; its listener then hears
     * the outcome.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        // Returns false when no purchase is pending or the code belongs to another request, so the
        // caller handles its own result.
        if (purchaseListener == null || requestCode != purchaseRequestCode) {
            return false;
        }
        OnIabPurchaseFinishedListener listener = purchaseListener;
        // Cleared before the listener runs, so each launch gets at most one outcome.
        purchaseListener = null;
        String json = data == null ? null : data.getStringExtra("INAPP_PURCHASE_DATA");
        // A missing code in the extras counts as 0 (see getResponseCode).
        int response = data == null ? IABHELPER_BAD_RESPONSE : getResponseCode(data.getExtras());
        // Success needs RESULT_OK, code 0 and purchase data. For example, RESULT_OK with code 0
        // but no purchase data falls to the last branch and reports -1002.
        if (resultCode == Activity.RESULT_OK && response == BILLING_RESPONSE_RESULT_OK && json != null) {
            try {
                listener.onIabPurchaseFinished(new IabResult(response, "Success"), new Purchase(json));
            } catch (JSONException e) {
                listener.onIabPurchaseFinished(new IabResult(IABHELPER_BAD_RESPONSE, "Failed to parse purchase data."), null);
            }
        } else if (resultCode == Activity.RESULT_CANCELED) {
            // Any canceled result reports -1005, whatever code came with it.
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_USER_CANCELLED, "User canceled."), null);
        } else {
            listener.onIabPurchaseFinished(new IabResult(response == BILLING_RESPONSE_RESULT_OK ? IABHELPER_BAD_RESPONSE : response,
                    "Purchase failed."), null);
        }
        return true;
    }

    /**
     * Unbinds the service; the helper can't be used after this.
     */
    public void dispose() {
        // disposed is set first, so a connection or a query result still on its way is ignored.
        // Clearing setupDone makes later queries and purchases throw.
        disposed = true;
        setupDone = false;
        purchaseListener = null;
        if (connection != null) {
            context.unbindService(connection);
            connection = null;
        }
        service = null;
    }

    private void checkSetupDone(String operation) {
        if (!setupDone) {
            throw new IllegalStateException("IabHelper is not set up. Can't perform operation: " + operation);
        }
    }

    /**
     * The service leaves the code out when it is 0.
     */
    private static int getResponseCode(Bundle bundle) {
        Object code = bundle == null ? null : bundle.get("RESPONSE_CODE");
        if (code == null) {
            return BILLING_RESPONSE_RESULT_OK;
        }
        // A code stored as Integer or Long is read through Number. Any other type, such as a
        // String, gives -1002.
        return code instanceof Number ? ((Number) code).intValue() : IABHELPER_BAD_RESPONSE;
    }
}
