/*
 * Sends an HTTP request and turns the response into either a file under the FileAccess base path
 * or an in-memory byte buffer, reporting the outcome in a DownloadDetails record. createRequest
 * builds a GET or POST, attachParams adds JSON data as a POST body or a GET query string, and
 * download or execute then sends it through a new CustomHttpClient per call. execute reads the
 * whole body before storing it, fills in file name, length and success, and for 4xx (except 401)
 * and 5xx statuses puts a small JSON error message in the buffer instead. Each request path and
 * outcome is also tagged as a "WebServices" analytics event.
 */
package com.dravotro.inspectionmanager.downlaodmanager;

import com.dravotro.inspectionmanager.utilities.common.Application;
import com.localytics.android.Localytics;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.ByteArrayBuffer;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pl.selvin.android.syncframework.content.CustomHttpClient;

import app.inspection.FileAccess;

//-----------------------------------------------------------------------------
public final class HttpDownload 
    {
	/**
	 * Chunk size for reading a FILE-mode body and the starting capacity of the accumulation
	 * buffer, which grows past it as data arrives.
	 */
	private final int bufferSize=1024;
	private final String logTag = "HttpDataDownload";
	public enum DownloadMode
		{
	     	    FILE,               // Download data as a file
	     	    BUFFER              // Download data as a buffer in memory
		};
		
	/**
	 * Carries both the input (mode, request) and the output (buffer, fileName, success, length) of
	 * one execute call; the same object is filled in and returned.
	 */
	public class DownloadDetails 
		{
		 	DownloadMode mode;
		 	HttpUriRequest request;
		 	ByteArrayBuffer buffer;
		 	String fileName;
		 	Boolean success;
		 	long length;
		 	
		 	public DownloadDetails()
		 	{
		 	    mode = DownloadMode.BUFFER;
			 	request = null;
			 	buffer = null;
			 	fileName = "";
			 	success = false;
			 	// -1 means not yet known; execute sets it to 0 whenever success does not end up
			 	// true.
			 	length = -1;
		 	}
		}

	private String userName = "";
	private String password = "";
	/**
	 * Supplies basePath and the exists/create helpers, used only when mode is FILE.
	 */
	FileAccess fileStore = null;
	
	public HttpDownload()
	{
		fileStore = new FileAccess();
	}
	
	/**
	 * Only a 200 response can set success; a null request, a transport failure (null response) or
	 * any other status leaves success false, so fileName and length are cleared at the end.
	 */
	public final DownloadDetails execute(DownloadDetails details)
	{
		if (details.request != null)
		{
			HashMap<String, String> dim =new HashMap<String,String>();
			// Only the URI path, not host or query string, is recorded in the analytics dimension.
			String data=details.request.getURI().getPath();
			dim.put("URL", data);
			HttpResponse response = sendRequest(details.request);
			
			if (response != null)
			{
				int statusCode = response.getStatusLine().getStatusCode();
				// Read for every status, but wiped at the end unless success is true.
				details.fileName = getFileName(response.getAllHeaders());
				// Check return code and process accordingly
				switch (statusCode)
				{
					case HttpStatus.SC_OK: 
					{
					
						// Individual request succeeded, save data
						try
						{
							// If download as file requested, remove any existing file and create a new one
							if (DownloadMode.FILE == details.mode)
							{
								// Drops directory parts so the file lands directly in basePath,
								// e.g. "reports/a.pdf" becomes "a.pdf".
								details.fileName = lastPathSegment(details.fileName);
								if (details.fileName == null || details.fileName.length() == 0)
								{
									// Couldn't get file name parsing out of header place so extract manually
									String uriString = details.request.getURI().toString();
									details.fileName = lastPathSegment(uriString != null ? uriString.substring(uriString.lastIndexOf("/") + 1) : "");
								}

								String fileName=details.fileName;
								String basePath=fileStore.basePath;
								if (basePath == null || basePath.isEmpty())
									basePath=fileStore.basePath;
								// An existing file is deleted first because the write below opens
								// in append mode; without this, new data would follow the old
								// contents.
								if(true==fileStore.fileExists(fileName))
									{
										File TxtFile = new File(basePath, fileName);
										TxtFile.delete();
									}
								fileStore.createFile(details.fileName);
							}
					
							// Read in response with a buffer to process response
							InputStream content = response.getEntity().getContent();
							ByteArrayBuffer rawData = new ByteArrayBuffer(bufferSize);
							StringBuilder strBuilder = new StringBuilder();
							// BUFFER mode needs no write, so it counts as written from the start;
							// FILE mode becomes true only after a completed write.
							boolean written = DownloadMode.FILE != details.mode;
							try
							{
								if (DownloadMode.FILE == details.mode)
								{
									byte[] chunk = new byte[bufferSize];
									int count;
									// The whole body is collected in memory before anything is
									// written, so memory use grows with the response size.
									while ((count = content.read(chunk)) != -1)
									{
										rawData.append(chunk, 0, count);
									}
								}
								else
								{
									// Text is decoded with the platform default charset and "\n"
									// is added after every line, so CRLF endings become LF and a
									// non-empty body always ends with a newline.
									BufferedReader reader = new BufferedReader(new InputStreamReader(content));
									String line = null;
									while ((line = reader.readLine()) != null) 
									{
										strBuilder.append(line + "\n");
									}
								}
							}
							finally
							{
								content.close();
							}
							// Byte count of what will be stored, e.g. a BUFFER-mode body "ab"
							// without a newline gives 3 ("ab\n").
							int length = DownloadMode.FILE == details.mode ? rawData.length() : strBuilder.toString().getBytes().length;
							
							if (DownloadMode.FILE == details.mode)
							{
								String fileName=details.fileName;
								byte[] buffer=rawData.toByteArray();
								int writelength=buffer.length;
								File TxtFile = new File(fileStore.basePath, fileName);
								if(!fileStore.fileExists(fileName))
									{
										try 
										{
											TxtFile.createNewFile();
										} catch (IOException e) 
										{
											String errorMessage=e.getMessage();
										}
									}
									 else 
									{
										long fileSize = TxtFile.length();
									}
								 FileOutputStream fos = null;
							     try {
							         // Append mode relies on the earlier delete and create to
							         // start from an empty file.
							         fos = new FileOutputStream(TxtFile,true);
							     } catch (FileNotFoundException e) {
							         e.printStackTrace();
							     }
								 if(null!=fos)
									{
										try 
										{
										 fos.write(buffer,0,writelength);
										 fos.flush();
										 // Set only after write and flush both succeed; a failure
										 // leaves success false and the file name cleared at the
										 // end.
										 written = true;
										} 
										 catch (FileNotFoundException e) 
										{
											String errorMessage=e.getMessage();
										} catch (IOException e) {
											String errorMessage=e.getMessage();
										}
										try 
										{
										 fos.close();
										} catch (IOException e) {
											String errorMessage=e.getMessage();
										}	
									}
								
							}
							
							// Record the download details
							details.length = length;
							details.success = written;
					
							// See if download as buffer is requested
							if (DownloadMode.BUFFER == details.mode)
							{
								// The text is encoded again with the same default charset as the
								// length above, so exactly length bytes are copied.
								details.buffer = new ByteArrayBuffer(length);
								details.buffer.append(strBuilder.toString().getBytes(), 0, length);
							}
							dim.put("Status", "Successfull");
							dim.put("Error", "No Error");
							// Reached only if nothing in the try block threw; an exception skips
							// the event and leaves success false.
							Localytics.tagEvent("WebServices",dim);
						}
						catch (Exception e)
						{
							// Catch critical exceptions to prevent crashes
							e.printStackTrace();
						}
					
						break;
					}
					default:
					{
						dim.put("Status", "Failure");
							// 4xx other than 401 gets {"Server response":"page not found"} as the
							// buffer; 401 and other non-200 codes such as 204 or 3xx leave buffer
							// null and tag no event.
							if(statusCode > 399 && statusCode<500 && statusCode!=HttpStatus.SC_UNAUTHORIZED){
								JSONObject userJasonObj=new JSONObject();
								 try {
									userJasonObj.put("Server response", "page not found");
									try 
									{
										ByteArrayBuffer buffer=new ByteArrayBuffer(1024); 
										// The append length is the string's char count, which
										// equals its UTF-8 byte count because the text is plain
										// ASCII.
										buffer.append(userJasonObj.toString().getBytes("utf-8"), 0, userJasonObj.toString().length());
										details.buffer = buffer;
										dim.put("Error", "page not found");
										Localytics.tagEvent("WebServices",dim);
									}catch(UnsupportedEncodingException e) {
										 e.printStackTrace();
									 }
								} catch (JSONException e1) {
									e1.printStackTrace();
								}
							}
							// 5xx follows the same pattern with "Server error", but here the event
							// is tagged before the buffer is built.
							if(statusCode > 499 && statusCode<600 ){
								JSONObject userJasonObj=new JSONObject();
									 try {
										userJasonObj.put("Server response", "Server error");
										dim.put("Error", "Server error");
										Localytics.tagEvent("WebServices",dim);
										try 
										{
											ByteArrayBuffer buffer=new ByteArrayBuffer(1024); 
											buffer.append(userJasonObj.toString().getBytes("utf-8"), 0, userJasonObj.toString().length());
											details.buffer = buffer;
										}catch(UnsupportedEncodingException e) {
											 e.printStackTrace();
										 }
									} catch (JSONException e1) {
										e1.printStackTrace();
									}
								}
							
					}
				}
			}
		}
		
		// In case anything went wrong that stopped operation clear the file name and length
		if (details.success != true)
		{
			details.fileName = "";
			details.length = 0;
		}
		
		return details;
	}
	
	/**
	 * Keeps the text after the last '/' or '\\' and returns "" for null, "." or "..", e.g.
	 * "C:\\dir\\f.txt" gives "f.txt" and "dir/" gives "".
	 */
	private static String lastPathSegment(String name)
	{
		if (name == null)
		{
			return "";
		}
		String segment = name.substring(Math.max(name.lastIndexOf('/'), name.lastIndexOf('\\')) + 1);
		return (segment.equals(".") || segment.equals("..")) ? "" : segment;
	}
	
	/**
	 * Takes the first header named exactly "Content-Disposition" (case-sensitive match) and
	 * extracts the filename part of its value; no such header gives "".
	 */
	private static String getFileName(Header[] headers)
	{
		String fileName = "";
		
        for(Header h : headers)
        {
        		StringBuilder headerString = new StringBuilder("Header Name:  ").append(h.getName());
        		headerString = new StringBuilder("Header Value: ").append(h.getValue());
                if(h.getName().equals("Content-Disposition"))
                {
                		fileName = h.getValue();
                		break;                	
                }
        }
        
        if (fileName == null || fileName.isEmpty())
        {
        		// Couldn't find file name. not fatal.
        		fileName = fileName == null ? "" : fileName;
        }
        else
        {
	        	// Content-Disposition: attachment; filename="fname.ext"
        		// Expecting above formatted string so extract file name from this
	        	if (fileName.contains("filename="))
	        	{
	        		// Quoted form takes everything after the first double quote, minus one
	        		// trailing quote, e.g. 'attachment; filename="a b.pdf"' gives "a b.pdf";
	        		// unquoted form stops at ';' and trims, e.g. "attachment; filename=a.pdf;
	        		// size=3" gives "a.pdf". A value without "filename=" is returned whole.
	        		int startPos = fileName.indexOf("\"");
	        		if (startPos < 0)
	        		{
	        			fileName = fileName.substring(fileName.indexOf("filename=") + "filename=".length());
	        			int endPos = fileName.indexOf(';');
	        			fileName = (endPos < 0 ? fileName : fileName.substring(0, endPos)).trim();
	        		}
	        		else if (fileName.length() != startPos)
	        		{
	        			fileName = fileName.substring(++startPos);
	        			if (fileName.endsWith("\""))
	        			{
	        				fileName = fileName.substring(0, fileName.length() - 1);
	        			}
	        		}
	        	}
        }

        return fileName;
	}
	
	/**
	 * BUFFER-mode shortcut: returns the body bytes on 200, the JSON error bytes on non-401 4xx or
	 * 5xx, and null otherwise, including a null request or a transport failure.
	 */
	public final ByteArrayBuffer download(HttpUriRequest request)
	{
		DownloadDetails details = new DownloadDetails();
		details.mode = DownloadMode.BUFFER;
		details.request = request;
		details = execute(details);
		return details.buffer;
	}
	
	/**
	 * Returns null when the request is null or execution throws ClientProtocolException or
	 * IOException; other runtime exceptions propagate to the caller.
	 */
	private static HttpResponse sendRequest(HttpUriRequest request)
	{
            HttpResponse response = null;

            DefaultHttpClient httpClient = new CustomHttpClient(Application.getAppContext());

            if (request != null)
            {
                try
                {
                    response = httpClient.execute(request);
                }
                catch (ClientProtocolException cpe)
                {
                    String errorMessage=cpe.getMessage();
                }
                catch (IOException ioe)
                {
                    String errorMessage=ioe.getMessage();
                }
            }

            return response;
	}
	
	public final void setCredentials(String userName, String passWord)
	{
		this.userName = userName;
		this.password = passWord;
	}
	
	/**
	 * Matching is case-sensitive; any method other than exactly "POST" or "GET" yields null, and a
	 * null method throws NullPointerException.
	 */
	public static HttpUriRequest createRequest(String urlName, String method)
	{
		HttpUriRequest request = null;
		
		if (method.equals("POST"))
		{
			request = new HttpPost(urlName);
		}
		else if (method.equals("GET"))
		{
			request = new HttpGet(urlName);
		}
		
		return request;
	}
	
	/**
	 * Returns the request unchanged if either argument is null; POST gets the JSON text as a UTF-8
	 * body, any other method is rebuilt as a GET with the values as query parameters.
	 */
	public static HttpUriRequest attachParams(HttpUriRequest request, JSONObject jsonData)
	{
	    HttpUriRequest retRequest = request;
	
	    // Validate request and jsonData
	    if (request == null || jsonData == null)
	    {
	        return retRequest;
	    }
	
	    try
	    {
	        // Create a string entity from the JSON data
	        StringEntity urlEntity;
	        urlEntity = new StringEntity(jsonData.toString(), HTTP.UTF_8);
	
	        // Based on type of request encode the value appropriately
	        if (request.getMethod().equals("POST"))
	        {
	            // The cast requires a POST request to be an HttpPost, as createRequest produces;
	            // another request type reporting POST would throw ClassCastException.
	            HttpPost postRequest = (HttpPost)request;
	            postRequest.setEntity(urlEntity);
	            retRequest = postRequest;
	        }
	        else
	        {
	            String encURI = request.getURI().toString();
	            if (encURI.contains("?") != true)
	            {
	                encURI += "?";
	            }
	            else if (!encURI.endsWith("?") && !encURI.endsWith("&"))
	            {
	                encURI += "&";
	            }
	            encURI += URLEncodedUtils.format(toNameValuePairs(jsonData), HTTP.UTF_8);
	            retRequest = new HttpGet(encURI); 
	        }
	    }
	    catch (java.nio.charset.UnsupportedCharsetException e)
	    {
	    	String errorMessage=e.getMessage();
	    }
	
	     return retRequest;
	}
	
	/**
	 * Each top-level value is read with getString, so numbers become their text and nested objects
	 * or arrays become JSON text. An empty object gives an empty list because the loop runs zero
	 * times and never touches the null names() result.
	 */
	private static List<NameValuePair> toNameValuePairs(JSONObject jsonData)
	{
		List<NameValuePair> nameValuePairList = new ArrayList<NameValuePair>();
		
		// Process params if they exist
		if (jsonData != null)
		{
			JSONArray keysArray = jsonData.names();
			
		    for (int i = 0; i < jsonData.length(); i++) 
		    {
		        try
				{
		            String key = (String)keysArray.get(i);
		            String val = jsonData.getString(key);
		            nameValuePairList.add(new BasicNameValuePair(key, val));
				}
				catch (JSONException jsone)
				{
					String errorMessage=jsone.getMessage();
				} 
		    } 
				
	    }

		return nameValuePairList;
	}
};
//-----------------------------------------------------------------------------
