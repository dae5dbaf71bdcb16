/*
 * Medal list models. MedalGroupList wraps a list of MedalGroup entries and Medalist wraps a list
 * of Medal entries, each under a field named data. MedalThread binds both of its medal list routes
 * to Medalist.
 */
package kr.elbeza.minime.service.medal;

import java.util.List;

import kr.elbeza.minime.common.model.ColonyBindResultModel;

public class MedalGroupM extends ColonyBindResultModel{

	private static final long serialVersionUID = -6889076899321764832L;
	
	public static class MedalGroup extends ColonyBindResultModel{

		private static final long serialVersionUID = -8868773294817569002L;

		public String name;		
		public int userCnt;		
		public int medalGroupid;
	
	}
	
	public static class Medalist extends ColonyBindResultModel{

		private static final long serialVersionUID = 3034178209268166928L;
		
		public List<Medal> data;

		
	}
	
	public static class Medal extends ColonyBindResultModel{

		private static final long serialVersionUID = -36303728378490169L;
		public String name;		
		public int userCnt;		
		public int medalid;
		/**
		 * Kept as a raw String; this class does not interpret its values.
		 */
		public String tp;
	
	}
	public static class MedalGroupList extends ColonyBindResultModel{

		private static final long serialVersionUID = 5192849776151726938L;
		
		public List<MedalGroup> data;

		
	}
}
