/*
 * Models for paged dona history as DonaThread decodes it. Paging carries hasnext, rowcnt and the
 * next row numbers, DonaList adds the list of DonaItem entries, and each DonaItem holds one
 * record's time, item number, amount, description and flags.
 */
package kr.elbeza.minime.service.bill;

import java.util.List;

import kr.elbeza.minime.common.model.ColonyBindResultModel;

public class DonaM extends ColonyBindResultModel
{
	private static final long serialVersionUID = -2234484565958197550L;
	
	public static class Paging extends ColonyBindResultModel
	{
		private static final long serialVersionUID = 699152763394827322L;
			
		public boolean hasnext;
		public int rowcnt;
		public long nextrowno;
		public long nextfreerowno;
	}
	
	public static class DonaList extends Paging
	{
		private static final long serialVersionUID = -6217046181310546370L;
		
		public List<DonaItem> resultlist;
	}
	
	public static class DonaItem extends ColonyBindResultModel
	{
		private static final long serialVersionUID = -1281375604032112761L;
		
		public long time;
		public int itemno;
		public double donaamt;
		public String desc;
		public boolean payed;
		public boolean ui_loader;
	}
}
