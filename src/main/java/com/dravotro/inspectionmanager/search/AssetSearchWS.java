/*
 * Worker thread that takes queued JSON search queries from the front of a list, posts each to the
 * configured search service through HttpDownload, and broadcasts each result, or "false", as an
 * AssetSearch notification to the NotificationManager target. After the queue is empty it sleeps
 * two seconds and ends.
 */
package com.dravotro.inspectionmanager.search;

import com.dravotro.inspectionmanager.R;
import com.dravotro.inspectionmanager.downlaodmanager.HttpDownload;
import com.dravotro.inspectionmanager.notificationmanager.NotificationMessage;
import com.dravotro.inspectionmanager.utilities.common.Application;
import com.dravotro.inspectionmanager.utilities.common.MIMUtilities;

import java.util.List;

import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.util.ByteArrayBuffer;
import org.json.JSONObject;

import app.inspection.AppConstants;

public class AssetSearchWS extends Thread{
	/**
	 * When null or empty, run does nothing except the final sleep.
	 */
	private List<JSONObject> pendingObjects = null;
	private final String logTag="AssetSearchWS";
	
	public AssetSearchWS(){
	}
	/**
	 * Builds base URL + service path + "PersonId=<languageCode>&ProjectID=<project preference,
	 * empty if unset>", sends a bearer Authorization header, and returns the body, the JSON error
	 * text, or null on any exception or failed request.
	 */
	private static ByteArrayBuffer search(JSONObject obj){
		ByteArrayBuffer retValue = null;
		try
		{
			HttpDownload downloader = new HttpDownload();
			String mimURL= MIMUtilities.getMimUrl();
			String serviceName = Application.getAppContext().getString(R.string.searchserviceurl);
			String urlString = mimURL + serviceName + "PersonId=" + Application.languageCode + "&" +
	  				"ProjectID=" + Application.getPreferences().getString(R.string.prefProjectGuid, "");
			HttpUriRequest request = HttpDownload.createRequest(urlString, "POST");
			request.setHeader("Authorization", "Bearer " + AppConstants.userName);
			request = HttpDownload.attachParams(request, obj);
			retValue = downloader.download(request);	
		} catch (Exception e) {
			e.printStackTrace();
			retValue = null;
		}
	    return retValue;
		
	}
	@Override
	public void run(){
		if(null!=pendingObjects){
			// Processes queries first in, first out; each is removed before its search, so a
			// failed search is not retried.
			while(0!=pendingObjects.size()){
			JSONObject object=pendingObjects.get(0);
			pendingObjects.remove(0);
			
				ByteArrayBuffer byteBuffer=search(object);
				NotificationMessage message=new NotificationMessage(Application.getAppContext());
					if(null!=byteBuffer){
						// Decodes the bytes with the default charset; a 4xx/5xx JSON error text is
						// sent the same way as a real result, and only a null buffer yields
						// "false".
						message.send(NotificationMessage.Target.NotificationManager, NotificationMessage.NotificationEvent.AssetSearch , 0, NotificationMessage.RunMode.RUN_ONCE,new String(byteBuffer.buffer(), 0, byteBuffer.length()));
					}
					else 
						message.send(NotificationMessage.Target.NotificationManager, NotificationMessage.NotificationEvent.AssetSearch , 0, NotificationMessage.RunMode.RUN_ONCE,"false");
					
			
		}
	}
		try 
		{
			// An interrupt only cuts the two-second wait short.
			sleep(2000);
		} catch (InterruptedException e) 
		{
			String errorMessage=e.getMessage();
		};	
		// The thread was created without a Runnable, so this call does nothing more.
		super.run();
		
	
	
}
}
