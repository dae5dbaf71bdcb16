/*
 * Response models for the food RPCs that FoodThread binds. The ingredient and dish pages extend
 * Paging, so their paging fields sit beside the row list, and addData merges a later page into an
 * earlier one.
 */
package kr.elbeza.minime.service.food;

import java.util.List;

import kr.elbeza.minime.common.model.ColonyBindResultModel;

public class FoodM extends ColonyBindResultModel{
	
	private static final long serialVersionUID = 5042153135573996194L;
	
	/**
	 * Paging fields shared by both public list models; addData overwrites them with the newer
	 * page's values.
	 */
	public static class Paging extends ColonyBindResultModel {
		private static final long serialVersionUID = -297186490883445227L;
		
		public String order;
		public String ordertype;
		public int rowcnt;
		public long rowno;
		
	}	
	
	public static class IngredientInfo extends ColonyBindResultModel {
		private static final long serialVersionUID = -89967556420771428L;
		
		public int count;
		public String itemname;
		public int itemno;
		public String itemtype;
		
		public List<Integer> recipeords;
		
	}	
	

	public static class IngredientList extends ColonyBindResultModel {
		private static final long serialVersionUID = -5649008661823632286L;
		 public int count;
		 public String fname;
		 public int itemno;
		 public String itemtype;
		 public int pngchksum;
		 
		 public IngredientInfo ingredientinfo; 
	}
	
	public static class IngredientPublicList extends Paging {
		private static final long serialVersionUID = -6079185661861531683L;
		public List<IngredientList> datas;
		
		/**
		 * Appends the other page's rows and takes its rowno, order and rowcnt; ordertype is not
		 * copied. datas must already be non-null. For example, merging in a page with rowno 20
		 * sets this.rowno to 20.
		 */
		public void addData(IngredientPublicList list){
			datas.addAll(list.datas);
			this.rowno = list.rowno;
			this.order = list.order;
			this.rowcnt = list.rowcnt;
		}
		 
	}	

	 public static class DishList extends ColonyBindResultModel {
		private static final long serialVersionUID = 946931687393258829L;
		public int cbfchksum;
		public int count;
		public String fname;
		public boolean isfood;
		public String itemname;
		public int itemno;
		public String itemtype;
		public int pngchksum;
		public int stomachpoint;
	} 	 
	 
	 public static class DishPublicList extends Paging {
		private static final long serialVersionUID = -7606762832740393289L;
		
			public List<DishList> datas;
			 
			/**
			 * Same merge as IngredientPublicList.addData, applied to dish rows.
			 */
			public void addData(DishPublicList list){
				datas.addAll(list.datas);
				this.rowno = list.rowno;
				this.order = list.order;
				this.rowcnt = list.rowcnt;
			}			 
	}  	 
	 
}
