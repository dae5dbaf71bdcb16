/*
 * Runs one RPC for native code and hands the response back through JNIInterface.receive, keyed by
 * the request id. The constructor used picks the path: the five-argument one marks the old path,
 * and the seven-argument one sets the no-auth and SSL choices for the new path. Both paths parse
 * the JSON body into a map, add moduleName, post it, and turn a missing reply into a failure JSON
 * of the form {"success":false,"message":...,"disptp":...}. On success they pass the result model
 * to PocketColonyDirector and update the user point UI on the UI thread. The new path also fills
 * some parameters from native text views and caches that text in a static map shared by all
 * instances.
 */
package kr.elbeza.minime.common.service;

import android.app.Activity;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import jp.elbeza.pocketcolony.jni.JNIInterface;

import kr.elbeza.minime.DebugManager;
import kr.elbeza.minime.R;
import kr.elbeza.minime.activity.IAbsoluteActivity;
import kr.elbeza.minime.activity.JniTextView;
import kr.elbeza.minime.common.PocketColonyDirector;
import kr.elbeza.minime.common.PocketColonyListener;
import kr.elbeza.minime.common.ServiceLocator;
import kr.elbeza.minime.common.Variables;
import kr.elbeza.minime.common.model.JsonResultModel;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RequestThread extends PocketColonyThread {
	public final static String TAG = "RequestThread";
	
	/**
	 * Text read from a JniTextView, keyed by the view's native address. The letter "chk" requests
	 * and the validname request clear it and store fresh text. The letter "post" requests and
	 * tutorialauth/finish read it back, so they send the same text that was checked.
	 */
	public static HashMap<Long, String> mapTextCache = new HashMap<Long, String>();
	
	IAbsoluteActivity mActivity;
	int m_requestId = 0;
	String m_url;
	String m_uri;
	String m_jsonContent;
	boolean m_noauth;
	boolean isOldMethod = false;
	boolean m_usessl;
	
	public RequestThread(IAbsoluteActivity activity, String host, String uri, int requestId, String jsonContent, boolean noAuth, boolean usessl) {
		super();
		this.moduleName = uri;
		mActivity = activity;
		m_requestId = requestId;
		m_url = host;
		m_uri = uri;
		
		// An empty body becomes "{}" so that parsing gives an empty map instead of a
		// JSONException. A null body throws NullPointerException here.
		if(jsonContent.isEmpty()) {
			jsonContent = "{}";
		}
		
		m_jsonContent = jsonContent;
		m_noauth = noAuth;
		m_usessl = usessl;
	}
	
	public RequestThread(IAbsoluteActivity activity, String host, String uri, int requestId, String jsonContent) {
		super();
		this.moduleName = uri;
		mActivity = activity;
		m_requestId = requestId;
		m_url = host;
		m_uri = uri;
		if(jsonContent.isEmpty()) {
			jsonContent = "{}";
		}
		
		m_jsonContent = jsonContent;
		
		// Only this constructor sets the old-path flag. m_noauth and m_usessl keep their default
		// of false.
		isOldMethod = true;
		DebugManager.printLog(TAG, "CHECKING MY LOG :: RequestThread :::::: \n activity :::::: " + activity + "\n url :::::::: " + host +  "\n uri :::::::: " + uri + "\n requestId :::::: " + requestId + "\n jsonContent :::::: " + jsonContent);
	}
	
	void setCompleteListener(PocketColonyListener listener) {
		this.completeListener = listener;
	}
	
	void setRequestId(int id) {
		m_requestId = id;
	}
	
	void setUrl(String url) {
		m_url = url;
	}
	
	void setUri(String uri) {
		m_uri = uri;
	}
	
	void setJsonContent(String json) {
		m_jsonContent = json;
	}
	
	/**
	 * Same recursive conversion as convJSONObjectToMap uses: objects become Maps, arrays become
	 * Object[], and other values are copied as-is.
	 */
	private Object[] convJSONArrayToArray(JSONArray ja) throws JSONException {
		Object[] arr = new Object[ja.length()];
		for(int i = 0; i < ja.length(); i++) {
			Object o = ja.get(i);
			if(o instanceof JSONObject) {
				JSONObject jo = (JSONObject)o;
				arr[i] = convJSONObjectToMap(jo);
			}
			else if(o instanceof JSONArray) {
				JSONArray jsonArray = (JSONArray)o;
				arr[i] = convJSONArrayToArray(jsonArray);
			}
			else {
				arr[i] = o;
			}
		}
		
		return arr;
	}
	
	/**
	 * The result is a HashMap, so the key order of the JSON is not kept.
	 */
	private Map<String, Object> convJSONObjectToMap(JSONObject jo) throws JSONException {
		Map<String, Object> map = new HashMap<String, Object>();
		
		Iterator<String> it = jo.keys();
		while(it.hasNext()) {
			String key = it.next();
			Object value = jo.get(key);
			if(value instanceof JSONArray) {
				JSONArray ja = (JSONArray)value;
				value = convJSONArrayToArray(ja);
			} else if(value instanceof JSONObject) {
				JSONObject child = (JSONObject)value;
				value = convJSONObjectToMap(child);
			}
			
			map.put(key, value);
		}
		
		return map;
	}
	
	/**
	 * Rewrites parameters in place for four URI groups, reading text from JNIInterface.mapTextView
	 * by the "viewaddr" value. If viewaddr is missing, String.valueOf gives "null" and
	 * Long.parseLong throws NumberFormatException, which runNewCommMethod turns into the common
	 * server-error reply.
	 */
	private void checkInputTextPrameter(Map<String, Object> map, String uri)	{
		if( uri.equals("/rpc/nagusame/letter/chk") || uri.equals("/rpc/nagusame/letter/reply/chk")) { // for nagusame letters
			// Clearing first means the cache holds only the text of the most recent check.
			mapTextCache.clear();
			long lViewAddr = Long.parseLong(String.valueOf(map.get("viewaddr")));
			JniTextView jniTextView = (JniTextView) JNIInterface.mapTextView.get(lViewAddr);
			if(jniTextView != null){
				String sInput = jniTextView.getText();		                    	
				map.put("content", sInput);
		        
				// keep the letter content so that a later request sends exactly the same content.
				mapTextCache.put(lViewAddr, sInput);		                    	
			}
		} 
		else if( uri.equals("/rpc/nagusame/letter/post") || uri.equals("/rpc/nagusame/letter/reply/post")) { // for nagusame letters
			long lViewAddr = Long.parseLong(String.valueOf(map.get("viewaddr")));
			// The cached text wins over the view's current text. The view is read only when
			// nothing was cached for this address.
			String cachedContent = RequestThread.mapTextCache.get(lViewAddr);	// To retrive previous content if exists. 
			if(cachedContent != null){
				map.put("content", cachedContent);
			} 
			// To send requested text which is not transfered to native. 
			else {		                    	
				JniTextView jniView = (JniTextView) JNIInterface.mapTextView.get(lViewAddr);
				if(jniView != null){
					map.put("content", jniView.getText());		                    	
				}
			}
		} 
		else if( uri.equals("/rpc/usr/validname")) {	// flag that check vaild name after input nick name.
			// Same pattern as the letter check, but the text is sent as "nickname".
			mapTextCache.clear();
			long lViewAddr = Long.parseLong(String.valueOf(map.get("viewaddr")));
			JniTextView jniTextView = (JniTextView) JNIInterface.mapTextView.get(lViewAddr);
			if(jniTextView != null){
				String nickname = jniTextView.getText();
				map.put("nickname", nickname);
				mapTextCache.put(lViewAddr, nickname);
			}
		} 
		else if( uri.equals("/rpc/tutorialauth/finish")) {	// reuse the nick name cached when it was validated.
			long lViewAddr = Long.parseLong(String.valueOf(map.get("viewaddr")));
			String cachedContent = RequestThread.mapTextCache.get(lViewAddr);	// To retrive previous content if exists. 
			if(cachedContent != null){
				map.put("nickname", cachedContent);		                    	
			}
		}
		DebugManager.printLog(TAG, map + " : " + uri);
	}
	
	@Override
	public void run() {
		// The choice was fixed at construction: the five-argument constructor selects the old
		// path.
		if(isOldMethod){
			runOldCommMethod();
		} else {

			runNewCommMethod();
		}
		
	}

	/**
	 * Old path: always uses RPC_HOST with full parameters. If an exception is thrown here before
	 * native has the reply, native receives empty bytes.
	 */
	private void runOldCommMethod() {
		boolean isProc = false;
		try {
			JSONObject jsonObject = new JSONObject(m_jsonContent);

			Map<String, Object> mapParam = convJSONObjectToMap(jsonObject);
			mapParam.put("moduleName", moduleName);
			
			// 1. JSON Object설정.
			JsonResultModel defaultResultModel = new JsonResultModel();
			
			// 2. URL
	        String requestUrl = null;
	        
	        StringBuilder sb = new StringBuilder();
	        sb.append(Variables.RPC_HOST);
	        sb.append(m_uri);
	        requestUrl = sb.toString();
	        DebugManager.printLog(TAG, "CHECKING MY LOG :: runOldCommMethod (7)"  + "\nurl :: " + requestUrl + "\nresult :: " + defaultResultModel + "\nmakeParameters :: " + super.makeParameters(mapParam));

			// A null jRes means no usable reply. Its error code in defaultResultModel decides
			// between a network failure JSON with disptp "E" and an empty string.
			JSONObject jRes = super.postRpcData(requestUrl, super.makeParameters(mapParam), defaultResultModel);
			String resultV;
			
			if(jRes == null){
				if(defaultResultModel.getEcode() == ECODE_NETWORK)
				{
					resultV = "{\"success\":false,\"message\":\"\",\"disptp\":\"" + "E" + "\"}";
				}
				else
				{
				resultV = "";
				}
			}
			else
			{
				resultV = jRes.toString();
			}
			 byte[] bytes = resultV.getBytes("UTF-8");
			 JNIInterface.receive(m_requestId, bytes);
			 // Set right after native has the reply, so the catch below does not send empty bytes
			 // a second time.
			 isProc = true;
			 
		    // The cast requires the activity to be an Activity. updateUserPointUI is posted
		    // because this code runs on the request thread.
		    if(defaultResultModel.isSuccess())
		    {
		    	PocketColonyDirector.getInstance().processCommonData(defaultResultModel);
		    	
		    	((Activity)mActivity).runOnUiThread(new Runnable() {
	    			@Override
	    			public void run() {
	    				mActivity.updateUserPointUI();
	    			}
	    		});
		    }
		} catch (Exception e) {
			e.printStackTrace();
			if (!isProc) {
				JNIInterface.receive(m_requestId, new byte[0]);
			}
		} 
		
		return;
	}
	
	/**
	 * Unlike the old path, this path rewrites text parameters, picks the SSL or plain host, and
	 * handles the no-auth and authenticated calls differently. Every outcome before isProc is set
	 * ends in exactly one JNIInterface.receive call, except the no-auth network failure, which
	 * sends null with the flag true.
	 */
	private void runNewCommMethod() {
		Map<String, Object> mapParam;
		DebugManager.printLog(TAG, " runNewCommMethod is Called :::::::::: ");
		boolean isProc = false;
		
		try {
			JSONObject jsonObject = new JSONObject(m_jsonContent);
			
			mapParam = convJSONObjectToMap(jsonObject);			
			mapParam.put("moduleName", moduleName);
			// The text from native views is placed into mapParam before the URL and parameters are
			// built, so it is part of what gets sent.
			checkInputTextPrameter(mapParam, m_uri);
			
			JsonResultModel defaultReturnModel = new JsonResultModel();
 	        
 	        String uri = m_uri;

 	        String requestUrl = null;
 	       StringBuilder sb = new StringBuilder();

 	       if (m_usessl){
				sb.append(Variables.RPC_SSLHOST);
				sb.append(uri);
				requestUrl = sb.toString();
	        }else{
	        sb.append(Variables.RPC_HOST);
	        sb.append(uri);
	        requestUrl = sb.toString();
	    	   }
			
			String resultV;
			// Starts as the request's own model. The authenticated path replaces it with the
			// embedded model when the reply carries one, and the success checks below read
			// whichever is kept.
			JsonResultModel result = defaultReturnModel;
			
 	       DebugManager.printLog(TAG, "m_noauth? " + m_noauth);	
			if(m_noauth){
				JSONObject jRes = null;
				jRes = super.postRpcData(requestUrl, super.makeParametersNoAuth(mapParam), defaultReturnModel);
				
				DebugManager.printLog(TAG, "onCppRequest RESPONSE :::::" + jRes);
				
				if(jRes == null) {
					if(defaultReturnModel.getEcode() == ECODE_NETWORK) {
						// On a network failure the no-auth call tells native with null bytes and
						// the flag true, then returns. So it neither processes common data nor
						// updates the UI.
						JNIInterface.receive(m_requestId, null, true);
						return;
					} else {
						// 서버 에러.
						String message = ServiceLocator.getInstance().getApplication().getResources().getString(R.string.m_server_request_fail);
						resultV = new StringBuffer().append("{\"success\":false,\"message\":\"" + message + "\",\"disptp\":\"" + "T" + "\"}").toString();
						
					}
				} else {
					resultV = jRes.toString();
				}
		 
			} else {
				 DebugManager.printLog(TAG, "m_usessl? " + m_usessl);
				
				String strResonse = null;
				if(m_usessl){
					// If postRpcData returns null here, toString throws NullPointerException. The
					// generic catch then sends native the common server-error reply, because
					// isProc is still false.
					strResonse = super.postRpcData(requestUrl, super.makeParameters(mapParam), defaultReturnModel).toString();
				}else{
					// The plain path passes the raw map and gets the response as a string, not as
					// a JSONObject.
					strResonse= super.postRpcDataWithoutCallback(requestUrl, mapParam, defaultReturnModel);
				}
				
				 DebugManager.printLog(TAG, "1. strResonse? " + strResonse);
				
				if(defaultReturnModel.getEmbeddedReturnModel() != null){
					result = defaultReturnModel.getEmbeddedReturnModel();
				}
				
				 DebugManager.printLog(TAG, "2. result? " + result);
				
				 // A null or empty response becomes a failure JSON. The error code on the chosen
				 // result model decides between disptp "E" with no message and disptp "T" with the
				 // server-failure message.
				 if(strResonse == null || "".equals(strResonse)) {

					 if(result.getEcode() == ECODE_NETWORK) {
						 strResonse = "{\"success\":false,\"message\":\"\",\"disptp\":\"" + "E" + "\"}";
					 } else {
						 String message = ServiceLocator.getInstance().getApplication().getResources().getString(R.string.m_server_request_fail);
						 strResonse = new StringBuffer().append("{\"success\":false,\"message\":\"" + message + "\",\"disptp\":\"" + "T" + "\"}").toString();
						 
					 }
				 }
				
				DebugManager.printLog(TAG, "## RECEIVED REQUEST THREAD : " + strResonse);
				resultV = strResonse;
			}
			
			// Common data is processed before native receives the reply, and only for
			// authenticated calls. No-auth calls never reach PocketColonyDirector.
			if(result.success && !m_noauth) {
				DebugManager.printLog(TAG, " RESULT VALUES ::::::::: " + result);
				PocketColonyDirector.getInstance().processCommonDataFromNative(result);
			}
			
			 byte[] bytes = resultV.getBytes("UTF-8");
			 JNIInterface.receive(m_requestId, bytes, false);
	
			isProc = true;
			
			// A failed request ends here after native already has its reply. A successful no-auth
			// request also ends without a UI update.
			if(!result.success) {
				DebugManager.printLog(TAG, " is failed in Request Thread");
				return;
				
			} else {
				DebugManager.printLog(TAG, " is Success in Request Thread");
		
				if(m_noauth) return;
				
				((Activity)mActivity).runOnUiThread(new Runnable() {
	    			@Override
	    			public void run() {
	    				DebugManager.printLog(TAG, " new Comm UiThread Start :::::::: ");
	    				mActivity.updateUserPointUI();
	    			}
				});
			}
		} catch (JSONException je) {
			String message = ServiceLocator.getInstance().getApplication().getResources().getString(R.string.json_parse_exception);
			String resultV = new StringBuffer().append("{\"success\":false,\"message\":\"" + message + "\",\"disptp\":\"" + "T" + "\"}").toString();
			try {
			     byte[] bytes = resultV.toString().getBytes("UTF-8");
			     JNIInterface.receive(m_requestId, bytes, false);
				} catch (UnsupportedEncodingException ee) {
				     ee.printStackTrace();
			}
		} catch (Exception e) {
			// Once native has the reply, a later exception is only printed so that the same
			// request id is not answered twice.
			if (isProc) { // the response has already been delivered to native
				e.printStackTrace();
			}
			else{
				String message = ServiceLocator.getInstance().getApplication().getResources().getString(R.string.m_common_server_error);
				String resultV = new StringBuffer().append("{\"success\":false,\"message\":\"" + message + "\",\"disptp\":\"" + "T" + "\"}").toString();
				try {
				     byte[] bytes = resultV.toString().getBytes("UTF-8");
				     JNIInterface.receive(m_requestId, bytes, false);
					} catch (UnsupportedEncodingException ee) {
					     ee.printStackTrace();
				}
			}
		}
	}
	
	public void runDelegator() {
		start();
	}

}
