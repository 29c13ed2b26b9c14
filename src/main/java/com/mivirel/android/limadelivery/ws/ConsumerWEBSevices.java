/*
 * Sends GET and POST requests to a web service, optionally OAuth-signs them, and returns the body
 * as a JSONObject or a raw String. Each public method builds its request with buildRequestPOST or
 * buildRequestGET. Signing goes through signRequest. Sending uses a new AndroidHttpClient with a
 * 60-second connect timeout, either in executeRequest or inline in the two token methods. All
 * state is static: initOAuthHelper must run before any signed request, and setAppContext must run
 * before a repeated 401 on the token methods, because that case launches SplashScreenActivity. A
 * first 401 reloads stored OAuth data through Util.loadDataOAuth and sends again once, while
 * alreadyResetApp makes the JSON methods return an empty object without sending.
 */
package com.mivirel.android.limadelivery.ws;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.http.AndroidHttpClient;

import com.mivirel.android.limadelivery.ui.SplashScreenActivity;
import com.mivirel.android.limadelivery.util.LogDelivery;
import com.mivirel.android.limadelivery.util.OAuthHelper;
import com.mivirel.android.limadelivery.util.Util;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;

import oauth.signpost.exception.OAuthCommunicationException;
import oauth.signpost.exception.OAuthExpectationFailedException;
import oauth.signpost.exception.OAuthMessageSignerException;
import oauth.signpost.exception.OAuthNotAuthorizedException;
import oauth.signpost.http.HttpParameters;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class ConsumerWEBSevices {
	/**
	 * Holds the consumer that signRequest signs with; it stays null until initOAuthHelper or
	 * setOauthHelper assigns it.
	 */
	private static OAuthHelper oauthHelper=null;
	/**
	 * makeHttpRequest reads this as its sign flag, and executeRequest sets it back to true on
	 * every call, so a false value skips signing for one request only.
	 */
	private static boolean signActive=true;
	/**
	 * While true, makeHttpRequest and makeHttpRequestNoSigned build the request but never send it,
	 * and the token methods do not launch SplashScreenActivity again.
	 */
	private static boolean alreadyResetApp=false;
	/**
	 * Set while the single retry after a first 401 is in flight, so a 401 on that retry takes the
	 * reset branch instead of retrying again.
	 */
	private static boolean failedAccessToken=false; 
	private static boolean failedAuthorizationToken=false; 
	/**
	 * Used only to start SplashScreenActivity, which is why FLAG_ACTIVITY_NEW_TASK is added: the
	 * context need not be an Activity.
	 */
	private static Context appContext;
	/**
	 * Supplies the "difference" clock correction in signRequest and is passed to
	 * Util.loadDataOAuth before each retry.
	 */
	private static SharedPreferences preferences;

	/**
	 * Must run before any signed request, because signRequest dereferences both oauthHelper and
	 * preferences.
	 */
	public static void initOAuthHelper(SharedPreferences prefs) throws OAuthMessageSignerException, OAuthNotAuthorizedException, OAuthExpectationFailedException, OAuthCommunicationException {
		oauthHelper = new OAuthHelper(Util.getKeyOAUTH(),Util.getSecretOAUTH(),prefs);
		preferences=prefs;
	}

	public static void setAppContext(Context context) {
		appContext = context;
	}


	/**
	 * url and pathWS are joined with no separator, so any slash between them must already be in
	 * one of them. Build errors, JSON parse errors and OutOfMemoryError are all rethrown as
	 * IOException carrying the original message. A non-200 status thrown by executeRequest passes
	 * straight through.
	 */
	public static JSONObject makeHttpRequest(String url,String pathWS,String method, List<NameValuePair> params,Long diff) throws IOException {

		// Making HTTP request
		JSONObject json=new JSONObject();
		try {
			HttpRequestBase request = null;
			String urltmp=url+pathWS;
			// check for request method
			if(method.equals("POST")){
				// request method is POST
				request=buildRequestPOST(urltmp, params);
			}else if(method.equals("GET")){
				// request method is GET
				request=buildRequestGET(urltmp, params);
			}

			// After a reset the request is built but not sent, and the empty JSONObject created
			// above is returned.
			if(!alreadyResetApp){
				// firstTime=true lets executeRequest make its one retry on a 401.
				json=new JSONObject(executeRequest(request,true,signActive));
				
			}
			return json;
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
			throw new IOException( e.getMessage());
		} catch (URISyntaxException e) {
			e.printStackTrace();
			throw new IOException( e.getMessage());
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			throw new IOException( e.getMessage());
		}catch (JSONException e) {
			e.printStackTrace();
			throw new IOException( e.getMessage());
		}
	}
	
	/**
	 * Same flow as makeHttpRequest, but url is used whole and signing is off. A 401 still reloads
	 * OAuth data and resends the request, unsigned.
	 */
	public static JSONObject makeHttpRequestNoSigned(String url, String method,
			List<NameValuePair> params) throws IOException {

		// Making HTTP request
		JSONObject json=new JSONObject();
		try {

			HttpRequestBase request = null;

			// check for request method
			if(method.equals("POST")){
				// request method is POST
				request=buildRequestPOST(url, params);
			}else if(method.equals("GET")){
				// request method is GET
				request=buildRequestGET(url, params);				
			}
			if(!alreadyResetApp){
			LogDelivery.d("LOG URL DELIVERY","request NOT SIGNED: "+String.valueOf(request.getURI()));
			json =new JSONObject(executeRequest(request,true,false)); 
		
			}
			return json;
			
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
			throw new IOException( e.getMessage());
		} catch (URISyntaxException e) {
			e.printStackTrace();
			throw new IOException( e.getMessage());
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			throw new IOException( e.getMessage());
		}catch (JSONException e) {
			e.printStackTrace();
			throw new IOException( e.getMessage());
		}
	}
	
	
	/**
	 * Always signs the request and handles a 401 itself instead of through executeRequest. It
	 * returns null for any non-200 status other than a retried 401, including after the reset
	 * branch.
	 */
	public static JSONObject makeHttpRequestAuthorizationOAUTH(String url, String method,
			List<NameValuePair> params) throws IOException {

		// Making HTTP request
		JSONObject json=null;
		try {

			HttpUriRequest request = null;

			// check for request method
			if(method.equals("POST")){
				// request method is POST
				request=buildRequestPOST(url, params);
			}else if(method.equals("GET")){
				// request method is GET
				request=buildRequestGET(url, params);				
			}
			// Each call gets its own client, and the timeout set here covers connecting only.
			AndroidHttpClient httpClient =AndroidHttpClient.newInstance("android");
			HttpConnectionParams.setConnectionTimeout(httpClient.getParams(), 60000);
			
			if (request != null) {
				// Both builders return HttpPost or HttpGet, which are HttpRequestBase, the type
				// signRequest takes.
				signRequest((HttpRequestBase) request);
				LogDelivery.d("LOG URL DELIVERY","request AuthorizationTokenOAUTH: "+String.valueOf(request.getURI()));
			}
			

			HttpResponse httpResponse = httpClient.execute(request);
			int statusCode = httpResponse.getStatusLine().getStatusCode();
			
			// The client is closed before the status is handled, because the recursive retry opens
			// its own client.
			if (statusCode != HttpStatus.SC_OK) {
				httpClient.close();
				if (statusCode == HttpStatus.SC_UNAUTHORIZED) {
					LogDelivery.d("LOG URL DELIVERY","request FAILED AccessTokenOAUTH: "+String.valueOf(request.getURI()));
			
					// The first 401 retries once with the stored OAuth data; a 401 on that retry resets.
					if(!failedAuthorizationToken){
						LogDelivery.d("LOG URL DELIVERY ","Oauth Fail return 401, try to sign and send again. AuthorizationTokenOAUTH " +String.valueOf(httpResponse.getStatusLine()));
						failedAuthorizationToken=true;
						// Reloads stored OAuth data; the recursive call then builds and signs a
						// completely new request.
						Util.loadDataOAuth(preferences);
						json=makeHttpRequestAuthorizationOAUTH(url, method, params);
						// Cleared once the retry returns, so the next independent call gets its
						// own single retry.
						failedAuthorizationToken=false;
					}else{
						LogDelivery.d("LOG URL DELIVERY ","Oauth Fail return 401, second try, reset APP!. AuthorizationTokenOAUTH");
						failedAuthorizationToken=false;
						if(!alreadyResetApp){
						   Intent i = new Intent(appContext, SplashScreenActivity.class);
						   // SINGLE_TOP reuses the splash screen if it is already on top instead
						   // of stacking a second one.
						   i.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
						   i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						   LogDelivery.d("LOG DELIVERY","App RESET!!!");
						   appContext.startActivity(i);
							
						}
						 
					}
				}
					
			}else{
			try {
				HttpEntity httpEntity = httpResponse.getEntity();
				// If reading or parsing the body fails, an IOException is thrown carrying the HTTP
				// status line, not the parse error.
				String responseString= EntityUtils.toString(httpEntity,"UTF-8");
				LogDelivery.d("LOG URL DELIVERY","HTTP URL AuthorizationTokenOAUTH (excecuted): "+String.valueOf(request.getURI()));
				json=new JSONObject(responseString); 
				httpEntity.consumeContent();
				httpClient.close();
				
			} catch (Exception e) {
				System.gc();
				httpClient.close();
				e.printStackTrace();
				throw new IOException( ""+String.valueOf(httpResponse.getStatusLine()));
			}
			}
			return json;
			
		} catch (URISyntaxException e) {
			e.printStackTrace();
			throw new IOException( e.getMessage());
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			throw new IOException( e.getMessage());
		}
	}
	
	/**
	 * Same retry-and-reset flow as makeHttpRequestAuthorizationOAUTH, but the body is returned
	 * unparsed. The empty string is returned for any other non-200 status and after the reset
	 * branch.
	 */
	public static String makeHttpRequestAccessTokenOAUTH(String url, String method,
			List<NameValuePair> params) throws IOException {
		String responseString="";
		try {
			
			HttpUriRequest request = null;
			
			// check for request method
			if(method.equals("POST")){
				// request method is POST
				request=buildRequestPOST(url, params);
			}else if(method.equals("GET")){
				// request method is GET
				request=buildRequestGET(url, params);				
			}
			AndroidHttpClient httpClient =AndroidHttpClient.newInstance("android");
			
			HttpConnectionParams.setConnectionTimeout(httpClient.getParams(), 60000);
			
			if (request != null) {
				signRequest((HttpRequestBase) request);
				LogDelivery.d("LOG URL DELIVERY","request AccessTokenOAUTH: "+String.valueOf(request.getURI()));
			}
			
			
			HttpResponse httpResponse = httpClient.execute(request);
			
			int statusCode = httpResponse.getStatusLine().getStatusCode();
			
			
			if (statusCode != HttpStatus.SC_OK) {
				httpClient.close();
				if (statusCode == HttpStatus.SC_UNAUTHORIZED) {
					LogDelivery.d("LOG URL DELIVERY","request FAILED AccessTokenOAUTH: "+String.valueOf(request.getURI()));
					if(!failedAccessToken){
					LogDelivery.d("LOG URL DELIVERY ","Oauth Fail return 401, try to sign and send again. AccessTokenOAUTH " +String.valueOf(httpResponse.getStatusLine()));
					failedAccessToken=true;
					Util.loadDataOAuth(preferences);
					// The retry's result, or its empty string, becomes this call's result.
					responseString=makeHttpRequestAccessTokenOAUTH(url, method, params);
					failedAccessToken=false;
				}else{
					LogDelivery.d("LOG URL DELIVERY ","Oauth Fail return 401, second try, throw Exception to UI. AccessTokenOAUTH");
					failedAccessToken=false;
					if(!alreadyResetApp){
					   Intent i = new Intent(appContext, SplashScreenActivity.class);
					   i.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
					   i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					   LogDelivery.d("LOG DELIVERY","App RESET!!!");
					   appContext.startActivity(i);
						
					}
					
				}
				}
				
			}else{
				try {
					HttpEntity httpEntity = httpResponse.getEntity();
					// The body is kept as raw text and left out of the log line below.
					responseString = EntityUtils.toString(httpEntity,"UTF-8");
					LogDelivery.d("LOG URL DELIVERY","HTTP URL AccessTokenOAUTH (excecuted): "+String.valueOf(request.getURI()));				
					httpEntity.consumeContent();
					httpClient.close();
					
				} catch (Exception e) {
					System.gc();
					httpClient.close();
					e.printStackTrace();
					throw new IOException( ""+String.valueOf(httpResponse.getStatusLine()));
				}
			}
			return responseString;
			
		} catch (URISyntaxException e) {
			e.printStackTrace();
			throw new IOException( e.getMessage());
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			throw new IOException( e.getMessage());
		}
	}

	/**
	 * Returns the UTF-8 body of a 200 response. Any other non-401 status throws IOException with
	 * the status line. A 401 with firstTime=true reloads OAuth data and resends the same request
	 * object once, and a 401 with firstTime=false throws.
	 */
	private static String executeRequest(HttpRequestBase request, boolean firstTime, boolean sign)	throws IOException, OutOfMemoryError {
		AndroidHttpClient httpClient =AndroidHttpClient.newInstance("android");
         HttpConnectionParams.setConnectionTimeout(httpClient.getParams(), 60000);
		// Sign only when requested
		
			if (sign && request != null) {
			signRequest(request);
		}
		
		// Resetting here is what limits setSignActive(false) to a single call.
		signActive=true;
		
		HttpResponse httpResponse = httpClient.execute(request);
		
		
		int statusCode = httpResponse.getStatusLine().getStatusCode();
			
		// POST parameters are parsed back out of the entity only to count them for the log line;
		// their values, card data among them, stay out of it. This relies on buildRequestPOST
		// always setting a form-encoded entity.
		if(request.getMethod().compareTo("POST")==0){
			List<NameValuePair> params = new ArrayList<NameValuePair>(URLEncodedUtils.parse(((HttpPost)request).getEntity()));	
			LogDelivery.d("LOG URL DELIVERY","request: "+String.valueOf(request.getURI()) + " params POST: "+params.size());
			
		}else
			LogDelivery.d("LOG URL DELIVERY","request: "+String.valueOf(request.getURI()));
			
		
			
		if (statusCode != HttpStatus.SC_OK) {
			httpClient.close();
			if (statusCode != HttpStatus.SC_UNAUTHORIZED) {
				throw new IOException( ""+String.valueOf(httpResponse.getStatusLine()));
			} else {
				LogDelivery.d("LOG URL DELIVERY","request FAILED: "+String.valueOf(request.getURI()));
				if (!firstTime) { // only retry one time
					LogDelivery.d("LOG URL DELIVERY ","Oauth Fail return 401, second try, throw Exception to UI.");
					throw new IOException( ""+String.valueOf(httpResponse.getStatusLine()));
				} else {
					LogDelivery.d("LOG URL DELIVERY ","Oauth Fail return 401, try to sign and send again. " +String.valueOf(httpResponse.getStatusLine()));
					Util.loadDataOAuth(preferences);
					// The same request object is sent again; when sign is true, signRequest strips
					// its old Authorization header and signs it again.
					return executeRequest(request, false,sign); // retry
				}
			}
			}
			
		try {
			HttpEntity httpEntity = httpResponse.getEntity();
		String responseString = EntityUtils.toString(httpEntity,"UTF-8");
			// Unlike the token methods, this log line includes the full response body.
			LogDelivery.d("LOG URL DELIVERY","HTTP URL (excecuted): "+String.valueOf(request.getURI())+" response: "+responseString);
			
				httpEntity.consumeContent();
		 
			httpClient.close();
			return responseString;
			} catch (Exception e) {
				System.gc();
				httpClient.close();
				e.printStackTrace();
				throw new IOException( ""+String.valueOf(httpResponse.getStatusLine()));
			}
		}
		
	/**
	 * Params are form-encoded in UTF-8 into the body, and executeRequest later parses that entity
	 * back to count them. A url that does not parse as a URI throws URISyntaxException.
	 */
	private static HttpPost buildRequestPOST(String url,List<NameValuePair> params) throws URISyntaxException, IOException {
		// Getting HTTP request 
		
		HttpPost request = new HttpPost();
		URI uri = new URI(url);
		request.setURI(uri);
		
		request.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));
		
		
		return request;
	}
	
	/**
	 * Params are form-encoded and appended after "?". For example, [a=1, b="x y"] becomes
	 * "?a=1&b=x+y", and an empty list leaves a bare "?" on the url.
	 */
	private static HttpGet buildRequestGET(String url,List<NameValuePair> params) throws URISyntaxException, IOException {
		// Getting HTTP request 
	
		HttpGet request = new HttpGet();
		String paramString = URLEncodedUtils.format(params, HTTP.UTF_8);
        url += "?" + paramString;
        URI uri = new URI(url);
		request.setURI(uri);
		
		return request;
	}

	/**
	 * Signer exceptions are printed and swallowed, so callers send the request whatever the
	 * outcome of signing.
	 */
	private static void signRequest(HttpRequestBase request){
		try {
			// A request sent again after a 401 still carries the old header, whose token the signer
			// would keep.
			request.removeHeaders("Authorization");
			HttpParameters parameters = new HttpParameters();
			// The timestamp is put in as an additional parameter, so the consumer signs with this
			// value. When "difference" is missing, no correction (0) is passed.
			parameters.put("oauth_timestamp", String.valueOf(Util.currentUnixTimeStamp(preferences.getLong("difference", 0L))));
			// The extra parameters are replaced on every call, so each signature uses a fresh
			// timestamp.
			oauthHelper.getConsumer().setAdditionalParameters(parameters);
			oauthHelper.getConsumer().sign(request);	
		
		} catch (OAuthMessageSignerException e) {
			e.printStackTrace();
		} catch (OAuthExpectationFailedException e) {
			e.printStackTrace();
		} catch (OAuthCommunicationException e) {
			e.printStackTrace();
		}
	}

	public static OAuthHelper getOauthHelper() {
		return oauthHelper;
	}

	public static void setOauthHelper(OAuthHelper oauthHelper) {
		ConsumerWEBSevices.oauthHelper = oauthHelper;
	}

	public static boolean isSignActive() {
		return signActive;
	}

	/**
	 * Affects only the next makeHttpRequest, because executeRequest restores true.
	 */
	public static void setSignActive(boolean signActive) {
		ConsumerWEBSevices.signActive = signActive;
	}

	/**
	 * Sets the reset flag and clears the OAuth failure flags.
	 */
	public static void setAlreadyResetApp(boolean alreadyResetApp) {
		ConsumerWEBSevices.alreadyResetApp = alreadyResetApp;
		// Clearing both flags means the next 401 on either token method starts again with a retry
		// rather than a reset.
		ConsumerWEBSevices.failedAccessToken=false;
		ConsumerWEBSevices.failedAuthorizationToken=false;
	}

	public static SharedPreferences getPreferences() {
		return preferences;
	}

	/**
	 * Changes where "difference" and the reloaded OAuth data come from, but leaves oauthHelper,
	 * which was built with the earlier preferences.
	 */
	public static void setPreferences(SharedPreferences preferences) {
		ConsumerWEBSevices.preferences = preferences;
	}

}
