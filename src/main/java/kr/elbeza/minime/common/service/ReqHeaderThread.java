/*
 * Fetches the request header from the server on this background thread, writing the reply into the
 * JsonResultModel the caller passed in. process() first checks connectivity, then builds
 * parameters from the given utime, the app UUID and the client credentials, and wraps them with
 * BaseThread.makeBasicCmdParameters before posting. The same AppInfo and result model objects are
 * shared with the caller, so their state is the outcome. A ReqHeaderCompleteListener gets the
 * result model, and an RpcStatusListener gets an int status from the finally block on every path.
 */
package kr.elbeza.minime.common.service;

import android.app.Application;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import java.util.HashMap;
import java.util.Map;

import kr.elbeza.minime.DebugManager;
import kr.elbeza.minime.common.model.AppInfo;
import kr.elbeza.minime.common.model.JsonResultModel;
import kr.elbeza.minime.common.security.Aes128CryptUtil;
import kr.elbeza.minime.common.util.BaseThread;
import kr.elbeza.minime.common.util.CommonServiceLocator;
import kr.elbeza.minime.common.util.HttpUtils;

public class ReqHeaderThread extends BaseThread {
	private static final String tag = "ReqHeaderThread";
	private static final String REQ_HEADER_URL = "/rpc/secure/reqheader";
	private Application application;
	private AppInfo version;
	private JsonResultModel resultModel;
	private long utime;
	
	private ReqHeaderCompleteListener completeListener;
	
	private RpcStatusListener rpcStatusListener = null;
	
	
	public ReqHeaderThread(Application application, AppInfo version, JsonResultModel result, long utime) {
		this.application = application;
		this.version = version;
		this.resultModel = result;
		this.utime = utime;
		// Cleared here so the flag reads false until process() gets a reply, whether the reply is
		// good or bad. It stays false if the device is offline or an exception is thrown before
		// the post returns.
		this.version.versionCheckCompleteFlag = false;
	}
	
	public void setOnCompleteListener(ReqHeaderCompleteListener listener) {
		completeListener = listener;
	}
	
	/**
	 * This overload is picked by argument type. This listener gets only the int status (SUCCESS,
	 * ERROR_DATA or ERROR_NETWORK), never the result model.
	 */
	public void setOnCompleteListener(RpcStatusListener listener) {
        this.rpcStatusListener = listener;
    }
	
	/**
	 * When offline, this shows a long toast (posted to the main thread, as this runs on the
	 * request thread) and broadcasts "app_finish" before returning false.
	 */
	private boolean isActiveNetwork() {
		final Application app = CommonServiceLocator.getInstance().getApplication();
		if(!CommonServiceLocator.getInstance().isNetworkConnected()) {
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(app, app.getResources().getString((Integer)CommonServiceLocator.getInstance().getData("R.string.common_version_network_notconnected")), Toast.LENGTH_LONG).show();
				}
			});

			Intent intent = new Intent("app_finish");
			app.sendBroadcast(intent);
						
			return false;
		}
		return true;
	}
	
	@Override
	public void run() {
		this.process();
	}

	public void process() {
	    // This is the status reported when no header was obtained. It stays ERROR_NETWORK unless
	    // the post returns null, which sets ERROR_DATA. If version.getHeader() is non-null, the
	    // finally block reports SUCCESS whatever this holds.
	    int result = RpcStatusListener.ERROR_NETWORK;
		try {
		    if(!isActiveNetwork()) {
		    	// The caller still hears of it, as a network failure, and leaves its loading state.
		    	resultModel.setSuccess(false);
		    	resultModel.setEcode(ECODE_NETWORK);
		    	if(completeListener != null) completeListener.onCompleteReqHeader(resultModel);
		    	// The finally block still runs on this return, so the status listener is also
		    	// called.
		    	return;
		    }
		    
		    String reqUrl = HttpUtils.makeUrl(REQ_HEADER_URL, false, true);

		    CommonServiceLocator serviceLocator = CommonServiceLocator.getInstance();
            // If connectivity is lost between the two checks, this path returns without calling
            // completeListener, though the finally block still reports a status.
            if(serviceLocator.isNetworkConnected()) {
            	HashMap<String, Object> params = new HashMap<String, Object>();
            	params.put("moduleName", "/reqHeader");
            	params.put("key", serviceLocator.makeKey(utime));
            	params.put("utime", Aes128CryptUtil.encryptAes("YOUR_AES_KEY_16B", Long.toString(utime)));
            	params.put("uuid", Aes128CryptUtil.encryptAes("YOUR_AES_KEY_16B", serviceLocator.getAppUUID()));
            	if(serviceLocator.getServerPrivateKeyEnc()) {
            		params.put("spenc", "Y");
            	}
            	// set cid, cpw
            	params.put("cid", serviceLocator.getCID());
            	params.put("cpw", serviceLocator.getCPW());
            	
            	Map<String, Object> basicMap = super.makeBasicCmdParameters(params);
            	// postRpcData fills resultModel itself, and a non-null return is taken as success.
            	// Either way the flag is set to true, so callers waiting on it stop waiting on
            	// both outcomes.
            	if(super.postRpcData(reqUrl, basicMap, resultModel) != null) {
        			version.versionCheckCompleteFlag = true;
        			DebugManager.printLog(tag, "REQHEADER SUCCESS!");
        		} else {
        			version.versionCheckCompleteFlag = true;
        			result = RpcStatusListener.ERROR_DATA;
        			resultModel.setSuccess(false);
        			resultModel.setMessage("REQHEQDER ERROR");
        			DebugManager.printError(tag, "REQHEADER GET FAIL!!");
        		}
        		
        		// the listener is notified on success as well as on failure
        		if(completeListener != null) completeListener.onCompleteReqHeader(resultModel);
            } else {
            	return;
            }

		} catch(Exception e) {
			e.printStackTrace();
			// On an exception the header data is reset and completeListener is not called. Only
			// rpcStatusListener hears of the failure.
			version.resetHeaderData();
		} finally {
		    // This runs after every path, including the early returns and the catch.
		    if(rpcStatusListener != null) rpcStatusListener.onCompleteRpcStatus((version.getHeader() != null)?RpcStatusListener.SUCCESS:result);
		}
	}
	
}
