/*
 * Response models for the info and FAQ requests. InfoThread passes FaqList or InfoList to
 * postRpcData as the result type, and Faq and Info are the element types of those lists. The outer
 * class has no fields of its own and only holds the four nested models.
 */
package kr.elbeza.minime.service.info;

import java.util.ArrayList;

import kr.elbeza.minime.common.model.ColonyBindResultModel;

public class InfoM extends ColonyBindResultModel {
	private static final long serialVersionUID = 3556025804735092436L;

	public static class Faq extends ColonyBindResultModel {
		private static final long serialVersionUID = 1632356746441466881L;
		public int faqseq;
		public int faqorder;
		public int faqsuborder;
		public String title;
		public String detail;
		public long createtime;
		public long updatetime;
		/**
		 * Kept as a String rather than a boolean, so its accepted values are not checked in this
		 * class.
		 */
		public String useyn;
		public int appid;
		public boolean ui_visible;
	};

	public static class FaqList extends ColonyBindResultModel {
		private static final long serialVersionUID = 6186609770437144618L;
		public ArrayList<Faq> faqlist;
	}

	public static class Info extends ColonyBindResultModel {
		private static final long serialVersionUID = 4542572846051594680L;
		public int infoseq;
		public String title;
		public String detail;
		public long starttime;
		public long endtime;
		public int appid;
		public String popupyn;
		public int npcid;
		public String npcname;
		public boolean ui_open;
		public boolean is_new;
	};

	public static class InfoList extends ColonyBindResultModel {
		private static final long serialVersionUID = -1649117590274454402L;
		public ArrayList<Info> infolist;
		public String fbbanner;
	};
}
