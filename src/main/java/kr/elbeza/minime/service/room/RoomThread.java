/*
 * Background worker that sends one room RPC per instance. The module path given at construction
 * selects, in run(), which request is built and which model class the response is bound to. Room
 * info, the item list and the shower, toilet, bed and touch actions come through the public
 * constructor and read their arguments from the inherited parameter map when run() executes. The
 * two shop requests are reachable only through the static shopBuy and shopChkhaving. These attach
 * the item-number list and a listener, then start the thread themselves.
 */
package kr.elbeza.minime.service.room;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kr.elbeza.minime.common.model.JsonResultModel;
import kr.elbeza.minime.common.service.PocketColonyCompleteListener;
import kr.elbeza.minime.common.service.PocketColonyThread;
import kr.elbeza.minime.service.common.ChkHavingResultData;
import kr.elbeza.minime.service.common.ItemM;

public class RoomThread extends PocketColonyThread {

	/**
	 * Each path serves both as the dispatch key in run() and as the moduleName value sent in the
	 * request.
	 */
	public static final String MODULE_ROOM_SET_INFO = "/rpc/room/setinfo";
	public static final String MODULE_ROOM_ITEM_LIST = "/rpc/room/item/list";
	public static final String MODULE_ROOM_SHOWER = "/rpc/room/action/shower";
	public static final String MODULE_ROOM_TOILET = "/rpc/room/action/toilet";
	public static final String MODULE_ROOM_BED = "/rpc/room/action/bed";
	// Touch Action
	public static final String MODULE_ROOM_TOUCH = "/rpc/room/action/touch";

	// Shop Action
	private static final String MODULE_SHOP_BUY = "/rpc/room/shop/buy";
	/**
	 * The shop paths are private, so shop requests can only be created through the static helpers
	 * below.
	 */
	private static final String MODULE_SHOP_CHKHAVING = "/rpc/room/shop/chkhaving";

	/**
	 * Passes a null listener, so the completeListener check in execShopBuy does nothing for
	 * threads built here.
	 */
	public RoomThread(String moduleName) {
		this(moduleName, null);
	}

	/**
	 * Used by the shop helpers so that they can store a listener alongside the module path.
	 */
	private RoomThread(String moduleName, PocketColonyCompleteListener completeListener) {
		this.moduleName = moduleName;
		this.completeListener = completeListener;
	}

	/**
	 * Returns right after start(). The listener is called later on the worker thread, once the
	 * purchase RPC has finished.
	 */
	public static void shopBuy(List<Integer> itemnolist, PocketColonyCompleteListener completeListener) {
		RoomThread action = new RoomThread(MODULE_SHOP_BUY, completeListener);
		action.addParam("itemnolist", itemnolist);
		action.start();
	}

	/**
	 * The response is bound to ChkHavingResultData inside execShopChkhaving, which does not itself
	 * call the listener.
	 */
	public static void shopChkhaving(List<Integer> itemnolist, PocketColonyCompleteListener completeListener) {
		RoomThread action = new RoomThread(MODULE_SHOP_CHKHAVING, completeListener);
		action.addParam("itemnolist", itemnolist);
		action.start();
	}

	@Override
	public void run() {
		// Each comparison is made on the constant, so this chain tolerates a null moduleName. An
		// unknown path matches nothing and sends no request.
		if (MODULE_ROOM_SET_INFO.equals(moduleName)) {
			roomInfo();
		} else if (MODULE_ROOM_ITEM_LIST.equals(moduleName)) {
			itemList();
		} else if (MODULE_ROOM_SHOWER.equals(moduleName)) {
			shower();
		} else if (MODULE_ROOM_TOILET.equals(moduleName)) {
			toilet();
		} else if (MODULE_ROOM_BED.equals(moduleName)) {
			bed();
		} else if (MODULE_ROOM_TOUCH.equals(moduleName)) {
			touch();
		}

		// Runs even after a room branch has matched. No room path equals a shop path, so at most
		// one request is sent. A null moduleName reaches this String switch and throws
		// NullPointerException.
		switch (moduleName) {
		case MODULE_SHOP_BUY:
			execShopBuy();
			break;

		case MODULE_SHOP_CHKHAVING:
			execShopChkhaving();
			break;
		}
	}

	/**
	 * ownermid selects whose room is loaded. The response is bound to RoomM.
	 */
	private void roomInfo() {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("moduleName", moduleName);
		params.put("ownermid", parameter.get("ownermid"));
		super.postRpcData(super.getUrl(), params, RoomM.class);
	}

	/**
	 * Paging uses rowno and rowcnt. The result is bound to the common ItemM, not RoomItemM.
	 */
	private void itemList() {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("moduleName", moduleName);
		params.put("category", parameter.get("category"));
		params.put("itemtype", parameter.get("itemtype"));
		params.put("rowcnt", parameter.get("rowcnt"));
		params.put("rowno", parameter.get("rowno"));
		params.put("order", parameter.get("order"));
		super.postRpcData(super.getUrl(), params, ItemM.class);
	}

	/**
	 * The shower path is bound to RoomM.Bath; likewise bed() below uses RoomM.Sleep.
	 */
	private void shower() {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("moduleName", moduleName);
		params.put("ownermid", parameter.get("ownermid"));
		super.postRpcData(super.getUrl(), params, RoomM.Bath.class);
	}

	private void toilet() {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("moduleName", moduleName);
		params.put("ownermid", parameter.get("ownermid"));
		super.postRpcData(super.getUrl(), params, RoomM.Toilet.class);
	}

	private void bed() {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("moduleName", moduleName);
		params.put("ownermid", parameter.get("ownermid"));
		super.postRpcData(super.getUrl(), params, RoomM.Sleep.class);
	}

	private void touch() {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("moduleName", moduleName);
		params.put("ownermid", parameter.get("ownermid"));
		super.postRpcData(super.getUrl(), params, RoomM.Touch.class);
	}

	/**
	 * Unlike the room calls, this one starts from getCommandMap, wraps the map with makeParameters
	 * and posts to the secure bill URL. It passes a model instance rather than a class. After
	 * postRpcData returns, that same instance goes to the listener, so the listener sees whatever
	 * the call filled in.
	 */
	private void execShopBuy() {
		Map<String, Object> params = getCommandMap();
		params.put("itemnolist", parameter.get("itemnolist"));

		JsonResultModel resultModel = new JsonResultModel();
		super.postRpcData(super.getSecureBillUrl(), super.makeParameters(params), resultModel);

		if (completeListener != null) {
			completeListener.onCompleteAction(resultModel);
		}
	}

	/**
	 * Uses the plain URL and the unwrapped map, unlike the buy request.
	 */
	private void execShopChkhaving() {
		Map<String, Object> params = getCommandMap();
		params.put("itemnolist", parameter.get("itemnolist"));
		postRpcData(getUrl(), params, ChkHavingResultData.class);
	}
}
