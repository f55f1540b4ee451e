/*
 * Fetches a remote item feed on a background thread, turns it into MainPageInfo objects and fills
 * a list adapter on the UI thread. The caller sets activity and contentAdapter, and optionally
 * price, before execute(url). onPreExecute shows a blocking progress dialog. doInBackground
 * downloads the text with HttpURLConnection, decrypts it with TrippleDesEncryption and pull-parses
 * the XML into contentList, and onPostExecute moves that list into the adapter. Any failure along
 * the way leaves contentList null, and onPostExecute reports that with a Retry/Cancel dialog.
 */
package com.telbetra.android.hellokittystore.loader;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;

import com.telbetra.android.hellokittystore.adapter.MainPageAdapter;
import com.telbetra.android.hellokittystore.info.MainPageInfo;
import com.telbetra.android.hellokittystore.util.TrippleDesEncryption;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Random;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class MainPageLoader extends AsyncTask<String, String, String>  {
	private static final boolean LOG_DEBUG = false;
	private static final String LOG_TAG = "MainPageLoader";
	
	public Activity activity;
	public MainPageAdapter contentAdapter;
	public ArrayList<MainPageInfo> contentList;
	/**
	 * When non-null, this replaces the parsed price of every item, because getFeedByXml applies it
	 * right after the feed's own price value.
	 */
	public String price;
	
	private ProgressDialog m_ProgressDialog;
	
	@Override
	protected String doInBackground(String... params) {
		// params[0] is the feed URL; the list is stored in the field rather than returned so that
		// onPostExecute can read it on the UI thread.
		contentList = getFeedByXml(params[0]);
		return null;
	}

	@Override
	protected void onPreExecute() {
	    super.onPreExecute();
	    // The dialog is indeterminate and tied to activity, and onPostExecute dismisses it, so
	    // activity must be set before execute.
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
		m_ProgressDialog.dismiss();
		m_ProgressDialog = null;
		
		// A null list means the download, decryption or parsing failed; an empty list leaves the
		// adapter unchanged and shows no warning.
		if(contentList != null){
			if( contentList.size()>0 ){
		  contentAdapter.notifyDataSetChanged();            

		  // Show a randomly chosen item first, then the rest in order
		  int count = contentList.size();
		  int selectedItem = new Random().nextInt(count);
		    
		  // The chosen item is added once at i == 0, and then every other index is added, skipping
		  // the chosen one so nothing is duplicated; e.g. with count 3 and selectedItem 1 the
		  // adapter receives items 1, 0, 2.
		  for(int i = 0; i < count; i++) {
		  	if(i==0){
		  		contentAdapter.add( contentList.get(selectedItem));
		  	}
		  	if(selectedItem!=i)contentAdapter.add( contentList.get(i));   
		  }
		}
		  contentAdapter.notifyDataSetChanged();           
		}
		else {
	    new AlertDialog.Builder(activity)
			.setIcon(android.R.drawable.ic_dialog_alert)
			.setTitle("Warning")
			.setMessage("Unable to connect to the network.")
			.setPositiveButton("Retry", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					// Restart the activity
					activity.finish();
					// Restarts the activity with the Intent it was originally started with.
					activity.startActivity(activity.getIntent());
				}
			})
			.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					
				}
			})
			.show();
		}
	}

	@Override
	protected void onCancelled() {
		super.onCancelled();
	}
	
	// Get feed
	private ArrayList<MainPageInfo> getFeedByXml(String url) {
		// State is tracked across parser events: item is the object being filled between item
		// tags, imagePackage collects image texts between package tags, and tag holds the name of
		// the latest start or end tag, which decides where TEXT is stored.
		try {
			MainPageInfo item = null;
			ArrayList<MainPageInfo> itemList = null;
			boolean isItem = false;
			ArrayList<String> imagePackage = null;
			boolean isImagePackage = false;
			String tag = "";

			XmlPullParserFactory parserCreator = XmlPullParserFactory.newInstance();
			XmlPullParser parser = parserCreator.newPullParser();
			// Read data
			String encryptedString = connectHttpToString(url);  
			// connectHttpToString returns null on a non-200 response or a connection error;
			// itemList is still null here, so the caller sees a failure.
			if(encryptedString == null){
				return itemList;
			}
			TrippleDesEncryption enc = new TrippleDesEncryption();
			encryptedString = enc.decrypt(encryptedString);
			// getBytes uses the platform default charset, and the InputStreamReader below decodes
			// with the same default.
			InputStream input = new ByteArrayInputStream(encryptedString.getBytes());   

			parser.setInput(new InputStreamReader(input));        
			// This reaches onProgressUpdate, which only calls super, so nothing is displayed.
			publishProgress("Parsing...");
			int parserEvent = parser.getEventType();
			itemList = new ArrayList<MainPageInfo>();
			while (parserEvent != XmlPullParser.END_DOCUMENT) {

				switch (parserEvent) {
				case XmlPullParser.START_TAG:         	
					// An exception inside any event case discards the whole feed by returning null
					// rather than a partial list.
					try {
						tag = parser.getName();
						if(tag.compareTo("item") == 0) {
							item = new MainPageInfo();
							isItem = true;
						} 
						if(tag.compareTo("package") == 0) {
							isImagePackage = true;
							imagePackage  = new ArrayList<String>();
						}
						break;
					} catch (Exception e){
						return null;
					}
				case XmlPullParser.END_TAG:
					try {
						tag = parser.getName();
						if(tag.compareTo("item") == 0) {
							// An item is added only at its closing tag, so an item that is never
							// closed is not included.
							itemList.add(item);
							isItem = false;
						}
						if(tag.compareTo("package") == 0) {
							// A package that closes before any item has started leaves item null,
							// so this call throws and the method returns null.
							item.setImagePackage(imagePackage);
							isImagePackage = false;
						}
						break;
					} catch (Exception e){
						return null;
					}
				case XmlPullParser.TEXT: {
					try{
						String text = parser.getText();
						// Whitespace between tags is skipped so that indentation never overwrites
						// a field.
						if (text.trim().length() == 0) break;
						if(isItem) {		            	 
							if(tag.compareTo("id") == 0) {
								// A non-numeric id throws NumberFormatException, which is caught
								// below and drops the whole feed.
								item.setId(Long.parseLong(text));
							} else if(tag.compareTo("title") == 0) {
								item.setTitle(text);
							} else if(tag.compareTo("image_preview") == 0) {
								item.setImage(text);
							} else if(tag.compareTo("price") == 0) {
								item.setPrice(text);
								//For other price
								if(price!=null)item.setPrice(price);
							} else if(tag.compareTo("free") == 0) {
								boolean isFree=false;
								try{
									// Boolean.parseBoolean does not throw; any text other than a
									// case-insensitive "true" gives false.
									isFree = Boolean.parseBoolean(text);
								} catch(Exception e){

								}
								item.setFree(isFree);
							} else if(isImagePackage && tag.compareTo("image") == 0){
								imagePackage.add(text);
							}
						}  
						break;
					} catch (Exception e){
						return null;
					}
				}
				default:
					break;
				}//switch
				parserEvent = parser.next();
			}
			return itemList;
		} catch (Exception e){
			return null;
		}
	}		  

	public InputStream getUrlData(String url) throws URISyntaxException, ClientProtocolException, IOException {
		DefaultHttpClient client = new DefaultHttpClient();
		HttpGet method = new HttpGet(new URI(url));
		HttpResponse res = client.execute(method);
		// Exceptions from URI parsing or from the request propagate to the caller; the returned
		// stream is the raw response body.
		return res.getEntity().getContent();
	}

	/**
	 * Returns the whole response body as one string. It returns null when the status is not 200 or
	 * when opening or connecting fails; a malformed URL throws from the URL constructor, and
	 * getFeedByXml catches that.
	 */
	private String connectHttpToString(String strUrl) throws IOException {
		InputStream inStream = null;
		HttpURLConnection httpCon = null;
		URL url = new URL(strUrl);
		String result = null;
		try {
			httpCon = (HttpURLConnection) url.openConnection();
			httpCon.setRequestMethod("GET");	//POST, GET
			// 15-second limits apply to connecting and to each read, so a stalled server ends the
			// background task instead of keeping the dialog up indefinitely.
			httpCon.setConnectTimeout(15 * 1000);
			httpCon.setReadTimeout(15 * 1000);
			httpCon.connect();
			if (httpCon.getResponseCode() == HttpURLConnection.HTTP_OK) {
				inStream = httpCon.getInputStream();
			}
		}  catch (Exception e) {
		}
		if(inStream!=null){
			result = convertInputStreamToString(inStream);
			inStream.close();
		} 
		// Disconnect runs whether or not the status was OK.
		if(httpCon!=null){
			httpCon.disconnect();
		}

		return result;
	}

	/**
	 * Lines are joined with their terminators removed, e.g. "a\nb" becomes "ab"; the method
	 * returns null if reading fails partway.
	 */
	public String convertInputStreamToString(InputStream in) {
		InputStreamReader is = new InputStreamReader(in);
		StringBuilder sb = new StringBuilder();
		BufferedReader br = new BufferedReader(is);
		try{
			String read = br.readLine();

			while(read != null) {
				sb.append(read);
				read = br.readLine();
			}
		} catch(Exception e){
			return null;
		}

		return sb.toString();
	}
}
