package kr.elbeza.minime.common;

import android.content.res.AssetManager;

import com.fasterxml.jackson.databind.JavaType;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.net.URI;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import kr.elbeza.minime.DebugManager;
import kr.elbeza.minime.R;
import kr.elbeza.minime.common.model.Header;
import kr.elbeza.minime.common.model.JsonResultModel;
import kr.elbeza.minime.common.model.WebSocketOnMessage;
import kr.elbeza.minime.common.service.PocketColonyThread;
import kr.elbeza.minime.common.util.CommonServiceLocator;
import kr.elbeza.minime.common.util.JsonUtil;
import kr.elbeza.minime.service.startup.VersionInfoM;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;
import org.json.JSONObject;

/**
 * 앱 서비스 로케이터: 서버 호스트, 버전 체크, 웹소켓.
 * Shares its single instance with CommonServiceLocator.
 */
public class ServiceLocator extends CommonServiceLocator {
	private static final String TAG = "ServiceLocator";

	private VersionInfoM versionInfo;
	private boolean tapjoyIsAvailable;

	// websocket
	private WebSocketClient webSocket;
	private String webSocketUrl;
	// 웹소켓 응답을 기다리는 요청 (payload -> 요청)
	private final Map<String, WebSocketOnMessage> wsWaiting = new ConcurrentHashMap<String, WebSocketOnMessage>();
	// a timed-out websocket request sends the following ones over HTTP until then
	private long wsDisabledUntil;

	public static ServiceLocator getInstance() {
		if (!(instance instanceof ServiceLocator))
			instance = new ServiceLocator();
		return (ServiceLocator) instance;
	}

	/**
	 * 앱 정보와 공통 화면 (버전 안내 팝업)의 리소스 id 를 등록한다.
	 */
	@Override
	public void onCreateApplication() {
		super.onCreateApplication();
		putData("R.layout.common_version_dialog", R.layout.common_version_dialog);
		putData("R.id.common_version_title", R.id.common_version_title);
		putData("R.id.common_version_txt", R.id.common_version_txt);
		putData("R.id.common_btn_update", R.id.common_btn_update);
		putData("R.id.common_btn_cancel", R.id.common_btn_cancel);
		putData("R.string.common_btn_update", R.string.common_btn_update);
		putData("R.string.common_btn_cancel", R.string.common_btn_cancel);
		// these two are read as text
		putData("R.string.common_min_version_check_title", application.getString(R.string.common_min_version_check_title));
		putData("R.string.common_min_version_confirm_app", application.getString(R.string.common_min_version_confirm_app));
		putData("R.string.common_version_network_notconnected", R.string.common_version_network_notconnected);
		putData("R.string.l_confirm", R.string.l_confirm);
	}

	public void setSupportAutoLogin(boolean supportAutoLogin) {
		appInfo.supportAutoLogin = supportAutoLogin;
	}

	public AssetManager getAssetManager() {
		return application == null ? null : application.getAssets();
	}

	public int getMarketId() {
		return Variables.MARKETID;
	}

	/**
	 * 심사 버전: the server names this client's version code as the one under review.
	 */
	public boolean isReviewVersion() {
		return versionInfo != null && versionInfo.reviewVersionCode == appInfo.clientVersionCode;
	}

	/**
	 * versioninfo 의 서버 주소를 이후 요청에 쓴다.
	 */
	public void bindServerHost(VersionInfoM info) {
		Variables.RPC_HOST = info.rpcUrl;
		Variables.RPC_SSLHOST = info.rpcSslUrl;
		Variables.RPC_HOST_BILLING = info.billSslUrl;
		Variables.RPC_HOST_BILLING_CHARGE = URI.create(info.billUrl).getAuthority();
		Variables.WEBSOCKET_ACTIVE = info.websocketActive;
		webSocketUrl = info.websocketUrl;
	}

	/**
	 * 버전 체크 정보를 AppInfo 에 채운다.
	 */
	public void doVersionCheck(VersionInfoM info) {
		versionInfo = info;
		appInfo.serverMinVersionCode = info.minVersionCode;
		appInfo.versionCheckCompleteFlag = true;
	}

	/**
	 * 로그아웃: the session header, the stored account and the websocket go.
	 */
	public void doLogout() {
		appInfo.logout();
		PocketColonyDirector.getInstance().bindLoginInfo("", 0, "");
		closeWebSocket();
	}

	public void setTapjoyIsAvailable(boolean tapjoyIsAvailable) {
		this.tapjoyIsAvailable = tapjoyIsAvailable;
	}

	public boolean isTapjoyIsAvailable() {
		return tapjoyIsAvailable;
	}

	// ------------------------------------------------------------ websocket

	/**
	 * Opens the websocket when the server turns it on and it is not open yet. Connecting runs on
	 * the socket's own thread.
	 */
	public synchronized void connectWebSocket() {
		if (!Variables.WEBSOCKET_ACTIVE || webSocketUrl == null || isWebSocketOpened())
			return;
		if (webSocket != null && !webSocket.isClosed())
			return; // still connecting
		try {
			webSocket = new WebSocketClient(new URI(webSocketUrl)) {
				@Override
				public void onOpen(ServerHandshake handshake) {
					DebugManager.printLog(TAG, "websocket open");
				}

				@Override
				public void onMessage(String message) {
					onWSMessage(message);
				}

				@Override
				public void onClose(int code, String reason, boolean remote) {
					DebugManager.printLog(TAG, "websocket closed " + code);
				}

				@Override
				public void onError(Exception ex) {
					DebugManager.printLog(TAG, "websocket error " + ex);
				}
			};
			webSocket.connect();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void connectAsyncWebSocket() {
		connectWebSocket();
	}

	public boolean isWebSocketOpened() {
		return webSocket != null && webSocket.isOpen();
	}

	public boolean isEnableWSTime() {
		return System.currentTimeMillis() >= wsDisabledUntil;
	}

	private synchronized void closeWebSocket() {
		if (webSocket != null)
			webSocket.close();
		webSocket = null;
	}

	/**
	 * Sends one request over the open websocket: its payload id, module, session and command.
	 * The answer comes back to the request through onWSMessage.
	 */
	public boolean sendWSMessage(WebSocketOnMessage request, Map<String, Object> params, String payload) {
		try {
			Map<String, Object> message = new HashMap<String, Object>();
			message.put("payload", payload);
			message.put("moduleName", request.getModuleName());
			message.put("mid", PocketColonyDirector.getInstance().getMyMid());
			Header header = appInfo.getHeader();
			if (header != null)
				message.put("userkey", header.getUserkey());
			message.put("cmd", params);

			request.setPayload(payload);
			wsWaiting.put(payload, request);
			webSocket.send(JsonUtil.makeJson(message));
			return true;
		} catch (Exception e) {
			wsWaiting.remove(payload);
			return false;
		}
	}

	/**
	 * No answer in time: the waiting request is woken with an interrupt error (it then goes over
	 * HTTP), and requests use HTTP for a while.
	 */
	public void interruptWebSocket(String payload) {
		WebSocketOnMessage request = wsWaiting.remove(payload);
		if (request == null)
			return;
		wsDisabledUntil = System.currentTimeMillis() + PocketColonyDirector.getInstance().getNetworkTimeoutMS();
		JsonResultModel result = new JsonResultModel();
		result.setSuccess(false);
		result.setInterruptError(true);
		request.setWsCallbackkData(result);
		wake(request);
	}

	private void onWSMessage(String message) {
		WebSocketOnMessage request = null;
		try {
			String payload = new JSONObject(message).optString("payload");
			request = wsWaiting.remove(payload);
			if (request == null)
				return;

			Class type = request.getJsonResultObjectType() == null ? Object.class : request.getJsonResultObjectType();
			ObjectMapper mapper = new ObjectMapper();
			JavaType javaType = mapper.getTypeFactory().constructParametricType(JsonResultModel.class, type);
			request.setWsCallbackkData((JsonResultModel) mapper.readValue(message, javaType));
			request.setResponseWsJson(message);
			wake(request);
		} catch (Exception e) {
			e.printStackTrace();
			if (request != null) {
				JsonResultModel result = new JsonResultModel();
				result.setSuccess(false);
				result.setInterruptError(true);
				request.setWsCallbackkData(result);
				wake(request);
			}
		}
	}

	/**
	 * Notifies the request's LOCK. The answer can come before the sending thread waits on it, so
	 * a request running on its own thread is given up to a second to get there.
	 */
	private void wake(WebSocketOnMessage request) {
		if (request instanceof PocketColonyThread) {
			PocketColonyThread thread = (PocketColonyThread) request;
			long until = System.currentTimeMillis() + 1000;
			while (thread.isAlive() && thread.getState() != Thread.State.WAITING && System.currentTimeMillis() < until)
				Thread.yield();
			synchronized (thread.LOCK) {
				thread.LOCK.notifyAll();
			}
		}
	}
}
