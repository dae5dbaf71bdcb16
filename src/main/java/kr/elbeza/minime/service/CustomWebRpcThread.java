/*
 * Sends one RPC command to a server picked by a type key, either over the websocket path or over
 * HTTP. The constructor resolves the URL, copies the command and wraps it with parameters chosen
 * from the request flags. run then posts it through PocketColonyThread. On the HTTP path it also
 * parses the reply into a JsonResultModel and hands that to completeListener.
 */
package kr.elbeza.minime.service;

import com.fasterxml.jackson.databind.JavaType;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import kr.elbeza.minime.common.model.JsonResultModel;
import kr.elbeza.minime.common.service.PocketColonyThread;

import org.json.JSONObject;

public class CustomWebRpcThread extends PocketColonyThread {
	
	private static final int REQUEST_FLAG_UPLOAD_FILE	= 0x0002;
	private static final int REQUEST_FLAG_AUTH			= 0x0004;
	private static final int REQUEST_FLAG_ENC			= 0x0008;
	private static final int REQUEST_FLAG_USE_WEBSOCKET	= 0x0010;
	/**
	 * Equals AUTH | ENC | USE_WEBSOCKET (0x04 + 0x08 + 0x10), and the _FILE variant 0x000E is
	 * UPLOAD_FILE | AUTH | ENC.
	 */
	private static final int REQUEST_FLAG_FLAG_BASIC	= 0x001C;
	private static final int REQUEST_FLAG_FLAG_BASIC_FILE	= 0x000E;
	
	private static final String RPC_URL = "rpcUrl";
	private static final String RPC_SSL_URL = "rpcSsUrl";
	private static final String RPC_BILLSSL_URL = "billSslUrl";

	private final int jid;
	private final String serverUrl;
	private final Map<String, Object> cmd;
	private final int requestFlag;

	public CustomWebRpcThread(final int optBaseUID, String serverType, String moduleName, final Map<String, Object> cmd, final int requestFlag) {
		
		this.moduleName = moduleName;
		this.jid = optBaseUID;
		this.serverUrl = getServerUrl(serverType);
		// Copying leaves the caller's map untouched when moduleName is added. The inherited
		// moduleName field must be set first because its value is read here.
		final Map<String, Object> commandMap = new HashMap<String, Object>(cmd);
		commandMap.put("moduleName", this.moduleName);
		
		this.cmd = getCmd(commandMap, serverType, requestFlag);
		this.requestFlag = requestFlag;
	}

	@Override
	public void run() {
		if ((requestFlag & REQUEST_FLAG_USE_WEBSOCKET) != 0) {
			// The result is discarded, and completeListener is not called on this path.
			super.postRpcData(serverUrl, cmd, Object.class);
		} else {
			postHttpRpcData();
		}
	}
	
	private void postHttpRpcData() {
		
		final JsonResultModel resultModel = new JsonResultModel<Object>();
		final Class<Object> clsResultObject = Object.class;
		this.jsonResultObjectType = clsResultObject;
	
		// completeListener is called once in every outcome: with the parsed model on success, or
		// with the empty resultModel when the reply is null or fails to parse.
		final JSONObject resultJsonObject = super.postRpcData(serverUrl, cmd, resultModel);
		if (resultJsonObject != null) {
			ObjectMapper om = new ObjectMapper();
			JavaType jt = om.getTypeFactory().constructParametricType(JsonResultModel.class, clsResultObject);
			JsonResultModel<?> responseModel = null;
			try {
				responseModel = (JsonResultModel<?>) om.readValue(resultJsonObject.toString(), jt);
			} catch (IOException e) {
				e.printStackTrace();
				completeListener.onCompleteAction(resultModel);
				return;
			}
			
			completeListener.onCompleteAction(responseModel);
		} else {
			completeListener.onCompleteAction(resultModel);
		}
	}

	/**
	 * Maps rpcUrl, rpcSsUrl and billSslUrl to the inherited URL getters. Any other key gives an
	 * empty string, and a null key throws NullPointerException.
	 */
	String getServerUrl(String serverType) {
		if (serverType.equals(RPC_URL)) {
			return super.getUrl();
		} else if (serverType.equals(RPC_SSL_URL)) {
			return super.getSecureUrl();
		} else if (serverType.equals(RPC_BILLSSL_URL)) {
			return super.getSecureBillUrl();
		} else {
			return "";
		}
	}

	Map<String, Object> getCmd(Map<String, Object> cmd, String serverType, int requestFlag) {
		Map<String, Object> returnCmd = cmd;
		// Over the websocket, an rpcUrl target is sent as is, whatever the flags.
		if ((requestFlag & REQUEST_FLAG_USE_WEBSOCKET) != 0) { // 소켓전송
			if (serverType.equals(RPC_URL)) {
				return returnCmd;
			} else {
				if (((requestFlag & REQUEST_FLAG_AUTH) != 0) && ((requestFlag & REQUEST_FLAG_ENC) != 0)) {
					return super.makeParameters(returnCmd); 
				} else if ((requestFlag & REQUEST_FLAG_AUTH) != 0) {
					return super.makeParametersNoAuth(returnCmd);
				} else if ((requestFlag & REQUEST_FLAG_ENC) != 0) {
					return super.makeBasicCmdParameters(returnCmd);
				}
			}
			return returnCmd;
		} else { // http, https 전송
			// AUTH with ENC uses makeParameters, AUTH alone uses makeParametersNoAuth, ENC alone
			// uses makeBasicCmdParameters, and neither leaves the map as is. For example, 0x000E
			// over HTTP takes the first branch.
			if (((requestFlag & REQUEST_FLAG_AUTH) != 0) && ((requestFlag & REQUEST_FLAG_ENC) != 0)) {
				return super.makeParameters(returnCmd);
			} else if ((requestFlag & REQUEST_FLAG_AUTH) != 0) {
				return super.makeParametersNoAuth(returnCmd);
			} else if ((requestFlag & REQUEST_FLAG_ENC) != 0) {
				returnCmd = super.makeBasicCmdParameters(returnCmd);
			} 
			return returnCmd;
		}
	}

	private void requestRpc() {
	}

}
