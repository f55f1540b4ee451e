/*
 * Downloads an unencrypted theme feed over HTTP, pull-parses its theme elements into ThemePageInfo
 * objects on a background thread, and adds them to a ThemePageAdapter on the UI thread with one
 * randomly chosen theme placed first. activity and contentAdapter must be set before execute(url),
 * which passes the feed URL as params[0]. Every failure yields a null contentList, and then the
 * only visible effect is that the progress dialog closes.
 */
package com.telbetra.android.hellokittystore.loader;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;

import com.telbetra.android.hellokittystore.adapter.ThemePageAdapter;
import com.telbetra.android.hellokittystore.info.ThemePageInfo;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.util.ArrayList;
import java.util.Random;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class ThemePageLoader extends AsyncTask<String, String, String>  {
	private static final boolean LOG_DEBUG = false;
	private static final String LOG_TAG = "ThemePageLoader";
	
	public Activity activity;
	public ThemePageAdapter contentAdapter;
	public ArrayList<ThemePageInfo> contentList;
	
	private ProgressDialog m_ProgressDialog;
	
	@Override
	protected String doInBackground(String... params) {
		// contentList is written here on the worker thread and read in onPostExecute, which runs
		// after this method returns.
		contentList = getFeedByXml(params[0]);
		
		return null;
	}

	@Override
	protected void onPreExecute() {
	    super.onPreExecute();
	    m_ProgressDialog = ProgressDialog.show(activity, 
	            null, "Loading, Please wait...", true);
	}
	
	@Override
	protected void onProgressUpdate(String... values) {
		super.onProgressUpdate(values);
	}
	
	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		// Exceptions from dismissing the dialog are swallowed so that the list is still filled.
		try{
		  m_ProgressDialog.dismiss();
		  m_ProgressDialog = null;
		} catch(Exception e){
		  
		}
		
		if(contentList != null){
			if( contentList.size()>0 ){
		  contentAdapter.notifyDataSetChanged();

		  // Show a randomly chosen theme first, then the rest in order
		  int count = contentList.size();
		  // nextInt(count) needs count > 0, which the size check above guarantees; e.g. with count
		  // 4 and selectedItem 2, the loop adds items 2, 0, 1, 3.
		  int selectedItem = new Random().nextInt(count);
			  
		  for(int i = 0; i < count; i++) {
		  	if(i==0){
		  		contentAdapter.add( contentList.get(selectedItem));
		  	}
		  	if(selectedItem!=i)contentAdapter.add( contentList.get(i));   
		  }
		}
		  contentAdapter.notifyDataSetChanged();
		}
	}

	@Override
	protected void onCancelled() {
		super.onCancelled();
	}
	
	// Get feed
	private ArrayList<ThemePageInfo> getFeedByXml(String url) {
		try {
			ThemePageInfo item = null;
			ArrayList<ThemePageInfo> itemList = null;
			boolean isItem = false;
			String tag = "";

			XmlPullParserFactory parserCreator = XmlPullParserFactory.newInstance();
			XmlPullParser parser = parserCreator.newPullParser();

			// A non-200 response makes connectHttpToInputStream return null, so the
			// InputStreamReader constructor throws NullPointerException, which the outer catch
			// turns into a null result.
			InputStreamReader reader = new InputStreamReader(connectHttpToInputStream(url));
			parser.setInput(reader);  
			publishProgress("Parsing...");
			int parserEvent = parser.getEventType();
			itemList = new ArrayList<ThemePageInfo>();
			while (parserEvent != XmlPullParser.END_DOCUMENT) {

				switch (parserEvent) {
				case XmlPullParser.START_TAG:         	
					tag = parser.getName();
					if(tag.compareTo("theme") == 0) {
						item = new ThemePageInfo();
						isItem = true;
					}
					break;
				case XmlPullParser.END_TAG:
					tag = parser.getName();
					// A theme is added to the list only at its closing tag; text outside a theme
					// is ignored because isItem is false.
					if(tag.compareTo("theme") == 0) {
						itemList.add(item);
						isItem = false;
					}
					break;
				case XmlPullParser.TEXT: {

					String text = parser.getText();
					// Blank text is skipped; other text goes to the field named by tag, which
					// holds the most recent start or end tag name.
					if (text.trim().length() == 0) break;
					if(isItem) {	
						if(tag.compareTo("name") == 0) {
							item.setName(text);
						} else if(tag.compareTo("image_url") == 0) {
							item.setImage_url(text);
						} else if(tag.compareTo("content_url") == 0) {
							item.setContent_url(text);
						}
					}  
					break;
				}

				default:
					break;
				}//switch
				parserEvent = parser.next();
			}
			// Closing the reader also closes the underlying HTTP stream.
			reader.close();
			return itemList;
		} catch (Exception e) {
			return null;
		}
	}			  

	//get data from url for page info
	public InputStream getUrlData(String url){		

		// Any failure here, including a malformed URI, yields null instead of an exception.
		InputStream inpt=null;

		try{
			DefaultHttpClient client=new DefaultHttpClient();
			HttpGet method=new HttpGet(new URI(url));
			HttpResponse res=client.execute(method);

			inpt=res.getEntity().getContent();   

		}catch(Exception e){
		}		

		return inpt;
	}   

	/**
	 * Returns the body stream only for HTTP 200 and null otherwise; the connection is not
	 * disconnected because the caller still reads from the returned stream.
	 */
	private InputStream connectHttpToInputStream(String strUrl) throws IOException {
		InputStream inStream = null;
		URL url = new URL(strUrl);
		try {
			HttpURLConnection httpCon = (HttpURLConnection) url.openConnection();
			httpCon.setRequestMethod("GET"); //POST, GET
			// 15-second connect and read timeouts; the read timeout also applies while the parser
			// pulls data from the returned stream.
			httpCon.setConnectTimeout(15 * 1000);
			httpCon.setReadTimeout(15 * 1000);
			httpCon.connect();
			if (httpCon.getResponseCode() == HttpURLConnection.HTTP_OK) {
				inStream = httpCon.getInputStream();
			}
		}  catch (Exception e) {
		}
		return inStream;
	}
}
