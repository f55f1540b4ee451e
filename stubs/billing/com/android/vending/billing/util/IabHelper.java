// Stand-in for Google Play in-app billing's IabHelper (the billing service can't be had here).
// Setup succeeds and the inventory owns nothing. A purchase flow answers unpaid: a failure and no
// Purchase. Only a test's own call to markPaid lets the next flow of that SKU answer a Purchase,
// which consuming then removes. Nothing in the app calls markPaid.
package com.android.vending.billing.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class IabHelper {
	public static final int BILLING_RESPONSE_RESULT_OK = 0;
	public static final int BILLING_RESPONSE_RESULT_USER_CANCELED = 1;

	private static final Set<String> paidSkus = new HashSet<String>();
	private static final Map<String, Purchase> owned = new HashMap<String, Purchase>();

	public IabHelper(Context context, String base64PublicKey) {
	}

	/** For a test only: the next purchase flow of sku is paid. */
	public static synchronized void markPaid(String sku) {
		paidSkus.add(sku);
	}

	public void enableDebugLogging(boolean enable) {
	}

	public void startSetup(OnIabSetupFinishedListener listener) {
		// Real IabHelper binds to the billing service and reports setup later; this class reports
		// success at once, on the calling thread.
		listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Setup successful."));
	}

	public void queryInventoryAsync(QueryInventoryFinishedListener listener) {
		listener.onQueryInventoryFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful."),
				new Inventory());
	}

	public void launchPurchaseFlow(Activity act, String sku, int requestCode, OnIabPurchaseFinishedListener listener,
			String extraData) {
		Purchase purchase = null;
		synchronized (IabHelper.class) {
			if (paidSkus.remove(sku)) {
				purchase = new Purchase("GPA.stand-in." + UUID.randomUUID(), act.getPackageName(), sku,
						System.currentTimeMillis(), 0, extraData, UUID.randomUUID().toString());
				owned.put(purchase.getToken(), purchase);
			}
		}
		if (purchase == null) {
			// Real purchase flows start the Play purchase screen and answer through
			// handleActivityResult; here the listener answers at once, and handleActivityResult
			// always returns false.
			listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_USER_CANCELED, "Not paid."), null);
		} else {
			listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Success"), purchase);
		}
	}

	public void consumeAsync(Purchase purchase, OnConsumeFinishedListener listener) {
		boolean consumed;
		synchronized (IabHelper.class) {
			consumed = owned.remove(purchase.getToken()) != null;
		}
		// Real consumeAsync runs on a background thread and posts its answer; this one answers
		// synchronously.
		listener.onConsumeFinished(purchase, consumed ? new IabResult(BILLING_RESPONSE_RESULT_OK, "Successful consume of sku "
				+ purchase.getSku()) : new IabResult(8, "Item not owned: " + purchase.getSku()));
	}

	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		return false;
	}

	public void dispose() {
	}

	public interface OnIabSetupFinishedListener {
		public void onIabSetupFinished(IabResult result);
	}

	public interface QueryInventoryFinishedListener {
		public void onQueryInventoryFinished(IabResult result, Inventory inv);
	}

	public interface OnIabPurchaseFinishedListener {
		public void onIabPurchaseFinished(IabResult result, Purchase info);
	}

	public interface OnConsumeFinishedListener {
		public void onConsumeFinished(Purchase purchase, IabResult result);
	}
}
