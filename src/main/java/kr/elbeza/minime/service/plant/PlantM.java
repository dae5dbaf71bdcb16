/*
 * Response models for the plant RPCs in PlantThread, each passed to postRpcData as the class to
 * bind into. PlantM itself holds the item list and is used for both settingInfo and remove.
 * Planting, Growpower and Crop are the results of the other three calls. Each carries a nested
 * Data with the changed plant fields, and all but Crop also carry rewarddona.
 */
package kr.elbeza.minime.service.plant;

import java.util.ArrayList;

import kr.elbeza.minime.common.model.ColonyBindResultModel;

public class PlantM extends ColonyBindResultModel {
    private static final long serialVersionUID = -3969075726036398206L;

    /**
     * No initializer, so this stays null unless the response fills it.
     */
    public ArrayList<Item> items;
    
	/**
	 * One planted item: catalogue number and type, grid cell, and the timestamps that planting and
	 * growpower change.
	 */
	public static class Item extends ColonyBindResultModel {
		private static final long serialVersionUID = -2438291081575031431L;
	    
		public long seq;
		/**
		 * eventid and presenton start as empty strings rather than null, unlike itemtype.
		 */
		public String eventid = "";
		public String presenton = "";
		public int itemno;
		public String itemtype;
		public int pngchksum;
		public int cbfchksum;
		public int gridx;
		public int gridy;
		public int gridz;
		public long createtime;
		public long growtime;
		public long powertime;
		public long bonustime;
	}
	
	/**
	 * Result of the planting call: the new plant's seq, event and times, plus rewarddona.
	 */
	public static class Planting extends ColonyBindResultModel  {
		private static final long serialVersionUID = -1612267231614814896L;
		
		public Data data;
		public int rewarddona;
		
		/**
		 * Unlike the other nested Data classes, this one does not extend ColonyBindResultModel.
		 */
		public static class Data {
		    public long seq;
		    public String eventid;
		    public String presenton;
		    /**
		     * growtime is an int here but a long in Item.
		     */
		    public int growtime;
		    public long createtime;
		}
	}
	
	/**
	 * Result of growpower: the updated bonustime and powertime.
	 */
	public static class Growpower extends ColonyBindResultModel  {
		private static final long serialVersionUID = -7479197187213235959L;
		
		public Data data;
		public int rewarddona;
		
		public static class Data extends ColonyBindResultModel {
			private static final long serialVersionUID = -8991138394551581969L;
			
			public int bonustime;
			public long powertime;
		}
	}

	/**
	 * Result of doCrop: the harvested item's data, a dona reward and a list of reward items.
	 */
	public static class Crop extends ColonyBindResultModel {
		private static final long serialVersionUID = -5344133596571133862L;
		
		public Data plantInfo;
		public int rewardDona;
		public ArrayList<reward> rewardItems;
		
		
		public static class Data extends ColonyBindResultModel {
			private static final long serialVersionUID = -3132364820406475132L;
			
			public String eventid;
			public String itemtype;							// 아이템 타입
			public int itemno;								// 아이템 번호
			public String itemkind;							// 아이템 종류
			public String itemname;							// 아이템이름
			public int pngchksum;							// png 파일 체크섬
			public int cbfchksum;							// cbf 파일 체크섬
			public int stomachpoint;						// 위 포인트
		}
		
		public static class reward extends ColonyBindResultModel {
			private static final long serialVersionUID = -3132364820406987132L;

			public String item_type;						// 행성 아이템 타입
			public int item_type_no;						// 행성 아이템 타입 번호
			public int item_no;								// 행성 아이템 번호
			public int item_amt;							// 행성 아이템 수량
			public String item_kind;						// 행성 아이템 종류
			public String item_name;						// 행성 아이템 이름
			public int pngchksum;							// png 파일 체크섬
		}
	}
}
