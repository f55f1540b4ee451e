/*
 * Loads the saved favorite image records from the database on a background thread and appends them
 * to the caller's list adapter while a blocking progress dialog is shown. Callers must set
 * activity and contentAdapter before execute(), because onPreExecute and onPostExecute use both.
 */
package com.telbetra.android.hellokittystore.loader;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;

import com.telbetra.android.hellokittystore.adapter.ContentLogAdapter;
import com.telbetra.android.hellokittystore.db.DatabaseHelper;
import com.telbetra.android.hellokittystore.info.ContentImageLogInfo;

import java.util.ArrayList;

public class ContentLogLoader extends AsyncTask<String, String, String> {
	private static final String LOG_TAG = "ContentLogLoader";
	private static final boolean LOG_DEBUG = false;
	private ProgressDialog m_ProgressDialog = null;
	public Activity activity;
	public ContentLogAdapter contentAdapter;
	public ArrayList<ContentImageLogInfo> contentList;

	@Override
	protected String doInBackground(String... params) {

		DatabaseHelper dbHelper = new DatabaseHelper(activity);
		// The list is filled off the UI thread and read only in onPostExecute, which AsyncTask
		// runs after this method returns.
		contentList = dbHelper.getAllContentImageFavorite();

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

		// A null or empty result adds nothing, but the adapter is still refreshed and the dialog
		// still dismissed below.
		if(contentList != null && contentList.size() > 0) {
			contentAdapter.notifyDataSetChanged();
			for (int i = 0; i < contentList.size(); i++) {
				contentAdapter.add(contentList.get(i));
			}
		}

		contentAdapter.notifyDataSetChanged();
		m_ProgressDialog.dismiss();
		m_ProgressDialog = null;
	}

	@Override
	protected void onCancelled() {
		super.onCancelled();
	}

}
