/*
 * Keeps the app's local SQLite records: purchase and download logs, one row per downloaded
 * package, and two image tables that share a column layout, one for downloaded images and one for
 * favorites. Each public method opens the database through SQLiteOpenHelper, does a single insert,
 * delete or query, copies rows into the info classes and then calls close(), so each call reopens
 * the database and no connection is held between calls. Inserts return the SQLite row id, or -1 on
 * failure; lookups return null or an empty list when nothing matches. The UNIQUE constraints
 * decide what a repeated write does: content logs and downloaded images are replaced, while a
 * repeated favorite is ignored.
 */
package com.telbetra.android.hellokittystore.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.telbetra.android.hellokittystore.info.ContentImageLogInfo;
import com.telbetra.android.hellokittystore.info.ContentLogInfo;
import com.telbetra.android.hellokittystore.info.DownloadLogInfo;
import com.telbetra.android.hellokittystore.info.PurchaseLogInfo;

import java.util.ArrayList;

/**
 * The app's own store of purchase, download and content logs and of favorite images.
 */
public class DatabaseHelper extends SQLiteOpenHelper {
	private static final String DATABASE_NAME = "HelloKittyStore.db";
	/**
	 * Raising this makes SQLiteOpenHelper call onUpgrade on databases that already exist; onCreate
	 * runs only when the database file does not exist yet.
	 */
	private static final int DATABASE_VERSION = 1;

	private static final String TABLE_PURCHASE_LOG = "purchase_log";
	private static final String TABLE_DOWNLOAD_LOG = "download_log";
	private static final String TABLE_CONTENT_LOG = "content_log";
	private static final String TABLE_CONTENT_IMAGE_LOG = "content_image_log";
	private static final String TABLE_CONTENT_IMAGE_FAVORITE = "content_image_favorite";

	/**
	 * Both image tables use this layout, so toValues and getContentImages serve both; the UNIQUE
	 * pair is what the conflict modes on insert act on.
	 */
	private static final String CONTENT_IMAGE_COLUMNS = "(_id INTEGER PRIMARY KEY AUTOINCREMENT, package_id TEXT, "
			+ "image_name TEXT, image_url TEXT, image_path TEXT, UNIQUE (package_id, image_name))";

	public DatabaseHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// purchase_time is an INTEGER column so it can hold the long from PurchaseLogInfo; every
		// other value is stored as TEXT.
		db.execSQL("CREATE TABLE " + TABLE_PURCHASE_LOG + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, order_id TEXT, "
				+ "response_code TEXT, response_message TEXT, package_name TEXT, product_id TEXT, "
				+ "purchase_time INTEGER, purchase_state TEXT, developer_payload TEXT, purchase_token TEXT, "
				+ "device_id TEXT, package_id TEXT)");
		// Download logs have no unique key, so every insert adds a row, and lookups take the
		// newest one by _id.
		db.execSQL("CREATE TABLE " + TABLE_DOWNLOAD_LOG + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, package_id TEXT, "
				+ "device_id TEXT, token TEXT, url_token TEXT)");
		// One row a package: a second download replaces the first.
		db.execSQL("CREATE TABLE " + TABLE_CONTENT_LOG + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, package_id TEXT UNIQUE, "
				+ "title TEXT, description TEXT, image_preview TEXT, image_preview_path TEXT)");
		// One row a package and image name, in both image tables.
		db.execSQL("CREATE TABLE " + TABLE_CONTENT_IMAGE_LOG + " " + CONTENT_IMAGE_COLUMNS);
		db.execSQL("CREATE TABLE " + TABLE_CONTENT_IMAGE_FAVORITE + " " + CONTENT_IMAGE_COLUMNS);
	}

	/**
	 * Runs only when DATABASE_VERSION is higher than the stored version; it changes nothing.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	public long insertPurchaseLogInfo(PurchaseLogInfo info) {
		ContentValues values = new ContentValues();
		values.put("order_id", info.getOrderId());
		values.put("response_code", info.getResponseCode());
		values.put("response_message", info.getResponseMessage());
		values.put("package_name", info.getPackageName());
		values.put("product_id", info.getProductId());
		values.put("purchase_time", info.getPurchaseTime());
		values.put("purchase_state", info.getPurchaseState());
		values.put("developer_payload", info.getDeveloperPayload());
		values.put("purchase_token", info.getPurchaseToken());
		values.put("device_id", info.getDeviceId());
		values.put("package_id", info.getPackageId());
		// Returns the new row id, or -1 when the insert fails; close() follows so the next call
		// opens the database again.
		long id = getWritableDatabase().insert(TABLE_PURCHASE_LOG, null, values);
		close();
		return id;
	}

	/**
	 * Returns the newest purchase for the pair, or null. Rows are sorted by _id descending with
	 * limit "1", so after two purchases of package 102 on one device, the second is returned.
	 */
	public PurchaseLogInfo getPurchaseLogByDeviceIdAndPackageId(String deviceId, String packageId) {
		Cursor c = getReadableDatabase().query(TABLE_PURCHASE_LOG, null, "device_id = ? AND package_id = ?",
				new String[] { deviceId, packageId }, null, null, "_id DESC", "1");
		PurchaseLogInfo info = null;
		// moveToFirst is false on an empty result, which leaves info null.
		if (c.moveToFirst()) {
			info = new PurchaseLogInfo();
			info.setOrderId(c.getString(c.getColumnIndex("order_id")));
			info.setResponseCode(c.getString(c.getColumnIndex("response_code")));
			info.setResponseMessage(c.getString(c.getColumnIndex("response_message")));
			info.setPackageName(c.getString(c.getColumnIndex("package_name")));
			info.setProductId(c.getString(c.getColumnIndex("product_id")));
			info.setPurchaseTime(c.getLong(c.getColumnIndex("purchase_time")));
			info.setPurchaseState(c.getString(c.getColumnIndex("purchase_state")));
			info.setDeveloperPayload(c.getString(c.getColumnIndex("developer_payload")));
			info.setPurchaseToken(c.getString(c.getColumnIndex("purchase_token")));
			info.setDeviceId(c.getString(c.getColumnIndex("device_id")));
			info.setPackageId(c.getString(c.getColumnIndex("package_id")));
		}
		c.close();
		close();
		return info;
	}

	public long insertDownloadLogInfo(DownloadLogInfo info) {
		ContentValues values = new ContentValues();
		values.put("package_id", info.getPackageId());
		values.put("device_id", info.getDeviceId());
		values.put("token", info.getToken());
		values.put("url_token", info.getUrlToken());
		long id = getWritableDatabase().insert(TABLE_DOWNLOAD_LOG, null, values);
		close();
		return id;
	}

	/** The newest download log of the package, or null. */
	public DownloadLogInfo getDownloadLogByPackageId(String packageId) {
		Cursor c = getReadableDatabase().query(TABLE_DOWNLOAD_LOG, null, "package_id = ?",
				new String[] { packageId }, null, null, "_id DESC", "1");
		DownloadLogInfo info = null;
		if (c.moveToFirst()) {
			info = new DownloadLogInfo();
			info.setPackageId(c.getString(c.getColumnIndex("package_id")));
			info.setDeviceId(c.getString(c.getColumnIndex("device_id")));
			info.setToken(c.getString(c.getColumnIndex("token")));
			info.setUrlToken(c.getString(c.getColumnIndex("url_token")));
		}
		c.close();
		close();
		return info;
	}

	public long insertContentLogInfo(ContentLogInfo info) {
		ContentValues values = new ContentValues();
		values.put("package_id", info.getPackageId());
		values.put("title", info.getTitle());
		values.put("description", info.getDescription());
		values.put("image_preview", info.getImagePreview());
		values.put("image_preview_path", info.getImagePreviewPath());
		// CONFLICT_REPLACE deletes the existing row with the same package_id and inserts a new
		// one. The package therefore gets a fresh, higher _id and moves to the end of
		// getAllContentLog's order.
		long id = getWritableDatabase().insertWithOnConflict(TABLE_CONTENT_LOG, null, values,
				SQLiteDatabase.CONFLICT_REPLACE);
		close();
		return id;
	}

	public ArrayList<ContentLogInfo> getAllContentLog() {
		// Sorted by _id, so packages come back in the order they were last written.
		Cursor c = getReadableDatabase().query(TABLE_CONTENT_LOG, null, null, null, null, null, "_id");
		ArrayList<ContentLogInfo> list = new ArrayList<ContentLogInfo>();
		// moveToNext starts before the first row, so the same loop covers an empty table and
		// returns an empty list.
		while (c.moveToNext()) {
			ContentLogInfo info = new ContentLogInfo();
			info.setPackageId(c.getString(c.getColumnIndex("package_id")));
			info.setTitle(c.getString(c.getColumnIndex("title")));
			info.setDescription(c.getString(c.getColumnIndex("description")));
			info.setImagePreview(c.getString(c.getColumnIndex("image_preview")));
			info.setImagePreviewPath(c.getString(c.getColumnIndex("image_preview_path")));
			list.add(info);
		}
		c.close();
		close();
		return list;
	}

	public long insertContentImageLogInfo(ContentImageLogInfo info) {
		// Writing the same package_id and image_name again replaces the row, so a repeated
		// download updates the URL and path instead of adding a duplicate.
		long id = getWritableDatabase().insertWithOnConflict(TABLE_CONTENT_IMAGE_LOG, null, toValues(info),
				SQLiteDatabase.CONFLICT_REPLACE);
		close();
		return id;
	}

	public ArrayList<ContentImageLogInfo> getContentImageLogByPackageId(String packageId) {
		// Rows come back in _id order; an unknown package id gives an empty list.
		return getContentImages(TABLE_CONTENT_IMAGE_LOG, "package_id = ?", new String[] { packageId });
	}

	/** The new row's id, or -1 when the image is a favorite already. */
	public long insertContentImageFavoriteInfo(ContentImageLogInfo info) {
		// Unlike the image log, a second insert of the same pair keeps the first row's url and
		// path unchanged.
		long id = getWritableDatabase().insertWithOnConflict(TABLE_CONTENT_IMAGE_FAVORITE, null, toValues(info),
				SQLiteDatabase.CONFLICT_IGNORE);
		close();
		return id;
	}

	/** The number of rows removed, or -1 when the delete fails. */
	public long deleteContentImageFavoriteInfo(ContentImageLogInfo info) {
		try {
			// Matches on the UNIQUE pair, so at most one row is removed; 0 means the image was not
			// a favorite.
			int rows = getWritableDatabase().delete(TABLE_CONTENT_IMAGE_FAVORITE, "package_id = ? AND image_name = ?",
					new String[] { info.getPackageId(), info.getImageName() });
			close();
			return rows;
		} catch (Exception e) {
			return -1;
		}
	}

	public ArrayList<ContentImageLogInfo> getAllContentImageFavorite() {
		return getContentImages(TABLE_CONTENT_IMAGE_FAVORITE, null, null);
	}

	/**
	 * Static because it only reads the info; both image tables take the same four columns.
	 */
	private static ContentValues toValues(ContentImageLogInfo info) {
		ContentValues values = new ContentValues();
		values.put("package_id", info.getPackageId());
		values.put("image_name", info.getImageName());
		values.put("image_url", info.getImageUrl());
		values.put("image_path", info.getImagePath());
		return values;
	}

	/**
	 * selection and args may both be null to read the whole table, as getAllContentImageFavorite
	 * does.
	 */
	private ArrayList<ContentImageLogInfo> getContentImages(String table, String selection, String[] args) {
		Cursor c = getReadableDatabase().query(table, null, selection, args, null, null, "_id");
		ArrayList<ContentImageLogInfo> list = new ArrayList<ContentImageLogInfo>();
		while (c.moveToNext()) {
			ContentImageLogInfo info = new ContentImageLogInfo();
			info.setPackageId(c.getString(c.getColumnIndex("package_id")));
			info.setImageName(c.getString(c.getColumnIndex("image_name")));
			info.setImageUrl(c.getString(c.getColumnIndex("image_url")));
			info.setImagePath(c.getString(c.getColumnIndex("image_path")));
			list.add(info);
		}
		c.close();
		close();
		return list;
	}
}
