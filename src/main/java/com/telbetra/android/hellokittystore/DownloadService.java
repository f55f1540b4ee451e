/*
 * Downloads one sticker package described by an encrypted XML feed, saves its images and records
 * them in the local database, showing progress in a notification. onHandleIntent fetches the feed
 * text with connectHttpToString, decrypts it and parses it in getFeedByXml into a PackageImageInfo
 * that holds a ContentInfo list. When parsing yields a package, notification must run before
 * saveContent, because it sets the mBuilder, remoteView and notificationMgr fields that
 * saveContent updates. saveContent writes files under an external-storage folder named after the
 * package title, inserts log rows and moves the progress bar forward per image. The outcome goes
 * back to the caller as a result code through a Messenger.
 */
package com.telbetra.android.hellokittystore;

import android.app.Activity;
import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Message;
import android.os.Messenger;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.widget.RemoteViews;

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
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * IntentService handles each intent on a worker thread, one at a time, so the fields below are
 * reused across intents and rewritten by each run.
 */
public class DownloadService extends IntentService {
	
    private static final boolean LOG_DEBUG = false;
    private static final String LOG_TAG = DownloadService.class.getSimpleName();
    /**
     * These three fields stay null until notification() runs; saveContent then updates them.
     */
    NotificationCompat.Builder mBuilder;
    NotificationManager notificationMgr;
    RemoteViews remoteView;
    /**
     * Reply code for the caller, reassigned on every intent: RESULT_OK on success and 101 when no
     * package could be parsed.
     */
    private int result = Activity.RESULT_CANCELED;
    private DatabaseHelper dbHelper;
    /**
     * Folder name under the external storage root; it is also used to build the relative directory
     * string handed to FileUtil.
     */
    public static final String IMAGE_DIR = "HelloKittyStore";
    
    public DownloadService() {
        super("DownloadService");
    }
    
    @Override
    protected void onHandleIntent(Intent intent) {

        PackageImageInfo info;
        
        // The feed address comes from the "urlpath" extra.
        String urlPath = intent.getStringExtra("urlpath");
        
        // A null result covers any fetch, decrypt or parse failure, because getFeedByXml catches
        // all exceptions.
        info = getFeedByXml(urlPath);
        if (info != null){
	        notificationMgr = notification(info.getTitle() + " Downloading...", "Download "+info.getTitle()+" in progress", 0);
	        saveContent(info);
	        result = Activity.RESULT_OK;
        }else {
        	result = 101;
        }
      

        
        // The caller's Messenger is read from the "MESSENGER" extra, and the reply carries only
        // arg1 with an empty data bundle. A RemoteException while sending is logged and ignored.
        Bundle extras = intent.getExtras();
        if (extras != null)
        {
        	Messenger messenger = (Messenger) extras.get("MESSENGER");
        	Message msg = Message.obtain();
        	msg.arg1 = result;
        	Bundle bundle = new Bundle();
	        msg.setData(bundle);
	        try {
	        	messenger.send(msg);
	        }
        	catch (android.os.RemoteException e1) {
                Log.w(getClass().getName(), "Exception sending message", e1);
        	}
        }
      
         
    }
    /**
     * Pull-parses the decrypted feed, using flags to track whether the parser is inside item,
     * package_content and image. tag holds the name of the most recent start or end tag, so each
     * text event goes to the field of the element it belongs to. Each item start creates a new
     * object, so when there are several items the last one is returned. Any exception, including a
     * non-numeric package_id, yields null.
     */
    private PackageImageInfo getFeedByXml(String url)
    {
    	PackageImageInfo item = null;
    	ArrayList<ContentInfo> imagePackage = null;
        boolean isItem = false;
        boolean isImagePackage = false;
        ContentInfo info = null;
        boolean isImage = false;
        String tag = "";
    	
        try
        {
             XmlPullParserFactory parserCreator = XmlPullParserFactory.newInstance();
             XmlPullParser parser = parserCreator.newPullParser();
             // The response body must be decrypted before it can be parsed as XML.
             String encryptedString = connectHttpToString(url);
   			 TrippleDesEncryption enc = new TrippleDesEncryption();
   			 encryptedString = enc.decrypt(encryptedString);
             // getBytes and InputStreamReader both use the platform default charset.
             InputStream is = new ByteArrayInputStream(encryptedString.getBytes());
             InputStreamReader inputStreamReader = new InputStreamReader(is);
             parser.setInput(inputStreamReader);
             
             int parserEvent = parser.getEventType();
             
             while (parserEvent != XmlPullParser.END_DOCUMENT)
             {
                  switch(parserEvent){
                  case XmlPullParser.START_TAG:	  
                  	  tag = parser.getName();
                      if (tag.compareTo("item") == 0)
                      {
                    	  item = new PackageImageInfo();
                          isItem = true;
                      }
                      if (tag.compareTo("package_content") == 0){
                      	  isImagePackage = true;
                      	  imagePackage = new ArrayList<ContentInfo>();
                      }
                      if (tag.compareTo("image") == 0){
                    	  info = new ContentInfo();
                    	  isImage = true;
                      }
                      break;

                  case XmlPullParser.TEXT:
                      String text = parser.getText(); 
                      // Whitespace-only text between tags is skipped so it never overwrites a
                      // field.
                      if (text.trim().length() == 0)
                    	  break;
                  	  if (isItem){
	                	  if (tag.compareTo("package_id") == 0){
	                    	  item.setId(Long.parseLong(text));
	                      }
	                      if (tag.compareTo("title") == 0){
	                    	  item.setTitle(text);
	                      }
	                      if (tag.compareTo("image_preview") == 0){
	                    	  item.setImage(text);  
	                      }
	                      if (tag.compareTo("description") == 0){
	                    	  item.setDescription(text);  
	                      }
	                      
		                  // name and url are kept only inside an image that sits within
		                  // package_content.
		                  if (isImagePackage && isImage){
		                	  if (tag.compareTo("name") == 0){
		                    	  info.setName(text);
		                      }
		                	  if (tag.compareTo("url") == 0){
		                    	  info.setUrl(text);
		                      }
		                  }
                  	  }
                  	  break;

                      
                  case XmlPullParser.END_TAG:
                      tag = parser.getName();
                      if (tag.compareTo("item") == 0)
                          isItem = false;
                      // Hands the collected list to the current item. A package_content outside
                      // any item throws here, and the catch then returns null.
                      if (tag.compareTo("package_content") == 0){
                    	  item.setImagePackage(imagePackage); 
                          isImagePackage = false;
                      }
                      // Each finished image is appended in document order.
                      if (tag.compareTo("image") == 0){
                    	  imagePackage.add(info); 
                          isImage = false;
                      }
                      break;
                  }
                  parserEvent = parser.next();
             }
        }
        catch(Exception e)
        {
        	if (LOG_DEBUG) Log.i(LOG_TAG, e.getMessage());
        	item = null;
        }
        return item;
    }
    
    /**
     * Runs a GET with the Apache client and returns the response body stream, which the caller
     * must close.
     */
    public InputStream getUrlData(String url) throws URISyntaxException, ClientProtocolException, IOException
    {
        DefaultHttpClient client = new DefaultHttpClient();  
        HttpGet method = new HttpGet(new URI(url));
        HttpResponse res = client.execute(method);
        return res.getEntity().getContent();
    }

    /**
     * readLine drops line breaks, so lines are joined with no separator. On a read error, null is
     * returned. The stream is not closed here.
     */
    public String convertInputStreamToString(InputStream in) {
    	InputStreamReader reader = new InputStreamReader(in);
		StringBuilder sb = new StringBuilder();
		String read;
		BufferedReader br = new BufferedReader(reader);		      
		try {
			read = br.readLine();
			while (read != null) {
				sb.append(read);
				read = br.readLine();
			}
		}catch (Exception e) {
			if (LOG_DEBUG) Log.i(LOG_TAG, e.getMessage());
			return null;
		}
		return sb.toString();

	}
    
    
    
    /**
     * Copies the stream into a byte array in 1024-byte chunks and closes the input stream. Returns
     * null if a read fails.
     */
    public byte[] convertInputStreamToByteArray(InputStream inputStream) {
    	byte[] bytes = null;
        try
        {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            byte[] data = new byte[1024];
            int count = -1;
            while((count = inputStream.read(data)) != -1)
               bos.write(data, 0, count);
    
            bos.flush();
            bos.close();
            inputStream.close();
    
            bytes = bos.toByteArray();
        }
        catch(IOException ioe)
        {
        	if (LOG_DEBUG) Log.i(LOG_TAG, ioe.getMessage());
            ioe.printStackTrace();
        }
    
        return bytes;
    }
    private void saveContent(PackageImageInfo packageImageInfo){
          
    	// 20 of 100 marks the start of saving; posting under id 1 again replaces the same
    	// notification each time.
    	remoteView.setProgressBar(R.id.status_progress, 100, 20, false);
    	mBuilder.setContent(remoteView);
    	Notification notification = mBuilder.build();
    	notification.contentView = remoteView;
    	notificationMgr.notify(1, notification);
    	
    	ContentLogInfo contentLog = new ContentLogInfo();
    	contentLog.setPackageId(packageImageInfo.getId()+"");
    	contentLog.setTitle(packageImageInfo.getTitle());
    	contentLog.setDescription(packageImageInfo.getDescription());
    	contentLog.setImagePreview(packageImageInfo.getImage());
    	FileUtil fileUtil = new FileUtil();
    	
        // creating empty directory
        File rootDirectory = new File(Environment.getExternalStorageDirectory(), IMAGE_DIR);
        // mkdirs also creates missing parents; its result is not checked.
        if(!rootDirectory.isDirectory())
        	rootDirectory.mkdirs();
        // creating empty directory
        File folderDir = new File(rootDirectory, packageImageInfo.getTitle());
        // Stops the save when the title resolves outside the root folder, for example a title of
        // "../x"; then nothing is downloaded and no log row is inserted.
        if (!isWithinDirectory(rootDirectory, folderDir))
        	return;
        if (!folderDir.isDirectory())
        	folderDir.mkdirs();
        // Relative path handed to FileUtil for downloads; the absolute File objects are used only
        // for the paths stored in the database.
        String directory = "/"+IMAGE_DIR+"/"+packageImageInfo.getTitle()+"/";
        
        // The preview is saved as "<package id>.preview", e.g. "42.preview".
        String fileName = packageImageInfo.getId()+".preview";
        fileUtil.writeImageUrl(packageImageInfo.getImage(), fileName,directory);
        
		File imageFile = new File(folderDir, fileName);

		
		contentLog.setImagePreviewPath(imageFile.getAbsolutePath());
		
	    // The package row is inserted before the image rows, and each image row carries the same
	    // package id.
	    dbHelper = new DatabaseHelper(this);
	    dbHelper.insertContentLogInfo(contentLog);
	    ArrayList<ContentInfo> packageImageList = packageImageInfo.getImagePackage();
	    if (packageImageList != null){
	    	// Progress is 20 + count*10, so the first, second and third saved images show 30, 40
	    	// and 50.
	    	int count = 1;
	    	for (ContentInfo contentInfo :  packageImageList){
	    		fileName = contentInfo.getName()+".png";
				imageFile = new File(folderDir, fileName);
				// An image whose name resolves outside the package folder is skipped: no download,
				// no log row and no progress step.
				if (!isWithinDirectory(folderDir, imageFile))
					continue;
	            fileUtil.writeImageUrl(contentInfo.getUrl(),fileName, directory);
				
				ContentImageLogInfo contentImageLogInfo = new ContentImageLogInfo();
				contentImageLogInfo.setPackageId(packageImageInfo.getId()+"");
				contentImageLogInfo.setImageName(contentInfo.getName());
				contentImageLogInfo.setImageUrl(contentInfo.getUrl());
				contentImageLogInfo.setImagePath(imageFile.getAbsolutePath());
				dbHelper.insertContentImageLogInfo(contentImageLogInfo);
	    		
		    	remoteView.setProgressBar(R.id.status_progress, 100, 20+(count*10), false);
		    	mBuilder.setContent(remoteView);
		    	notification.contentView = remoteView;
		    	notificationMgr.notify(1, notification);
		    	count++;
	    	}
	    }
		return;
				
    }
    
    /**
     * Compares canonical paths, which resolve "." and "..", and appends the separator so a sibling
     * such as ".../HelloKittyStoreX" does not count as inside ".../HelloKittyStore". Any
     * IOException while resolving counts as outside.
     */
    private static boolean isWithinDirectory(File baseDir, File file) {
    	try {
    		String basePath = baseDir.getCanonicalPath() + File.separator;
    		return file.getCanonicalPath().startsWith(basePath);
    	} catch (IOException e) {
    		return false;
    	}
    }
    
    
    /**
     * Builds the progress notification from the download_progress layout with the bar at 0 of 100
     * and posts it under id 1. It keeps the builder and view in fields for later updates. The
     * content intent wraps an empty Intent.
     */
    public NotificationManager notification(String title, String textMsg, int intentCode) {
    		mBuilder = new NotificationCompat.Builder(this)
    		    .setSmallIcon(R.drawable.ic_launcher)
    		    .setWhen(System.currentTimeMillis())
    		    .setAutoCancel(true)
    		    .setContentIntent(PendingIntent.getActivity(getApplicationContext(), 0, new Intent(), 0));

    		
        remoteView = new RemoteViews(
                getApplicationContext().getPackageName(),
                R.layout.download_progress);
        remoteView.setImageViewResource(R.id.status_icon,
                R.drawable.ic_launcher);
        remoteView.setTextViewText(R.id.status_text, title);
        remoteView.setProgressBar(R.id.status_progress, 100, 0, false);
        mBuilder.setContent(remoteView);
        Notification notification = mBuilder.build();
        notification.contentView = remoteView;

        NotificationManager mNotificationManager = (NotificationManager)this
    	    	  .getSystemService(Context.NOTIFICATION_SERVICE);
    	    	mNotificationManager.notify(1, notification);
        return mNotificationManager;
    }

	/**
	 * Sends a GET with 15-second connect and read timeouts. Returns the body with line breaks
	 * removed, or null when the status is not 200 or connecting fails; a malformed URL still
	 * throws from the URL constructor.
	 */
	private String connectHttpToString(String strUrl) throws IOException {
		HttpURLConnection httpCon = null;
		InputStream inStream = null;
		String result = null;
		
		URL url = new URL(strUrl);
		try {
			
		      httpCon = (HttpURLConnection) url.openConnection();
		      httpCon.setRequestMethod("GET");
		      httpCon.setConnectTimeout(15000);
		      httpCon.setReadTimeout(15000);
		      httpCon.connect();
		      if (httpCon.getResponseCode() == HttpURLConnection.HTTP_OK){
		    	  inStream =  httpCon.getInputStream();
		      }
		     
		    } catch (Exception ex) {
		        if (LOG_DEBUG) Log.i(LOG_TAG, ex.getMessage());
		    }
		    // The stream is read fully before it is closed and the connection released.
		    if (inStream != null){
		    	result = convertInputStreamToString(inStream);
		    	inStream.close();
		    }
		    if (httpCon != null)
		    	httpCon.disconnect();
	      
		return result;
	} 
}
