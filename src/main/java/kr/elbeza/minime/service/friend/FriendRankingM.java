/*
 * Reply models for the friend ranking and donation calls that FriendRankingThread makes:
 * RankingList for the ranking list, DonaUserList for the donor list and LeftInfo for sending a
 * donation. RankingList extends Paging, so it has rowno, rowcnt and order fields with the same
 * names as the request's paging keys, alongside totalcnt, the lastweek flag, a LeftinfoItem and
 * the FriendItem rows. Each FriendItem holds a weeklypointItem with its weekly point breakdown.
 */
package kr.elbeza.minime.service.friend;

import java.util.List;

import kr.elbeza.minime.common.model.ColonyBindResultModel;

public class FriendRankingM extends ColonyBindResultModel {

	private static final long serialVersionUID = -932867671138490213L;
	
	public static class RankingList extends Paging {
		private static final long serialVersionUID = -5284412090052723515L;
		public int                              totalcnt;
		public boolean                          lastweek;
		public LeftinfoItem                     leftinfo;
		public List<FriendItem> 				friendList;
	}
   
	public static class LeftInfo extends ColonyBindResultModel {
		
		private static final long serialVersionUID = 8721670365368832542L;
		public LeftinfoItem leftinfo;
	}
	public static class DonaUserList extends ColonyBindResultModel {
		
		private static final long serialVersionUID = 3089656742449413807L;
		public List<FriendItem> friendList;
		
	}
	
    public static class Paging extends ColonyBindResultModel {
    	
    	private static final long serialVersionUID = 2028739444452904627L;
    	
        public long rowno;
        public int rowcnt;       
        public String order;
    }
	
	/**
	 * Ranking row, a separate type from FriendM.FriendItem. alreadyReceiveDona starts false and
	 * the other boolean flags are false by Java default, so a row with no donation data reads as
	 * not given and not giveable.
	 */
	public static class FriendItem extends ColonyBindResultModel {
		
		private static final long serialVersionUID = 7502378562494220345L;
		
		public boolean          alreadyReceiveDona = false;;         //기부받은 정보 유무
        public boolean          alreadygavedonaflag; //기부 여부
        public boolean          cangivedonaflag;     //기부 가능 여부 true : 기부 가능
        public int              fno;                 //기부 친구번호
        public int              mid;            
        public String           nickname;
        public int              lv;
        public String           profile;
        public int              starsignid;
        public String           starsignname;
        public int              rank;           
        public long         receivedtime;
       	public weeklypointItem  weeklyfriendpoint;   //집계 기준 점수
       	public boolean			ui_loader;			
	}
	
	/**
	 * Weekly point breakdown. pointSum is a plain field: nothing in this class computes it from
	 * pp, bp, wp, mp and tp.
	 */
	public static class weeklypointItem extends ColonyBindResultModel {
		
		private static final long serialVersionUID = 269758249374418200L;
	    public int pp;
	    public int bp;
	    public int wp;
	    public int mp;
	    public int tp;
	    public int pointSum;
	}

	/**
	 * Donation counters and a remaining time held both as seconds (timeseconds) and as ready-made
	 * text (timestring). Nothing in this class keeps the two in step.
	 */
	public static class LeftinfoItem extends ColonyBindResultModel {
		
		private static final long serialVersionUID = 4695070487304191128L;
		
		public int givingdonacnt;
		public int recvdonacnt;
		public long timeseconds;
        public String timestring;
        
	}
	
}
