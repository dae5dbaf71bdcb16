/*
 * Sends follow and unfollow requests to one RPC path. The static follow and unfollow methods
 * create a thread bound to that path, store the request values with addParam and call start().
 * run() then matches moduleName and hands off to pingPongRequestAction, which copies the stored
 * values into the command map and posts it with PingPongM as the result class. The keys written by
 * the static methods and read back by pingPongRequestAction must stay identical.
 */
package kr.elbeza.minime.service.pingpong;

import java.util.Map;

import kr.elbeza.minime.common.service.PocketColonyCompleteListener;
import kr.elbeza.minime.common.service.PocketColonyThread;

public class PingPongThread extends PocketColonyThread {

	/**
	 * Both the target path of the request and the key that run() switches on.
	 */
	public static final String MODULE_PINGPONG_ACTION = "/rpc/pingpong/action";	// 팔로우, 언팔로우

	public PingPongThread(String moduleName, PocketColonyCompleteListener listener) {
		super.moduleName = moduleName;
		super.completeListener = listener;
	}

	/**
	 * Builds a thread with no completion listener.
	 */
	public PingPongThread(String moduleName) {
		this(moduleName, null);
	}

	/**
	 * 팔로우
	 */
	public static void follow(int targetMid, PocketColonyCompleteListener listener) {
		// follow and unfollow store the same six values except userAction, "D" here and "U" below;
		// pingSeq and commentSeq are fixed at 0 and notityType at an empty string.
		PingPongThread pingpongThread = new PingPongThread(MODULE_PINGPONG_ACTION, listener);

		pingpongThread.addParam("userAction", "D");
		pingpongThread.addParam("actionCode", "F");
		pingpongThread.addParam("targetMid", targetMid);
		pingpongThread.addParam("pingSeq", Integer.valueOf(0));
		pingpongThread.addParam("notityType", "");
		pingpongThread.addParam("commentSeq", Integer.valueOf(0));

		pingpongThread.start();
	}

	public static void unfollow(int targetMid, PocketColonyCompleteListener listener) {

		PingPongThread pingpongThread = new PingPongThread(MODULE_PINGPONG_ACTION, listener);

		pingpongThread.addParam("userAction", "U");	// Unfollow
		pingpongThread.addParam("actionCode", "F");
		pingpongThread.addParam("targetMid", targetMid);
		pingpongThread.addParam("pingSeq", Integer.valueOf(0));
		pingpongThread.addParam("notityType", "");
		pingpongThread.addParam("commentSeq", Integer.valueOf(0));

		pingpongThread.start();
	}

	@Override
	public void run() {
		super.run();

		// A moduleName other than the action path matches no case and sends nothing.
		switch (moduleName) {
		case MODULE_PINGPONG_ACTION:
			pingPongRequestAction();
			break;
		}
	}

	/**
	 * 팔로우 / 언팔로우 등의 액션 요청
	 */
	public void pingPongRequestAction() {
		// Starts from the base class's command map and adds the six values stored by follow or
		// unfollow under the same key names.
		Map<String, Object> commandMap = getCommandMap();
		commandMap.put("userAction", parameter.get("userAction"));
		commandMap.put("actionCode", parameter.get("actionCode"));
		commandMap.put("targetMid", parameter.get("targetMid"));
		commandMap.put("pingSeq", parameter.get("pingSeq"));
		commandMap.put("notityType", parameter.get("notityType"));
		commandMap.put("commentSeq", parameter.get("commentSeq"));

		super.postRpcData(super.getUrl(), commandMap, PingPongM.class);
	}

}
