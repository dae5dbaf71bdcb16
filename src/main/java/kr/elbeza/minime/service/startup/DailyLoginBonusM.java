/*
 * Describes a daily login bonus carried as StartUpAuthM.dailyLoginBonus: an id, a check term, a
 * start and end time, a target index and two item lists.
 */
package kr.elbeza.minime.service.startup;

import java.util.ArrayList;

import kr.elbeza.minime.common.model.ColonyBindResultModel;

public class DailyLoginBonusM extends ColonyBindResultModel 
{
	public int bonusid;
	public String checkterm;
	public long starttime;
	public long endtime;
	public int targetidx;
	public ArrayList<Reward> rewards;
	public ArrayList<Data> datas;
	
	/**
	 * Reward and Data both inherit these item fields. Reward adds a name and a count, and Data
	 * adds a seal id.
	 */
	public static class Common extends ColonyBindResultModel
	{
		public String itemtype;
		public int itemno;
		public String itemkind;
		public int pngchksum;
	}
	
	public static class Data extends Common
	{
		public int sealid;
	}
	
	public static class Reward extends Common
	{
		public String itemname;
		public int count;
	}
}
