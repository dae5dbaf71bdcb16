/*
 * Runs one lucky bag request per thread. Callers use the static methods buy, list, count and coll;
 * each one builds a thread for its route, adds bagid where needed and starts it. run then switches
 * on the route, and the matching exec method posts the command map (plus bagid where used) to
 * getUrl() with the result class to bind. The listener passed to a factory is stored in the base
 * class's completeListener.
 */
package kr.elbeza.minime.service.luckybag;

import java.util.Map;

import kr.elbeza.minime.common.PocketColonyListener;
import kr.elbeza.minime.common.service.PocketColonyCompleteListener;
import kr.elbeza.minime.common.service.PocketColonyThread;
import kr.elbeza.minime.service.gacha.GachaM;

public class LuckyBagThread extends PocketColonyThread {

	private static final String TAG = LuckyBagThread.class.getSimpleName();

	private static final String MODULE_BUY = "/rpc/luckybag/buy";
	private static final String MODULE_LIST = "/rpc/luckybag/list";
	private static final String MODULE_CNT = "/rpc/luckybag/cnt";
	private static final String MODULE_COLL = "/rpc/luckybag/collection";

	/**
	 * buy takes a PocketColonyListener and hands it to a constructor that expects a
	 * PocketColonyCompleteListener, so the first type must be assignable to the second.
	 */
	public static void buy(int bagId, PocketColonyListener listener) {
		LuckyBagThread thread = new LuckyBagThread(MODULE_BUY, listener);
		// addParam runs before start so that bagid is in place when the exec method reads it from
		// parameter on the new thread.
		thread.addParam("bagid", bagId);
		thread.start();
	}

	public static void list(PocketColonyCompleteListener listener) {
		LuckyBagThread thread = new LuckyBagThread(MODULE_LIST, listener);
		thread.start();
	}

	public static void count(int bagId, PocketColonyCompleteListener listener) {
		LuckyBagThread thread = new LuckyBagThread(MODULE_CNT, listener);
		thread.addParam("bagid", bagId);
		thread.start();
	}

	public static void coll(int bagId, PocketColonyCompleteListener listener) {
		LuckyBagThread thread = new LuckyBagThread(MODULE_COLL, listener);
		thread.addParam("bagid", bagId);
		thread.start();
	}

	/**
	 * The constructor is private, so only the four factories create instances and moduleName is
	 * always one of the four route constants. The switch in run therefore never receives null or
	 * an unmatched value.
	 */
	private LuckyBagThread(String moduleName, PocketColonyCompleteListener completeListener) {
		super();
		this.moduleName = moduleName;
		this.completeListener = completeListener;
	}

	@Override
	public void run() {
		super.run();

		switch (moduleName) {
			case MODULE_BUY:
				execBuy();
				break;
			case MODULE_LIST:
				execList();
				break;
			case MODULE_CNT:
				execCount();
				break;
			case MODULE_COLL:
				execColl();
				break;
		}
	}

	private void execBuy() {
		Map<String, Object> paramsMap = getCommandMap();
		paramsMap.put("bagid", parameter.get("bagid"));
		postRpcData(getUrl(), paramsMap, LuckyBagM.BuyResultData.class);
	}

	private void execList() {
		Map<String, Object> paramsMap = getCommandMap();
		postRpcData(getUrl(), paramsMap, LuckyBagM.ListResultData.class);
	}

	private void execCount() {
		Map<String, Object> paramsMap = getCommandMap();
		paramsMap.put("bagid", parameter.get("bagid"));
		postRpcData(getUrl(), paramsMap, LuckyBagM.CountResultData.class);
	}

	private void execColl() {
		Map<String, Object> paramsMap = getCommandMap();
		paramsMap.put("bagid", parameter.get("bagid"));
		postRpcData(getUrl(), paramsMap, GachaM.CollectionResultData.class);
	}
}
