/*
 * Groups the response models for the fbgacha RPC calls, and the outer class has no fields of its
 * own. Each nested class is bound from one reply: FbGachaThread passes its class to postRpcData.
 * The models nest: FbGachaInfo, WaitingHelpList and TargetList hold FbList rows, GachaInfo holds
 * an IapData, FbGachaTicketList holds fbGachaTic items, and both turn results hold a fbGachaItem.
 */
package kr.elbeza.minime.service.fbgacha;

import java.util.ArrayList;
import java.util.List;

import kr.elbeza.minime.common.model.ColonyBindResultModel;

public class FbGachaM extends ColonyBindResultModel{

	private static final long serialVersionUID = -3969079546036398206L;
	
	
	public static class fbGachaTic extends ColonyBindResultModel{
		private static final long serialVersionUID = -3969079546036395415L;	
		
		public String ticketname;
		public String tickettype;
		
		public int ticketseq;
		public boolean ui_loader;
		public int ticketid;
		public long expiretime;
	}
	
	public static class fbGachaItem extends ColonyBindResultModel{
		private static final long serialVersionUID = -3969079546036395413L;	
		
		public String itemname;
		public String itemkind;
		public int itemno;
		public String itemtype;
		public int pngchksum;
		
		/**
		 * Joins the item number and type with an underscore; for example, itemno 12 and itemtype
		 * "a" give "12_a", and a null itemtype gives "12_null".
		 */
		public String buildFileName(){
			return itemno+"_"+itemtype;
		}
	}
	
	public static class IapData extends ColonyBindResultModel{
		private static final long serialVersionUID = -3969079546036395411L;	
		
		public int itemno;
		public String itemtype;
		public double price;
		public String dispname;
		public int tier;
		public int appid;
		public String productid;
	}
	
	/**
	 * Gacha description nested in FbGachaInfo, with its purchase data held in iap.
	 */
	public static class GachaInfo extends ColonyBindResultModel{
		private static final long serialVersionUID = -3969079546036395410L;	
		
		public int itemno;
		public String itemtype;
		public String itemname;
		public int pngchksum;
		public int colorno;
		public int fbticketcnt;
		public int fbcountperspin;
		public int spintimes;
		public String newyn;
		public String detail;
		
		public IapData iap;
	}
	
	
	
	/**
	 * One friend row, shared by FbGachaInfo, WaitingHelpList and TargetList.
	 */
	public static class FbList extends ColonyBindResultModel {
		private static final long serialVersionUID = -3969079546036395409L;
		public String fbid;
		public String fbname;
		public int mid;
		public long rowno;
		public long time;
		public boolean ui_loader;
	}
	
	/**
	 * Bound from the fbgacha info reply in FbGachaThread.gachaInfo.
	 */
	public static class FbGachaInfo extends ColonyBindResultModel{
		private static final long serialVersionUID = -3969079546036395408L;	
		
		public ArrayList<FbList> fblist;
		public int fbgachaNo;
		public long endTime;
		public long currentTime;
		public int totalHelpCount;
		public GachaInfo gachaInfo;
		
	}	
	
	/**
	 * Bound from the waiting help list reply; rowno and rowcnt carry the same paging names that
	 * watingHelp sends.
	 */
	public static class WaitingHelpList extends ColonyBindResultModel{
		private static final long serialVersionUID = -3969079546036395407L;	
		
		public ArrayList<FbList> fblist;
		public long rowno;
		public boolean order;
		public int rowcnt;
		
		public long currentTime;
		public long endTime;
		public int fbgachaNo;
	}	
	
	/**
	 * Same field layout as WaitingHelpList, bound from the help target list reply in targetList.
	 */
	public static class TargetList extends ColonyBindResultModel{
		private static final long serialVersionUID = -3969079546036395406L;	
		
		public ArrayList<FbList> fblist;
		public long rowno;
		public boolean order;
		public int rowcnt;
		
		public long currentTime;
		public long endTime;
		public int fbgachaNo;
	}	

	/**
	 * Bound from the ticket product reply; tickettype is an int here, while fbGachaTic holds it as
	 * a String.
	 */
	public static class FbGachaTicketProduct extends ColonyBindResultModel{
		private static final long serialVersionUID = -3969079546036395418L;	
		
		public int itemno;
		public String productid;
		public String itemtype;
		public String disp;
		public double price;
		public int tickettype; 
		
	}		
	
	/**
	 * Page of tickets bound by gachaTicketList; rowno and rowcnt match the paging parameters that
	 * ticketList adds.
	 */
	public static class FbGachaTicketList extends ColonyBindResultModel{
		private static final long serialVersionUID = -3969079546036395413L;	
		
		public List<fbGachaTic> items;
		public String order;
		public long rowno;
		public int cnt;
		public int rowcnt;
	}	
	
	/**
	 * Result of a turn paid with a ticket: the item won and a ticket count.
	 */
	public static class FbGachaTicTurnResult extends ColonyBindResultModel{
		private static final long serialVersionUID = -3969079546036395416L;	
		
		public fbGachaItem item;
		public int ticketcnt;
	}	
	

	/**
	 * Result of the free friend turn, bound in friendTurn.
	 */
	public static class FbGachaTurnResult extends ColonyBindResultModel{
		private static final long serialVersionUID = -3969079546036395412L;	
		
		public int fbgachaNo;
		public fbGachaItem item;
	}	
	
}
