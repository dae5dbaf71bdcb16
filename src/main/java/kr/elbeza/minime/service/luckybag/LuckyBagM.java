/*
 * Response models for lucky bag requests, grouped as nested classes. LuckyBagThread passes
 * CountResultData, ListResultData and BuyResultData to postRpcData as result types.
 * CollectionResultData holds collection items whose kind is tested through predicate methods.
 */
package kr.elbeza.minime.service.luckybag;

import android.text.TextUtils;

import java.util.List;

import kr.elbeza.minime.common.model.ColonyBindResultModel;
import kr.elbeza.minime.service.common.CommonItemM;

public class LuckyBagM {
	private static final String TAG = LuckyBagM.class.getSimpleName();

	/**
	 * 가챠 갯수 데이터
	 *
	 */
	public static class CountResultData extends ColonyBindResultModel {
		private static final long serialVersionUID = -5906415594089700866L;
		public int remainCount;
	}

	/**
	 * 가챠 컬렉션 정보 데이터
	 *
	 */
	public static class CollectionResultData extends ColonyBindResultModel {
		private static final long serialVersionUID = 8980209919558697868L;
		public List<Item> items;

		/**
		 * 가챠 아이템
		 */
		public static class Item extends CommonItemM {
			private static final long serialVersionUID = 2327118678970599159L;

			/**
			 * Item kind codes compared against itemkind. The match is exact, so "FP" is a face
			 * part and never a dish food ("F").
			 */
			public static final String ITEM_KIND_USER_ITEM = "U";
			public static final String ITEM_KIND_ROOM = "R";
			public static final String ITEM_KIND_PLANET = "P";
			public static final String ITEM_KIND_FACE_PART = "FP";
			public static final String ITEM_KIND_FOOD_INGREDIENT = "I";
			public static final String ITEM_KIND_DISH_FOOD = "F";

			public int collectcnt;
			public String itemkind;
			public float odds;
			public int secret;
			public int weight;

			/**
			 * TextUtils.equals handles null, so a null itemkind makes every isItemKind predicate
			 * return false instead of throwing; for itemkind "I" only isItemKindFoodIngredient
			 * returns true.
			 */
			public boolean isItemKindUserItem() {
				return TextUtils.equals(ITEM_KIND_USER_ITEM, itemkind);
			}

			public boolean isItemKindPlanet() {
				return TextUtils.equals(ITEM_KIND_PLANET, itemkind);
			}

			public boolean isItemKindRoom() {
				return TextUtils.equals(ITEM_KIND_ROOM, itemkind);
			}

			public boolean isItemKindDishFood() {
				return TextUtils.equals(ITEM_KIND_DISH_FOOD, itemkind);
			}

			public boolean isItemKindFacePart() {
				return TextUtils.equals(ITEM_KIND_FACE_PART, itemkind);
			}

			public boolean isItemKindFoodIngredient() {
				return TextUtils.equals(ITEM_KIND_FOOD_INGREDIENT, itemkind);
			}
		}
	}

	/**
	 * 리스트 결과 데이터
	 *
	 */
	public static class ListResultData extends ColonyBindResultModel {
		private static final long serialVersionUID = 5512887171635966172L;
		/**
		 * The element type is the nested class list (lowercase), which is separate from the
		 * java.util.List that serves as the container.
		 */
		public List<list> list;

		public static class list extends CommonItemM {
			private static final long serialVersionUID = 5126591584068690845L;
			public String bagdesc;
			public int itemamt;
			public int bagid;
			public String title;
			public int price;
			public int pngchksum;
			public int remainCount;
			public int totcnt;
		}
	}

	public static class BuyResultData extends ColonyBindResultModel {

		private static final long serialVersionUID = 7654941829296319063L;

		public int remainCount;
		public List<Item> items;

		/**
		 * A different Item type from CollectionResultData.Item. It adds itemtype, itemno and
		 * itemname, and it has none of the collection fields such as odds and weight.
		 */
		public static class Item extends CommonItemM {
			private static final long serialVersionUID = 7654944379296319063L;

			public String itemkind;
			public String itemtype;
			public int itemno;
			public String itemname;
			public int pngchksum;
		}
	}
}
