/*
 * Runs one fbgacha RPC on its own thread. A caller creates the thread with a module path, adds
 * parameters and calls start; run then picks the request builder by comparing moduleName with the
 * path constants. Each builder copies the entries it needs from the inherited parameter map into a
 * request map, together with moduleName. It then posts that map along with the model class that
 * the reply is bound to. The two static helpers do this setup for ticketList and collection; other
 * calls use the public constructor, which assigns no completeListener.
 */
package kr.elbeza.minime.service.fbgacha;

import java.util.HashMap;
import java.util.Map;

import kr.elbeza.minime.common.service.PocketColonyCompleteListener;
import kr.elbeza.minime.common.service.PocketColonyThread;
import kr.elbeza.minime.service.gacha.GachaM;

public class FbGachaThread extends PocketColonyThread{


	public static final String MODULE_FB_GACHA_TARGETLIST = "/rpc/fbgacha/helptargetlist";
	public static final String MODULE_FB_GACHA_REQEUST_HELP = "/rpc/fbgacha/requesthelp";
	public static final String MODULE_FB_GACHA_WAITING_HELP = "/rpc/fbgacha/waitinghelplist";
	public static final String MODULE_FB_GACHA_CONFIRM_HELP = "/rpc/fbgacha/confirmhelp";
	
	public static final String MODULE_FB_GACHA_GACHA_INFO = "/rpc/fbgacha/info";
	public static final String MODULE_FB_GACHA_FRIEND_TURN = "/rpc/fbgacha/freeaction";
	public static final String MODULE_FB_GACHA_DONA_TURN = "/rpc/fbgacha/buyaction";
	public static final String MODULE_FB_GACHA_COLLECTION = "/rpc/fbgacha/collectionlist";
	public static final String MODULE_FB_GACHA_COLL_DETIAL = "/rpc/fbgacha/collection";
	
	public static final String MODULE_FB_GACHA_TICKET_LIST = "/rpc/fbgacha/ticketlist";
	public static final String MODULE_FB_GACHA_TICKET_CNT = "/rpc/fbgacha/ticketcnt";
	public static final String MODULE_FB_GACHA_TICKET_TURN = "/rpc/fbgacha/buywithticket";
	public static final String MODULE_FB_GACHA_TICKET_PRODUCT = "/rpc/fbgacha/gticketlist";

	
	/**
	 * Adds rowcnt and rowno as paging values; run sends them through gachaTicketList and binds an
	 * FbGachaTicketList.
	 */
	public static void ticketList(int rowcnt, long rowno, PocketColonyCompleteListener completeListener){
		FbGachaThread thread = new FbGachaThread(MODULE_FB_GACHA_TICKET_LIST, completeListener);
		thread.addParam("rowcnt",rowcnt);
		thread.addParam("rowno",rowno);
		thread.start();
	}		
	
	/**
	 * Uses the collection-detail path, so run routes the call to gachaCollDetail, which binds a
	 * GachaM.CollectionResultData.
	 */
	public static void collection(int itemno, int ownermid, PocketColonyCompleteListener completeListener){
		FbGachaThread thread = new FbGachaThread(MODULE_FB_GACHA_COLL_DETIAL, completeListener);
		thread.addParam("itemno",itemno);
		thread.addParam("ownermid",ownermid);
		thread.start();
	}
	
	/**
	 * For callers that add their own parameters with addParam before start; no listener is
	 * assigned here.
	 */
	public FbGachaThread(String moduleName) {
		super();
		this.moduleName = moduleName;
	}

	private FbGachaThread(String moduleName, PocketColonyCompleteListener completeListener) {
		super();
		this.moduleName = moduleName;
		this.completeListener = completeListener;
	}

	@Override
	public void run() {
		// A moduleName that matches no constant, null included, falls through every branch, and no
		// request is made.
		if(MODULE_FB_GACHA_TARGETLIST.equals(moduleName)){
			targetList();
		}else if(MODULE_FB_GACHA_REQEUST_HELP.equals(moduleName)){
			requestHelp();
		}else if(MODULE_FB_GACHA_WAITING_HELP.equals(moduleName)){
			watingHelp();
		}else if(MODULE_FB_GACHA_CONFIRM_HELP.equals(moduleName)){
			confirmHelp();
		}else if(MODULE_FB_GACHA_GACHA_INFO.equals(moduleName)){
			gachaInfo();
		}else if(MODULE_FB_GACHA_FRIEND_TURN.equals(moduleName)){
			friendTurn();
		}else if(MODULE_FB_GACHA_DONA_TURN.equals(moduleName)){
			donaTurn();
		}else if(MODULE_FB_GACHA_COLLECTION.equals(moduleName)){
			gachaColl();
		}else if(MODULE_FB_GACHA_COLL_DETIAL.equals(moduleName)){
			gachaCollDetail();
		}else if(MODULE_FB_GACHA_TICKET_LIST.equals(moduleName)){
			gachaTicketList();
		}else if(MODULE_FB_GACHA_TICKET_CNT.equals(moduleName)){
			// ticket count sends no request
		}else if(MODULE_FB_GACHA_TICKET_TURN.equals(moduleName)){
			ticketTurn();
		}else if(MODULE_FB_GACHA_TICKET_PRODUCT.equals(moduleName)){
			gachaTicketProduct();
		}
	}

	private void targetList() {
		Map<String, Object> data = new HashMap<String, Object>();
		data.put("moduleName", moduleName);
		// The paging keys are copied from the parameters the caller added before start.
		data.put("rowcnt", parameter.get("rowcnt"));
		data.put("rowno", parameter.get("rowno"));
		
		super.postRpcData(super.getUrl(), data,FbGachaM.TargetList.class);
	}	
	
	private void requestHelp() {
		Map<String, Object> data = new HashMap<String, Object>();
		data.put("moduleName", moduleName);
		
		// Uses the two-argument overload, which passes no result class.
		super.postRpcData(super.getUrl(), data);
	}    
	
	private void watingHelp() {
		Map<String, Object> data = new HashMap<String, Object>();
		data.put("moduleName", moduleName);
		data.put("rowcnt", parameter.get("rowcnt"));
		data.put("rowno", parameter.get("rowno"));
		
		super.postRpcData(super.getUrl(), data,FbGachaM.WaitingHelpList.class);
	} 
	
	private void confirmHelp() {
		Map<String, Object> data = new HashMap<String, Object>();
		data.put("moduleName", moduleName);
		// mids is read from the parameters, and no helper in this class sets it, so the caller
		// must add it before start.
		data.put("mids", parameter.get("mids"));
		
		// The raw Class cast selects the overload that takes a result class, here given null.
		super.postRpcData(super.getUrl(), data,(Class)null);
	} 	
	
	private void gachaInfo() {
		Map<String, Object> data = new HashMap<String, Object>();
		data.put("moduleName", moduleName);
		
		super.postRpcData(super.getUrl(), data, FbGachaM.FbGachaInfo.class);
	} 
	
	private void friendTurn() {
		Map<String, Object> data = new HashMap<String, Object>();
		data.put("moduleName", moduleName);
		// pks comes only from parameters the caller adds; no static helper in this class puts it
		// there.
		data.put("pks", parameter.get("pks"));
		
		super.postRpcData(super.getUrl(), data, FbGachaM.FbGachaTurnResult.class);
	} 	
	
	private void donaTurn() {
		Map<String, Object> data = new HashMap<String, Object>();
		data.put("moduleName", moduleName);
		
		super.postRpcData(super.getUrl(), data, (Class)null);
	}  
	
	private void gachaColl() {
		Map<String, Object> data = new HashMap<String, Object>();
		data.put("moduleName", moduleName);
		
		super.postRpcData(super.getUrl(), data, (Class)null);
	}  	

	private void gachaCollDetail() {
		// Unlike the other builders, this one starts from getCommandMap rather than a new map
		// holding moduleName, and it calls the inherited methods without super.
		Map<String, Object> data = getCommandMap();
		data.put("itemno", parameter.get("itemno"));
		data.put("ownermid", parameter.get("ownermid"));
		
		postRpcData(getUrl(), data, GachaM.CollectionResultData.class);
	}  	
	
	private void gachaTicketList() {
		Map<String, Object> data = new HashMap<String, Object>();
		data.put("moduleName", moduleName);
		data.put("rowcnt", parameter.get("rowcnt"));
		data.put("rowno", parameter.get("rowno"));
		
		super.postRpcData(super.getUrl(), data, FbGachaM.FbGachaTicketList.class);
	}  		

	private void ticketTurn() {
		Map<String, Object> data = new HashMap<String, Object>();
		data.put("moduleName", moduleName);
		
		// Sends only moduleName; the reply is bound to FbGachaTicTurnResult.
		super.postRpcData(super.getUrl(), data, FbGachaM.FbGachaTicTurnResult.class);
	}  		

	private void gachaTicketProduct() {
		Map<String, Object> data = new HashMap<String, Object>();
		data.put("moduleName", moduleName);
		
		super.postRpcData(super.getUrl(), data, FbGachaM.FbGachaTicketProduct.class);
	}  		
	
}
