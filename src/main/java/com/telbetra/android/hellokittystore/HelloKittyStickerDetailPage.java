/*
 * Shows one sticker package passed in by the caller, and lets the user get it by purchase, free
 * claim or download again. onCreate reads the MainPageInfo, fills the preview, title, price and
 * thumbnail grid, then picks one path from the local purchase log: setDownloadAgain for a package
 * already logged, setDownloadFreeStiker for a free one, or setupPurchase for Google Play billing.
 * The billing path is a chain of callbacks: setup, then inventory query, then purchase, then
 * consume, ending in setDownloadStiker. Each path turns the purchase button into a download button
 * that starts DownloadService. The service reports back through MyInnerHandler, which posts
 * notifications.
 */
package com.telbetra.android.hellokittystore;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.provider.Settings;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.vending.billing.util.IabHelper;
import com.android.vending.billing.util.IabResult;
import com.android.vending.billing.util.Inventory;
import com.android.vending.billing.util.Purchase;
import com.telbetra.android.hellokittystore.adapter.PreviewGridAdapter;
import com.telbetra.android.hellokittystore.db.DatabaseHelper;
import com.telbetra.android.hellokittystore.info.ContentImageLogInfo;
import com.telbetra.android.hellokittystore.info.ContentLogInfo;
import com.telbetra.android.hellokittystore.info.DownloadLogInfo;
import com.telbetra.android.hellokittystore.info.MainPageInfo;
import com.telbetra.android.hellokittystore.info.PurchaseLogInfo;
import com.telbetra.android.hellokittystore.loader.DownloadPageLoader;
import com.telbetra.android.hellokittystore.util.ImageLoader;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class HelloKittyStickerDetailPage extends Activity {

	// For Google In App Purchase
	IabHelper mHelper;

	// name of sticker item
	final static String SKU_STICKER = "sticker";

	/**
	 * Request code handed to launchPurchaseFlow; onActivityResult gives every result to
	 * mHelper.handleActivityResult, which recognises the purchase reply by this code.
	 */
	final static int RC_REQUEST = 10001;

	/**
	 * Passed to the IabHelper constructor in setupPurchase.
	 */
	String base64EncodedPublicKey = "YOUR_BASE64_ENCODED_PUBLIC_KEY";

	// Callback for when a purchase is finished
	IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
		// Because verifyDeveloperPayload returns true, the first branch is never taken, and any
		// non-null sticker purchase goes straight to consumeAsync. The result argument is not
		// inspected here.
		public void onIabPurchaseFinished(IabResult result, Purchase purchase) {

			if (verifyDeveloperPayload(purchase) == false) {
				complain("Error purchasing. Authenticity verification failed.");
			} else if (purchase != null) {
				if (purchase.getSku().equals(SKU_STICKER)) {
					mHelper.consumeAsync(purchase, mConsumeFinishedListener);

				}
			}
		}
	};

	// Listener that's called when we finish querying the items and subscriptions
	// we
	// own
	IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
		// Runs once billing setup succeeds. An owned sticker purchase that has not been consumed
		// yet is consumed now, so it also ends in setDownloadStiker without a new purchase flow.
		public void onQueryInventoryFinished(IabResult result, Inventory inventory) {

			// Is it a failure?
			if (result.isFailure()) {
				complain("Failed to query inventory: " + result);
				return;
			} else {
				Purchase stickerItem = inventory.getPurchase(SKU_STICKER);
				if (stickerItem != null) {
					if (verifyDeveloperPayload(stickerItem) == true) {
						mHelper.consumeAsync(inventory.getPurchase(SKU_STICKER), mConsumeFinishedListener);
					}
				}
			}
		}
	};

	// Callback for when a consumption is finished
	IabHelper.OnConsumeFinishedListener mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {
		// Consuming makes the sticker SKU buyable again, which lets each package be bought with
		// the same single SKU. Only after a successful consume is the purchase logged and the
		// download button wired.
		public void onConsumeFinished(Purchase purchase, IabResult result) {
			if (result.isSuccess()) {
				setDownloadStiker(purchase, result);
			} else {
				complain("Error while consuming: " + result);
			}
		}
	};

	private MainPageInfo info;
	private ImageView imagePreview;
	private DownloadLogInfo downloadLogInfo;
	private PurchaseLogInfo purchaseLogInfo;
	private DatabaseHelper dbHelper;

	/** The mgs handler. */
	MyInnerHandler handler = new MyInnerHandler(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_hello_kitty_sticker_detail_page);

		// get data from Activity that called
		Intent intent = getIntent();
		// The caller's data comes as a Bundle inside the EXTRA_INTENT extra. Without that bundle,
		// only the back button gets a listener.
		Bundle bundle = intent.getBundleExtra(Intent.EXTRA_INTENT);
		if (bundle != null) {
			info = (MainPageInfo) bundle.getSerializable("MainPageInfo");

			if (info != null) {

				// set data display
				imagePreview = (ImageView) findViewById(R.id.imagePreview);
				// ImageLoader takes its target activity and view through fields, which must be set
				// before execute, and the image URL as its argument.
				ImageLoader loader = new ImageLoader();
				loader.activity = HelloKittyStickerDetailPage.this;
				loader.imageView = imagePreview;
				loader.execute(info.getImage());

				TextView txtTitle = (TextView) findViewById(R.id.content_title);
				txtTitle.setText(info.getTitle());

				TextView txtPrice = (TextView) findViewById(R.id.content_price);
				txtPrice.setText(info.getPrice());
				// For a free package, "Free" replaces the price text that was just set.
				if (info.isFree()) {
					txtPrice.setText("Free");
				}

				ArrayList<String> imageList = info.getImagePackage();
				final GridView list = (GridView) findViewById(R.id.gridview);
				PreviewGridAdapter listArrayAdapter = new PreviewGridAdapter(
						HelloKittyStickerDetailPage.this, R.layout.gridview_content_layout, imageList, list);
				list.setAdapter(listArrayAdapter);
				list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
						// Each grid tap starts a new loader into the same imagePreview, so the
						// large preview shows the tapped thumbnail's URL.
						String previewUrl = (String) parent.getAdapter().getItem(position);
						ImageLoader loader = new ImageLoader();
						loader.activity = HelloKittyStickerDetailPage.this;
						loader.imageView = imagePreview;
						loader.execute(previewUrl);
					}
				});
			}

			// check purchase data was download already from database
			dbHelper = new DatabaseHelper(HelloKittyStickerDetailPage.this);

			// The lookup key is the ANDROID_ID plus the package id as a string, so a purchase
			// logged on another device does not match here.
			purchaseLogInfo = dbHelper.getPurchaseLogByDeviceIdAndPackageId(getAndroidId(),
					info.getId() + "");
			if (purchaseLogInfo != null) {
				setDownloadAgain(purchaseLogInfo);
			} else {
				if (info.isFree() == true) {
					// Free sticker, no purchase needed
					setDownloadFreeStiker();
				} else {
					// Purchase Data From Google
					setupPurchase();

				}
			}
		}

		// back to MainPage Activity
		final ImageButton btBack = (ImageButton) findViewById(R.id.btBack);
		btBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

	}

	/**
	 * startSetup is asynchronous, and the inventory query is issued only from its success
	 * callback, because IabHelper must be set up before it can query. A failed setup shows an
	 * alert and leaves no purchase in progress.
	 */
	private void setupPurchase() {

		this.mHelper = new IabHelper(this, base64EncodedPublicKey);
		this.mHelper.enableDebugLogging(false);

		this.mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
			public void onIabSetupFinished(IabResult result) {
				if (!result.isSuccess()) {
					// Oh noes, there was a problem.
					complain("Problem setting up in-app billing: " + result);
					return;
				}
				mHelper.queryInventoryAsync(mGotInventoryListener);
			}
		});

	}

	/**
	 * Relies on mHelper having been created by setupPurchase. Any exception from
	 * launchPurchaseFlow is caught, and the tap then ends with no alert.
	 */
	public void onBuyStikerButtonClicked(View view) {
		if (info != null) {
			String payload = "";
	
			try{
				mHelper.launchPurchaseFlow(this, SKU_STICKER, RC_REQUEST, mPurchaseFinishedListener,
						payload);
			}catch (Exception e) {
			}
		}

	}

	boolean verifyDeveloperPayload(Purchase p) {
		// The developer payload is not checked; every purchase is accepted.
		return true;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Pass on the activity result to the helper for handling
		if (!mHelper.handleActivityResult(requestCode, resultCode, data)) {
			// not handled, so handle it ourselves (here's where you'd
			// perform any handling of activity results not related to in-app
			// billing...
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	/**
	 * Every billing failure goes through here, shown as a modal dialog prefixed with "Error: ".
	 */
	void complain(String message) {
		alert("Error: " + message);
	}

	void alert(String message) {
		AlertDialog.Builder bld = new AlertDialog.Builder(this);
		bld.setMessage(message);
		// A null listener on the neutral button means that tapping OK only dismisses the dialog.
		bld.setNeutralButton("OK", null);
		bld.create().show();
	}

	String getAndroidId() {
		// This per-device id is the key for purchase lookups and is stored in every purchase log
		// built on this screen.
		String deviceId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);

		return deviceId;
	}

	// We're being destroyed. It's important to dispose of the helper here!
	@Override
	public void onDestroy() {
		super.onDestroy();
		// mHelper is set to null whether or not dispose throws, so later billing calls see no
		// helper.
		try {
			if (mHelper != null) {
				mHelper.dispose();
			}
		} catch (Exception e) {
		}
		this.mHelper = null;
	}

	/**
	 * Copies the consumed purchase and the billing response into a PurchaseLogInfo, with the
	 * numeric response code and purchase state stored as strings. DownloadPageLoader then runs
	 * with that log, and the purchase button is rewired as a download button.
	 */
	public void setDownloadStiker(Purchase p, IabResult result) {
		String orderId = p.getOrderId();
		int responseCode = result.getResponse();
		String responseMessage = result.getMessage();
		String packageName = p.getPackageName();
		String productId = p.getSku();
		long purchaseTime = p.getPurchaseTime();
		int purchaseState = p.getPurchaseState();
		String developerPayLoad = p.getDeveloperPayload();
		String purchaseToken = p.getToken();

		String deviceId = getAndroidId();
		String packageId = String.valueOf(info.getId());

		purchaseLogInfo = new PurchaseLogInfo();
		purchaseLogInfo.setOrderId(orderId);
		purchaseLogInfo.setResponseCode(String.valueOf(responseCode));
		purchaseLogInfo.setResponseMessage(responseMessage);
		purchaseLogInfo.setPackageName(packageName);
		purchaseLogInfo.setProductId(productId);
		purchaseLogInfo.setPurchaseTime(purchaseTime);
		purchaseLogInfo.setPurchaseState(String.valueOf(purchaseState));
		purchaseLogInfo.setDeveloperPayload(developerPayLoad);
		purchaseLogInfo.setPurchaseToken(purchaseToken);
		purchaseLogInfo.setDeviceId(deviceId);
		purchaseLogInfo.setPackageId(packageId);

		DownloadPageLoader downloadPageLoader = new DownloadPageLoader();
		downloadPageLoader.activity = HelloKittyStickerDetailPage.this;
		downloadPageLoader.purchaseLogInfo = purchaseLogInfo;
		downloadPageLoader.execute();

		// download button event
		final Button btPurchase = (Button) findViewById(R.id.btPurchase);
		btPurchase.setBackgroundResource(R.drawable.bt_download);
		btPurchase.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The download log is read again on every tap, so the button does nothing until a
				// log for this package id exists in the database.
				downloadLogInfo = dbHelper.getDownloadLogByPackageId(info.getId() + "");
				if (downloadLogInfo != null) {

					String downloadUrl = downloadLogInfo.getUrlToken();
					btPurchase.setBackgroundResource(R.drawable.bt_download);

					Toast.makeText(HelloKittyStickerDetailPage.this,
							"Start Downloading, Please check status from " + "notification bar.",
							Toast.LENGTH_LONG).show();
					notification("Start Downloading", "\u201aPlease wait...");

					// Start Service For Download
					Intent intent = new Intent(HelloKittyStickerDetailPage.this, DownloadService.class);
					// The Messenger lets DownloadService send its result back to MyInnerHandler in
					// this activity.
					Messenger messenger = new Messenger(handler);
					intent.putExtra("MESSENGER", messenger);
					intent.putExtra("urlpath", downloadUrl);
					startService(intent);

				}
			}
		});

	}

	/**
	 * Same flow as setDownloadStiker, but the log is made up locally. Order id and purchase time
	 * both come from the current millisecond clock, the product id is "FREE", and payload and
	 * token are empty.
	 */
	public void setDownloadFreeStiker() {
		// Build a purchase log for the free sticker
		String deviceId = getAndroidId();
		String packageId = String.valueOf(info.getId());

		purchaseLogInfo = new PurchaseLogInfo();
		purchaseLogInfo.setOrderId(String.valueOf(System.currentTimeMillis()));
		purchaseLogInfo.setResponseCode("200");
		purchaseLogInfo.setResponseMessage("SUCCESS");
		purchaseLogInfo.setPackageName("com.telbetra.android.hellokittystore");
		purchaseLogInfo.setProductId("FREE");
		purchaseLogInfo.setPurchaseTime(System.currentTimeMillis());
		purchaseLogInfo.setPurchaseState("0");
		purchaseLogInfo.setDeveloperPayload("");
		purchaseLogInfo.setPurchaseToken("");
		purchaseLogInfo.setDeviceId(deviceId);
		purchaseLogInfo.setPackageId(packageId);

		DownloadPageLoader downloadPageLoader = new DownloadPageLoader();
		downloadPageLoader.activity = HelloKittyStickerDetailPage.this;
		downloadPageLoader.purchaseLogInfo = purchaseLogInfo;
		downloadPageLoader.execute();

		// download button event
		final Button btPurchase = (Button) findViewById(R.id.btPurchase);
		btPurchase.setBackgroundResource(R.drawable.bt_download);
		btPurchase.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				downloadLogInfo = dbHelper.getDownloadLogByPackageId(info.getId() + "");
				if (downloadLogInfo != null) {

					String downloadUrl = downloadLogInfo.getUrlToken();
					btPurchase.setBackgroundResource(R.drawable.bt_download);

					Toast.makeText(HelloKittyStickerDetailPage.this,
							"Start Downloading, Please check status from " + "notification bar.",
							Toast.LENGTH_LONG).show();
					notification("Start Downloading", "\u201aPlease wait...");

					// Start Service For Download
					Intent intent = new Intent(HelloKittyStickerDetailPage.this, DownloadService.class);
					Messenger messenger = new Messenger(handler);
					intent.putExtra("MESSENGER", messenger);
					intent.putExtra("urlpath", downloadUrl);
					startService(intent);

				}
			}
		});

	}

	/**
	 * Runs for a package that already has a purchase log. If no download log exists yet, the
	 * loader is started again with isInsertPurchaseLog set. The button shows the download image at
	 * once only when a download log already exists.
	 */
	public void setDownloadAgain(PurchaseLogInfo purchaseLogInfo) {
		// user already purchase sticker
		downloadLogInfo = dbHelper.getDownloadLogByPackageId(info.getId() + "");
		if (downloadLogInfo == null) {
			DownloadPageLoader downloadPageLoader = new DownloadPageLoader();
			downloadPageLoader.activity = HelloKittyStickerDetailPage.this;
			downloadPageLoader.purchaseLogInfo = purchaseLogInfo;
			downloadPageLoader.isInsertPurchaseLog = true;
			downloadPageLoader.execute();
		}

		final Button btPurchase = (Button) findViewById(R.id.btPurchase);
		if (downloadLogInfo != null) {
			btPurchase.setBackgroundResource(R.drawable.bt_download);
		}
		// download button event
		btPurchase.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A log found by an earlier tap is kept in the field, and a null result is looked
				// up again on the next tap.
				if (downloadLogInfo == null) {
					downloadLogInfo = dbHelper.getDownloadLogByPackageId(info.getId() + "");
				}

				if (downloadLogInfo != null) {

					ArrayList<ContentImageLogInfo> imageList = dbHelper
							.getContentImageLogByPackageId(downloadLogInfo.getPackageId());
					// Exactly 8 image rows for the package count as downloaded, and the user is
					// sent to HelloKittyMyBox. A null list or any other count starts the download
					// again.
					if (imageList != null && imageList.size() == 8) {
						Toast.makeText(HelloKittyStickerDetailPage.this,
								"Download already, Please check in My Sticker.", Toast.LENGTH_LONG)
								.show();

						// Redirect to My Box
						Intent itemintent = new Intent(HelloKittyStickerDetailPage.this,
								HelloKittyMyBox.class);
						startActivity(itemintent);
						finish();
					} else {
						btPurchase.setBackgroundResource(R.drawable.bt_download);

						String downloadUrl = downloadLogInfo.getUrlToken();

						Toast.makeText(HelloKittyStickerDetailPage.this,
								"Start Downloading, Please check status from " + "notification bar.",
								Toast.LENGTH_LONG).show();
						notification("Start Downloading", "\u201aPlease wait...");

						// Start Service For Download
						Intent intent = new Intent(HelloKittyStickerDetailPage.this, DownloadService.class);
						Messenger messenger = new Messenger(handler);
						intent.putExtra("MESSENGER", messenger);
						intent.putExtra("urlpath", downloadUrl);
						startService(intent);

					}
				}
			}
		});
	}

	/**
	 * Always uses notification id 1, so it replaces whatever notification this screen showed
	 * before. setProgress(100, 0, false) shows a determinate bar at 0 of 100.
	 */
	public void notification(String title, String description) {
		NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this)
				.setSmallIcon(R.drawable.ic_launcher).setContentTitle(title).setContentText(description)
				.setWhen(System.currentTimeMillis())
				.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
				.setAutoCancel(true)
				.setContentIntent(PendingIntent.getActivity(getApplicationContext(), 0, new Intent(), 0))
				.setProgress(100, 0, false);

		NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		mNotificationManager.notify(1, mBuilder.build());
	}

	/**
	 * Also posts under id 1, so it replaces the "Start Downloading" notification. Tapping it opens
	 * MyStickerDetailPage with a ContentLogInfo that carries only the package id.
	 */
	public void myStickerNotification(String title, String description) {
		// Build intent for notification content
		NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this)
				.setSmallIcon(R.drawable.ic_launcher).setContentTitle(title).setContentText(description)
				.setWhen(System.currentTimeMillis())
				.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
				.setAutoCancel(true).setProgress(100, 0, false);

		Intent resultIntent = new Intent(this, MyStickerDetailPage.class);
		Bundle b = new Bundle();
		ContentLogInfo item = new ContentLogInfo();
		item.setPackageId(info.getId() + "");
		b.putSerializable("ContentLogInfo", item);
		resultIntent.putExtra(Intent.EXTRA_INTENT, b);

		// This ensures that navigating backward from the Activity leads out of
		// your application to the Home screen.
		TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);
		// Adds the back stack for the Intent (but not the Intent itself)
		stackBuilder.addParentStack(MyStickerDetailPage.class);

		// Adds the Intent that starts the Activity to the top of the stack
		stackBuilder.addNextIntent(resultIntent);
		// With FLAG_UPDATE_CURRENT and request code 0, a pending intent that already exists gets
		// the newest package id extras instead of the old ones.
		PendingIntent resultPendingIntent = stackBuilder.getPendingIntent(0,
				PendingIntent.FLAG_UPDATE_CURRENT);
		mBuilder.setContentIntent(resultPendingIntent);
		NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		mNotificationManager.notify(1, mBuilder.build());
	}

	/**
	 * The Class MyInnerHandler.
	 */
	static class MyInnerHandler extends Handler {

		/** The weak ref activity. */
		WeakReference<HelloKittyStickerDetailPage> weakRefActivity;

		/**
		 * Instantiates a new my inner handler.
		 *
		 * @param activity the activity
		 */
		MyInnerHandler(HelloKittyStickerDetailPage activity) {
			// A weak reference keeps a service reply that arrives late from holding a finished
			// activity in memory.
			this.weakRefActivity = new WeakReference<HelloKittyStickerDetailPage>(activity);
		}

		@Override
		public void handleMessage(Message message) {
			// Once the activity has been collected, messages are dropped and no notification is
			// shown.
			HelloKittyStickerDetailPage mActivity = weakRefActivity.get();
			if (mActivity == null) {
				return;
			}

			Bundle data = message.getData();
			// arg1 decides the outcome: RESULT_OK with data gives the completion notification, and
			// 101 with data gives the already-downloaded notice. Any other value, or missing data,
			// gives the error notification.
			if ((message.arg1 == Activity.RESULT_OK) && (data != null)) {

				mActivity.myStickerNotification("Download Complete.", "Download successfully.");

			} else if (message.arg1 == 101 && (data != null)) {
				mActivity.notification("Download already, Please check in My Sticker.", "");

			} else {

				mActivity.notification("Download Error.", "Download unsuccessfully.");
			}
		}
	}
}
