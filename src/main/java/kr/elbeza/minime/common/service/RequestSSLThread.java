/*
 * Holds one request issued for an activity: the host, the URI (also used as moduleName), a request
 * id and a JSON body. The package-private setters let those values be replaced before the thread
 * is started with runDelegator. The two private helpers turn a parsed JSONObject into plain Java
 * maps and arrays, recursing through nested values.
 */
package kr.elbeza.minime.common.service;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import kr.elbeza.minime.activity.IAbsoluteActivity;
import kr.elbeza.minime.common.PocketColonyListener;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RequestSSLThread extends PocketColonyThread {
	public final static String tag = "RequestSSLThread";
	
	private WeakReference<IAbsoluteActivity> mIAbsoluteActivityReference;
	IAbsoluteActivity mActivity;
	int m_requestId = 0;
	String m_url;
	String m_uri;
	String m_jsonContent;
	
	
	private boolean mProcess;
	

	public RequestSSLThread(IAbsoluteActivity activity, String host, String uri, int requestId, String jsonContent) {
		super();
		this.moduleName = uri;
		mActivity = activity;
		m_requestId = requestId;
		m_url = host;
		m_uri = uri;
		m_jsonContent = jsonContent;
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
	 * Recursively converts the array. A nested JSONObject becomes a Map, a nested JSONArray
	 * becomes an Object[], and any other value is copied as-is. For example, [1,{"a":[2]}] becomes
	 * Object[]{1, Map{a=Object[]{2}}}.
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
	 * Key order from jo.keys() is not kept, because the values go into a HashMap. Nested arrays
	 * and objects are converted through convJSONArrayToArray and this method in turn.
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
			}
			else if(value instanceof JSONObject) {
				JSONObject child = (JSONObject)value;
				value = convJSONObjectToMap(child);
			}
			
			map.put(key, value);
		}
		
		return map;
	}
	
	
	public void runDelegator() {
		start();
	}
	

	@Override
	public void run() {
	}
}
