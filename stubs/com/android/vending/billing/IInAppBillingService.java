/*
 * Stands in for Google Play's in-app billing service (the IInAppBillingService AIDL interface of
 * com.android.vending), which is not served here. Not Google's code: a local service that answers
 * that billing works and that nothing is purchased; a purchase flow is refused. Only a test's own
 * call to Stub.setPurchased says an item is owned.
 */
package com.android.vending.billing;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.Set;

public interface IInAppBillingService extends IInterface {

    int isBillingSupported(int apiVersion, String packageName, String type) throws RemoteException;

    Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) throws RemoteException;

    Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) throws RemoteException;

    abstract class Stub extends Binder implements IInAppBillingService {
        private static final Set<String> PURCHASED = new LinkedHashSet<>();

        private static final IInAppBillingService LOCAL = new Stub() {
            @Override
            public int isBillingSupported(int apiVersion, String packageName, String type) {
                return 0;
            }

            @Override
            public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
                ArrayList<String> skus = new ArrayList<>();
                ArrayList<String> data = new ArrayList<>();
                synchronized (PURCHASED) {
                    for (String sku : PURCHASED) {
                        skus.add(sku);
                        data.add("{\"packageName\":\"" + packageName + "\",\"productId\":\"" + sku + "\",\"purchaseState\":0}");
                    }
                }
                Bundle bundle = new Bundle();
                bundle.putInt("RESPONSE_CODE", 0);
                bundle.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", skus);
                bundle.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
                return bundle;
            }

            @Override
            public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
                // 3: billing unavailable; nothing can be bought here.
                Bundle bundle = new Bundle();
                bundle.putInt("RESPONSE_CODE", 3);
                return bundle;
            }
        };

        /** The billing service behind any binder: this stand-in. */
        public static IInAppBillingService asInterface(IBinder binder) {
            return LOCAL;
        }

        /** For tests: marks an in-app item as owned, or not. */
        public static void setPurchased(String sku, boolean purchased) {
            synchronized (PURCHASED) {
                if (purchased) {
                    PURCHASED.add(sku);
                } else {
                    PURCHASED.remove(sku);
                }
            }
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
