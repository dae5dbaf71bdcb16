/*
 * Sends the gacha, collection and ticket RPCs on their own thread and hands each reply to a
 * PocketColonyCompleteListener. Callers use only the static methods: each builds a thread through
 * the private constructor with one module path, stores its arguments with addParam, and calls
 * start. run then switches on that path to one exec method, which copies the stored arguments back
 * out of parameter into the command map under the same keys and posts it with the GachaM class to
 * bind the reply into. Purchases and the ticket shop go to getSecureBillUrl, the rest to getUrl,
 * and only execBuy parses the reply itself.
 */
package kr.elbeza.minime.service.gacha;

import android.text.TextUtils;

import java.util.Map;

import kr.elbeza.minime.DebugManager;
import kr.elbeza.minime.common.model.JsonResultModel;
import kr.elbeza.minime.common.service.PocketColonyCompleteListener;
import kr.elbeza.minime.common.service.PocketColonyThread;
import kr.elbeza.minime.common.util.JsonUtil;

import org.json.JSONObject;

public class GachaThread extends PocketColonyThread {
	private static final String TAG = "GachaThread";

	/**
	 * Each path doubles as the switch key in run, so a new call needs a constant, a case there and
	 * an exec method.
	 */
	private static final String MODULE_LIST = "/rpc/gacha/list";
	private static final String MODULE_LIST_FOR_COLLECTION = "/rpc/gacha/listforcollection";

	
	private static final String MODULE_LIST_FOR_FB_COLLECTION = "/rpc/egacha/special/list";

	private static final String MODULE_BUY = "/rpc/gacha/buy";

    private static final String MODULE_BUY_WITH_TICKET = "/rpc/gacha/buywithticket";

	private static final String MODULE_COLLECTION = "/rpc/gacha/collection";


	private static final String MODULE_FB_COLLECTION = "/rpc/egacha/special/collection";

	private static final String MODULE_XMAS_COLLECTION = "/rpc/egacha/collection";


	private static final String MODULE_TICKET_CNT = "/rpc/gacha/ticketcnt";

	private static final String MODULE_TICKET_LIST = "/rpc/gacha/ticketlist";
	private static final String MODULE_TICKET_HISTORY_LIST = "/rpc/gacha/ticketuselist";
	private static final String MODULE_TICKET_SHOP_LIST = "/rpc/bill/inapp/list";
    /**
     * Sends only itemno, with no price; the reply is still bound into BuyResultData, the same type
     * buy yields.
     */
    public static void buyWithTicket(int itemno, PocketColonyCompleteListener completeListener) {
        GachaThread thread = new GachaThread(MODULE_BUY_WITH_TICKET, completeListener);
        thread.addParam("itemno", itemno);
        thread.start();
    }

	/**
	 * Both itemno and price are stored here and copied into the command map by execBuy.
	 */
	public static void buy(int itemno, int price, PocketColonyCompleteListener completeListener) {
		GachaThread thread = new GachaThread(MODULE_BUY, completeListener);
		thread.addParam("itemno", itemno);
		thread.addParam("price", price);
		thread.start();
	}

	/**
	 * Takes rowno before rowcnt, the opposite order from list, so callers must match the
	 * signature.
	 */
	public static void listForCollection(final long rowno, final int rowcnt, PocketColonyCompleteListener completeListener) {
		GachaThread thread = new GachaThread(MODULE_LIST_FOR_COLLECTION, completeListener);
		thread.addParam("rowno", rowno);
		thread.addParam("rowcnt", rowcnt);
		thread.start();
	}

	/**
	 * Same keys and reply type as listForCollection; only the path differs.
	 */
	public static void listForFBCollection(final long rowno, final int rowcnt, PocketColonyCompleteListener completeListener) {
		GachaThread thread = new GachaThread(MODULE_LIST_FOR_FB_COLLECTION, completeListener);
		thread.addParam("rowno", rowno);
		thread.addParam("rowcnt", rowcnt);
		thread.start();
	}

	/**
	 * Sends itemno and ownermid, which execCollection reads back under the same names.
	 */
	public static void collection(int itemno, int ownermid, PocketColonyCompleteListener completeListener) {
		GachaThread thread = new GachaThread(MODULE_COLLECTION, completeListener);
		thread.addParam("itemno", itemno);
		thread.addParam("ownermid", ownermid);
		thread.start();
	}

   /**
    * Stores the item number under "gachaNo", and execFBCollection reads that key; renaming one
    * side alone would leave the request without the number.
    */
   public static void fbCollection(int itemno, int ownermid, PocketColonyCompleteListener completeListener) {
        GachaThread thread = new GachaThread(MODULE_FB_COLLECTION, completeListener);
        thread.addParam("gachaNo", itemno);
        thread.addParam("ownermid", ownermid);
        thread.start();
    }


	/**
	 * Same keys and reply type as collection, posted to a different path.
	 */
	public static void collectionXmas(int itemno, int ownermid, PocketColonyCompleteListener completeListener) {
		GachaThread thread = new GachaThread(MODULE_XMAS_COLLECTION, completeListener);
		thread.addParam("itemno", itemno);
		thread.addParam("ownermid", ownermid);
		thread.start();
	}



	/**
	 * Adds no parameters; the request carries only what getCommandMap supplies.
	 */
	public static void ticketCnt(PocketColonyCompleteListener completeListener) {
		GachaThread thread = new GachaThread(MODULE_TICKET_CNT, completeListener);
		thread.start();
	}

	/**
	 * Argument order is categoryid, rowcnt, then rowno.
	 */
	public static void list(final int categoryid, final int rowcnt, final long rowno, PocketColonyCompleteListener completeListener) {
		GachaThread thread = new GachaThread(MODULE_LIST, completeListener);
		thread.addParam("categoryid", categoryid);
		thread.addParam("rowcnt", rowcnt);
		thread.addParam("rowno", rowno);
		DebugManager.printLog("debug04", "####### 55555555 #######");
		thread.start();
	}

	/**
	 * Short form that passes 0 for both gachaOption and scheduleId.
	 */
	public static void ticketList(final String ticketType, final int rowcnt, final long rowno, PocketColonyCompleteListener completeListener) {
		ticketList(ticketType, 0, 0, rowcnt, rowno, completeListener);
	}
	public static void ticketList(final String ticketType, final int gachaOption, final int scheduleId, final int rowcnt, final long rowno, PocketColonyCompleteListener completeListener) {
		DebugManager.printLog("TicketList", " Type :: " + ticketType + "  gachaOption :: " + gachaOption + "  scheduleId :: " + scheduleId + "  rowCount :: " + rowcnt + "  rowNo :: " + rowno);
		GachaThread thread = new GachaThread(MODULE_TICKET_LIST, completeListener);
		// ticketType is stored only when it is non-null and non-empty; the other four values are
		// always stored.
		if(!TextUtils.isEmpty(ticketType)) thread.addParam("ticketType", ticketType);
		thread.addParam("gachaOption", gachaOption);
		thread.addParam("scheduleId", scheduleId);
		thread.addParam("rowcnt", rowcnt);
		thread.addParam("rowno", rowno);
		thread.start();
	}

	/**
	 * Short form that passes 0 for both gachaOption and scheduleId.
	 */
	public static void ticketListHistory(final String ticketType, final int rowcnt, final long rowno, PocketColonyCompleteListener completeListener) {
		ticketListHistory(ticketType, 0, 0, rowcnt, rowno, completeListener);
	}
	public static void ticketListHistory(final String ticketType, final int gachaOption, final int scheduleId, final int rowcnt, final long rowno, PocketColonyCompleteListener completeListener) {
		DebugManager.printLog("TicketList", "history Type :: " + ticketType + "  gachaOption :: " + gachaOption + "  scheduleId :: " + scheduleId + "  rowCount :: " + rowcnt + "  rowNo :: " + rowno);
		GachaThread thread = new GachaThread(MODULE_TICKET_HISTORY_LIST, completeListener);
		thread.addParam("order", "desc");
		if(!TextUtils.isEmpty(ticketType)) thread.addParam("ticketType", ticketType);
		thread.addParam("gachaOption", gachaOption);
		thread.addParam("scheduleId", scheduleId);
		thread.addParam("rowcnt", rowcnt);
		thread.addParam("rowno", rowno);
		thread.start();
	}

	/**
	 * eventType is stored even when null, and execTicketShopList copies it as is.
	 */
	public static void ticketShopList(final String eventType, PocketColonyCompleteListener completeListener) {
		DebugManager.printLog("TicketList", " eventType :: " + eventType);
		GachaThread thread = new GachaThread(MODULE_TICKET_SHOP_LIST, completeListener);
		thread.addParam("eventType", eventType);
		thread.start();
	}
    /**
     * Private, so every thread comes from a static method above and carries one of the module
     * constants as moduleName.
     */
    private GachaThread(String moduleName, PocketColonyCompleteListener completeListener) {
        this.moduleName = moduleName;
        this.completeListener = completeListener;
    }

    /**
     * The base run executes first, then the request for this thread's module is sent.
     */
    public void run() {
        super.run();

        // Each of the twelve module constants has a case here, so every thread the static methods
        // build reaches an exec method.
        switch (this.moduleName) {
            case MODULE_BUY:
                execBuy();
                break;
            case MODULE_BUY_WITH_TICKET:
                execBuyWithTicket();
                break;
            case MODULE_LIST_FOR_COLLECTION:
                execListForCollection();
                break;
            case MODULE_LIST_FOR_FB_COLLECTION:
                execListForFBCollection();
                break;
            case MODULE_COLLECTION:
                execCollection();
                break;

            case MODULE_FB_COLLECTION:
                execFBCollection();
                break;



            case MODULE_TICKET_CNT:
                execTicketCnt();
                break;

            case MODULE_LIST:
                execList();
                break;
            case MODULE_TICKET_LIST:
                execTicketList();
                break;
            case MODULE_TICKET_SHOP_LIST:
                execTicketShopList();
                break;
            case MODULE_TICKET_HISTORY_LIST:
                execTicketHistoryList();
                break;

            case MODULE_XMAS_COLLECTION:
                execXmasCollection();
                break;




            // No request is sent and the listener is not called.
            default:
                break;
        }
    }

    /**
     * Posts to the secure bill URL and binds the reply into BuyResultData, the type buy also
     * yields.
     */
    private void execBuyWithTicket() {
        Map<String, Object> commandMap = getCommandMap();
        commandMap.put("itemno", parameter.get("itemno"));

        this.postRpcData(getSecureBillUrl(), commandMap, GachaM.BuyResultData.class);
    }

	/**
	 * Unlike the other exec methods, this one takes the raw JSON back and parses and delivers the
	 * result itself.
	 */
	private void execBuy() {
		Map<String, Object> commandMap = getCommandMap();
		commandMap.put("itemno", parameter.get("itemno"));
		commandMap.put("price", parameter.get("price"));
		JsonResultModel resultModel = new JsonResultModel();
	       // This overload fills resultModel and returns the reply JSON, whose "resultData" string
	       // is read below.
	       JSONObject jo = super.postRpcData(super.getSecureBillUrl(), super.makeParameters(commandMap), resultModel);

		GachaM.BuyResultData resultData = null;
		// resultData is parsed only on success; otherwise it stays null.
		if (resultModel.success) {
			try {
				resultData = (GachaM.BuyResultData) JsonUtil.parseJson(jo.getString("resultData"), GachaM.BuyResultData.class);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		// With a null listener the result is dropped; otherwise the listener always gets
		// resultModel, with resultData set even when it is null.
		if (completeListener != null) {
		    resultModel.setResultData(resultData);
			completeListener.onCompleteAction(resultModel);
		}
	}

	private void execListForCollection() {
		Map<String, Object> commandMap = getCommandMap();
		commandMap.put("rowno", parameter.get("rowno"));
		commandMap.put("rowcnt", parameter.get("rowcnt"));

		// Binds into ListForCollectionResultData, the same type execListForFBCollection uses.
		this.postRpcData(this.getUrl(), commandMap, GachaM.ListForCollectionResultData.class);
	}

	private void execListForFBCollection() {
		Map<String, Object> commandMap = getCommandMap();
		commandMap.put("rowno", parameter.get("rowno"));
		commandMap.put("rowcnt", parameter.get("rowcnt"));

		this.postRpcData(this.getUrl(), commandMap, GachaM.ListForCollectionResultData.class);
	}

	private void execCollection() {
		Map<String, Object> commandMap = getCommandMap();
		commandMap.put("itemno", parameter.get("itemno"));
		commandMap.put("ownermid", parameter.get("ownermid"));

		// Binds into CollectionResultData, shared with execXmasCollection and execFBCollection.
		this.postRpcData(this.getUrl(), commandMap, GachaM.CollectionResultData.class);
	}

	private void execXmasCollection() {
		Map<String, Object> commandMap = getCommandMap();
		commandMap.put("itemno", parameter.get("itemno"));
		commandMap.put("ownermid", parameter.get("ownermid"));

		this.postRpcData(this.getUrl(), commandMap, GachaM.CollectionResultData.class);
	}


    private void execFBCollection() {
        Map<String, Object> commandMap = getCommandMap();
        // Reads "gachaNo", the key fbCollection stores its item number under.
        commandMap.put("gachaNo", parameter.get("gachaNo"));
        commandMap.put("ownermid", parameter.get("ownermid"));

        this.postRpcData(this.getUrl(), commandMap, GachaM.CollectionResultData.class);
    }

	private void execTicketCnt() {
		Map<String, Object> commandMap = getCommandMap();

		// Nothing is added beyond the base command map.
		this.postRpcData(this.getUrl(), commandMap, GachaM.TicketCntResultData.class);
	}

	private void execList() {
		Map<String, Object> commandMap = getCommandMap();
		commandMap.put("categoryid", parameter.get("categoryid"));
		commandMap.put("rowcnt", parameter.get("rowcnt"));
		commandMap.put("rowno", parameter.get("rowno"));

		this.postRpcData(this.getUrl(), commandMap, GachaM.ListResultData.class);
	}

	private void execTicketList() {
		Map<String, Object> commandMap = getCommandMap();
		commandMap.put("rowcnt", parameter.get("rowcnt"));
		commandMap.put("rowno", parameter.get("rowno"));
		// Copies ticketType even though ticketList may have skipped storing it.
		commandMap.put("ticketType", parameter.get("ticketType"));
		commandMap.put("gachaOption", parameter.get("gachaOption"));
		commandMap.put("scheduleId", parameter.get("scheduleId"));
		this.postRpcData(this.getUrl(), commandMap, GachaM.TicketListResultData.class);
	}

	private void execTicketHistoryList() {
		Map<String, Object> commandMap = getCommandMap();
		// The order is fixed to descending here, whatever was stored as a parameter.
		commandMap.put("order", "desc");
		commandMap.put("rowcnt", parameter.get("rowcnt"));
		commandMap.put("rowno", parameter.get("rowno"));
		commandMap.put("ticketType", parameter.get("ticketType"));
		commandMap.put("gachaOption", parameter.get("gachaOption"));
		commandMap.put("scheduleId", parameter.get("scheduleId"));
		this.postRpcData(this.getUrl(), commandMap, GachaM.TicketHistoryListResultData.class);
	}

	private void execTicketShopList() {
		Map<String, Object> commandMap = getCommandMap();
		commandMap.put("eventType", parameter.get("eventType"));
		// Uses the secure bill URL, like the two purchase calls.
		this.postRpcData(this.getSecureBillUrl(), commandMap, GachaM.TicketShopListResultData.class);
	}
}
