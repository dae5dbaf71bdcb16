/*
 * Registers a device token with the RPC host. It builds a map holding the module path, the token
 * and a device id, converts it with the inherited makeParameters, and posts it through postRpcData
 * to RPC_HOST plus /rpc/secure/dtoken. Any exception is printed and swallowed, so callers get
 * neither a result nor an error.
 */
package kr.elbeza.minime.common.util;

import java.util.HashMap;
import java.util.Map;

import kr.elbeza.minime.common.Variables;
import kr.elbeza.minime.common.model.JsonResultModel;

public class DtokenThread extends BaseThread {
	private static final String tag = DtokenThread.class.getSimpleName();
	
	public void processDtoken(String deviceToken) {
		String postUrl = null;
		Map<String, String> parameters = null;
		try {
			// deviceToken이 null이면 빈 문자열로 보낸다.
			if (deviceToken == null) {
				deviceToken = "";
			}
			String rpcUrl = Variables.RPC_HOST;
			Map<String, Object> param = new HashMap<String, Object>();
			param.put("moduleName", "/rpc/secure/dtoken");
			param.put("deviceToken", deviceToken);
			param.put("deviceId", CommonServiceLocator.getInstance().makeUcid());
			parameters = makeParameters(param);

			JsonResultModel<?> jsonParser = new JsonResultModel();
			postUrl = rpcUrl + "/rpc/secure/dtoken";
			postRpcData(postUrl, parameters, jsonParser);
		}
		 catch (Exception e) {
			e.printStackTrace();
		} 
		
	}
}
