/*
 * Data model for friend list replies: FriendThread's search, list, recommend and ranking calls
 * name FriendM as the class to bind, and each user row is a FriendItem. The top-level object
 * carries a total count, several FriendItem lists and the paging fields rowno, rowcnt and order.
 * copy builds a new instance that shares those lists with its source.
 */
package kr.elbeza.minime.service.friend;

import java.util.ArrayList;

import kr.elbeza.minime.common.model.ColonyBindResultModel;

public class FriendM extends ColonyBindResultModel{

	private static final long serialVersionUID = -3249193316826240970L;
	
	public static final String STATUS_FOLLOW    = "follow";
	public static final String STATUS_SUSPEND   = "suspend";
	public static final String STATUS_FACEBOOK   = "fb_friend";
	public static final String STATUS_FRIEND     = "friend";
	public static final String STATUS_FOLLOWER    = "follower";
	public static final String STATUS_BLOCK    = "block";
	public static final String STATUS_NO_RELATION    = "none";
	
	public int       totalcnt;
	public ArrayList<FriendItem> friendList;
	public ArrayList<FriendItem> blockList;
	public ArrayList<FriendItem> helperList;
	public ArrayList<FriendItem> newFriendList;
	public ArrayList<FriendItem> requestList;
	
	public long   		rowno;
	public int   		rowcnt;
	public String 		order;
	
	/**
	 * One user row. Its string fields start as "" rather than null and deletable starts as true,
	 * so an instance that no one assigns still has non-null strings and counts as deletable.
	 */
	public static class FriendItem extends ColonyBindResultModel {		
		private static final long serialVersionUID = -9093755653466379706L;
		public int     	  fno;
        public int     	  mid;
        public String     nickname = "";
		public int        lv;
        public boolean    friend;
        public String     profile = "";
        public int        starsignid;
        public String     starsignname = "";
        public boolean    cantodaywater;
        public boolean    cantodaytouch;
        public boolean    deletable = true;
        public String     reqmessage = "";
        public String 	  friendstatus = "";			
        public long       logintime;
        public long       updatetime;
        public long       time;
        public String     fbid = "";
        public String     fbname = "";
        public boolean    fbfriend = false;
        public boolean	  treefood = false;
        public boolean    du = false;   
        public boolean    eu = false;   
        public boolean    ui_loader = false;     
	}
	
	/**
	 * Shallow copy: the list fields are assigned by reference, so adding to a list on the copy
	 * changes the source's list too. newFriendList and requestList are not carried over and stay
	 * null on the copy.
	 */
	public static FriendM copy(FriendM model){
		FriendM friendM = new FriendM();
		friendM.totalcnt   = model.totalcnt;
		friendM.friendList = model.friendList;
		friendM.blockList = model.blockList;
		friendM.helperList = model.helperList;
		friendM.rowno   = model.rowno;
		friendM.rowcnt = model.rowcnt;
		friendM.order = model.order;		
		return friendM;
	}
	
}
