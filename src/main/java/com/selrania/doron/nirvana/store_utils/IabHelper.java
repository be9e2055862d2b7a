package com.selrania.doron.nirvana.store_utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.List;

import billing.StoreBillingService;

/**
 * The game's link to the app store's billing service (billing.StoreBillingService). Every
 * operation answers through its listener, posted to the main thread, never from inside the call.
 * The public key is not used to grant anything: what is owned comes from the service alone.
 */
public class IabHelper {
	/**
	 * Only these three codes are produced here; getResponseDesc names them and labels any other as
	 * Unknown.
	 */
	static final int BILLING_RESPONSE_RESULT_OK = 0;
	static final int BILLING_RESPONSE_RESULT_USER_CANCELED = 1;
	static final int BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED = 8;

	boolean mDebugLog = false;
	/**
	 * Set by flagStartAsync and cleared on the main thread before the listener runs; a second
	 * start overwrites the first with no check.
	 */
	boolean mAsyncInProgress = false;
	String mAsyncOperation = "";

	Handler mHandler = new Handler(Looper.getMainLooper());

	public interface OnIabSetupFinishedListener {
		void onIabSetupFinished(IabResult result);
	}

	public interface QueryInventoryFinishedListener {
		void onQueryInventoryFinished(IabResult result, Inventory inv);
	}

	public interface OnIabPurchaseFinishedListener {
		void onIabPurchaseFinished(IabResult result, Purchase info);
	}

	public interface OnConsumeFinishedListener {
		void onConsumeFinished(Purchase purchase, IabResult result);
	}

	/**
	 * Both arguments are ignored; nothing is kept from them.
	 */
	public IabHelper(Context ctx, String base64PublicKey) {
	}

	public void enableDebugLogging(boolean enable) {
		mDebugLog = enable;
	}

	public void startSetup(final OnIabSetupFinishedListener listener) {
		logDebug("Starting in-app billing setup.");
		mHandler.post(new Runnable() {
			public void run() {
				// Setup always reports success.
				listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Setup successful."));
			}
		});
	}

	/**
	 * Reports every product the user owns, and, when querySkuDetails is true, the store details of
	 * each listed product the store sells.
	 */
	public void queryInventoryAsync(final boolean querySkuDetails, final List<String> moreItemSkus,
									final List<String> moreSubsSkus, final QueryInventoryFinishedListener listener) {
		flagStartAsync("refresh inventory");
		mHandler.post(new Runnable() {
			public void run() {
				Inventory inv = new Inventory();
				// Every owned sku is recorded as a purchase, whatever lists were passed.
				for (String sku : StoreBillingService.getOwnedSkus()) {
					inv.addPurchase(new Purchase(sku));
				}
				if (querySkuDetails) {
					addDetails(inv, moreItemSkus);
					addDetails(inv, moreSubsSkus);
				}
				// Cleared before the listener runs, so the listener can start another operation.
				flagEndAsync();
				listener.onQueryInventoryFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful."), inv);
			}
		});
	}

	void addDetails(Inventory inv, List<String> skus) {
		// A null list is skipped; skus the service has no product for are left out of the details.
		if (skus == null) return;
		for (String sku : skus) {
			StoreBillingService.Product product = StoreBillingService.getProduct(sku);
			if (product != null) {
				inv.addSkuDetails(new SkuDetails(product.sku, product.title, product.price));
			}
		}
	}

	/**
	 * Nothing can be paid here, so the flow ends with the user cancelled and no purchase, unless
	 * the service says the product is owned.
	 */
	public void launchPurchaseFlow(Activity act, final String sku, int requestCode, final OnIabPurchaseFinishedListener listener) {
		flagStartAsync("launchPurchaseFlow");
		// act and requestCode are not used.
		logDebug("Launching purchase flow for " + sku);
		mHandler.post(new Runnable() {
			public void run() {
				flagEndAsync();
				// purchase() decides the result; false is reported as a user cancel with a null
				// Purchase.
				if (StoreBillingService.purchase(sku)) {
					listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Success"), new Purchase(sku));
				} else {
					listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_USER_CANCELED, "User canceled."), null);
				}
			}
		});
	}

	/**
	 * The purchase flow opens no screen, so no activity result ever belongs to it.
	 */
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		return false;
	}

	public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener) {
		flagStartAsync("consume");
		mHandler.post(new Runnable() {
			public void run() {
				flagEndAsync();
				// A failed consume is reported as item not owned.
				if (StoreBillingService.consume(purchase.getSku())) {
					listener.onConsumeFinished(purchase, new IabResult(BILLING_RESPONSE_RESULT_OK, "Successful consume of sku " + purchase.getSku()));
				} else {
					listener.onConsumeFinished(purchase, new IabResult(BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED, "Error consuming sku " + purchase.getSku()));
				}
			}
		});
	}

	public boolean isAsyncInProgress() {
		return mAsyncInProgress;
	}

	void flagStartAsync(String operation) {
		mAsyncOperation = operation;
		mAsyncInProgress = true;
		logDebug("Starting async operation: " + operation);
	}

	public void flagEndAsync() {
		logDebug("Ending async operation: " + mAsyncOperation);
		mAsyncOperation = "";
		mAsyncInProgress = false;
	}

	public static String getResponseDesc(int code) {
		switch (code) {
			case BILLING_RESPONSE_RESULT_OK: return "0:OK";
			case BILLING_RESPONSE_RESULT_USER_CANCELED: return "1:User Canceled";
			case BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED: return "8:Item not owned";
			// Any other code, e.g. 5, gives "5:Unknown".
			default: return code + ":Unknown";
		}
	}

	void logDebug(String msg) {
		if (mDebugLog) Log.d("IabHelper", msg);
	}
}
