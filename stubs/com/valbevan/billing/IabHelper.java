// Stand-in for the in-app billing helper library's IabHelper (outside code, not served). It stands in for an app
// store that sells nothing: setup succeeds, inventories hold no purchases and no product listings, a purchase flow
// ends with "billing unavailable" (3), consuming fails and no activity result is the store's. Like the store's
// service, it answers on the main thread. The store key is taken as given.
package com.valbevan.billing;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class IabHelper {
	private static final int RESULT_OK = 0;
	private static final int RESULT_BILLING_UNAVAILABLE = 3;
	private static final int RESULT_ITEM_ALREADY_OWNED = 7;

	/** What the store reports as owned; empty (unpaid) unless a test adds purchases. */
	public static final List<Purchase> ownedPurchases = new ArrayList<Purchase>();

	private final Handler mainHandler = new Handler(Looper.getMainLooper());

	public IabHelper(Context context, String base64PublicKey) {
	}

	public void startSetup(final OnIabSetupFinishedListener listener) {
		answer(new Runnable() {
			public void run() {
				listener.onIabSetupFinished(new IabResult(RESULT_OK, "Setup successful."));
			}
		});
	}

	public void queryInventoryAsync(boolean querySkuDetails, List<String> moreItemSkus, List<String> moreSubsSkus,
			final QueryInventoryFinishedListener listener) throws IabAsyncInProgressException {
		answer(new Runnable() {
			public void run() {
				listener.onQueryInventoryFinished(new IabResult(RESULT_OK, "Inventory refresh successful."),
						new Inventory(ownedPurchases));
			}
		});
	}

	public void queryInventoryAsync(QueryInventoryFinishedListener listener) throws IabAsyncInProgressException {
		queryInventoryAsync(false, null, null, listener);
	}

	public void launchPurchaseFlow(Activity activity, String sku, int requestCode,
			final OnIabPurchaseFinishedListener listener, String extraData) throws IabAsyncInProgressException {
		final IabResult result = new Inventory(ownedPurchases).hasPurchase(sku)
				? new IabResult(RESULT_ITEM_ALREADY_OWNED, "Item already owned")
				: new IabResult(RESULT_BILLING_UNAVAILABLE, "Billing unavailable");
		answer(new Runnable() {
			public void run() {
				listener.onIabPurchaseFinished(result, null);
			}
		});
	}

	public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener)
			throws IabAsyncInProgressException {
		answer(new Runnable() {
			public void run() {
				listener.onConsumeFinished(purchase, new IabResult(RESULT_BILLING_UNAVAILABLE, "Billing unavailable"));
			}
		});
	}

	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		return false;
	}

	public void dispose() throws IabAsyncInProgressException {
	}

	private void answer(Runnable answer) {
		mainHandler.post(answer);
	}

	public interface OnIabSetupFinishedListener {
		void onIabSetupFinished(IabResult result);
	}

	public interface QueryInventoryFinishedListener {
		void onQueryInventoryFinished(IabResult result, Inventory inventory);
	}

	public interface OnIabPurchaseFinishedListener {
		void onIabPurchaseFinished(IabResult result, Purchase info);
	}

	public interface OnConsumeFinishedListener {
		void onConsumeFinished(Purchase purchase, IabResult result);
	}

	public static class IabAsyncInProgressException extends Exception {
	}
}
