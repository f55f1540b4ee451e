/*
 * Reports a completed purchase to the store server and stores the download credentials the server
 * returns. Callers set activity, purchaseLogInfo and, if the purchase row already exists,
 * isInsertPurchaseLog before execute(). onPreExecute opens the progress dialog and creates the
 * DatabaseHelper that doInBackground then uses. doInBackground may insert the purchase log, sends
 * its fields plus a preview-size code as a GET query, decrypts the reply and saves its token and
 * url_request values as a download log.
 */
package com.telbetra.android.hellokittystore.loader;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.view.Display;

import com.telbetra.android.hellokittystore.db.DatabaseHelper;
import com.telbetra.android.hellokittystore.info.DownloadLogInfo;
import com.telbetra.android.hellokittystore.info.PurchaseLogInfo;
import com.telbetra.android.hellokittystore.util.TrippleDesEncryption;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

public class DownloadPageLoader extends AsyncTask<String, String, String> {
	private static final String LOG_TAG = "DownloadPageLoader";
	private static final boolean LOG_DEBUG = false;
	public Activity activity;
	public PurchaseLogInfo purchaseLogInfo;
	private DownloadLogInfo downloadLogInfo;
	/**
	 * Created in onPreExecute on the UI thread, so doInBackground depends on that call order.
	 */
	private DatabaseHelper dbHelper;
	private ProgressDialog m_ProgressDialog = null;
	public boolean isInsertPurchaseLog = false;
	
	@Override
	protected String doInBackground(String... params) {

		// False means the purchase row is not stored yet, so it is inserted here before the report
		// is sent.
		if (!isInsertPurchaseLog) {
			dbHelper.insertPurchaseLogInfo(purchaseLogInfo);
		}

		StringBuilder reqURL = new StringBuilder("http://store-api.example/HelloKittyStoreServer/SendPurchaseContentLog");
		// Each purchase field is appended to the query string as-is, in this fixed order.
		reqURL.append("?sCode=" + purchaseLogInfo.getResponseCode());
		reqURL.append("&sDetail=Successful");
		reqURL.append("&ordId=" + purchaseLogInfo.getOrderId());
		reqURL.append("&packId=" + purchaseLogInfo.getPackageId());
		reqURL.append("&prodId=" + purchaseLogInfo.getProductId());
		reqURL.append("&purcTime=" + purchaseLogInfo.getPurchaseTime());
		reqURL.append("&purcState=" + purchaseLogInfo.getPurchaseState());
		reqURL.append("&devPayload=" + purchaseLogInfo.getDeveloperPayload());
		reqURL.append("&purcToken=" + purchaseLogInfo.getPurchaseToken());
		reqURL.append("&ptid=" + getPreviewType());

		String encryptedString;
		// Any failure in the request, the decryption or the insert is swallowed. In that case no
		// download log is saved, and onPostExecute shows no error for it.
		try {
			encryptedString = connectHttpToString(reqURL.toString());
			TrippleDesEncryption enc = new TrippleDesEncryption();
			encryptedString = enc.decrypt(encryptedString);

			downloadLogInfo = new DownloadLogInfo();
			
			downloadLogInfo.setPackageId(purchaseLogInfo.getPackageId());
			downloadLogInfo.setDeviceId(purchaseLogInfo.getDeviceId());
			downloadLogInfo.setToken(getDataFromXml(encryptedString, "token"));
			downloadLogInfo.setUrlToken(getDataFromXml(encryptedString, "url_request"));
			
			dbHelper.insertDownloadLogInfo(downloadLogInfo);
			
		} catch (Exception e) {}

		return null;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		m_ProgressDialog = ProgressDialog.show(activity, null, "Loading, Please wait...", true);
		dbHelper = new DatabaseHelper(activity);
	}

	@Override
	protected void onProgressUpdate(String... values) {
		super.onProgressUpdate(values);
	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);

		m_ProgressDialog.dismiss();
		m_ProgressDialog = null;
		// The alert appears only when no purchase was supplied; Retry finishes and restarts the
		// activity with its original intent.
		if(purchaseLogInfo == null) {
			new AlertDialog.Builder(activity)
			.setIcon(android.R.drawable.ic_dialog_alert)
			.setTitle("Warning")
			.setMessage("Unable to connect to the network.")
			.setPositiveButton("Retry", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					activity.finish();
					activity.startActivity(activity.getIntent());
				}
			})
			.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {}
			})
			.show();
		}
	}

	@Override
	protected void onCancelled() {
		super.onCancelled();
	}

	/**
	 * Lines are joined without separators; a read error returns null.
	 */
	public String convertInputStreamToString(InputStream in) {
		InputStreamReader is = new InputStreamReader(in);
		StringBuilder sb = new StringBuilder();
		BufferedReader br = new BufferedReader(is);
		String read;
		try {
			read = br.readLine();
			while (read != null) {
				sb.append(read);
				read = br.readLine();
			}

		} catch (Exception e) {
			return null;
		}
		return sb.toString();
	}

	/**
	 * Copies the stream in 1024-byte chunks and closes it; returns null on IOException.
	 */
	public byte[] convertInputStreamToByteArray(InputStream inputStream) {
		ByteArrayOutputStream bos;
		byte[] bytes = null;
		try {
			bos = new ByteArrayOutputStream();
			byte[] data = new byte[1024];

			int count;
			while ((count = inputStream.read(data)) != -1) {
				bos.write(data, 0, count);
			}

			bos.flush();
			bos.close();
			inputStream.close();

			bytes = bos.toByteArray();

		} catch (IOException e) {
			e.printStackTrace();
		}
		return bytes;
	}

	/**
	 * Does a plain text search rather than XML parsing: it returns the text between the first open
	 * tag and the next matching close tag. For example, <token>ab</token> gives "ab". Returns null
	 * when either tag is missing.
	 */
	public static String getDataFromXml(String xml, String tagName) {
		String data = null;
		String openTag = "<" + tagName + ">";
		String closeTag = "</" + tagName + ">";
		int start = xml.indexOf(openTag);
		if (start > -1) {
			int end = xml.indexOf(closeTag, start);
			if (end > -1) {
				data = xml.substring(openTag.length() + start, end);
			}
		}
		return data;
	}

	/**
	 * Returns null unless the server answers 200 within the 15-second connect and read limits.
	 * Connection errors are swallowed, but closing the stream can still throw IOException to the
	 * caller.
	 */
	private String connectHttpToString(String strUrl) throws IOException {
		String result = null;
		InputStream inStream = null;
		HttpURLConnection httpCon = null;
		URL url = new URL(strUrl);
		try {
			httpCon = (HttpURLConnection) url.openConnection();
			httpCon.setRequestMethod("GET");
			httpCon.setConnectTimeout(15000);
			httpCon.setReadTimeout(15000);
			httpCon.connect();
			if (httpCon.getResponseCode() == HttpURLConnection.HTTP_OK) {
				inStream = httpCon.getInputStream();
			}
		} catch (Exception e) {}
		if (inStream != null) {
			result = convertInputStreamToString(inStream);
			inStream.close();
		}
		if (httpCon != null) {
			httpCon.disconnect();
		}
		return result;
	}

	// Preview size type chosen from the screen width
	private int getPreviewType() {
		// A width of 320 or less gives 1, up to 720 gives 2 and anything wider gives 3; for
		// example, 480 pixels gives 2.
		Display display = activity.getWindowManager().getDefaultDisplay();
		int width = display.getWidth();
		int ptid;
		if (width <= 320) {
			ptid = 1;
		} else if (width <= 720) {
			ptid = 2;
		} else {
			ptid = 3;
		}
		return ptid;
	}

}
