/*
 * Wraps an in-app billing helper as a process-wide singleton that launches purchases, queries and
 * restores owned products, and records unlocked products in shared preferences. Callers must call
 * setActivity before most methods, because resources, preferences and building the helper all go
 * through that activity. makeIabHelper builds the helper once and, after setup, runs queryProducts
 * to fill the cached inventory. beginProductPurchase and restorePurchases create the helper on
 * demand when it is absent. Results reach the app through registered PurchaseListeners and through
 * a title and message pair held for showDelayedAlertDialog, while completion and failure runnables
 * are posted to a Handler.
 */
package com.valbevan.cashcalculator;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;

import com.valbevan.billing.Base64;
import com.valbevan.billing.IabHelper;
import com.valbevan.billing.IabResult;
import com.valbevan.billing.Inventory;
import com.valbevan.billing.Purchase;
import com.valbevan.billing.SkuDetails;

import java.util.LinkedList;
import java.util.List;

public class PurchaseManager {

	/**
	 * Created lazily by getInstance, so all state below is shared for the life of the process.
	 */
	private static PurchaseManager instance;
	/**
	 * Supplies resources, preferences and the fragment manager; until setActivity is called, any
	 * method that reaches it throws NullPointerException.
	 */
	private ActionBarActivity activity;
	/**
	 * Null until makeIabHelper runs and again after destroy; several methods test it to decide
	 * whether to build a new helper.
	 */
	private IabHelper iabHelper;
	/**
	 * Cached result of the last successful queryProducts; null means nothing has loaded yet, which
	 * loadInventoryAsync and getPriceForProductId both check.
	 */
	private Inventory inventory;

	/**
	 * Listeners are notified in registration order; adding one twice makes it receive each event
	 * twice, and remove drops only the first match.
	 */
	private List<PurchaseListener> listeners;

	/**
	 * A non-null title is what marks a pending dialog; the message may be empty.
	 */
	private String delayedAlertDialogTitle = null;
	private String delayedAlertDialogMessage = null;

	/**
	 * Created along with the singleton, so it is bound to the looper of the thread that first
	 * calls getInstance; every completion and failure runnable is posted through it.
	 */
	private final Handler handler = new Handler();

	private PurchaseManager() {
		listeners = new LinkedList<PurchaseListener>();
	}

	/**
	 * Synchronized so that two threads racing on the first call cannot each create an instance.
	 */
	public static synchronized PurchaseManager getInstance() {
		if (instance == null) {
			instance = new PurchaseManager();
		}
		return instance;
	}

	public void addListener(PurchaseListener listener) {
		listeners.add(listener);
	}

	public void removeListener(PurchaseListener listener) {
		listeners.remove(listener);
	}

	public void notifyFinishedRestorePurchases(boolean unlockedSomeItems) {
		for (PurchaseListener listener: listeners) {
			listener.finishedRestoringPurchases(unlockedSomeItems);
		}
	}

	/**
	 * Only fans the unlock out to listeners; persisting it is left to recordContentPurchase, which
	 * callers run first.
	 */
	public void provideContent(String productIdentifier) {
		for (PurchaseListener listener: listeners) {
			listener.provideContent(productIdentifier);
		}
	}

	/**
	 * The hosting activity must forward its onActivityResult here so the helper can finish a
	 * purchase flow; with no helper this throws NullPointerException.
	 */
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		boolean result = iabHelper.handleActivityResult(requestCode, resultCode, data);
		return result;
	}

	/**
	 * Reads every sku from the string array resource, caches the returned inventory, then hands it
	 * to externalListener. On a failed query neither the cache nor externalListener is touched, so
	 * that listener is never called back.
	 */
	public void queryProducts(final IabHelper.QueryInventoryFinishedListener externalListener) {
		List<String> skuList = new LinkedList<String>();
		for (String sku : getActivity().getResources().getStringArray(R.array.all_inapp_purchase_skus)) {
			skuList.add(sku);
		}

		IabHelper.QueryInventoryFinishedListener queryFinishedListener = new IabHelper.QueryInventoryFinishedListener() {

			public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
				if (result.isFailure()) {
					// TODO: handle error here
				}
				else {
					setInventory(inventory);
					if (externalListener != null) {
						externalListener.onQueryInventoryFinished(result, inventory);
					}
				}
			}
		};

		// The helper refuses while another async operation runs; the exception is logged and
		// reported, and no callback fires.
		try {
			iabHelper.queryInventoryAsync(true, skuList, null, queryFinishedListener);
		}
		catch (IabHelper.IabAsyncInProgressException e) {
			Log.d("PM", "Unable to query inventory", e);
			ZOMG.reportError(activity, "PurchaseManager.queryProducts.queryInventoryAsync", e);
		}
	}

	/**
	 * Stores a true flag under the sku and a companion " info" entry; the "" + concatenation turns
	 * a null code into the text null rather than throwing.
	 */
	public void recordContentPurchase(String productIdentifier, String inadayCode) {
		SharedPreferences prefs = getPurchaseHistoryPrefs();
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean(productIdentifier, true);
		editor.putString(productIdentifier + " info", "" + inadayCode);
		// Only the plus sku also sets a one-shot flag, which justPurchased10biPlus reads until
		// handledRecent10biiPlusPurchase removes it.
		if (productIdentifier.equals(activity.getResources().getString(R.string.sku_10biiplus))) {
			editor.putBoolean(activity.getResources().getString(R.string.sku_10biiplus_just_purchased), true);
		}

		editor.apply();
	}

	/**
	 * Same layout as the other overload, with the Purchase's toString as the info text.
	 */
	public void recordContentPurchase(String productIdentifier, Purchase purchaseInfo) {
		SharedPreferences prefs = getPurchaseHistoryPrefs();
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean(productIdentifier, true);
		editor.putString(productIdentifier + " info", "" + purchaseInfo);
		if (productIdentifier.equals(activity.getResources().getString(R.string.sku_10biiplus))) {
			editor.putBoolean(activity.getResources().getString(R.string.sku_10biiplus_just_purchased), true);
		}

		editor.apply();
	}

	public boolean justPurchased10biPlus() {
		SharedPreferences prefs = getPurchaseHistoryPrefs();
		return prefs.getBoolean(activity.getResources().getString(R.string.sku_10biiplus_just_purchased), false);
	}

	public void handledRecent10biiPlusPurchase() {
		SharedPreferences prefs = getPurchaseHistoryPrefs();
		SharedPreferences.Editor editor = prefs.edit();
		editor.remove(activity.getResources().getString(R.string.sku_10biiplus_just_purchased));
		editor.apply();
	}

	/**
	 * Reads only the local flag written by recordContentPurchase, not a fresh store query; unknown
	 * skus give false.
	 */
	public boolean hasPurchasedContent(String productIdentifier) {
		SharedPreferences prefs = getPurchaseHistoryPrefs();
		return prefs.getBoolean(productIdentifier, false);
	}

	/**
	 * Both disposal exceptions are swallowed; nulling the field makes the next purchase or restore
	 * build a fresh helper.
	 */
	public void destroy() {
		if (iabHelper != null) {
			try {
				iabHelper.dispose();
			}
			catch(IllegalArgumentException e) {}
			catch(IabHelper.IabAsyncInProgressException e) {}
		}
		iabHelper = null;
	}

	/**
	 * Shows and clears the pending dialog at most once and returns false when none is pending; the
	 * parameter shadows the activity field.
	 */
	public boolean showDelayedAlertDialog(FragmentActivity activity) {
		boolean shownDialog = false;
		if (delayedAlertDialogTitle != null) {
			AlertDialogFragment dialog = new AlertDialogFragment();
			dialog.setTitle(delayedAlertDialogTitle);
			dialog.setMessage(delayedAlertDialogMessage);
			dialog.show(activity.getSupportFragmentManager(), "Billing");
			delayedAlertDialogTitle = null; //clear
			delayedAlertDialogMessage = null;
			shownDialog = true;
		}
		return shownDialog;
	}

	public void beginProductPurchase(final Activity activity, final String sku, final Runnable completionRunnable, final Runnable failureRunnable) {
				// The payload and the request code derived from its hash depend only on sku, so
				// repeated purchases of one sku reuse the same request code.
				String developerString = "ExampleDeveloper " + sku;
				final String payload = Base64.encode(developerString.getBytes());
				int fullCode = Math.abs(payload.hashCode());
				short shortCode = (short)(fullCode & 0xFFFFFFFFFFFF0000L);
				if (shortCode == 0) {
					shortCode = (short)(fullCode >> 4);
				}
				final int requestCode = shortCode;
				Log.d("PM", "queryCode: " + requestCode);
				Log.d("PM", "shortCode: " + shortCode);
				Log.d("PM", "beginProductPurchase: " + sku + " activity: " + activity);
				final IabHelper.OnIabPurchaseFinishedListener purchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {

					public void onIabPurchaseFinished(IabResult result, Purchase purchaseInfo) {
						Log.d("PM", "purchase finished: success=" + result.isSuccess());
						// Every finished purchase first tries to consume the test product; this
						// reads the cached inventory, so a query must have succeeded earlier.
						revokeStaticPurchase();
						if (result.isFailure()) {
							Log.d("PM", "isFailure");
							// 7: item already owned
							if (result.getResponse() == 7) {
								Log.d("PM", "Item already owned");
								try {
									// A fresh inventory query confirms the ownership, and the
									// content is then unlocked again without a new charge.
									iabHelper.queryInventoryAsync(new IabHelper.QueryInventoryFinishedListener() {

										public void onQueryInventoryFinished(IabResult queryResult, Inventory inv) {
											if (queryResult.isSuccess() && inv != null && inv.hasPurchase(sku)) {
												delayedAlertDialogTitle = "Already Unlocked!";
												delayedAlertDialogMessage = "You have already unlocked this feature, so we have unlocked it again for you without any additional charges.";
												// Recording and unlocking happen only when a
												// completionRunnable was supplied; the same holds on
												// the success path below.
												if (completionRunnable != null) {
													recordContentPurchase(sku, inv.getPurchase(sku));
													provideContent(sku);
													handler.post(completionRunnable);
												}
											}
											else {
												delayedAlertDialogTitle = "Error Unlocking Feature";
												delayedAlertDialogMessage = "Google Play is unable to begin this purchase. Please contact support@company.example. " +
														"Error: " + queryResult.getMessage() + " (" + queryResult.getResponse() + ")";
												if (failureRunnable != null) {
													handler.post(failureRunnable);
												}
											}
										}
									});
								}
								catch (IabHelper.IabAsyncInProgressException e) {
									Log.d("PM", "Unable to query inventory", e);
									ZOMG.reportError(activity, "PurchaseManager.beginProductPurchase.queryInventoryAsync", e);
									delayedAlertDialogTitle = "Error Unlocking Feature";
									delayedAlertDialogMessage = "Google Play is unable to begin this purchase. Please contact support@company.example.";
									if (failureRunnable != null) {
										handler.post(failureRunnable);
									}
								}
							}
							else {
								// Every other failure shares this title, and the message is chosen
								// from the response code.
								delayedAlertDialogTitle = "Error Unlocking Feature";
								// 3: billing unavailable
								if (result.getResponse() == 3) {
									Log.d("PM", "Billing Unavailable");
									delayedAlertDialogMessage = "The Google Play Billing Service is not available on your device. Please make sure you have upgraded your App Market app to the new Google Play app.";
								}
								// -1005: cancelled by the user
								else if (result.getResponse() != -1005) {
									Log.d("PM", "User Cancelled");
									delayedAlertDialogMessage = "Google Play is unable to begin this purchase. Please contact support@company.example. " +
											"Error: " + result.getMessage() + " (" + result.getResponse() + ")";
								}
								else {
									Log.d("PM", "I dunno: " + result.getResponse());
									delayedAlertDialogMessage = "";
								}
								handler.post(failureRunnable);
							}
						}
						else {
							Log.d("PM", "completionRunnable: " + completionRunnable);
							if (completionRunnable != null) {
								Log.d("PM", "running it");
								recordContentPurchase(sku, purchaseInfo);
								provideContent(sku);
								handler.post(completionRunnable);
							}
						}
					}
				};

				try {
					Log.d("PM", "launching purchase flow on activity: " + activity);
					// Without a helper the launch waits for setup to finish; the setup callback
					// launches whatever the setup result was.
					if (iabHelper == null) {
						makeIabHelper(new IabHelper.OnIabSetupFinishedListener() {

							public void onIabSetupFinished(IabResult result) {
								try {
									iabHelper.launchPurchaseFlow(activity, sku, requestCode, purchaseFinishedListener, payload);
								}
								catch (IabHelper.IabAsyncInProgressException e) {
									Log.d("PM", "ZOMG", e);
									ZOMG.reportError(activity, "buttonPurchase.setOnClickListener.launchPurchaseFlow", e);
								}
							}
						});

					}
					else {
						iabHelper.launchPurchaseFlow(activity, sku, requestCode, purchaseFinishedListener, payload);
					}

				}
				catch(Exception e) {
					Log.d("PM", "ZOMG", e);
					ZOMG.reportError(activity, "buttonPurchase.setOnClickListener.launchPurchaseFlow", e);
				}
	}

	/**
	 * Consumes the platform's static test product when the cached inventory holds it, so it can be
	 * bought again; the outcome is only logged.
	 */
	void revokeStaticPurchase() {
		Log.d("PM", "Trying to revoke static purchase");
		if (inventory.hasPurchase("android.test.purchased")) {
			Log.d("PM", "static purchase is part of inventory");
			try {
				iabHelper.consumeAsync(inventory.getPurchase("android.test.purchased"), new IabHelper.OnConsumeFinishedListener() {

					public void onConsumeFinished(Purchase purchase, IabResult result) {
						Log.d("PM", "static purchase revoked: " + result.isSuccess());
					}
				});
			}
			catch (IabHelper.IabAsyncInProgressException e) {
				Log.d("PM", "Exception when revoking static test purchase", e);
			}
		}
	}

	/**
	 * Only the first call builds a helper; later calls return the existing one and never call
	 * externalListener. After successful setup, externalListener receives the queryProducts result
	 * and the test purchase is then consumed. The returned helper may still be setting up.
	 */
	public IabHelper makeIabHelper(final IabHelper.OnIabSetupFinishedListener externalListener) {
		if (iabHelper == null) {
			// the key is stored in pieces, one of them reversed
			StringBuilder keyBuilder = new StringBuilder();
			keyBuilder.append("AmInOwIWMfpaBY+zPxYbdgusKf42u40eM5O/EF8O/LnHR2fEs9DcyC9YOdAzaaN3TKf1LVcLNKMAevXzvB21RXKo1QFV2S+jlU+z8W8lgDPnZIuFPP4").reverse();
			keyBuilder.insert(0, "DgD7QRSDn709MlkUp5qj/BSRB5r7TbUcBHZVHr/UFXiwbnhK+qgdWgcGGjggvNvaClmqjNrAV1M6pWoKGb5aSsriGUSRRHbTM3YTdlNG9Z4DgOORaMb");
			keyBuilder.insert(0, "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAqws9P1GUF97HZmoKfyAhOhszKaQXUhu8JJahA/0p2XBDYN/Jv/9898l0YwyxXJftEuT1jzY");
			keyBuilder.append("0H/qWHOcKEhYa1FeesDkIjz7tQCivyd4Q2J0gO8awIDAQAB");
			String fullBase64EncodedPublicKey = keyBuilder.toString();
			ActionBarActivity activity = getActivity();
			iabHelper = new IabHelper(activity, fullBase64EncodedPublicKey);

			iabHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {

				public void onIabSetupFinished(IabResult result) {
					if (!result.isSuccess()) {
						externalListener.onIabSetupFinished(result);
					}
					else {
						queryProducts(new IabHelper.QueryInventoryFinishedListener() {

							public void onQueryInventoryFinished(IabResult result, Inventory inv) {
								externalListener.onIabSetupFinished(result);
								revokeStaticPurchase();
							}
						});
					}
				}
			});
		}
		return iabHelper;
	}

	/**
	 * With a cached inventory, completionRunnable is posted at once. Otherwise helper setup starts
	 * on a new thread, and completionRunnable is posted only after setup and the product query
	 * succeed. A failed setup shows an error dialog instead.
	 */
	public void loadInventoryAsync(final Runnable completionRunnable) {
		if (inventory == null) {
			//TODO: if not ready, disable purchase buttons and enable them once getting the inventory has finished.
			Thread t = new Thread(new Runnable() {

				public void run() {
					makeIabHelper(new IabHelper.OnIabSetupFinishedListener() {

						public void onIabSetupFinished(IabResult result) {
							if (result.isFailure()) {
								AlertDialogFragment dialog = new AlertDialogFragment();
								dialog.setTitle("Google Play Error");
								dialog.setMessage("Unable to fetch Easy Mode info from Google Play: " + result.getMessage());
								dialog.show(activity.getSupportFragmentManager(), "Easy Mode Inventory");
							}
							else {
								handler.post(completionRunnable);
							}
						}
					});

				}
			});
			t.start();
		}
		else {
			handler.post(completionRunnable);
		}
	}

	/**
	 * Returns the store's formatted price, or the fallback text when no inventory is cached or the
	 * sku has no details.
	 */
	public String getPriceForProductId(String productIdentifier) {
		if (inventory != null) {
			SkuDetails details = inventory.getSkuDetails(productIdentifier);
			if (details != null) {
				return details.getPrice();
			}
		}
		return "Not Available";
	}

	/**
	 * All purchase records live in one private preferences file, opened through the current
	 * activity.
	 */
	private SharedPreferences getPurchaseHistoryPrefs() {
		SharedPreferences prefs = activity.getSharedPreferences("EasyModes", Context.MODE_PRIVATE);
		return prefs;
	}

	public Inventory getInventory() {
		return inventory;
	}

	public void setInventory(Inventory inventory) {
		this.inventory = inventory;
	}

	public ActionBarActivity getActivity() {
		return activity;
	}

	public void setActivity(ActionBarActivity activity) {
		this.activity = activity;
	}

	/**
	 * Loads the inventory first so restorePurchases then runs with a helper in place.
	 */
	public void restorePurchasesSafe() {
		loadInventoryAsync(new Runnable() {

			public void run() {
				restorePurchases();
			}
		});
	}

	/**
	 * Records and unlocks each configured sku that the store reports as owned but that has no
	 * local flag yet. unlockedSomeItems becomes true for any owned configured sku, even one
	 * already recorded. Without a helper it goes through restorePurchasesSafe, which builds one
	 * and calls back here.
	 */
	public void restorePurchases() {
		if (iabHelper != null) {
			try {
				iabHelper.queryInventoryAsync(new IabHelper.QueryInventoryFinishedListener() {

					public void onQueryInventoryFinished(IabResult result, Inventory inv) {
						boolean unlockedSomeItems = false;
						for (String sku: activity.getResources().getStringArray(R.array.all_inapp_purchase_skus)) {
							if (inv.hasPurchase(sku)) {
								unlockedSomeItems = true;
								if (!hasPurchasedContent(sku)) {
									recordContentPurchase(sku, inv.getPurchase(sku));
									provideContent(sku);
								}
							}
						}
						notifyFinishedRestorePurchases(unlockedSomeItems);
					}
				});
			}
			catch (IabHelper.IabAsyncInProgressException e) {
				e.printStackTrace();
			}
		}
		else {
			restorePurchasesSafe();
		}
	}

	/**
	 * Implemented by screens that unlock features when a purchase is granted or report the outcome
	 * of a restore.
	 */
	public interface PurchaseListener {
		public void finishedRestoringPurchases(boolean unlockedSomeItems);
		public void provideContent(String productIdentifier);
	}
}
