/*
 * Background worker for room item and coordinate RPCs. The module path given at construction
 * selects, in run(), which request is built. An unknown path sends nothing. The room item calls
 * build a fresh map carrying moduleName, while the coordinate calls start from getCommandMap.
 * updateRoom, coordinationAdd and coordinationDelete use the postRpcData overload without a result
 * class. The other calls bind the response to a RoomItemM type.
 */
package kr.elbeza.minime.service.roomitem;

import java.util.HashMap;
import java.util.Map;

import kr.elbeza.minime.common.service.PocketColonyThread;

public class RoomItemThread extends PocketColonyThread {

	/**
	 * Same path as RoomThread's item list, but here the response is bound to RoomItemM instead of
	 * ItemM.
	 */
	public static final String MODULE_ROOM_ITEM_LIST = "/rpc/room/item/list";
	public static final String MODULE_ROOM_SHOP_LIST = "/rpc/room/shop/itemlist";
	public static final String MODULE_ROOM_ITEM_UPDATEROOM = "/rpc/room/item/updateroom";

	public static final String MODULE_ROOM_COORDINATE_INFO = "/rpc/room/coordinate/info";
	public static final String MODULE_ROOM_COORDINATE_LIST = "/rpc/room/coordinate/list";
	public static final String MODULE_ROOM_COORDINATE_DETAIL = "/rpc/room/coordinate/detail";
	public static final String MODULE_ROOM_COORDINATE_ADD = "/rpc/room/coordinate/add";
	public static final String MODULE_ROOM_COORDINATE_DELETE = "/rpc/room/coordinate/delete";

	/**
	 * Takes no listener; results flow only through postRpcData.
	 */
	public RoomItemThread(String moduleName) {
		this.moduleName = moduleName;
	}

	@Override
	public void run() {
		// The shop item list shares the room item handler, so both send the same parameter set and
		// bind to RoomItemM.
		if (MODULE_ROOM_ITEM_LIST.equals(moduleName) || MODULE_ROOM_SHOP_LIST.equals(moduleName)) {
			roomitemList();
		} else if (MODULE_ROOM_ITEM_UPDATEROOM.equals(moduleName)) {
			updateRoom();
		} else if (MODULE_ROOM_COORDINATE_INFO.equals(moduleName)) {
			coordinationInfo();
		} else if (MODULE_ROOM_COORDINATE_LIST.equals(moduleName)) {
			coordinationList();
		} else if (MODULE_ROOM_COORDINATE_DETAIL.equals(moduleName)) {
			coordinationDetail();
		} else if (MODULE_ROOM_COORDINATE_ADD.equals(moduleName)) {
			coordinationAdd();
		} else if (MODULE_ROOM_COORDINATE_DELETE.equals(moduleName)) {
			coordinationDelete();
		}
	}

	/**
	 * Pages through rowno and rowcnt, filtered by itemtype and category and sorted by order.
	 */
	private void roomitemList() {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("moduleName", moduleName);
		params.put("itemtype", parameter.get("itemtype"));
		params.put("category", parameter.get("category"));
		params.put("order", parameter.get("order"));
		params.put("rowcnt", parameter.get("rowcnt"));
		params.put("rowno", parameter.get("rowno"));
		super.postRpcData(super.getUrl(), params, RoomItemM.class);
	}

	private void updateRoom() {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("moduleName", moduleName);
		// Whatever object the caller stored under items is forwarded as is.
		params.put("items", parameter.get("items"));
		super.postRpcData(super.getUrl(), params);
	}

	/**
	 * Sends only the command map, with no extra parameters.
	 */
	private void coordinationInfo() {
		Map<String, Object> params = getCommandMap();
		super.postRpcData(super.getUrl(), params, RoomItemM.CoordiInfo.class);
	}

	private void coordinationList() {
		Map<String, Object> params = getCommandMap();
		params.put("order", parameter.get("order"));
		params.put("rowcnt", parameter.get("rowcnt"));
		params.put("rowno", parameter.get("rowno"));
		super.postRpcData(super.getUrl(), params, RoomItemM.CoordiList.class);
	}

	/**
	 * Binds to RoomItemM, so a single coordinate set arrives in the same shape as a room item
	 * listing.
	 */
	private void coordinationDetail() {
		Map<String, Object> params = getCommandMap();
		params.put("coordseq", parameter.get("coordseq"));
		super.postRpcData(super.getUrl(), params, RoomItemM.class);
	}

	/**
	 * Sends both image paths together with the item set.
	 */
	private void coordinationAdd() {
		Map<String, Object> params = getCommandMap();
		params.put("photopath", parameter.get("photopath"));
		params.put("thumbpath", parameter.get("thumbpath"));
		params.put("items", parameter.get("items"));
		super.postRpcData(super.getUrl(), params);
	}

	private void coordinationDelete() {
		Map<String, Object> params = getCommandMap();
		params.put("coordseq", parameter.get("coordseq"));
		super.postRpcData(super.getUrl(), params);
	}
}
