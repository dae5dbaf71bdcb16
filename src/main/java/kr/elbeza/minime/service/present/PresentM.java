/*
 * Models for the present RPCs. InfoResultData is the result of the info call. DoPresentResultData
 * is parsed separately from the "resultData" field of the dopresent response. PresentList and
 * PresentDetail are the results of list and detail. Paging and ListType are base classes, so
 * PresentList and PresentDetail inherit their listtype and paging fields. faceItem is a plain pair
 * that PresentThread sends as entries of "itemlist" for face parts.
 */
package kr.elbeza.minime.service.present;

import java.util.List;

import kr.elbeza.minime.common.model.ColonyBindResultModel;

public class PresentM extends ColonyBindResultModel {
	private static final long serialVersionUID = -7182531086098595909L;

	/**
	 * RPC 결과데이터 정보를 담은 객체
	 */
	public static class InfoResultData extends ColonyBindResultModel {
		private static final long serialVersionUID = 2220431180506369456L;

		/**
		 * Holds a deliveryfee at the top level, and each Item below also has its own.
		 */
		public int deliveryfee;
		public List<Item> datas;

		/**
		 * 선물목록 아이템
		 */
		public static class Item extends ColonyBindResultModel {
			private static final long serialVersionUID = -5709031382085047307L;

			public int itemno;
			public String itemtype;
			public String itemname;
			public String itemkind;
			public int count;
			public int pngchksum;
			public String presentyn;
			public int deliveryfee;

			/**
			 * 아이템의 png, ldr파일을 만들기 위한 파일명을 반환하는 함수
			 * @return 파일명
			 */
			public String buildFileName() {
				// Plain string concatenation: itemno 15 and itemtype "A" give "15_A", and a null
				// itemtype gives "15_null".
				return itemno + "_" + itemtype;
			}

			/**
			 * 아이템의 png, ldr파일을 만들기 위한 파일명을 반환하는 함수
			 * @param username		ldr파일에서 대체할 이름값
			 * @param giftname		ldr파일에서 대체할 선물체이름
			 * @return "itemno_itemtype-username-giftname" 형식의 문자열
 			 */
			public String buildKeyWithPng(String username, String giftname) {
				// Extends buildFileName's key with the two names, e.g. 15, "A", "u", "g" gives
				// "15_A-u-g"; null arguments appear as "null".
				return itemno + "_" + itemtype + "-" + username + "-" + giftname;
			}
		}
	}

	/**
	 * RPC 결과데이터 정보를 담은 객체
	 */
	public static class DoPresentResultData extends ColonyBindResultModel {
		private static final long serialVersionUID = 1405540087922422632L;

		/**
		 * canwater and canharvest exist both here and in Data; they are separate fields that this
		 * class does not keep in sync.
		 */
		public boolean canwater;
		public boolean canharvest;
		public Data data;
		public specialItemInfo specialItemInfo;

		public static class Data extends ColonyBindResultModel {
			private static final long serialVersionUID = 6560905189965220995L;

			public int itemexp;
			public int usefoodcnt;
			public int leftfoodcnt;
			public boolean canharvest;
			public boolean canwater;
			public int treelv;
			public int harvestdonacost;		// 수확비용
			public int wateringdonacost;	// 물주기비용
		}

		/**
		 * The class name is lower-case and matches the field declared above it.
		 */
		public static class specialItemInfo extends ColonyBindResultModel {
			public boolean harvest;
			public String item_kind;
			public int item_type_no;
			public String item_type;
			public int item_no;
			public String item_name;
			public String dummy;
			public String direction;
			public int item_amt;
			/**
			 * The checksum fields here are floats, while pngchksum in the other item classes is an
			 * int.
			 */
			public float pngchksum;
			public float cbfchksum;
			public float ef_posx;
			public float ef_posy;
			public float ef_scale;
			public float limitDay;
			public String message;
			public String useCheckSum;
			/**
			 * isHarvest and harvest are two independent booleans.
			 */
			public boolean isHarvest;
			public int rarity;
		}
	}

	/**
	 * 검색 조건 타입을 담은 객체
	 */
	public static class ListType extends ColonyBindResultModel {
		private static final long serialVersionUID = 6757457399503611233L;

		public String listtype;
	}

    /**
     * Not a ColonyBindResultModel; values are built only through this constructor and then passed
     * in item lists to infoFaceParts and doPresentFacePart.
     */
    public static class faceItem{
        public int itemno;
        public String itemtype;
        public faceItem(int itemno, String itemtype){
            this.itemno = itemno;
            this.itemtype = itemtype;
        }
    }

	/**
	 * 페이징 데이터
	 */
	public static class Paging extends ColonyBindResultModel {
		private static final long serialVersionUID = 4562668678692449101L;

		/**
		 * presentList sends rowno, rowcnt, order and listtype from its parameters, and the
		 * response inherits these same fields.
		 */
		public String listtype;
		public long rowno;
		public int rowcnt;
		public String order;
	}

	/**
	 * Paging 상속. 선물 리스트 전용 객체
	 */
	public static class PresentList extends Paging {
		private static final long serialVersionUID = 5869632119073949098L;

		public List<PresentItem> presentlist;
	}

	/**
	 * ListType 상속. 선물 정보 전용 객체
	 */
	public static class PresentDetail extends ListType {
		private static final long serialVersionUID = 883605788482169219L;

		public PresentItem data;
	}

	/**
	 * 선물 정보 객체
	 */
	public static class PresentItem extends ColonyBindResultModel {
		private static final long serialVersionUID = 184089402842061514L;

		/**
		 * seq is an int here, while the plant models use long.
		 */
		public int seq;
		public long create_time;
		public String itemkind;
		public String itemname;
		public String itemtype;
		public int itemno;
		public boolean checked;
		public int pngchksum;
		public String message;
		public String nickname;
		public int mid;
		public int starsignid;
		public boolean ui_loader;
        public int itemseq;
	}
}
