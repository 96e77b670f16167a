package com.elvito.wallswitch.common;

import android.util.Log;

import com.elvito.wallswitch.Globals;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Simple utility class for working with the REST APIs.
 * 
 * It exposes a couple simple static methods. Each request is tried a second
 * time if the first attempt returns no data.
 */
public class RestClient {
	
	/**
	 * Gets a string from a stream.
	 * @param is The stream to convert to a string.
	 * @return The string.
	 */
	private static String convertStreamToString(InputStream is) throws IOException {
		BufferedReader reader = new BufferedReader(new InputStreamReader(is));
		StringBuilder sb = new StringBuilder();
		String line = null;
		try {
			while ((line = reader.readLine()) != null) {
				// readLine drops line terminators and every line gets "\n", so "a\r\nb" becomes
				// "a\nb\n".
				sb.append(line + "\n");
			}
		} finally {
			try {
				// This closes the raw stream; the callers close it again after this returns.
				is.close();
			} catch (IOException e) {
				Log.w(Globals.LOGGING_TAG, ExceptionFormatter.formatException(e));
			}
		}
		return sb.toString();
	}

	/**
	 * Converts the content of the stream to a byte array.
	 * @param is The stream with the data to be converted.
	 * @param size The expected size of the data, or a negative value if unknown.
	 * @return A byte array of the data.
	 */
	private static byte[] convertStreamToByteArray(InputStream is, int size) throws IOException {
		BufferedInputStream buf = new BufferedInputStream(is);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] chunk = new byte[8192];
		int read = 0;
		// A negative size reads to end of stream; otherwise reading stops at size bytes or at end
		// of stream, whichever comes first. For size 20000 the reads are 8192, 8192 and 3616.
		while(size < 0 || read < size) {
			int toRead = size < 0 ? chunk.length : Math.min(chunk.length, size - read);
			int count = buf.read(chunk, 0, toRead);
			if(count == -1){
				break;
			}
			out.write(chunk, 0, count);
			read += count;
		}
		return out.toByteArray();		
	}
	
	/**
	 * Gets json from the remote REST service.
	 * @return An json object.
	 */
	public static JSONObject getJSONObject(String url) 
			throws JSONException, ClientProtocolException, IOException {
		
		String json = RestClient.getString(url);
		// There is only one retry, for a null (no entity) or empty body; an exception from the
		// first request propagates without a retry. An empty result gives null, and a non-JSON
		// body throws JSONException.
		if(json == null || json.isEmpty()){
		  json = RestClient.getString(url);
		}
	
		return json == null || json.isEmpty() ? null : new JSONObject(json);
	}
	
	/**
	 * Gets a list of json from the remote REST service.
	 * @return A json array.
	 */
	public static JSONArray getJSONArray(String url) 
			throws JSONException, ClientProtocolException, IOException {
		
		String json = RestClient.getString(url);
		if(json == null || json.isEmpty()){
			json = RestClient.getString(url);
		}
		
		return json == null || json.isEmpty() ? null : new JSONArray(json);
	}
	
	private static String getString(String url) throws ClientProtocolException, IOException {
        HttpClient httpclient = new DefaultHttpClient();
		HttpGet httpget = new HttpGet(url); 
		
		HttpResponse response = httpclient.execute(httpget);
		HttpEntity entity = response.getEntity();
		String result = null;

		if (entity != null) {
		    InputStream instream = entity.getContent();
		    result= RestClient.convertStreamToString(instream);
		    instream.close();
		}
		
		return result;
	}
	
	/**
	 * Posts data to the remote REST service.
	 * @return A json object.
	 */
	public static JSONObject postForJSONObject(String url, List<NameValuePair> data) 
		throws JSONException, ClientProtocolException, IOException {
		
		String json = RestClient.postForString(url, data);
		if(json == null || json.isEmpty()){ 
		  // An empty first response makes the server receive the same form a second time.
		  json = RestClient.postForString(url, data);
		}
		
		return json == null || json.isEmpty() ? null : new JSONObject(json);
	}
	
	/**
	 * Posts data to the remote REST service.
	 * @return A string.
	 */
	private static String postForString(String url, List<NameValuePair> data) 
			throws ClientProtocolException, IOException {
		
		String result = null;
		HttpClient httpclient = new DefaultHttpClient();
	    HttpPost httppost = new HttpPost(url);
        // Form fields are URL-encoded using the UTF-8 charset.
        httppost.setEntity(new UrlEncodedFormEntity(data, "UTF-8"));
        
        HttpResponse response = httpclient.execute(httppost);
		HttpEntity entity = response.getEntity();

		if (entity != null) {
		    InputStream instream = entity.getContent();
		    result= RestClient.convertStreamToString(instream);
		    instream.close();
		}
		
		return result;
	}
	
	
	/**
	 * Gets a byte array response from the server.
	 * @param url A string with a url to use in the request.
	 * @return A byte array.
	 */
	public static byte[] getByteArray(String url) throws IllegalStateException, IOException {
		byte[] value = RestClient.getBytes(url);
		// The second attempt's result is returned as is, even when it is null or empty.
		if(value == null || value.length == 0){
		  value = RestClient.getBytes(url);
		}
	
		return value;
	}
	
	private static byte[] getBytes(String url) throws IllegalStateException, IOException {
        HttpClient httpclient = new DefaultHttpClient();
		HttpGet httpget = new HttpGet(url); 
		
		HttpResponse response = httpclient.execute(httpget);
		HttpEntity entity = response.getEntity();
		byte[] result = null;

		if (entity != null) {
		    InputStream instream = entity.getContent();
		    long len = entity.getContentLength();
		    // The content length is -1 when unknown, and a length above Integer.MAX_VALUE can't
		    // fit an int; both fall back to reading until end of stream.
		    int size = (len < 0 || len > Integer.MAX_VALUE) ? -1 : (int) len;
		    try {
		        result= RestClient.convertStreamToByteArray(instream, size);
		    } finally {
		        instream.close();
		    }
		}
		
		return result;
	}
}
