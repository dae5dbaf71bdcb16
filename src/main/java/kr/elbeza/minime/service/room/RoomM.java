/*
 * Data models that room RPC responses are bound into. RoomM holds the room itself: placed items,
 * notice badges, the ownership and touch flags, the level and the daily roulette status. Sleep,
 * Bath and Toilet are the results of the bed, shower and toilet actions. Each pairs a Data object,
 * holding a stomach value and that action's update time, with a rewarddona amount. Touch carries
 * capsule info and reward items in its Data instead. RoomThread passes these classes to
 * postRpcData as the target type of each call.
 */
package kr.elbeza.minime.service.room;

import java.util.ArrayList;

import kr.elbeza.minime.common.model.ColonyBindResultModel;
import kr.elbeza.minime.service.event.CapsuleEvent;

public class RoomM extends ColonyBindResultModel {

	/**
	 * Fixed so that serialized instances stay compatible across class changes; each nested class
	 * declares its own value.
	 */
	private static final long serialVersionUID = 737116650512482664L;

	/**
	 * Placed room items, each with a grid position, a direction and checksums for its resources.
	 */
	public ArrayList<Item> items;
	public Badge badge;
	public boolean isMyColony;
	public boolean canTouch;
	/**
	 * The only field here with an explicit initializer; the others start at the Java defaults.
	 */
	public boolean wishList = false;
	public int level;
	public DailyRoulette dailyRouletteStatus;

	/**
	 * Result of the bed action; RoomThread.bed() binds the response to this class.
	 */
	public static class Sleep extends ColonyBindResultModel {
		private static final long serialVersionUID = -3789752924808002490L;

		public static class Data extends ColonyBindResultModel {
			private static final long serialVersionUID = 2173549558405988085L;

			public int stomach;
			public long updatesleep;
		}

		public Data data;
		public int rewarddona;
	}

	/**
	 * Result of the shower action; the path name and this class name differ.
	 */
	public static class Bath extends ColonyBindResultModel {
		private static final long serialVersionUID = 7498866489109970239L;

		public static class Data extends ColonyBindResultModel {
			private static final long serialVersionUID = -3463462911534495073L;

			public int stomach;
			public long updatebath;
		}

		public Data data;
		public int rewarddona;
	}

	public static class Toilet extends ColonyBindResultModel {
		private static final long serialVersionUID = -622216137681677103L;

		public static class Data extends ColonyBindResultModel {
			private static final long serialVersionUID = 2672479685117118252L;

			public int stomach;
			public long updatetoilet;
		}

		public Data data;
		public int rewarddona;
	}

	public static class DailyRoulette extends ColonyBindResultModel {

		/**
		 * 데일리 이벤트에 참여 가능 여부
		 */
		public boolean isDailyRoulette;

		/**
		 * 해당 이벤트가 진행중인지 여부
		 */
		public boolean isEvent;

		/**
		 * 룰렛 배지를 보유했는지 여부
		 */
		public boolean isNewBadge;

		/**
		 * 룰렛의 잔여시간
		 */
		public int remainTime;

		/**
		 * 룰렛종료 시간
		 */
		public long rouletteEndTime;

		/**
		 * 룰렛 번호
		 */
		public int rouletteId;

		/**
		 * 룰렛 cbf 파일 이름
		 */
		public String cbfFileName;
	}

	/**
	 * Result of the touch action, which carries rewards instead of an update time.
	 */
	public static class Touch extends ColonyBindResultModel {
		private static final long serialVersionUID = 6540523236987757300L;

		public static class Data extends ColonyBindResultModel {
			private static final long serialVersionUID = 6180370485166977923L;

			public static class RewardItems extends ColonyBindResultModel {
				public String item_kind;
				public String item_type;
				public int item_amt;
				public int item_no;
				public int item_type_no;
				public int limitDay;
			}

			public CapsuleEvent.CapsuleInfo capsuleInfo;
			/**
			 * An array rather than a list, unlike the room item collection.
			 */
			public RewardItems[] rewardItems;
			public boolean insert;
		}

		public Data data;
		public int rewarddona;
	}

	/*
	 * Items
	 */
	public static class Item extends ColonyBindResultModel {
		/**
		 * Serialization identifier for placed items.
		 */
		private static final long serialVersionUID = 4946575298849545007L;

		public long itemseq;
		public int clientseq;
		public int itemno;
		/**
		 * gridx, gridy and gridz give the item's cell in the room grid.
		 */
		public int gridx;
		public int gridy;
		public int gridz;
		public String dir;
		public boolean islock;
		public String itemtype;
		public int pngchksum;
		public int cbfchksum;
		public int sdchksum;
		public int soundno;
	}

	/*
	 * Badge
	 */
	public static class Badge extends ColonyBindResultModel {
		private static final long serialVersionUID = -6107656425216321381L;

		/**
		 * Each notice flag is a boolean even where its name speaks of a count.
		 */
		public boolean minimailnewcount;
		public boolean bbsnewcount;
		public boolean presentcount;
		public boolean newshopitem;
		public boolean newscount;
	}
}
