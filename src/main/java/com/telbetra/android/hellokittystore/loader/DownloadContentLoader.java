/*
 * Downloads an encrypted package feed from the URL given to execute(), then decrypts it and parses
 * it into a PackageImageInfo. It saves the preview and every package image under an
 * external-storage folder named after the package title, and records each one in the database.
 * getFeedByXml fetches the body through getUrlData and convertInputStreamToString, so
 * doInBackground does all the network, file and database work. onPostExecute only dismisses the
 * progress dialog and, when parsing produced nothing, offers a retry that restarts the activity.
 * The public activity field must be set before execute().
 */
package com.telbetra.android.hellokittystore.loader;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;

import com.telbetra.android.hellokittystore.db.DatabaseHelper;
import com.telbetra.android.hellokittystore.info.ContentImageLogInfo;
import com.telbetra.android.hellokittystore.info.ContentInfo;
import com.telbetra.android.hellokittystore.info.ContentLogInfo;
import com.telbetra.android.hellokittystore.info.PackageImageInfo;
import com.telbetra.android.hellokittystore.util.FileUtil;
import com.telbetra.android.hellokittystore.util.TrippleDesEncryption;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class DownloadContentLoader extends AsyncTask<String, String, String> {
	private static final String LOG_TAG = "DownloadContentLoader";
	private static final boolean LOG_DEBUG = false;
	private ProgressDialog m_ProgressDialog = null;
	public static final String IMAGE_DIR = "HelloKittyStore";
	/**
	 * Set in doInBackground and read in onPostExecute; null there means the fetch or the parse
	 * failed.
	 */
	private PackageImageInfo packageImageInfo;
	public Activity activity;

	@Override
	protected String doInBackground(String... params) {
		// Only the first argument passed to execute() is used.
		packageImageInfo = getFeedByXml(params[0]);
		if(packageImageInfo != null) {

			Log.d(LOG_TAG, " packageImageInfo.getId() = " + packageImageInfo.getId());
			Log.d(LOG_TAG, " packageImageInfo.getTitle() = " + packageImageInfo.getTitle());
			Log.d(LOG_TAG, " packageImageInfo.getImage() = " + packageImageInfo.getImage());
			Log.d(LOG_TAG, " packageImageInfo.getDescription() = " + packageImageInfo.getDescription());

			ContentLogInfo contentLog = new ContentLogInfo();
			// The numeric id is stored as its decimal string, e.g. 42 becomes "42"; the image rows
			// below use the same string.
			contentLog.setPackageId(packageImageInfo.getId()+"");
			contentLog.setTitle(packageImageInfo.getTitle());
			contentLog.setDescription(packageImageInfo.getDescription());
			contentLog.setImagePreview(packageImageInfo.getImage());

			FileUtil fileUtil = new FileUtil();
			File folderHomeDir = new File(Environment.getExternalStorageDirectory(), DownloadContentLoader.IMAGE_DIR);
			if(!folderHomeDir.isDirectory()) {
				folderHomeDir.mkdirs();
			}
			File folderDir = new File(folderHomeDir, packageImageInfo.getTitle());
			// Rejects a title whose canonical path falls outside the home folder, for example one
			// containing "../". Nothing is written or recorded in that case, and because
			// packageImageInfo stays non-null, no retry dialog appears.
			if(!isInsideDir(folderHomeDir, folderDir)) {
				Log.e(LOG_TAG, "Invalid package title: " + packageImageInfo.getTitle());
				return null;
			}
			if(!folderDir.isDirectory()) {
				folderDir.mkdirs();
			}
			// FileUtil receives the folder as a relative string of the form
			// /HelloKittyStore/<title>/, while the path stored in the database is built separately
			// from folderDir.
			String homeDir = "/"+IMAGE_DIR+"/"+packageImageInfo.getTitle()+"/";
			String fileName = packageImageInfo.getId()+".preview";
			boolean isWriteImage = fileUtil.writeImageUrl(packageImageInfo.getImage(), fileName, homeDir);
			Log.d(LOG_TAG, " isWriteImage = " + isWriteImage);
			Log.d(LOG_TAG, " contentInfo.getName() = " + packageImageInfo.getTitle());
			Log.d(LOG_TAG, " contentInfo.getUrl() = " + packageImageInfo.getImage());
			// The preview path is recorded whether or not isWriteImage came back true.
			File imageFile = new File(folderDir, fileName);
			contentLog.setImagePreviewPath(imageFile.getAbsolutePath());
			Log.d(LOG_TAG, " imageFile.getAbsolutePath() = " + imageFile.getAbsolutePath());

			DatabaseHelper dbHelper = new DatabaseHelper(activity);
			// The package row is inserted before its image rows, which share its package id
			// string.
			long insertContentLogInfo = dbHelper.insertContentLogInfo(contentLog);
			Log.d(LOG_TAG, " insertContentLogInfo = " + insertContentLogInfo);

			ArrayList<ContentInfo> packageImageList = packageImageInfo.getImagePackage();
			if(packageImageList != null) {
				for (ContentInfo contentInfo : packageImageList) {
					String fileNameImage = contentInfo.getName()+".png";
					File imageFileImage = new File(folderDir, fileNameImage);
					// A name that would resolve outside the package folder skips only that image;
					// the remaining images are still downloaded and recorded.
					if(!isInsideDir(folderDir, imageFileImage)) {
						Log.e(LOG_TAG, "Invalid image name: " + contentInfo.getName());
						continue;
					}
					boolean isWriteImageImage = fileUtil.writeImageUrl(contentInfo.getUrl(), fileNameImage, homeDir);
					Log.d(LOG_TAG, " isWriteImage = " + isWriteImageImage);
					Log.d(LOG_TAG, " contentInfo.getName() = " + contentInfo.getName());
					Log.d(LOG_TAG, " contentInfo.getUrl() = " + contentInfo.getUrl());
					Log.d(LOG_TAG, " imageFile.getAbsolutePath() = " + imageFileImage.getAbsolutePath());

					ContentImageLogInfo contentImageLog = new ContentImageLogInfo();
					contentImageLog.setPackageId(packageImageInfo.getId()+"");
					contentImageLog.setImageName(contentInfo.getName());
					contentImageLog.setImageUrl(contentInfo.getUrl());
					contentImageLog.setImagePath(imageFileImage.getAbsolutePath());
					long insertContentImageLogInfo = dbHelper.insertContentImageLogInfo(contentImageLog);
					Log.d(LOG_TAG, " insertContentImageLogInfo = " + insertContentImageLogInfo);
				}
			}
		}
		return null;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		m_ProgressDialog = ProgressDialog.show(activity, null, "Loading, Please wait...", true);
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

		// The alert appears only when the fetch or parse failed. Retry finishes and restarts the
		// activity with its original intent; Cancel just closes the dialog.
		if(packageImageInfo == null) {
			new AlertDialog.Builder(activity).setIcon(android.R.drawable.ic_dialog_alert)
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
				public void onClick(DialogInterface dialog, int which) {}})
				.show();
		}
	}

	@Override
	protected void onCancelled() {
		super.onCancelled();
	}

	/**
	 * Adding the separator makes a sibling such as HelloKittyStore2 fail the prefix test, and the
	 * base folder itself fails too. An IOException during canonicalization counts as outside.
	 */
	private static boolean isInsideDir(File baseDir, File file) {
		try {
			String base = baseDir.getCanonicalPath() + File.separator;
			return file.getCanonicalPath().startsWith(base);
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * Walks the decrypted XML using flags: an item start tag begins a new PackageImageInfo,
	 * package_content begins its image list, and each image element becomes a ContentInfo that is
	 * added when its tag closes. Text is routed by the last tag name seen. Only the last item in
	 * the feed is returned, and any exception, including a non-numeric package_id, yields null.
	 */
	private PackageImageInfo getFeedByXml(String url) {

		try {
			PackageImageInfo item = null;
			boolean isItem = false;
			ArrayList<ContentInfo> imagePackage = null;
			boolean isImagePackage = false;
			ContentInfo info = null;
			boolean isImage = false;

			// create the factory
			String tagName = "";
			XmlPullParserFactory parserCreator = XmlPullParserFactory.newInstance();
			// create a parser
			XmlPullParser parser = parserCreator.newPullParser();
			// The whole response is read as one string before decryption; line breaks are dropped
			// by convertInputStreamToString.
			String encryptedString = convertInputStreamToString(getUrlData(url));

			Log.d(LOG_TAG, "encryptedString = " + encryptedString);

			TrippleDesEncryption enc = new TrippleDesEncryption();

			encryptedString = enc.decrypt(encryptedString);
			Log.d(LOG_TAG, "xml decrypt = " + encryptedString);
			InputStream is = new ByteArrayInputStream(encryptedString.getBytes());

			InputStreamReader inputStreamReader = new InputStreamReader(is);

			parser.setInput(inputStreamReader);

			// onProgressUpdate only calls super, so this message is never shown.
			publishProgress("Parsing...");

			// parse the XML
			int parserEvent = parser.getEventType();
			while (parserEvent != XmlPullParser.END_DOCUMENT) {
				switch (parserEvent) {
				case XmlPullParser.START_TAG:
					tagName = parser.getName();

					if (tagName.compareTo("item") == 0) {
						item = new PackageImageInfo();
						isItem = true;
					}

					if (tagName.compareTo("package_content") == 0) {
						isImagePackage = true;
						imagePackage = new ArrayList<ContentInfo>();
					}
					if (tagName.compareTo("image") == 0) {
						info = new ContentInfo();
						isImage = true;
					}

					break;
				case XmlPullParser.END_TAG:
					tagName = parser.getName();

					if (tagName.compareTo("item") == 0) {
						isItem = false;
					}

					if (tagName.compareTo("package_content") == 0) {
						item.setImagePackage(imagePackage);
						isImagePackage = false;
					}

					if (tagName.compareTo("image") == 0) {
						imagePackage.add(info);
						isImage = false;
					}

					break;
				case XmlPullParser.TEXT:
					String text = parser.getText();
					// Whitespace-only text between tags is skipped so that it never overwrites a
					// field.
					if (text.trim().length() == 0)
						break;

					if (isItem == true) {
						if (tagName.compareTo("package_id") == 0)
							item.setId(Long.parseLong(text));
						if (tagName.compareTo("title") == 0)
							item.setTitle(text);
						if (tagName.compareTo("image_preview") == 0)
							item.setImage(text);
						if (tagName.compareTo("description") == 0)
							item.setDescription(text);

						// name and url fill the current image only while the parser is inside both
						// a package_content and an image element.
						if(isImagePackage == true && isImage == true) {
							if (tagName.compareTo("name") == 0)
								info.setName(text);
							if (tagName.compareTo("url") == 0)
								info.setUrl(text);
						}
					}
					break;
				default:
					break;
				}

				parserEvent = parser.next();
			}
			return item;
		} catch (Exception e) {
			Log.e(LOG_TAG, "Exception", e);
			return null;
		}
	}

	/**
	 * The HTTP status is not checked, so whatever body the server sends is returned for the caller
	 * to read to the end.
	 */
	public InputStream getUrlData(String url) throws URISyntaxException, ClientProtocolException, IOException {
		DefaultHttpClient client = new DefaultHttpClient();
		HttpGet method = new HttpGet(new URI(url));
		HttpResponse res = client.execute(method);

		return res.getEntity().getContent();
	}

	/**
	 * Lines are joined without separators, so "a\nb" becomes "ab"; a read error returns null.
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
	 * Copies the stream in 1024-byte chunks and closes both streams; on IOException it returns
	 * null.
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

}
