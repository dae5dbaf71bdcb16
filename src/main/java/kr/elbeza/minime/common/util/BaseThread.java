package kr.elbeza.minime.common.util;

import java.util.HashMap;
import java.util.Map;

import kr.elbeza.minime.DebugManager;
import kr.elbeza.minime.common.PocketColonyDirector;
import kr.elbeza.minime.common.model.AppInfo;
import kr.elbeza.minime.common.model.Header;
import kr.elbeza.minime.common.model.JsonResultModel;

import org.json.JSONObject;

/**
 * RPC 요청 스레드의 기반 클래스.
 * The command map travels as JSON in the form field "cmd"; the wrappers add the user's mid, the
 * client id and the session header that /rpc/secure/reqheader hands out. HttpUtils encodes every
 * form value as it sends it.
 */
public class BaseThread extends Thread {
	private static final String tag = "BaseThread";

	// 네트워크 오류 (서버에 닿지 못함)
	public static final int ECODE_NETWORK = 9100;

	protected String moduleName;
	protected Map<String, Object> parameter = new HashMap<String, Object>();

	public void addParam(String key, Object value) {
		parameter.put(key, value);
	}

	/**
	 * 명령만 담는다: cmd (JSON), mid.
	 */
	protected Map makeBasicCmdParameters(Map cmd) {
		Map<String, String> params = new HashMap<String, String>();
		try {
			params.put("cmd", JsonUtil.makeJson(cmd));
		} catch (Exception e) {
			params.put("cmd", "{}");
		}
		params.put("mid", String.valueOf(PocketColonyDirector.getInstance().getMyMid()));
		return params;
	}

	/**
	 * 세션 없이 보내는 요청: 명령과 단말 id (ucid).
	 */
	protected Map makeParametersNoAuth(Map cmd) {
		Map<String, String> params = makeBasicCmdParameters(cmd);
		params.put("ucid", CommonServiceLocator.getInstance().getUcid());
		return params;
	}

	/**
	 * 인증 요청: 명령, 단말 id와 reqheader 에서 받은 세션 헤더.
	 */
	protected Map makeParameters(Map cmd) {
		Map<String, String> params = makeParametersNoAuth(cmd);
		AppInfo appInfo = CommonServiceLocator.getInstance().getAppInfo();
		Header header = appInfo == null ? null : appInfo.getHeader();
		if (header != null) {
			params.put("userkey", header.getUserkey());
			params.put("emid", header.getEncryptMid());
			params.put("ektime", header.getEncryptKtime());
			params.put("echeader", header.getEncryptCheader());
		}
		return params;
	}

	/**
	 * Posts the form and reads the envelope into resultModel (success, ecode, message, disptp,
	 * time, header and, through bindCommonMessageList, the common data). Returns the whole response
	 * JSON, or null with ecode 9100 when the server could not be reached or sent no JSON.
	 */
	protected JSONObject postRpcData(String url, Map params, JsonResultModel resultModel) {
		String response = url.startsWith("https") ? HttpUtils.postSSLData(url, params) : HttpUtils.postData(url, params);
		DebugManager.printLog(tag, url + " => " + response);

		try {
			if (response == null || response.startsWith("ecode:"))
				throw new Exception(response);

			JSONObject json = new JSONObject(response);
			resultModel.setSuccess(json.optBoolean("success"));
			resultModel.setEcode(json.optInt("ecode"));
			resultModel.setMessage(json.isNull("message") ? null : json.getString("message"));
			resultModel.setDisptp(json.isNull("disptp") ? null : json.getString("disptp"));
			resultModel.setModuleName(json.isNull("moduleName") ? null : json.getString("moduleName"));
			resultModel.setTime(json.optLong("time"));
			// untyped requests hand the answer's data on as it came (typed ones bind it themselves)
			if (!json.isNull("resultData"))
				resultModel.setResultData(json.get("resultData"));

			JSONObject header = json.optJSONObject("header");
			if (header != null) {
				resultModel.setHeader(new Header(header.optString("encryptMid"), header.optString("encryptKtime"),
						header.optString("encryptCheader"), header.optString("userkey")));
			}

			bindCommonMessageList(resultModel, json);
			return json;
		} catch (Exception e) {
			resultModel.setSuccess(false);
			resultModel.setEcode(ECODE_NETWORK);
			return null;
		}
	}

	/**
	 * 공통 데이터 (amount, stomach, userInfo ...) 바인딩. PocketColonyThread fills it in.
	 */
	protected void bindCommonMessageList(JsonResultModel target, JSONObject source) {
	}
}
